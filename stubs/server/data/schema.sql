-- Schema of an event database, as plain SQL: every table and column that the app's code reads or writes in
-- the event database (client/model classes, the content providers, the sync and the raw queries).
-- The stand-in server builds each event's database (the zip behind the event's "database_url") from this
-- file and the event's content. The views the app queries are not here: the app makes them itself, from its
-- assets migrations/ (v_*, schema_migrations) and native-migrations/ (a_v_*, android_view_migrations),
-- when EventDatabaseMigrationUtility migrates a downloaded database.
-- Every table has the columns of SyncObject: pk, oid, created_at, updated_at, updated_by ('S' server,
-- 'C' client), last_sync. Dates are text 'yyyy-MM-dd HH:mm:ss'; booleans 1/0 (the app also reads 't'/'f').

-- activities (Session)
CREATE TABLE activities (
    pk integer PRIMARY KEY AUTOINCREMENT,
    oid varchar(255),
    created_at datetime,
    updated_at datetime,
    updated_by varchar(255),
    last_sync datetime,
    name varchar(255),
    activity_description text,
    activity_code varchar(255),
    location_name varchar(255),
    location_oid varchar(255),
    start_datetime datetime,
    end_datetime datetime,
    is_all_day boolean,
    track_oid varchar(255),
    parent_activity_oid varchar(255),
    child_sort_order integer,
    custom_one varchar(255),
    custom_two varchar(255),
    custom_three varchar(255),
    custom_four varchar(255),
    custom_five varchar(255),
    icon_name varchar(255),
    external_ref varchar(255),
    capacity_type varchar(255),
    session_state varchar(255),
    featured boolean,
    external_source varchar(255)
);

-- assets (Asset)
CREATE TABLE assets (
    pk integer PRIMARY KEY AUTOINCREMENT,
    oid varchar(255),
    created_at datetime,
    updated_at datetime,
    updated_by varchar(255),
    last_sync datetime,
    name varchar(255),
    asset_type varchar(255),
    asset_url varchar(255),
    asset_path varchar(255),
    thumbnail_url varchar(255),
    thumbnail_path varchar(255),
    caption varchar(255),
    entity_table_name varchar(255),
    entity_record_oid varchar(255)
);

-- attendees (Attendee)
CREATE TABLE attendees (
    pk integer PRIMARY KEY AUTOINCREMENT,
    oid varchar(255),
    created_at datetime,
    updated_at datetime,
    updated_by varchar(255),
    last_sync datetime,
    is_public boolean,
    first_name varchar(255),
    last_name varchar(255),
    suffix varchar(255),
    account_email varchar(255),
    display_email varchar(255),
    bio text,
    compass_url varchar(255),
    organization_name varchar(255),
    job_title varchar(255),
    avatar_url varchar(255),
    phone_work varchar(255),
    phone_mobile varchar(255),
    phone_other varchar(255),
    phone_other_type varchar(255),
    address varchar(255),
    address_2 varchar(255),
    city varchar(255),
    state varchar(255),
    country varchar(255),
    zipcode varchar(255),
    website varchar(255),
    website_2 varchar(255),
    twitter_url varchar(255),
    facebook_url varchar(255),
    linkedin_url varchar(255),
    custom_fields text,
    custom_fields_search_data text,
    is_linkedin_connection boolean,
    visible_on_attendee_list boolean,
    sort_index varchar(255),
    ident varchar(255),
    contact_id varchar(255),
    messaging_id varchar(255),
    generation varchar(255),
    is_confirmed varchar(255),
    messaging_activated varchar(255),
    sort_key varchar(255),
    organization_oid varchar(255)
);

-- banners (Banner)
CREATE TABLE banners (
    pk integer PRIMARY KEY AUTOINCREMENT,
    oid varchar(255),
    created_at datetime,
    updated_at datetime,
    updated_by varchar(255),
    last_sync datetime,
    header_image_url varchar(255),
    body_image_url varchar(255),
    banner_interval_seconds integer
);

-- beacon_triggers (BeaconTrigger)
CREATE TABLE beacon_triggers (
    pk integer PRIMARY KEY AUTOINCREMENT,
    oid varchar(255),
    created_at datetime,
    updated_at datetime,
    updated_by varchar(255),
    last_sync datetime,
    name varchar(255),
    url varchar(255),
    notify_when varchar(255),
    proximity varchar(255),
    beacon_id_uuid varchar(255),
    beacon_id_major integer,
    beacon_id_minor integer,
    start_at datetime,
    end_at datetime
);

