-- The application database (tumbleweed.sqlite3) as bundled with the app: the tables the APP-context models
-- read and write (AppSetting, Event, UserProfile) and DataMigrationManager keeps across a replacement.
-- The build makes the bundled binary asset databases/tumbleweed.sqlite3 from this file (sqlite3 CLI);
-- DatabaseHelper copies it to the app's databases directory on first run.

-- app_settings (AppSetting)
CREATE TABLE app_settings (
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

-- the app's feature flags, as a configured app ships them
INSERT INTO app_settings (oid, attribute_name, attribute_value, is_user_setting) VALUES ('as-polling', 'polling', 'true', 0);
INSERT INTO app_settings (oid, attribute_name, attribute_value, is_user_setting) VALUES ('as-live-qa', 'live_qa', 'true', 0);
INSERT INTO app_settings (oid, attribute_name, attribute_value, is_user_setting) VALUES ('as-game', 'game', 'true', 0);
INSERT INTO app_settings (oid, attribute_name, attribute_value, is_user_setting) VALUES ('as-session-capacity', 'session_capacity', 'true', 0);
INSERT INTO app_settings (oid, attribute_name, attribute_value, is_user_setting) VALUES ('as-sponsorship', 'sponsorship', 'true', 0);
INSERT INTO app_settings (oid, attribute_name, attribute_value, is_user_setting) VALUES ('as-travel-data', 'travel_data', 'true', 0);
INSERT INTO app_settings (oid, attribute_name, attribute_value, is_user_setting) VALUES ('as-beacon-triggers', 'beacon_triggers', 'true', 0);
INSERT INTO app_settings (oid, attribute_name, attribute_value, is_user_setting) VALUES ('as-version-checker', 'version_checker', 'true', 0);
INSERT INTO app_settings (oid, attribute_name, attribute_value, is_user_setting) VALUES ('as-group-chat', 'group_chat', 'true', 0);
INSERT INTO app_settings (oid, attribute_name, attribute_value, is_user_setting) VALUES ('as-attendee-set-up', 'attendee_set_up', 'true', 0);
INSERT INTO app_settings (oid, attribute_name, attribute_value, is_user_setting) VALUES ('as-data-center-switch', 'data_center_switch', 'true', 0);
INSERT INTO app_settings (oid, attribute_name, attribute_value, is_user_setting) VALUES ('as-attendee-appointments', 'attendee_appointments', 'true', 0);
INSERT INTO app_settings (oid, attribute_name, attribute_value, is_user_setting) VALUES ('as-activity-feed-comments', 'activity_feed_comments', 'true', 0);
INSERT INTO app_settings (oid, attribute_name, attribute_value, is_user_setting) VALUES ('as-pubnub-origin', 'pubnub_origin', 'localhost:8443', 0);

-- events (Event)
CREATE TABLE events (
    pk integer PRIMARY KEY AUTOINCREMENT,
    oid varchar(255),
    created_at datetime,
    updated_at datetime,
    updated_by varchar(255),
    last_sync datetime,
    name varchar(255),
    short_name varchar(255),
    event_description text,
    time_zone varchar(255),
    start_date varchar(255),
    end_date varchar(255),
    start_datetime varchar(255),
    end_datetime varchar(255),
    sync_url varchar(255),
    database_url varchar(255),
    database_size varchar(255),
    asset_packages text,
    event_directory_icon_url varchar(255),
    event_url varchar(255),
    api_url varchar(255),
    event_thumb_url varchar(255),
    features text,
    invite_only boolean,
    locality varchar(255),
    venue varchar(255),
    published boolean,
    is_private boolean,
    is_hidden boolean,
    cc_branding boolean,
    checkin_disabled boolean,
    rating_disabled boolean,
    activity_scheduling_disabled boolean,
    is_downloaded boolean,
    event_secret varchar(255),
    feeds text,
    last_update datetime,
    game_settings_url varchar(255),
    inactive_limit_seconds integer,
    default_home varchar(255),
    content_mode varchar(255),
    compliance varchar(255),
    attendee_attachments_api varchar(255),
    appointment_mode varchar(255),
    session_capacity_integration_enabled boolean,
    login_required boolean
);

-- users (UserProfile)
CREATE TABLE users (
    pk integer PRIMARY KEY AUTOINCREMENT,
    oid varchar(255),
    created_at datetime,
    updated_at datetime,
    updated_by varchar(255),
    last_sync datetime,
    event_oid varchar(255),
    access_token text,
    user_json text,
    last_user_json text,
    associated_events varchar(255),
    ident varchar(255)
);


-- the hosts of the US and EU data centres (HostProviderManager): both the stand-in server on this machine
-- (polling: the polling server's base URL, as CompassUriBuilder reads it and as the survey_polling_server resource)
INSERT INTO app_settings (oid, attribute_name, attribute_value, is_user_setting) VALUES ('environments', 'environments', '{"us":{"hub":"localhost:8443","v3":"localhost:8443","accounts":"localhost:8443","directory":"localhost:8443","chat":"localhost:8443","svc":"localhost:8443","oeg":"localhost:8443","attendeedirectory":"localhost:8443","profile":"localhost:8443","login":"localhost:8443","questions":"localhost:8443","polling":"https://localhost:8443/polling","click":"localhost:8443","versions":"localhost:8443","analytics":"localhost:8443","game":"localhost:8443","globaleventsearch":"localhost:8443"},"eu":{"hub":"127.0.0.1:8443","v3":"127.0.0.1:8443","accounts":"127.0.0.1:8443","directory":"127.0.0.1:8443","chat":"127.0.0.1:8443","svc":"127.0.0.1:8443","oeg":"127.0.0.1:8443","attendeedirectory":"127.0.0.1:8443","profile":"127.0.0.1:8443","login":"127.0.0.1:8443","questions":"127.0.0.1:8443","polling":"https://127.0.0.1:8443/polling","click":"127.0.0.1:8443","versions":"127.0.0.1:8443","analytics":"127.0.0.1:8443","game":"127.0.0.1:8443","globaleventsearch":"127.0.0.1:8443"}}', 0);
