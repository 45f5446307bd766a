package com.pelnenix.bearing.client.debug.list;

import android.content.Context;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.eventguide.guide.util.GuideHelper;
import com.pelnenix.bearing.client.eventguide.sync.SynchronizationClient;
import com.pelnenix.bearing.client.global.helper.PreferencesHelper;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.OpenedEvent;
import com.pelnenix.util.CrashReporter;
import com.pelnenix.util.Environment;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * The model data for the Diagnostic Tools menu
 */
public class DiagnosticToolsListModel extends ArrayList<DiagnosticToolsListModel.DiagnosticToolsListItem> {

	/**
	 * One menu row; only the title can change after construction, and isEnabled compares against
	 * that title.
	 */
	public static class DiagnosticToolsListItem {
		// one of "item", "section" or "divider"
		private String type;
		
		private String title;
		private String subtitle;
		private String nxUrl;
		
		public DiagnosticToolsListItem(String type,
									   String title,
				   					   String subtitle,
				   					   String nxUrl) {
			this.type = type;
			this.title = title;
			this.subtitle = subtitle;
			this.nxUrl = nxUrl;
		}
		
		public String getType() {
			return type;
		}

		public String getTitle() {
			return title;
		}
		
		public void setTitle(String title) {
			this.title = title;
		}
		
		public String getSubtitle() {
			return subtitle;
		}
		
		public String getNxUrl() {
			return nxUrl;
		}
		
		/**
		 * Section and divider rows return true, and so do items in general. An item returns false
		 * only when its title matches the no-crash-report string, or matches the big sync string
		 * while a big sync runs. Matching uses the localized title, so setTitle or a changed
		 * string resource changes the outcome; for example, a big sync row is false during a sync
		 * and true once it ends.
		 */
		public boolean isEnabled() {
			boolean result = false;
			result = "section".equals(type) || "divider".equals(type);
			if(!result) {
				Context applicationContext = ApplicationDelegate.getContext();
				
				String bigSyncTitle = applicationContext.getString(R.string.diagnostic_tools_admin_tools_big_sync);
				boolean isBigSyncTitle = bigSyncTitle.equals(title);

				String noCrashReportTitle = applicationContext.getString(R.string.diagnostic_tools_app_info_no_available_crash_report);
				boolean isNoCrashReportTitle = noCrashReportTitle.equals(title);
				
				// Because of the short-circuit, the sync client is only asked about a big sync
				// when the title already matched.
				boolean isBigSyncing = isBigSyncTitle && SynchronizationClient.getInstance().isBigSyncing();
				
				if(!((isBigSyncTitle && isBigSyncing) || isNoCrashReportTitle)) {
					result = true;
				}
			}
			return result;
		}
	}
	
	/**
	 * 
	 * @param context
	 * 			the context in which the diagnostic tools menu is being shown
	 * @param isAdminUser
	 * 			a flag used to indicate whether or not this menu is being 
	 * 			shown for an admin user
	 * @param environment
	 *          the environment preference currently set for the app
	 * 			
	 */
	public DiagnosticToolsListModel(Context context, boolean isAdminUser, String environment) {
		super();
		initializeData(context, isAdminUser, environment);
	}
	