-- bookmarks (Bookmark)
CREATE TABLE bookmarks (
    pk integer PRIMARY KEY AUTOINCREMENT,
    oid varchar(255),
    created_at datetime,
    updated_at datetime,
    updated_by varchar(255),
    last_sync datetime,
    entity_table_name varchar(255),
    entity_record_oid varchar(255)
);

-- compass_items (CompassItem)
CREATE TABLE compass_items (
    pk integer PRIMARY KEY AUTOINCREMENT,
    oid varchar(255),
    created_at datetime,
    updated_at datetime,
    updated_by varchar(255),
    last_sync datetime,
    share_type varchar(255),
    entity_table_name varchar(255),
    entity_record_oid varchar(255),
    message text,
    social_networks text,
    attachment_path varchar(255),
    attachment_type varchar(255),
    attachment_status varchar(255),
    status varchar(255)
);

-- contacts (Contact)
CREATE TABLE contacts (
    pk integer PRIMARY KEY AUTOINCREMENT,
    oid varchar(255),
    created_at datetime,
    updated_at datetime,
    updated_by varchar(255),
    last_sync datetime,
    is_public boolean,
    first_name varchar(255),
    last_name varchar(255),
    suffix varchar(255),
    account_email varchar(255),
    display_email varchar(255),
    bio text,
    compass_url varchar(255),
    organization_name varchar(255),
    job_title varchar(255),
    avatar_url varchar(255),
    phone_work varchar(255),
    phone_mobile varchar(255),
    phone_other varchar(255),
    phone_other_type varchar(255),
    address varchar(255),
    address_2 varchar(255),
    city varchar(255),
    state varchar(255),
    country varchar(255),
    zipcode varchar(255),
    website varchar(255),
    website_2 varchar(255),
    twitter_url varchar(255),
    facebook_url varchar(255),
    linkedin_url varchar(255),
    custom_fields text,
    custom_fields_search_data text,
    is_linkedin_connection boolean,
    is_saved integer,
    display_name varchar(255),
    source varchar(255),
    status varchar(255),
    shared_or_received varchar(255)
);

-- deleted_items (DeletedItem)
CREATE TABLE deleted_items (
    pk integer PRIMARY KEY AUTOINCREMENT,
    oid varchar(255),
    created_at datetime,
    updated_at datetime,
    updated_by varchar(255),
    last_sync datetime,
    entity_table_name varchar(255),
    entity_record_oid varchar(255)
);

-- event_notifications (EventNotification)
CREATE TABLE event_notifications (
    pk integer PRIMARY KEY AUTOINCREMENT,
    oid varchar(255),
    created_at datetime,
    updated_at datetime,
    updated_by varchar(255),
    last_sync datetime,
    event_message text,
    received_at datetime
);

-- event_settings (EventSetting)
CREATE TABLE event_settings (
    pk integer PRIMARY KEY AUTOINCREMENT,
    oid varchar(255),
    created_at datetime,
    updated_at datetime,
    updated_by varchar(255),
    last_sync datetime,
    attribute_name varchar(255),
    attribute_value text,
    is_user_setting boolean
);

-- group_restrictions (GroupRestriction)
CREATE TABLE group_restrictions (
    pk integer PRIMARY KEY AUTOINCREMENT,
    oid varchar(255),
    created_at datetime,
    updated_at datetime,
    updated_by varchar(255),
    last_sync datetime,
    entity_table_name varchar(255),
    entity_record_oid varchar(255),
    group_oid varchar(255)
);

-- launch_items (LaunchItem)
CREATE TABLE launch_items (
    pk integer PRIMARY KEY AUTOINCREMENT,
    oid varchar(255),
    created_at datetime,
    updated_at datetime,
    updated_by varchar(255),
    last_sync datetime,
    name varchar(255),
    display_name varchar(255),
    url varchar(255),
    sequence_number integer,
    icon_name varchar(255),
    auth_required boolean,
    app_url varchar(255),
    dynamic_url varchar(255),
    iphone_button_type varchar(255)
);

