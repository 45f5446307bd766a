/*
 * Maps layout resource ids and view tags to the binding classes that wrap inflated views, and maps
 * binding-property ids back to their names. A call to getDataBinder goes through three steps: it
 * looks the resource id up in INTERNAL_LAYOUT_ID_LOOKUP to get a small internal index, checks that
 * the root view's tag is the one string that index accepts, and then constructs the matching
 * BindingImpl. getLayoutId goes the other way, from a tag string to a resource id, through
 * InnerLayoutIdLookup, and convertBrIdToString reads names from InnerBrLookup. The layout index
 * constants, the tag strings in the switch and the tag keys in InnerLayoutIdLookup must all
 * describe the same 36 layouts.
 */
package com.pelnenix.bearing;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.pelnenix.bearing.databinding.AppointmentDetailRowAttendeesBindingImpl;
import com.pelnenix.bearing.databinding.AttendeeChipLayoutBindingImpl;
import com.pelnenix.bearing.databinding.AttendeePickerLayoutBindingImpl;
import com.pelnenix.bearing.databinding.AttendeesListItemBindingImpl;
import com.pelnenix.bearing.databinding.DialogEditCustomScheduleEventBindingImpl;
import com.pelnenix.bearing.databinding.EventCountdownLayoutBindingImpl;
import com.pelnenix.bearing.databinding.EventCountdownUnitBindingImpl;
import com.pelnenix.bearing.databinding.EventLockupLayoutBindingImpl;
import com.pelnenix.bearing.databinding.GuideCardBaseBindingImpl;
import com.pelnenix.bearing.databinding.GuideCardContactVerticalBindingImpl;
import com.pelnenix.bearing.databinding.GuideCardFeaturedSponsorsItemBindingImpl;
import com.pelnenix.bearing.databinding.GuideCardPersonBaseBindingImpl;
import com.pelnenix.bearing.databinding.GuideCardPersonVerticalBindingImpl;
import com.pelnenix.bearing.databinding.GuideCardScheduleActionBindingImpl;
import com.pelnenix.bearing.databinding.GuideCardScheduleBaseBindingImpl;
import com.pelnenix.bearing.databinding.GuideCardSimpleHorizontalListItemBindingImpl;
import com.pelnenix.bearing.databinding.GuideCardSimpleTextActionContentBindingImpl;
import com.pelnenix.bearing.databinding.GuideCardSimpleTextButtonContentBindingImpl;
import com.pelnenix.bearing.databinding.GuideCardSimpleTextContentBindingImpl;
import com.pelnenix.bearing.databinding.GuideCardSimpleVerticalListItemBindingImpl;
import com.pelnenix.bearing.databinding.InvitationsListItemBindingImpl;
import com.pelnenix.bearing.databinding.ListItemMyContactPendingContactBindingImpl;
import com.pelnenix.bearing.databinding.LoginPromptBindingImpl;
import com.pelnenix.bearing.databinding.MeListItemBindingImpl;
import com.pelnenix.bearing.databinding.MoreListItemBindingImpl;
import com.pelnenix.bearing.databinding.NaxGuideLayoutBindingImpl;
import com.pelnenix.bearing.databinding.QuickLinkItemBindingImpl;
import com.pelnenix.bearing.databinding.QuickLinksLayoutBindingImpl;
import com.pelnenix.bearing.databinding.SecureLoginPromptBindingImpl;
import com.pelnenix.bearing.databinding.SocialPostActivityBindingImpl;
import com.pelnenix.bearing.databinding.SocialPostPhotoFragmentBindingImpl;
import com.pelnenix.bearing.databinding.ViewAppointmentDetailMainSectionBindingImpl;
import com.pelnenix.bearing.databinding.ViewLaunchButtonBindingImpl;
import com.pelnenix.bearing.databinding.ViewMeHeaderBindingImpl;
import com.pelnenix.bearing.databinding.ViewPersonCarouselHorizontalBindingImpl;
import com.pelnenix.bearing.databinding.ViewPersonCarouselVerticalBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements the androidx DataBinderMapper contract for this package's 36 bound layouts; all of
 * its state is static tables that are filled once in static initializers and only read afterwards.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * The internal indices run densely from 1 to 36 and none is 0, because SparseIntArray.get
   * returns 0 for a missing key, and getDataBinder uses 0 to mean "not one of ours"; a new layout
   * needs a fresh positive index plus a matching put, switch case and tag entry.
   */
  private static final int LAYOUT_APPOINTMENTDETAILROWATTENDEES = 1;

  private static final int LAYOUT_ATTENDEECHIPLAYOUT = 2;

  private static final int LAYOUT_ATTENDEEPICKERLAYOUT = 3;

  private static final int LAYOUT_ATTENDEESLISTITEM = 4;

  private static final int LAYOUT_DIALOGEDITCUSTOMSCHEDULEEVENT = 5;

  private static final int LAYOUT_EVENTCOUNTDOWNLAYOUT = 6;

  private static final int LAYOUT_EVENTCOUNTDOWNUNIT = 7;

  private static final int LAYOUT_EVENTLOCKUPLAYOUT = 8;

  private static final int LAYOUT_GUIDECARDBASE = 9;

  private static final int LAYOUT_GUIDECARDCONTACTVERTICAL = 10;

  private static final int LAYOUT_GUIDECARDFEATUREDSPONSORSITEM = 11;

  private static final int LAYOUT_GUIDECARDPERSONBASE = 12;

  private static final int LAYOUT_GUIDECARDPERSONVERTICAL = 13;

  private static final int LAYOUT_GUIDECARDSCHEDULEACTION = 14;

  private static final int LAYOUT_GUIDECARDSCHEDULEBASE = 15;

  private static final int LAYOUT_GUIDECARDSIMPLEHORIZONTALLISTITEM = 16;

  private static final int LAYOUT_GUIDECARDSIMPLETEXTACTIONCONTENT = 17;

  private static final int LAYOUT_GUIDECARDSIMPLETEXTBUTTONCONTENT = 18;

  private static final int LAYOUT_GUIDECARDSIMPLETEXTCONTENT = 19;

  private static final int LAYOUT_GUIDECARDSIMPLEVERTICALLISTITEM = 20;

  private static final int LAYOUT_INVITATIONSLISTITEM = 21;

  private static final int LAYOUT_LISTITEMMYCONTACTPENDINGCONTACT = 22;

  private static final int LAYOUT_LOGINPROMPT = 23;

  private static final int LAYOUT_MELISTITEM = 24;

  private static final int LAYOUT_MORELISTITEM = 25;

  private static final int LAYOUT_NAXGUIDELAYOUT = 26;

  private static final int LAYOUT_QUICKLINKITEM = 27;

  private static final int LAYOUT_QUICKLINKSLAYOUT = 28;

  private static final int LAYOUT_SECURELOGINPROMPT = 29;

  private static final int LAYOUT_SOCIALPOSTACTIVITY = 30;

  private static final int LAYOUT_SOCIALPOSTPHOTOFRAGMENT = 31;

  private static final int LAYOUT_VIEWAPPOINTMENTDETAILMAINSECTION = 32;

  private static final int LAYOUT_VIEWLAUNCHBUTTON = 33;

  private static final int LAYOUT_VIEWMEHEADER = 34;

  private static final int LAYOUT_VIEWPERSONCAROUSELHORIZONTAL = 35;

  private static final int LAYOUT_VIEWPERSONCAROUSELVERTICAL = 36;

  /**
   * Translates R.layout resource ids, which are large values assigned at build time, into the
   * small indices 1 to 36 so that getDataBinder can switch on them; the initial capacity of 36
   * equals the number of puts below.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(36);

  static {
    // Each put pairs one layout resource with its index; a layout that is left out here is never
    // bound by getDataBinder even if its switch case exists, because its lookup yields 0.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.appointment_detail_row_attendees, LAYOUT_APPOINTMENTDETAILROWATTENDEES);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.attendee_chip_layout, LAYOUT_ATTENDEECHIPLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.attendee_picker_layout, LAYOUT_ATTENDEEPICKERLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.attendees_list_item, LAYOUT_ATTENDEESLISTITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_edit_custom_schedule_event, LAYOUT_DIALOGEDITCUSTOMSCHEDULEEVENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.event_countdown_layout, LAYOUT_EVENTCOUNTDOWNLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.event_countdown_unit, LAYOUT_EVENTCOUNTDOWNUNIT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.event_lockup_layout, LAYOUT_EVENTLOCKUPLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.guide_card_base, LAYOUT_GUIDECARDBASE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.guide_card_contact_vertical, LAYOUT_GUIDECARDCONTACTVERTICAL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.guide_card_featured_sponsors_item, LAYOUT_GUIDECARDFEATUREDSPONSORSITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.guide_card_person_base, LAYOUT_GUIDECARDPERSONBASE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.guide_card_person_vertical, LAYOUT_GUIDECARDPERSONVERTICAL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.guide_card_schedule_action, LAYOUT_GUIDECARDSCHEDULEACTION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.guide_card_schedule_base, LAYOUT_GUIDECARDSCHEDULEBASE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.guide_card_simple_horizontal_list_item, LAYOUT_GUIDECARDSIMPLEHORIZONTALLISTITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.guide_card_simple_text_action_content, LAYOUT_GUIDECARDSIMPLETEXTACTIONCONTENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.guide_card_simple_text_button_content, LAYOUT_GUIDECARDSIMPLETEXTBUTTONCONTENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.guide_card_simple_text_content, LAYOUT_GUIDECARDSIMPLETEXTCONTENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.guide_card_simple_vertical_list_item, LAYOUT_GUIDECARDSIMPLEVERTICALLISTITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.invitations_list_item, LAYOUT_INVITATIONSLISTITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.list_item_my_contact_pending_contact, LAYOUT_LISTITEMMYCONTACTPENDINGCONTACT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.login_prompt, LAYOUT_LOGINPROMPT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.me_list_item, LAYOUT_MELISTITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.more_list_item, LAYOUT_MORELISTITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.nax_guide_layout, LAYOUT_NAXGUIDELAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.quick_link_item, LAYOUT_QUICKLINKITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.quick_links_layout, LAYOUT_QUICKLINKSLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.secure_login_prompt, LAYOUT_SECURELOGINPROMPT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.social_post_activity, LAYOUT_SOCIALPOSTACTIVITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.social_post_photo_fragment, LAYOUT_SOCIALPOSTPHOTOFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_appointment_detail_main_section, LAYOUT_VIEWAPPOINTMENTDETAILMAINSECTION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_launch_button, LAYOUT_VIEWLAUNCHBUTTON);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_me_header, LAYOUT_VIEWMEHEADER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_person_carousel_horizontal, LAYOUT_VIEWPERSONCAROUSELHORIZONTAL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_person_carousel_vertical, LAYOUT_VIEWPERSONCAROUSELVERTICAL);
  }

  /**
   * Builds the binding for a single root view inflated from layoutId, or returns null when
   * layoutId is not in the table. For example, R.layout.login_prompt looks up to 23; a view tagged
   * "layout/login_prompt_0" yields a LoginPromptBindingImpl, while the same layout with any other
   * tag throws IllegalArgumentException.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // An id that is absent, such as a layout that belongs to another module, comes back as 0 from
    // SparseIntArray.get rather than throwing, so the positive check below is the only membership
    // test.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag is read only after the id is known to belong here, so unrelated views with no tag
      // still just get null back instead of an exception.
      final Object tag = view.getTag();
      if(tag == null) {
        // A known layout whose root view has no tag cannot be matched to a binding, so this fails
        // hard instead of returning null, which keeps it distinct from the "not ours" case.
        throw new RuntimeException("view must have a tag");
      }
      // Every index from 1 to 36 has a case, and each case either returns or throws, so control
      // reaches the final return null only when the lookup gave 0.
      switch(localizedLayoutId) {
        case  LAYOUT_APPOINTMENTDETAILROWATTENDEES: {
          // Calling equals on the literal keeps this correct for any tag type: a non-String tag,
          // or a String that differs in any character including the trailing "_0", fails the
          // comparison and falls through to the exception.
          if ("layout/appointment_detail_row_attendees_0".equals(tag)) {
            return new AppointmentDetailRowAttendeesBindingImpl(component, view);
          }
          // The received tag is put into the message so that a wrong or stale tag on the inflated
          // view can be seen directly in the failure.
          throw new IllegalArgumentException("The tag for appointment_detail_row_attendees is invalid. Received: " + tag);
        }
        case  LAYOUT_ATTENDEECHIPLAYOUT: {
          if ("layout/attendee_chip_layout_0".equals(tag)) {
            return new AttendeeChipLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for attendee_chip_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_ATTENDEEPICKERLAYOUT: {
          if ("layout/attendee_picker_layout_0".equals(tag)) {
            return new AttendeePickerLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for attendee_picker_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_ATTENDEESLISTITEM: {
          if ("layout/attendees_list_item_0".equals(tag)) {
            return new AttendeesListItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for attendees_list_item is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGEDITCUSTOMSCHEDULEEVENT: {
          if ("layout/dialog_edit_custom_schedule_event_0".equals(tag)) {
            return new DialogEditCustomScheduleEventBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_edit_custom_schedule_event is invalid. Received: " + tag);
        }
        case  LAYOUT_EVENTCOUNTDOWNLAYOUT: {
          if ("layout/event_countdown_layout_0".equals(tag)) {
            return new EventCountdownLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for event_countdown_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_EVENTCOUNTDOWNUNIT: {
          if ("layout/event_countdown_unit_0".equals(tag)) {
            return new EventCountdownUnitBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for event_countdown_unit is invalid. Received: " + tag);
        }
        case  LAYOUT_EVENTLOCKUPLAYOUT: {
          if ("layout/event_lockup_layout_0".equals(tag)) {
            return new EventLockupLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for event_lockup_layout is invalid. Received: " + tag);
        }
        // The guide-card cases each pair one layout index with its own tag and BindingImpl; they
        // share no state, so one of them can be changed without touching the others, as long as
        // the tag string here still equals its key in InnerLayoutIdLookup.
        case  LAYOUT_GUIDECARDBASE: {
          if ("layout/guide_card_base_0".equals(tag)) {
            return new GuideCardBaseBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for guide_card_base is invalid. Received: " + tag);
        }
        case  LAYOUT_GUIDECARDCONTACTVERTICAL: {
          if ("layout/guide_card_contact_vertical_0".equals(tag)) {
            return new GuideCardContactVerticalBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for guide_card_contact_vertical is invalid. Received: " + tag);
        }
        case  LAYOUT_GUIDECARDFEATUREDSPONSORSITEM: {
          if ("layout/guide_card_featured_sponsors_item_0".equals(tag)) {
            return new GuideCardFeaturedSponsorsItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for guide_card_featured_sponsors_item is invalid. Received: " + tag);
        }
        case  LAYOUT_GUIDECARDPERSONBASE: {
          if ("layout/guide_card_person_base_0".equals(tag)) {
            return new GuideCardPersonBaseBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for guide_card_person_base is invalid. Received: " + tag);
        }
        case  LAYOUT_GUIDECARDPERSONVERTICAL: {
          if ("layout/guide_card_person_vertical_0".equals(tag)) {
            return new GuideCardPersonVerticalBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for guide_card_person_vertical is invalid. Received: " + tag);
        }
        case  LAYOUT_GUIDECARDSCHEDULEACTION: {
          if ("layout/guide_card_schedule_action_0".equals(tag)) {
            return new GuideCardScheduleActionBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for guide_card_schedule_action is invalid. Received: " + tag);
        }
        case  LAYOUT_GUIDECARDSCHEDULEBASE: {
          if ("layout/guide_card_schedule_base_0".equals(tag)) {
            return new GuideCardScheduleBaseBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for guide_card_schedule_base is invalid. Received: " + tag);
        }
        case  LAYOUT_GUIDECARDSIMPLEHORIZONTALLISTITEM: {
          if ("layout/guide_card_simple_horizontal_list_item_0".equals(tag)) {
            return new GuideCardSimpleHorizontalListItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for guide_card_simple_horizontal_list_item is invalid. Received: " + tag);
        }
        case  LAYOUT_GUIDECARDSIMPLETEXTACTIONCONTENT: {
          if ("layout/guide_card_simple_text_action_content_0".equals(tag)) {
            return new GuideCardSimpleTextActionContentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for guide_card_simple_text_action_content is invalid. Received: " + tag);
        }
        case  LAYOUT_GUIDECARDSIMPLETEXTBUTTONCONTENT: {
          if ("layout/guide_card_simple_text_button_content_0".equals(tag)) {
            return new GuideCardSimpleTextButtonContentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for guide_card_simple_text_button_content is invalid. Received: " + tag);
        }
        case  LAYOUT_GUIDECARDSIMPLETEXTCONTENT: {
          if ("layout/guide_card_simple_text_content_0".equals(tag)) {
            return new GuideCardSimpleTextContentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for guide_card_simple_text_content is invalid. Received: " + tag);
        }
        case  LAYOUT_GUIDECARDSIMPLEVERTICALLISTITEM: {
          if ("layout/guide_card_simple_vertical_list_item_0".equals(tag)) {
            return new GuideCardSimpleVerticalListItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for guide_card_simple_vertical_list_item is invalid. Received: " + tag);
        }
        case  LAYOUT_INVITATIONSLISTITEM: {
          if ("layout/invitations_list_item_0".equals(tag)) {
            return new InvitationsListItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for invitations_list_item is invalid. Received: " + tag);
        }
        case  LAYOUT_LISTITEMMYCONTACTPENDINGCONTACT: {
          if ("layout/list_item_my_contact_pending_contact_0".equals(tag)) {
            return new ListItemMyContactPendingContactBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for list_item_my_contact_pending_contact is invalid. Received: " + tag);
        }
        // The login-prompt case, like every other case, accepts exactly one tag string, so a
        // layout reached through LAYOUT_LOGINPROMPT with any other tag, for example
        // "layout/secure_login_prompt_0", is rejected even though that is a valid tag for another
        // case.
        case  LAYOUT_LOGINPROMPT: {
          if ("layout/login_prompt_0".equals(tag)) {
            return new LoginPromptBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for login_prompt is invalid. Received: " + tag);
        }
        case  LAYOUT_MELISTITEM: {
          if ("layout/me_list_item_0".equals(tag)) {
            return new MeListItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for me_list_item is invalid. Received: " + tag);
        }
        case  LAYOUT_MORELISTITEM: {
          if ("layout/more_list_item_0".equals(tag)) {
            return new MoreListItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for more_list_item is invalid. Received: " + tag);
        }
        case  LAYOUT_NAXGUIDELAYOUT: {
          if ("layout/nax_guide_layout_0".equals(tag)) {
            return new NaxGuideLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for nax_guide_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_QUICKLINKITEM: {
          if ("layout/quick_link_item_0".equals(tag)) {
            return new QuickLinkItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for quick_link_item is invalid. Received: " + tag);
        }
        case  LAYOUT_QUICKLINKSLAYOUT: {
          if ("layout/quick_links_layout_0".equals(tag)) {
            return new QuickLinksLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for quick_links_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_SECURELOGINPROMPT: {
          if ("layout/secure_login_prompt_0".equals(tag)) {
            return new SecureLoginPromptBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for secure_login_prompt is invalid. Received: " + tag);
        }
        case  LAYOUT_SOCIALPOSTACTIVITY: {
          if ("layout/social_post_activity_0".equals(tag)) {
            return new SocialPostActivityBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for social_post_activity is invalid. Received: " + tag);
        }
        case  LAYOUT_SOCIALPOSTPHOTOFRAGMENT: {
          if ("layout/social_post_photo_fragment_0".equals(tag)) {
            return new SocialPostPhotoFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for social_post_photo_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWAPPOINTMENTDETAILMAINSECTION: {
          if ("layout/view_appointment_detail_main_section_0".equals(tag)) {
            return new ViewAppointmentDetailMainSectionBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for view_appointment_detail_main_section is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWLAUNCHBUTTON: {
          if ("layout/view_launch_button_0".equals(tag)) {
            return new ViewLaunchButtonBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for view_launch_button is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWMEHEADER: {
          if ("layout/view_me_header_0".equals(tag)) {
            return new ViewMeHeaderBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for view_me_header is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWPERSONCAROUSELHORIZONTAL: {
          if ("layout/view_person_carousel_horizontal_0".equals(tag)) {
            return new ViewPersonCarouselHorizontalBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for view_person_carousel_horizontal is invalid. Received: " + tag);
        }
        // This is the case for the highest index, 36; a layout added after it needs both a new
        // constant and a case here, or its lookup succeeds and the switch silently falls through
        // to null.
        case  LAYOUT_VIEWPERSONCAROUSELVERTICAL: {
          if ("layout/view_person_carousel_vertical_0".equals(tag)) {
            return new ViewPersonCarouselVerticalBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for view_person_carousel_vertical is invalid. Received: " + tag);
        }
      }
    }
    // Null tells the caller that this mapper has no binding for layoutId; no exception is thrown
    // for foreign ids.
    return null;
  }

  /**
   * Is the variant for layouts whose inflation produced several root views. None of the 36 layouts
   * here gets a binding from it: every path either returns null or throws, and the only work done
   * is the tag check on the first view.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns before views[0] is read, which avoids an
    // ArrayIndexOutOfBoundsException on an empty array and a NullPointerException on null.
    if(views == null || views.length == 0) {
      return null;
    }
    // Uses the same lookup as the single-view overload, so a layout id it does not know returns
    // null here as well, without any tag check.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first root view's tag is inspected; the other views in the array are not read at
      // all.
      final Object tag = views[0].getTag();
      if(tag == null) {
        // Mirrors the single-view overload, where a known layout without a tag is an error rather
        // than a miss.
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  /**
   * Reverses the tag check: turns a tag string back into its layout resource id. For example,
   * "layout/quick_link_item_0" gives R.layout.quick_link_item, while null, "" or any string not
   * listed in InnerLayoutIdLookup gives 0.
   */
  @Override
  public int getLayoutId(String tag) {
    // The early return keeps null out of HashMap.get and gives it the same 0 result as an unknown
    // tag.
    if (tag == null) {
      return 0;
    }
    // Reading InnerLayoutIdLookup.sKeys here is what first initializes that nested class, so its
    // 36 puts run on the first call to this method and not when the outer class loads.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // The null test must come before unboxing, because converting a missing Integer to int would
    // throw NullPointerException; 0 is returned instead, which matches the "unknown" value the
    // rest of the class uses.
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Turns a binding-property id into its name, such as 27 into "label". Ids outside 0 to 53 return
   * null, because SparseArray.get returns null for a missing key and the value is passed on
   * unchanged.
   */
  @Override
  public String convertBrIdToString(int localId) {
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * Returns the other mappers that this one relies on; the list always has exactly one entry, a
   * new androidx base-adapters DataBinderMapperImpl, and the capacity of 1 matches that.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // A new instance is created on every call, so callers that compare identities get a different
    // object each time.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Holds the id-to-name table for binding properties inside a nested class, so the 54 strings are
   * built the first time convertBrIdToString reads sKeys, through Java's lazy class
   * initialization.
   */
  private static class InnerBrLookup {
    /**
     * The capacity of 54 equals the number of puts below, which use every key from 0 to 53 with no
     * gaps and no duplicates.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(54);

    static {
      // Id 0 has the name "_all", kept apart from the named properties; the remaining names follow
      // in alphabetical order from 1 upward, so a new name that sorts in the middle would shift
      // every id after it.
      sKeys.put(0, "_all");
      sKeys.put(1, "assetUrl");
      sKeys.put(2, "attendee");
      sKeys.put(3, "badgeCount");
      sKeys.put(4, "badged");
      sKeys.put(5, "card");
      sKeys.put(6, "charCount");
      sKeys.put(7, "charCountTextColor");
      sKeys.put(8, "clickHandler");
      sKeys.put(9, "compact");
      sKeys.put(10, "days");
      sKeys.put(11, "daysLabel");
      sKeys.put(12, "endDate");
      sKeys.put(13, "endTime");
      sKeys.put(14, "handlers");
      // Ids 15 to 53 continue the same single, alphabetically ordered sequence that starts at 1,
      // so each id has exactly one name and convertBrIdToString can only return the name stored
      // under that exact id.
      sKeys.put(15, "hint");
      sKeys.put(16, "hours");
      sKeys.put(17, "hoursLabel");
      sKeys.put(18, "icon");
      sKeys.put(19, "iconName");
      sKeys.put(20, "imageSource");
      sKeys.put(21, "imageUrl");
      sKeys.put(22, "imageVisibility");
      sKeys.put(23, "invitees");
      sKeys.put(24, "isLastListItem");
      sKeys.put(25, "isRemovable");
      sKeys.put(26, "itemViewModel");
      sKeys.put(27, "label");
      sKeys.put(28, "location");
      sKeys.put(29, "minutes");
      sKeys.put(30, "minutesLabel");
      sKeys.put(31, "newScheduleItem");
      sKeys.put(32, "oid");
      sKeys.put(33, "onClickListener");
      sKeys.put(34, "photoBoxVisibility");
      sKeys.put(35, "reminderAdapter");
      sKeys.put(36, "reminderSelection");
      sKeys.put(37, "seconds");
      sKeys.put(38, "secondsLabel");
      sKeys.put(39, "secureViewModel");
      sKeys.put(40, "startDate");
      sKeys.put(41, "startTime");
      sKeys.put(42, "subText");
      sKeys.put(43, "submitButtonBackgroundColor");
      sKeys.put(44, "submitButtonEnabled");
      sKeys.put(45, "submitButtonTextColor");
      sKeys.put(46, "tag");
      sKeys.put(47, "text");
      sKeys.put(48, "thumbnail");
      sKeys.put(49, "title");
      sKeys.put(50, "userAuthenticated");
      sKeys.put(51, "userIconUrl");
      sKeys.put(52, "value");
      sKeys.put(53, "viewModel");
    }
  }

  /**
   * Holds the tag-to-resource-id table used only by getLayoutId; it is initialized lazily on first
   * access, like InnerBrLookup.
   */
  private static class InnerLayoutIdLookup {
    /**
     * Holds 36 entries, one for each tag string tested in getDataBinder's switch; a tag that is
     * present in only one of the two places makes getLayoutId and getDataBinder disagree about
     * that layout.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(36);

    static {
      // Each key has the form "layout/" plus the layout name plus "_0", and each value is the same
      // R.layout constant that INTERNAL_LAYOUT_ID_LOOKUP maps to an internal index, so a tag
      // passed to getLayoutId and then to getDataBinder leads back to the same binding class.
      sKeys.put("layout/appointment_detail_row_attendees_0", R.layout.appointment_detail_row_attendees);
      sKeys.put("layout/attendee_chip_layout_0", R.layout.attendee_chip_layout);
      sKeys.put("layout/attendee_picker_layout_0", R.layout.attendee_picker_layout);
      sKeys.put("layout/attendees_list_item_0", R.layout.attendees_list_item);
      sKeys.put("layout/dialog_edit_custom_schedule_event_0", R.layout.dialog_edit_custom_schedule_event);
      sKeys.put("layout/event_countdown_layout_0", R.layout.event_countdown_layout);
      sKeys.put("layout/event_countdown_unit_0", R.layout.event_countdown_unit);
      sKeys.put("layout/event_lockup_layout_0", R.layout.event_lockup_layout);
      sKeys.put("layout/guide_card_base_0", R.layout.guide_card_base);
      sKeys.put("layout/guide_card_contact_vertical_0", R.layout.guide_card_contact_vertical);
      sKeys.put("layout/guide_card_featured_sponsors_item_0", R.layout.guide_card_featured_sponsors_item);
      sKeys.put("layout/guide_card_person_base_0", R.layout.guide_card_person_base);
      sKeys.put("layout/guide_card_person_vertical_0", R.layout.guide_card_person_vertical);
      sKeys.put("layout/guide_card_schedule_action_0", R.layout.guide_card_schedule_action);
      sKeys.put("layout/guide_card_schedule_base_0", R.layout.guide_card_schedule_base);
      sKeys.put("layout/guide_card_simple_horizontal_list_item_0", R.layout.guide_card_simple_horizontal_list_item);
      sKeys.put("layout/guide_card_simple_text_action_content_0", R.layout.guide_card_simple_text_action_content);
      sKeys.put("layout/guide_card_simple_text_button_content_0", R.layout.guide_card_simple_text_button_content);
      sKeys.put("layout/guide_card_simple_text_content_0", R.layout.guide_card_simple_text_content);
      sKeys.put("layout/guide_card_simple_vertical_list_item_0", R.layout.guide_card_simple_vertical_list_item);
      sKeys.put("layout/invitations_list_item_0", R.layout.invitations_list_item);
      sKeys.put("layout/list_item_my_contact_pending_contact_0", R.layout.list_item_my_contact_pending_contact);
      sKeys.put("layout/login_prompt_0", R.layout.login_prompt);
      sKeys.put("layout/me_list_item_0", R.layout.me_list_item);
      sKeys.put("layout/more_list_item_0", R.layout.more_list_item);
      sKeys.put("layout/nax_guide_layout_0", R.layout.nax_guide_layout);
      sKeys.put("layout/quick_link_item_0", R.layout.quick_link_item);
      sKeys.put("layout/quick_links_layout_0", R.layout.quick_links_layout);
      sKeys.put("layout/secure_login_prompt_0", R.layout.secure_login_prompt);
      sKeys.put("layout/social_post_activity_0", R.layout.social_post_activity);
      sKeys.put("layout/social_post_photo_fragment_0", R.layout.social_post_photo_fragment);
      sKeys.put("layout/view_appointment_detail_main_section_0", R.layout.view_appointment_detail_main_section);
      sKeys.put("layout/view_launch_button_0", R.layout.view_launch_button);
      sKeys.put("layout/view_me_header_0", R.layout.view_me_header);
      sKeys.put("layout/view_person_carousel_horizontal_0", R.layout.view_person_carousel_horizontal);
      // The last entry completes the 36 keys; because HashMap.put replaces an existing value, two
      // tags that are accidentally the same would leave only the later resource id reachable.
      sKeys.put("layout/view_person_carousel_vertical_0", R.layout.view_person_carousel_vertical);
    }
  }
}