	/**
	 * Worked cases: a QA admin gets event info, admin tools with feature flags, debug additions
	 * and image crop; a production admin gets admin tools without feature flags and none of the
	 * debug sections; a non-admin outside development sees only app info and date/time.
	 */
	private void initializeData(Context context, boolean isAdminUser, String environment) {
		Environment env = Environment.fromString(environment);
		boolean isDevelopment = env == Environment.DEVELOPMENT;
		boolean isQa = env == Environment.QA;
		boolean isProduction = env == Environment.PRODUCTION;

		/*
		 * Application info section - - - - - - - - - - - - - - - - - - - - - */
		this.add(new DiagnosticToolsListItem("section",
						context.getString(R.string.diagnostic_tools_app_info_section),
						null,
						null));
		// app version 
		this.add(new DiagnosticToolsListItem(
						"item",
						context.getString(R.string.diagnostic_tools_app_info_version),
						context.getString(R.string.cc_release_version),
						null));
		
		// current configured content mode
		if (isDevelopment || (isAdminUser && !isProduction)) {	
			// Shown in development, or to admins in any environment except production; the content
			// mode comes from a freshly constructed OpenedEvent.
			this.add(new DiagnosticToolsListItem(
					"section",
					context.getString(R.string.diagnostic_tools_event_info_section),
					null,
					null));
			//  Content Mode item
			this.add(new DiagnosticToolsListItem("item",
					context.getString(R.string.diagnostic_tools_event_info_content_mode),
					new OpenedEvent().getContentMode(),
					null));		
		}

		CrashReporter crashReporter = CrashReporter.getInstance();
		
		// Exactly one crash-report row is added, and the no-report variant is the one isEnabled
		// disables by its title.
		if (crashReporter.crashReportExists()) {
			this.add(new DiagnosticToolsListItem("item",
					context.getString(R.string.diagnostic_tools_app_info_send_crash_report),
					null,
					null));
		}else {
			this.add(new DiagnosticToolsListItem("item",
					context.getString(R.string.diagnostic_tools_app_info_no_available_crash_report),
					null,
					null));
		}

		// The date/time title is computed here once, so it does not refresh until a new model is
		// built.
		this.add(new DiagnosticToolsListItem("section", 
				context.getString(R.string.diagnostic_tools_app_date_time_section),
				null,
				null));
		//  App Date/Time item
		this.add(new DiagnosticToolsListItem("item",
						dateTimeTitle(context),
						null,
						null));		
		
		// Admin tools appear for any admin, production included, and for everyone in development.
		if (isAdminUser || isDevelopment) {
			/*
			 * Administrative tools - - - - - - - - - - - - - - - - - - - - - */
			this.add(new DiagnosticToolsListItem("divider", null, null, null));
			
			// The big sync row added next has no nxUrl, and isEnabled greys it out while a big
			// sync is in progress.
			this.add(new DiagnosticToolsListItem("section",
							context.getString(R.string.diagnostic_tools_admin_tools_section), 
							null,
							null));

			// Big Sync
			this.add(new DiagnosticToolsListItem("item",
							context.getString(R.string.diagnostic_tools_admin_tools_big_sync),
							null,
							null));

			this.add(new DiagnosticToolsListItem("item",
							context.getString(R.string.diagnostic_tools_admin_tools_query_database),
							null,
							"nx://debugDatabase"));

			this.add(new DiagnosticToolsListItem("item",
							context.getString(R.string.diagnostic_tools_admin_tools_push_notifications),
							null,
							"nx://debugPushNotifications"));

			// Screenshot taking
			if (PreferencesHelper.getIsScreenshotEnabledOnSecureWindow(environment)) {
				// The label shows the opposite of the current setting, so the row acts as a
				// toggle; the preference is looked up per environment string.
				this.add(new DiagnosticToolsListItem("item",
						context.getString(R.string.diagnostic_tools_debug_other_disable_screenshots),
						null,
						null));
			} else {
				this.add(new DiagnosticToolsListItem("item",
						context.getString(R.string.diagnostic_tools_debug_other_enable_screenshots),
						null,
						null));
			}

			// Feature flags stay hidden in production even for admins.
			if (!isProduction) {
				this.add(new DiagnosticToolsListItem("item",
						context.getString(R.string.diagnostic_tools_admin_tools_feature_flags),
						null,
						"nx://debugFeatureFlags"));
			}
		}
		
		// Narrower than the other blocks: outside development, only QA admins see these debug
		// additions.
		if (isDevelopment || (isQa && isAdminUser)) {
			/*
			 * Debug additions - - - - - - - - - - - - - - - - - - - - - - - */
			this.add(new DiagnosticToolsListItem("divider", null, null, null));
			
			this.add(new DiagnosticToolsListItem("section",
							context.getString(R.string.diagnostic_tools_debug_additions_section),
							null,
							null));
			
			// Sync
			this.add(new DiagnosticToolsListItem("item",
							context.getString(R.string.diagnostic_tools_debug_additions_sync),
							null,
							"nx://debugSync"));
			
			// Crash app
			this.add(new DiagnosticToolsListItem("item",
							context.getString(R.string.diagnostic_tools_debug_additions_crash_app),
							null,
							null));
			
			// Manage game settings
			this.add(new DiagnosticToolsListItem("item",
							context.getString(R.string.diagnostic_tools_debug_additions_manage_game_settings),
							null,
							"nx://debugGame"));
			
			// Additional tools
			this.add(new DiagnosticToolsListItem("item",
							context.getString(R.string.diagnostic_tools_debug_additions_additional_tools),
							context.getString(R.string.diagnostic_tools_debug_additions_additional_description),
							"nx://debugSmartNetworking"));
		}

		if (isDevelopment || (!isProduction && isAdminUser)) {
			/*
			 * Other debug items - - - - - - - - - - - - - - - - - - - - - - */
			this.add(new DiagnosticToolsListItem("divider", null, null, null));
			
			this.add(new DiagnosticToolsListItem("section",
							context.getString(R.string.diagnostic_tools_debug_other_section),
							null,
							null));
			
			// Image crop is added only in development or QA, although the section header above it
			// also appears for other non-production admins.
			if (isDevelopment || isQa) {
				this.add(new DiagnosticToolsListItem("item",
								context.getString(R.string.diagnostic_tools_debug_other_image_crop),
								null,
								"nx://imageCropperPrototype"));
			}
		}
	}

	/**
	 * A missing or zero custom time gives the system-time label. Otherwise the stored value only
	 * selects the custom label, and the text shown is GuideHelper's today for the selected event's
	 * time zone, with a medium date and a short time.
	 */
	private String dateTimeTitle(Context context) {
		Long time = PreferencesHelper.getUsingCustomTime(Event.getSelectedEventOid());
		// The null test must come first because time == 0 unboxes the Long and would throw on
		// null.
		if (time == null || time == 0) {
			return context.getString(R.string.diagnostic_tools_app_date_time_system);
		}

		DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
		Calendar today = GuideHelper.getToday(Event.getSelectedEventTimeZone());
		// Without this, the time would be formatted in the device's default zone rather than the
		// event's.
		dateFormat.setTimeZone(today.getTimeZone());
		String format = dateFormat.format(today.getTime());

		// The formatted date-time fills the argument of the custom-time string resource.
		return context.getString(R.string.diagnostic_tools_app_date_time_custom, format);
	}
}