-- list_templates (ListTemplate)
CREATE TABLE list_templates (
    pk integer PRIMARY KEY AUTOINCREMENT,
    oid varchar(255),
    created_at datetime,
    updated_at datetime,
    updated_by varchar(255),
    last_sync datetime,
    list_name varchar(255),
    list_level varchar(255),
    javascript_template text
);

-- locations (Location)
CREATE TABLE locations (
    pk integer PRIMARY KEY AUTOINCREMENT,
    oid varchar(255),
    created_at datetime,
    updated_at datetime,
    updated_by varchar(255),
    last_sync datetime,
    name varchar(255),
    location_description text,
    latitude float,
    longitude float,
    map_oid varchar(255),
    coordinates varchar(255),
    address varchar(255),
    address_2 varchar(255),
    city varchar(255),
    state varchar(255),
    zipcode varchar(255),
    country varchar(255),
    email varchar(255),
    email_2 varchar(255),
    website varchar(255),
    website_2 varchar(255),
    phone_work varchar(255),
    phone_mobile varchar(255),
    phone_other varchar(255),
    phone_other_type varchar(255),
    linkedin_url varchar(255),
    facebook_url varchar(255),
    twitter_url varchar(255)
);

-- maps (Map)
CREATE TABLE maps (
    pk integer PRIMARY KEY AUTOINCREMENT,
    oid varchar(255),
    created_at datetime,
    updated_at datetime,
    updated_by varchar(255),
    last_sync datetime,
    name varchar(255),
    map_type varchar(255),
    tile_package_url varchar(255),
    image_updated_at datetime
);

-- Named settings of the maps (Map.settingAsStringForName, MapSetting).
CREATE TABLE map_settings (
    pk integer PRIMARY KEY AUTOINCREMENT,
    oid varchar(255),
    created_at datetime,
    updated_at datetime,
    updated_by varchar(255),
    last_sync datetime,
    map_oid varchar(255),
    name varchar(255),
    value text
);

-- md_entities (MdEntity)
CREATE TABLE md_entities (
    pk integer PRIMARY KEY AUTOINCREMENT,
    oid varchar(255),
    created_at datetime,
    updated_at datetime,
    updated_by varchar(255),
    last_sync datetime,
    db_table_name varchar(255),
    model_class_base_name varchar(255),
    singular_display_name varchar(255),
    plural_display_name varchar(255)
);

-- md_views (MdView)
CREATE TABLE md_views (
    pk integer PRIMARY KEY AUTOINCREMENT,
    oid varchar(255),
    created_at datetime,
    updated_at datetime,
    updated_by varchar(255),
    last_sync datetime,
    view_name varchar(255),
    entity_table_name varchar(255)
);

-- notifications (Notification)
CREATE TABLE notifications (
    pk integer PRIMARY KEY AUTOINCREMENT,
    oid varchar(255),
    created_at datetime,
    updated_at datetime,
    updated_by varchar(255),
    last_sync datetime,
    message text,
    published_at datetime,
    nx_url varchar(255),
    notification_state varchar(255)
);

-- organizations (Organization)
CREATE TABLE organizations (
    pk integer PRIMARY KEY AUTOINCREMENT,
    oid varchar(255),
    created_at datetime,
    updated_at datetime,
    updated_by varchar(255),
    last_sync datetime,
    organization_name varchar(255),
    org_description text,
    location_name varchar(255),
    location_oid varchar(255),
    is_sponsor boolean,
    featured boolean,
    sponsorship_level_oid varchar(255),
    lead_retrieval_survey_oid varchar(255),
    address varchar(255),
    address_2 varchar(255),
    city varchar(255),
    state varchar(255),
    zipcode varchar(255),
    country varchar(255),
    email varchar(255),
    email_2 varchar(255),
    website varchar(255),
    website_2 varchar(255),
    phone_work varchar(255),
    phone_mobile varchar(255),
    phone_other varchar(255),
    phone_other_type varchar(255),
    linkedin_url varchar(255),
    facebook_url varchar(255),
    twitter_url varchar(255)
);

-- pages (Page)
CREATE TABLE pages (
    pk integer PRIMARY KEY AUTOINCREMENT,
    oid varchar(255),
    created_at datetime,
    updated_at datetime,
    updated_by varchar(255),
    last_sync datetime,
    name varchar(255),
    description text
);

