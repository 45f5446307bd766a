/*
 * Shows the rules page and opens its detail screen on demand. The fragment inflates the shared
 * game page layout and wires its learn-more button to the static loader. The loader calls the game
 * service for visible content off the main thread and, only if that call throws nothing, starts
 * the content detail activity for the rules page id.
 */
package com.pelnenix.bearing.game;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;

/**
 * Displays the game rules page.
 */
public class RulesFragment extends BaseGameFragment {

	/**
	 * Resolved once, when the class loads, from the application context, so that context must
	 * exist before this class is first used.
	 */
	public static final String TITLE = ApplicationDelegate.getContext().getResources().getString(R.string.game_rules_title);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.game_page_layout, container, false);

		initLearnMoreButton(v);
		return v;
	}

	@Override
	String getTitle() {
		return TITLE;
	}

	private void initLearnMoreButton(View v) {
		Button button = (Button)v.findViewById(R.id.learn_more_button);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadRulesPageDetail(getActivity());
			}
		});
	}

	public static void loadRulesPageDetail(final Activity activity) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                	CCGameServiceClient.getVisibleContent();
                } catch (Exception ex) {
                    LogManager.e("Error fetching game page data from server.");
                    // A failure is only logged, and no screen opens.
                    return false;
                }
                return true;
            }
            
            @Override
            protected void onPostExecute(Boolean result) {
            	if (result) {
            		Intent intent = new Intent(activity, EventGamePageContentDetailActivity.class);
            		intent.putExtra(EventGamePageContentDetailActivity.GAME_PAGE_ID, "game_page_rules");
            		// Started for a result with the game page request code, so the passed activity
            		// receives the outcome.
            		activity.startActivityForResult(intent, GameActivity.REQUEST_CODE_GAME_PAGE);
            	}
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);		
	}

}
