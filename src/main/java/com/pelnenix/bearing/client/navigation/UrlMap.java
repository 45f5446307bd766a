package com.pelnenix.bearing.client.navigation;

import android.app.Activity;
import android.net.Uri;

import androidx.collection.ArrayMap;
import androidx.fragment.app.Fragment;

import com.pelnenix.bearing.beacons.BeaconHistoryActivity;
import com.pelnenix.bearing.beacons.BeaconRegionsActivity;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.net.objectiveresource.ClassUtility;
import com.pelnenix.util.CCLogger;

/**
 * Only one instance is used. The static block creates it, and getInstance fills its maps the first
 * time they are needed.
 */
public class UrlMap {

    //
    // Private properties and instantiated properties
    //
    private static final String TAG = UrlMap.class.getSimpleName();

    //
    // Private properties
    //
    private static UrlMap instance;

    //
    // Protected instantiated properties.
    //

    protected ArrayMap<String, Class<? extends Activity>> controllerMappings;
    /**
     * This map stays null until setupFragmentMappings runs, because the constructor creates only
     * controllerMappings. Code that reads it directly must therefore go through getInstance first.
     */
    protected ArrayMap<String, Class<? extends Fragment>> fragmentMappings;

    //
    // Static methods
    //

    private static void initializeClass() {
        instance = new UrlMap();
    }

    /**
     * A map that is null or empty is filled again on every call. If every class name in a table
     * fails to load, that map stays empty and the whole setup, with its warnings, runs again on
     * the next call.
     */
    public static UrlMap getInstance() {
        if (instance == null) {
            instance = new UrlMap();
        }
        if (instance.controllerMappings == null || instance.controllerMappings.size() == 0)
            instance.setupControllerMappings();

        if (instance.fragmentMappings == null || instance.fragmentMappings.size() == 0)
            instance.setupFragmentMappings();

        return instance;
    }

    //
    // Object lifecycle
    //

    static {
        // Runs once when the class loads, so the shared instance exists before any static method
        // is called.
        initializeClass();
    }

    private UrlMap() {
        this.controllerMappings = new ArrayMap<String, Class<? extends Activity>>();
    }

    //
    // Instance methods
    //

    //region View controllers

    protected void setupControllerMappings() {
        // When the constructor has already created the map, this null check does nothing. Entries
        // are added with put, so calling this again overwrites entries with the same values
        // instead of adding duplicates.
        if (controllerMappings == null)
            controllerMappings = new ArrayMap<>();

        // Several links may point to the same class, as "userEdit" and "compassProfile" do here.
        // If two links had the same host, the later one would replace the earlier one.
        mapUrlToViewControllerClassName("nx://eventDirectory", "EventDirectoryController");
        mapUrlToViewControllerClassName("nx://eventSplashScreen", "SplashController");
        mapUrlToViewControllerClassName("nx://eventSplashForScreenShots", "SplashController");
        mapUrlToViewControllerClassName("nx://eventGuide", "EventGuideController");
        mapUrlToViewControllerClassName("nx://click", "ClickGameController");
        mapUrlToViewControllerClassName("nx://qrScan", "QRScanController");
        mapUrlToViewControllerClassName("nx://authentication", "AuthenticationController");
        mapUrlToViewControllerClassName("nx://userEdit", "MyAccountController");
        mapUrlToViewControllerClassName("nx://compassProfile", "MyAccountController");
        // A canonical name already begins with "com.pelnenix", so the class is loaded directly
        // with Class.forName and ClassUtility is skipped.
        mapUrlToViewControllerClassName("nx://beacons", BeaconHistoryActivity.class.getCanonicalName());
        mapUrlToViewControllerClassName("nx://beaconTriggers", BeaconRegionsActivity.class.getCanonicalName());
        mapUrlToViewControllerClassName("nx://beaconHistory", BeaconHistoryActivity.class.getCanonicalName());
    }

    /**
     * If the class cannot be found, viewControllerClassForName returns null, and
     * mapUrlToViewController then adds nothing. A bad name leaves its link unmapped instead of
     * failing the setup.
     */
    protected void mapUrlToViewControllerClassName(final String urlString, final String controllerClassString) {
        final Class<? extends Activity> viewControllerClass = viewControllerClassForName(controllerClassString);
        mapUrlToViewController(urlString, viewControllerClass);
    }

    protected void mapUrlToViewController(final String urlString, final Class<? extends Activity> viewControllerClass) {
        final String hostString = hostNameFromUrl(urlString);
        // Both checks must pass before a link is stored. For example, a string without "://" such
        // as "eventGuide" has no host, so nothing is stored.
        if (hostString != null && viewControllerClass != null)
            controllerMappings.put(hostString, viewControllerClass);
    }