-- people (Person)
CREATE TABLE people (
    pk integer PRIMARY KEY AUTOINCREMENT,
    oid varchar(255),
    created_at datetime,
    updated_at datetime,
    updated_by varchar(255),
    last_sync datetime,
    first_name varchar(255),
    last_name varchar(255),
    suffix varchar(255),
    display_name varchar(255),
    title varchar(255),
    organization_name varchar(255),
    organization_oid varchar(255),
    bio text,
    address varchar(255),
    address_2 varchar(255),
    city varchar(255),
    state varchar(255),
    zipcode varchar(255),
    country varchar(255),
    email varchar(255),
    email_2 varchar(255),
    website varchar(255),
    website_2 varchar(255),
    phone_work varchar(255),
    phone_mobile varchar(255),
    phone_other varchar(255),
    phone_other_type varchar(255),
    linkedin_url varchar(255),
    facebook_url varchar(255),
    twitter_url varchar(255)
);

-- presenters (Presenter)
CREATE TABLE presenters (
    pk integer PRIMARY KEY AUTOINCREMENT,
    oid varchar(255),
    created_at datetime,
    updated_at datetime,
    updated_by varchar(255),
    last_sync datetime,
    person_oid varchar(255),
    activity_oid varchar(255),
    role varchar(255),
    sort_order_key integer
);

-- ratings (Rating)
CREATE TABLE ratings (
    pk integer PRIMARY KEY AUTOINCREMENT,
    oid varchar(255),
    created_at datetime,
    updated_at datetime,
    updated_by varchar(255),
    last_sync datetime,
    entity_table_name varchar(255),
    entity_record_oid varchar(255),
    rating integer
);

-- reminders (Reminder)
CREATE TABLE reminders (
    pk integer PRIMARY KEY AUTOINCREMENT,
    oid varchar(255),
    created_at datetime,
    updated_at datetime,
    updated_by varchar(255),
    last_sync datetime,
    entity_table_name varchar(255),
    entity_record_oid varchar(255),
    reminder_text text,
    viewed boolean,
    start_datetime datetime,
    fire_date datetime,
    notification_state varchar(255),
    event_oid varchar(255)
);

-- schedule_item_invitees (ScheduleItemInvitee)
CREATE TABLE schedule_item_invitees (
    pk integer PRIMARY KEY AUTOINCREMENT,
    oid varchar(255),
    created_at datetime,
    updated_at datetime,
    updated_by varchar(255),
    last_sync datetime,
    schedule_item_oid varchar(255),
    ident varchar(255),
    state varchar(255),
    is_organizer boolean
);

-- schedule_items (ScheduleItem)
CREATE TABLE schedule_items (
    pk integer PRIMARY KEY AUTOINCREMENT,
    oid varchar(255),
    created_at datetime,
    updated_at datetime,
    updated_by varchar(255),
    last_sync datetime,
    entity_table_name varchar(255),
    entity_record_oid varchar(255),
    name varchar(255),
    location varchar(255),
    latitude varchar(255),
    longitude varchar(255),
    start_datetime datetime,
    end_datetime datetime,
    note text,
    status varchar(255),
    registration_status varchar(255),
    registration_status_url varchar(255),
    appointment_type varchar(255),
    available_actions text,
    is_user_updated boolean
);

-- surveys (Survey)
CREATE TABLE surveys (
    pk integer PRIMARY KEY AUTOINCREMENT,
    oid varchar(255),
    created_at datetime,
    updated_at datetime,
    updated_by varchar(255),
    last_sync datetime,
    name varchar(255),
    cvent_survey_id integer,
    status varchar(255),
    published_at datetime,
    end_at datetime,
    related_entities text,
    survey_type varchar(255),
    caption varchar(255),
    sequence_number integer,
    context_uuid_generator_type varchar(255)
);

-- tags (Tag)
CREATE TABLE tags (
    pk integer PRIMARY KEY AUTOINCREMENT,
    oid varchar(255),
    created_at datetime,
    updated_at datetime,
    updated_by varchar(255),
    last_sync datetime,
    name varchar(255)
);

-- themes (Theme)
CREATE TABLE themes (
    pk integer PRIMARY KEY AUTOINCREMENT,
    oid varchar(255),
    created_at datetime,
    updated_at datetime,
    updated_by varchar(255),
    last_sync datetime,
    theme_json text
);

