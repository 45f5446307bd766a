package com.pelnenix.bearing.client.eventguide.helper;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.pelnenix.bearing.client.model.Event;

/**
 * Keeps track of the event an Activity is working on.
 * 
 * If you currently need to use this class, consider how you can eliminate it
 * rather than increasing its usage.
 */
@Deprecated
public abstract class ActiveEventHelper {

    @Deprecated
    public interface IActiveEventContext {
        Event getActiveEvent();
        void setActiveEvent(Event event);
    }

    /**
     * Restores the active event from the saved state or the startup intent
     * and returns whether one was found.
     */
	@SuppressWarnings("deprecation")
	public static boolean initActiveEvent(Bundle savedInstanceState, Intent startup, IActiveEventContext eventContext) {
	    Event e = null;
	    if (savedInstanceState != null) {
	        e = savedInstanceState.getParcelable("com.pelnenix.activeEvent");
	    } else if (startup.hasExtra("com.pelnenix.activeEvent")) {
	        e = startup.getParcelableExtra("com.pelnenix.activeEvent");
	    }
	    eventContext.setActiveEvent(e);

	    return e != null;
	}

	@SuppressWarnings("deprecation")
	public static void saveActiveEvent(Bundle outState, IActiveEventContext eventContext) {
	    outState.putParcelable("com.pelnenix.activeEvent", eventContext.getActiveEvent());
	    eventContext.getActiveEvent();
	}

    /**
     * Returns the event associated with the Activity containing the Fragment
     */
	public static Event getActiveEvent(Fragment caller) {
	    Event e = null;
	    
	    // try to get it from the caller
	    if (caller.getActivity() instanceof IActiveEventContext) {
	    	e = ((IActiveEventContext) caller.getActivity()).getActiveEvent();
	    }
	    
	    // if it's still null, get the selected event
	    if (e == null) {
	        e = Event.getSelectedEvent();
	    }
	    
	    return e;
	}

	/**
	 * Returns the event associated with the Activity <code>context</code>
	 * @param context
	 */
	@SuppressWarnings("deprecation")
    public static Event getActiveEvent(Context context) {
        Event e = null;

        if (context instanceof IActiveEventContext) {
            e = ((IActiveEventContext) context).getActiveEvent();
        }

        if (e == null) {
            e = Event.getSelectedEvent();
        }

        return e;
    }
	
	@SuppressWarnings("deprecation")
	public static Bundle bundleActiveEvent(Context context, Bundle bundle) {
	    if (bundle == null) {
	        bundle = new Bundle();
	    }
	    
	    // if we have an IActiveEventContext, put its event in the bundle
	    if (context instanceof IActiveEventContext) {
	        bundle.putParcelable("com.pelnenix.activeEvent", ((IActiveEventContext) context).getActiveEvent());
	    }
	    
	    return bundle;
	}
}