    /**
     * Returns the loaded class, or null when the name is null, cannot be expanded into a full
     * name, or cannot be found. Each failure after the null check is logged first.
     */
    protected Class<? extends Activity> viewControllerClassForName(final String controllerClassName) {

        if (controllerClassName == null)
            return null;

        // Relative names are resolved through ClassUtility; names already in the app's package are used as-is.
        Class<?> viewControllerClass = null;
        try {
            String fullControllerClassName;

            // "SplashController" goes to ClassUtility to become a full name, while
            // "com.pelnenix.bearing.game.GameFragment" is used exactly as written.
            if (!controllerClassName.startsWith("com.pelnenix"))
                fullControllerClassName = ClassUtility.classFullNameWithRelativeString(controllerClassName);
            else
                fullControllerClassName = controllerClassName;

            if (fullControllerClassName == null) {
                CCLogger.warn(TAG, "viewControllerClassForName", "Unable to build full class name for " + controllerClassName + ". Check that the package search path is configured in ClassUtility.");
                return null;
            }
            viewControllerClass = Class.forName(fullControllerClassName);
        } catch (final ClassNotFoundException cnfException) {
            CCLogger.error("Class was not found: " + cnfException.getMessage());
        } catch (final ClassCastException ccException) {
            CCLogger.error("Class not an instance of ViewController: " + ccException.getMessage());
        }

        // The cast is not checked here, so the result is not verified to be an Activity subclass.
        return (Class<? extends Activity>) viewControllerClass;
    }

    public boolean isController(final String urlString) {
        if (urlString == null)
            return false;

        final String hostString = hostNameFromUrl(urlString);
        return controllerMappings.containsKey(hostString);
    }
    //endregion

    //region Fragments

    protected void setupFragmentMappings() {
        // Unlike the controller map, this one is always created here, because the constructor does
        // not create it.
        if (fragmentMappings == null)
            fragmentMappings = new ArrayMap<>();

        // The device type is checked only while the table is being filled. The class chosen for
        // "home" stays in place for as long as the fragment map is non-empty.
        if (ApplicationDelegate.isTablet())
            mapUrlToFragmentClassName("nx://home", "TabletSplashFragment");
        else
            mapUrlToFragmentClassName("nx://home", "LaunchAreaFragment");

        mapUrlToFragmentClassName("nx://gallery", "GalleryDispatchActivity");
        mapUrlToFragmentClassName("nx://galleryGrid", "GalleryGridFragment");
        mapUrlToFragmentClassName("nx://gallerySlideshow", "GalleryDetailFragment");
        mapUrlToFragmentClassName("nx://customList", "CustomListFragment");
        mapUrlToFragmentClassName("nx://list", "MultilevelListFragment");
        // "list", "listWithSearch" and "multilevelList" all resolve to the same class, so looking
        // up any of the three returns the same result.
        mapUrlToFragmentClassName("nx://listWithSearch", "MultilevelListFragment");
        mapUrlToFragmentClassName("nx://multilevelList", "MultilevelListFragment");
        mapUrlToFragmentClassName("nx://sessionDetail", "SessionDetailFragment");
        mapUrlToFragmentClassName("nx://personDetail", "PersonDetailFragment");
        mapUrlToFragmentClassName("nx://contactExport", "ContactListExportFragment");
        mapUrlToFragmentClassName("nx://duplicateContactExport", "DuplicateContactListExportFragment");
        mapUrlToFragmentClassName("nx://notes", "MyNotesRecyclerFragment");
        mapUrlToFragmentClassName("nx://notesDetail", "MyNoteDetailFragment");
        mapUrlToFragmentClassName("nx://geoMap", "GeoMapFragment");
        mapUrlToFragmentClassName("nx://mapToMappable", "MapDispatchActivity");
        mapUrlToFragmentClassName("nx://map", "MapDispatchActivity");
        mapUrlToFragmentClassName("nx://fullTextSearch", "FullTextSearchFragment");
        mapUrlToFragmentClassName("nx://eventCompass", "ActivityFeedTabsFragment");
        mapUrlToFragmentClassName("nx://travelData", "TravelDataFragment");
        mapUrlToFragmentClassName("nx://sNotifications", "NotificationsFragment");
        mapUrlToFragmentClassName("nx://myBadge", "MyBadgeDialogFragment");
        mapUrlToFragmentClassName("nx://attendees", "AttendeeListFragment");
        mapUrlToFragmentClassName("nx://sendMessage", "SendMessageFragment");
        mapUrlToFragmentClassName("nx://inbox", "MyMessagesRecyclerFragment");
        mapUrlToFragmentClassName("nx://itemsAtLocation", "ItemsAtLocationFragment");
        mapUrlToFragmentClassName("nx://detail", "DetailFragment");
        mapUrlToFragmentClassName("nx://debug", "DiagnosticFragment");
        mapUrlToFragmentClassName("nx://debugDatabase", "DebugDatabaseFragment");
        mapUrlToFragmentClassName("nx://debugPushNotifications", "DebugPushNotificationsFragment");
        mapUrlToFragmentClassName("nx://debugFeatureFlags", "DebugFeatureFlagsFragment");
        mapUrlToFragmentClassName("nx://debugSmartNetworking", "DebugSmartNetworkingFragment");
        mapUrlToFragmentClassName("nx://imageCropperPrototype", "DebugImageCropperPrototype");
        mapUrlToFragmentClassName("nx://imageCropperResult", "DebugImageCropperResultFragment");
        mapUrlToFragmentClassName("nx://debugGame", "DebugGameFragment");
        mapUrlToFragmentClassName("nx://debugSync", "DebugSyncFragment");
        mapUrlToFragmentClassName("nx://restrictedContent", "RestrictedContentFragment");
        mapUrlToFragmentClassName("nx://mySchedule", "ScheduleTabsFragment");
        mapUrlToFragmentClassName("nx://activities", "ScheduleTabsFragment");
        mapUrlToFragmentClassName("nx://contacts", "MyContactsListFragment");
        mapUrlToFragmentClassName("nx://pendingContacts", "PendingContactsListFragment");
        // A name that is already full skips ClassUtility. This is for classes that ClassUtility's
        // relative lookup would not find.
        mapUrlToFragmentClassName("nx://game", "com.pelnenix.bearing.game.GameFragment");
        mapUrlToFragmentClassName("nx://sponsors", "SponsorsFragment");
        mapUrlToFragmentClassName("nx://invitations", "com.pelnenix.bearing.client.eventguide.invitations.view.InvitationsFragment");
        mapUrlToFragmentClassName("nx://sAppointments", "com.pelnenix.bearing.client.eventguide.guide.view.AppointmentsFragment");
        mapUrlToFragmentClassName("nx://questionSubmission", "com.pelnenix.bearing.client.eventguide.detail.liveqa.SessionLiveQAAskQuestionFragment");

    }