-- tracks (Track)
CREATE TABLE tracks (
    pk integer PRIMARY KEY AUTOINCREMENT,
    oid varchar(255),
    created_at datetime,
    updated_at datetime,
    updated_by varchar(255),
    last_sync datetime,
    name varchar(255),
    color varchar(255)
);

-- Links of tags to entities (Tag.getRelatedTagsForEntity, ScheduleFilter, v_*_tags views).
CREATE TABLE taggings (
    pk integer PRIMARY KEY AUTOINCREMENT,
    oid varchar(255),
    created_at datetime,
    updated_at datetime,
    updated_by varchar(255),
    last_sync datetime,
    tag_oid varchar(255),
    entity_table_name varchar(255),
    entity_record_oid varchar(255)
);

-- The groups of the logged-in user (User.getUserGroupOids); group_restrictions name them.
CREATE TABLE user_groups (
    pk integer PRIMARY KEY AUTOINCREMENT,
    oid varchar(255),
    created_at datetime,
    updated_at datetime,
    updated_by varchar(255),
    last_sync datetime,
    name varchar(255)
);

-- Sponsorship levels of organizations (SponsorsContentProvider).
CREATE TABLE sponsorship_levels (
    pk integer PRIMARY KEY AUTOINCREMENT,
    oid varchar(255),
    created_at datetime,
    updated_at datetime,
    updated_by varchar(255),
    last_sync datetime,
    name varchar(255),
    sort_order integer
);

-- Rules on the sessions of a set (EntityPolicyHelper, EntityPolicy): policy_type 'required' (a member
-- session may not be taken off the schedule) or 'associated' (the user keeps from minimum to maximum of them).
CREATE TABLE entity_policies (
    pk integer PRIMARY KEY AUTOINCREMENT,
    oid varchar(255),
    created_at datetime,
    updated_at datetime,
    updated_by varchar(255),
    last_sync datetime,
    name varchar(255),
    policy_type varchar(255),
    minimum integer,
    maximum integer
);

CREATE TABLE entity_policy_memberships (
    pk integer PRIMARY KEY AUTOINCREMENT,
    oid varchar(255),
    created_at datetime,
    updated_at datetime,
    updated_by varchar(255),
    last_sync datetime,
    entity_policy_oid varchar(255),
    entity_type varchar(255),
    entity_oid varchar(255)
);

-- Virtual rooms of sessions: webcast url, access code and link title (SessionDetailFragment, VirtualRoom).
CREATE TABLE virtual_rooms (
    pk integer PRIMARY KEY AUTOINCREMENT,
    oid varchar(255),
    created_at datetime,
    updated_at datetime,
    updated_by varchar(255),
    last_sync datetime,
    entity_table_name varchar(255),
    entity_record_oid varchar(255),
    webcast_url varchar(255),
    access_code varchar(255),
    live_url_title varchar(255)
);

-- Items of the custom lists (CustomListModel: by list_name, ordered by sort_index).
CREATE TABLE custom_list_items (
    pk integer PRIMARY KEY AUTOINCREMENT,
    oid varchar(255),
    created_at datetime,
    updated_at datetime,
    updated_by varchar(255),
    last_sync datetime,
    list_name varchar(255),
    sort_index integer,
    name varchar(255),
    url varchar(255)
);

-- Translated strings of the event's content (synced, listed by EventContentProvider).
CREATE TABLE translations (
    pk integer PRIMARY KEY AUTOINCREMENT,
    oid varchar(255),
    created_at datetime,
    updated_at datetime,
    updated_by varchar(255),
    last_sync datetime,
    locale varchar(255),
    translation_key varchar(255),
    translation_value text
);

-- Related sessions (SessionRow RELATED).
CREATE TABLE v_related_activities (
    pk integer PRIMARY KEY AUTOINCREMENT,
    oid varchar(255),
    created_at datetime,
    updated_at datetime,
    updated_by varchar(255),
    last_sync datetime,
    activity_oid_one varchar(255),
    activity_oid_two varchar(255)
);

-- Travel documents of the attendee (AttachmentsContentProvider, AttendeeAttachmentService).
CREATE TABLE attachments (
    pk integer PRIMARY KEY AUTOINCREMENT,
    oid varchar(255) UNIQUE,
    created_at datetime,
    updated_at datetime,
    updated_by varchar(255),
    last_sync datetime,
    kind varchar(255),
    data text
);

-- Social wall posts (EventContentProvider socialwall_items), shaped as the feed_items table the app creates.
CREATE TABLE socialwall_items (
    pk integer PRIMARY KEY AUTOINCREMENT,
    oid varchar(255),
    verb varchar(20),
    published datetime,
    actor text,
    object text,
    target text,
    created_at datetime,
    updated_at datetime,
    updated_by varchar(255),
    last_sync datetime
);

-- http_retry (HttpRetryContentProvider): the requests that CachedHttpRetry keeps to send again once online
CREATE TABLE http_retry (
    pk integer PRIMARY KEY AUTOINCREMENT,
    oid varchar(255) UNIQUE,
    url text,
    body text,
    context text,
    httpMethod integer,
    callbackClassName varchar(255)
);

-- Search index of the event's content (FullTextSearchLoaderHandler: MATCH on title and content, ORDER BY rank).
CREATE VIRTUAL TABLE full_text_search USING fts5(entity_table_name, entity_record_oid, title, content);

-- Metadata: which model class each table holds (EntityMetadata, ClassUtility, the aggregate sync).
INSERT INTO md_entities (oid, db_table_name, model_class_base_name, singular_display_name, plural_display_name) VALUES
    ('md-activities', 'activities', 'Activity', 'Session', 'Sessions'),
    ('md-assets', 'assets', 'Asset', 'Asset', 'Assets'),
    ('md-attendees', 'attendees', 'Attendee', 'Attendee', 'Attendees'),
    ('md-banners', 'banners', 'Banner', 'Banner', 'Banners'),
    ('md-beacon-triggers', 'beacon_triggers', 'BeaconTrigger', 'Beacon Trigger', 'Beacon Triggers'),
    ('md-bookmarks', 'bookmarks', 'Bookmark', 'Bookmark', 'Bookmarks'),
    ('md-compass-items', 'compass_items', 'CompassItem', 'Compass Item', 'Compass Items'),
    ('md-contacts', 'contacts', 'Contact', 'Contact', 'Contacts'),
    ('md-deleted-items', 'deleted_items', 'DeletedItem', 'Deleted Item', 'Deleted Items'),
    ('md-event-notifications', 'event_notifications', 'EventNotification', 'Event Notification', 'Event Notifications'),
    ('md-event-settings', 'event_settings', 'EventSetting', 'Event Setting', 'Event Settings'),
    ('md-group-restrictions', 'group_restrictions', 'GroupRestriction', 'Group Restriction', 'Group Restrictions'),
    ('md-launch-items', 'launch_items', 'LaunchItem', 'Launch Item', 'Launch Items'),
    ('md-list-templates', 'list_templates', 'ListTemplate', 'List Template', 'List Templates'),
    ('md-locations', 'locations', 'Location', 'Location', 'Locations'),
    ('md-maps', 'maps', 'Map', 'Map', 'Maps'),
    ('md-notifications', 'notifications', 'Notification', 'Notification', 'Notifications'),
    ('md-organizations', 'organizations', 'Organization', 'Exhibitor', 'Exhibitors'),
    ('md-pages', 'pages', 'Page', 'Page', 'Pages'),
    ('md-people', 'people', 'Person', 'Speaker', 'Speakers'),
    ('md-presenters', 'presenters', 'Presenter', 'Presenter', 'Presenters'),
    ('md-ratings', 'ratings', 'Rating', 'Rating', 'Ratings'),
    ('md-reminders', 'reminders', 'Reminder', 'Reminder', 'Reminders'),
    ('md-schedule-item-invitees', 'schedule_item_invitees', 'ScheduleItemInvitee', 'Schedule Item Invitee', 'Schedule Item Invitees'),
    ('md-schedule-items', 'schedule_items', 'ScheduleItem', 'Schedule Item', 'Schedule Items'),
    ('md-surveys', 'surveys', 'Survey', 'Survey', 'Surveys'),
    ('md-tags', 'tags', 'Tag', 'Tag', 'Tags'),
    ('md-themes', 'themes', 'Theme', 'Theme', 'Themes'),
    ('md-tracks', 'tracks', 'Track', 'Track', 'Tracks');

-- message_history (the keys of the message histories kept on the device, MessageHistory)
CREATE TABLE message_history (
    pk integer PRIMARY KEY AUTOINCREMENT,
    key_name varchar(255),
    key text
);