    /**
     * @return the fragment that shows the url's host, or null if none does
     */
    public Class<? extends Fragment> fragmentClassForUrl(final String urlString) {
        // The lookup uses the host only. A link whose class failed to load, or whose host was
        // never registered, returns null, the same result as a null link.
        return urlString == null ? null : fragmentMappings.get(hostNameFromUrl(urlString));
    }

    /**
     * Works like isController but checks the fragment map. A link can be found in both maps only
     * if its host was registered in both tables.
     */
    public boolean isFragment(final String urlString) {
        if (urlString == null) {
            return false;
        }

        final String hostString = hostNameFromUrl(urlString);
        return fragmentMappings.containsKey(hostString);
    }


    /**
     * A failed class lookup returns null, and mapUrlToFragment then skips the entry, so the link
     * stays unmapped.
     */
    protected void mapUrlToFragmentClassName(final String urlString, final String controllerClassString) {
        final Class<? extends Fragment> viewControllerClass = fragmentClassForName(controllerClassString);
        mapUrlToFragment(urlString, viewControllerClass);
    }

    /**
     * The same guard as in mapUrlToViewController: a null host or a null class adds nothing, and a
     * host that is already present gets its class replaced.
     */
    protected void mapUrlToFragment(final String urlString, final Class<? extends Fragment> viewControllerClass) {
        final String hostString = hostNameFromUrl(urlString);
        if (hostString != null && viewControllerClass != null)
            fragmentMappings.put(hostString, viewControllerClass);
    }

    /**
     * Follows the same steps as viewControllerClassForName: expand relative names through
     * ClassUtility, load the class with Class.forName, and log and return null on failure.
     */
    protected Class<? extends Fragment> fragmentClassForName(final String controllerClassName) {

        if (controllerClassName == null)
            return null;

        // Relative names are resolved through ClassUtility; names already in the app's package are used as-is.
        Class<?> viewControllerClass = null;
        try {
            String fullControllerClassName;

            if (!controllerClassName.startsWith("com.pelnenix"))
                fullControllerClassName = ClassUtility.classFullNameWithRelativeString(controllerClassName);
            else
                fullControllerClassName = controllerClassName;

            if (fullControllerClassName == null) {
                CCLogger.warn(TAG, "fragmentClassForName", "Unable to build full class name for " + controllerClassName + ". Check that the package search path is configured in ClassUtility.");
                return null;
            }
            viewControllerClass = Class.forName(fullControllerClassName);
        } catch (final ClassNotFoundException cnfException) {
            CCLogger.error("Class was not found: " + cnfException.getMessage());
        } catch (final ClassCastException ccException) {
            CCLogger.error("Class not an instance of ViewController: " + ccException.getMessage());
        }

        // As with controllers, the cast is unchecked, so the returned class is not verified to
        // extend Fragment.
        return (Class<? extends Fragment>) viewControllerClass;
    }
    //endregion

    protected String hostNameFromUrl(final String urlString) {
        // A null input gives null, which the mapping methods treat as "do not store".
        if (urlString == null)
            return null;

        try {
            final Uri urlUri = Uri.parse(urlString);
            return urlUri.getHost();

        } catch (final Exception exception) {
            //fail silently
        }

        // Reached only when parsing throws. The whole input string is then used as the key, so it
        // cannot match the host-only keys stored by the setup methods.
        return urlString;
    }

}
