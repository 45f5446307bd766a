/*
 * Part of the stand-in server (see StandInServer): the content it serves, read from its data
 * folder, and the answers computed from it — the event directory and the global event search
 * (search, preview, paging), an event's JSON, its theme, the signed-in user.
 *
 * Data folder: app.json (the app's oid, page size, data centre), users.json (users and their
 * access tokens), events/<oid>.json ({"event": {...}, "theme": {...}, and the event's rows by
 * the app's table names: "activities", "people", "presenters", "tracks", "locations", "launch_items"}).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import server.StandInServer.Request;
import server.StandInServer.Response;

final class Content {

    private static final int DEFAULT_PAGE_SIZE = 10;
    private static final int MAX_PAGE_SIZE = 100;

    private final JsonObject app;
    private final JsonArray users;
    private final Map<String, JsonObject> events = new LinkedHashMap<>();
    private final String schema;

    Content(Path dataDir) throws IOException {
        app = Json.read(dataDir.resolve("app.json"));
        schema = Files.exists(dataDir.resolve("schema.sql")) ? Files.readString(dataDir.resolve("schema.sql")) : "";
        users = Json.read(dataDir.resolve("users.json")).getAsJsonArray("users");
        try (DirectoryStream<Path> files = Files.newDirectoryStream(dataDir.resolve("events"), "*.json")) {
            for (Path file : files) {
                JsonObject content = Json.read(file);
                events.put(Json.string(content.getAsJsonObject("event"), "oid"), content);
            }
        }
    }

    String appOid() {
        return Json.string(app, "app_oid");
    }

    JsonObject eventContent(String oid) {
        return events.get(oid);
    }

    String urlScheme() {
        return Json.string(app, "url_scheme");
    }

    // ---------------------------------------------------------------- users

    JsonObject user(String accessToken) {
        if (accessToken == null || accessToken.isEmpty()) {
            return null;
        }
        for (JsonElement element : users) {
            JsonObject user = element.getAsJsonObject();
            if (Json.contains(user.getAsJsonArray("access_tokens"), accessToken)) {
                return user;
            }
        }
        return null;
    }

    JsonArray users() {
        return users;
    }

    JsonObject userByOid(String oid) {
        for (JsonElement element : users) {
            if (String.valueOf(oid).equals(Json.string(element.getAsJsonObject().getAsJsonObject("extra"), "oid"))) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * The user as /oauth/user.json gives it: status, info, extra, and an md5 of the profile, which
     * the app compares to learn whether the profile changed.
     */
    JsonObject userJson(String accessToken) {
        JsonObject user = user(accessToken);
        if (user == null) {
            return null;
        }
        JsonObject json = new JsonObject();
        json.addProperty("status", Json.string(user, "status") != null ? Json.string(user, "status") : "active");
        json.add("info", user.get("info"));
        json.add("extra", user.get("extra"));
        json.addProperty("md5", md5(json.get("info") + "|" + json.get("extra") + "|" + json.get("status")));
        return json;
    }

    private static boolean canPreview(JsonObject user, String eventOid) {
        if (user == null) {
            return false;
        }
        JsonObject extra = user.getAsJsonObject("extra");
        JsonObject admin = extra == null ? null : extra.getAsJsonObject("admin_attributes");
        return admin != null && (Json.bool(admin, "admin", false)
                || Json.contains(admin.getAsJsonArray("admin_event_oids"), eventOid)
                || Json.contains(admin.getAsJsonArray("event_oids"), eventOid));
    }

    // ---------------------------------------------------------------- the directory

    /**
     * A page of the directory. Events run by start date; the first page starts at the first event
     * that has not ended, "links.next" goes on to later events and "links.prev" back to earlier
     * (past) ones; with "past=true" (the past events' list) it is the page that ends just before that
     * event. Hidden events are never listed, unpublished ones only as previews for the users who may
     * see them.
     *
     * @param global the global event search (every app's events) rather than this app's directory
     */
    JsonObject directory(Request request, boolean global) {
        JsonObject user = user(request.header("Access-Token"));
        boolean preview = "true".equalsIgnoreCase(request.param("preview"));
        String search = request.param("search");
        String appOid = global ? request.param("app_oid") : appOid();

        List<JsonObject> listed = new ArrayList<>();
        for (JsonObject content : events.values()) {
            JsonObject event = content.getAsJsonObject("event");
            String oid = Json.string(event, "oid");
            JsonArray apps = event.getAsJsonArray("app_oids");
            if (!global && apps != null && !Json.contains(apps, appOid)) {
                continue;
            }
            if (Json.bool(event, "is_hidden", false)) {
                continue;
            }
            if (!Json.bool(event, "published", true) && !(preview && canPreview(user, oid))) {
                continue;
            }
            if (search != null && !search.trim().isEmpty() && !matches(event, search.trim())) {
                continue;
            }
            listed.add(event);
        }
        listed.sort(Comparator.comparing((JsonObject e) -> Json.string(e, "start_date"))
                .thenComparing(e -> Json.string(e, "end_date"))
                .thenComparing(e -> Json.string(e, "name")));

        String today = LocalDate.now().toString();
        int firstNotEnded = 0;
        while (firstNotEnded < listed.size() && Json.string(listed.get(firstNotEnded), "end_date").compareTo(today) < 0) {
            firstNotEnded++;
        }

        int total = listed.size();
        int limit = clamp(intParam(request, "limit", pageSize()), 1, MAX_PAGE_SIZE);
        boolean past = "true".equals(request.param("past")) && request.param("offset") == null;
        int offset = clamp(intParam(request, "offset", past ? firstNotEnded - limit : firstNotEnded), 0, total);
        int end = Math.min(past ? firstNotEnded : total, offset + limit);

        JsonArray page = new JsonArray();
        for (JsonObject event : listed.subList(offset, end)) {
            page.add(directoryEntry(request, event));
        }

        JsonObject links = new JsonObject();
        links.add("next", end < total ? new JsonPrimitive(link(request, end, limit)) : JsonNull.INSTANCE);
        int prevOffset = Math.max(0, offset - limit);
        links.add("prev", offset > 0 ? new JsonPrimitive(link(request, prevOffset, offset - prevOffset)) : JsonNull.INSTANCE);

        JsonObject answer = new JsonObject();
        answer.add("events", page);
        answer.add("links", links);
        answer.addProperty("total", total);
        return answer;
    }

    private static boolean matches(JsonObject event, String search) {
        String term = search.toLowerCase(Locale.ROOT);
        for (String field : new String[]{"name", "short_name", "locality", "venue"}) {
            String value = Json.string(event, field);
            if (value != null && value.toLowerCase(Locale.ROOT).contains(term)) {
                return true;
            }
        }
        return false;
    }

    private JsonObject directoryEntry(Request request, JsonObject event) {
        String oid = Json.string(event, "oid");
        boolean published = Json.bool(event, "published", true);
        JsonObject entry = new JsonObject();
        entry.addProperty("oid", oid);
        entry.addProperty("name", Json.string(event, "name"));
        entry.addProperty("description", Json.string(event, "event_description"));
        entry.addProperty("start_date", Json.string(event, "start_date"));
        entry.addProperty("end_date", Json.string(event, "end_date"));
        entry.addProperty("time_zone", Json.string(event, "time_zone"));
        entry.addProperty("locality", Json.string(event, "locality"));
        entry.addProperty("type", Json.bool(event, "is_private", false) ? "locked" : "public");
        entry.addProperty("preview", !published);
        entry.addProperty("login_required", Json.bool(event, "login_required", false));
        entry.addProperty("icon_url", Json.string(event, "icon_url"));
        entry.addProperty("datacenter", dataCenter(event));
        entry.addProperty("directory_info_url", request.base() + "/client/v3/events/" + oid
                + (published ? "" : "?preview=preview"));
        return entry;
    }

    private String dataCenter(JsonObject event) {
        String dataCenter = Json.string(event, "datacenter");
        return dataCenter != null ? dataCenter : Json.string(app, "datacenter");
    }

    private int pageSize() {
        JsonElement size = app.get("page_size");
        return size == null ? DEFAULT_PAGE_SIZE : size.getAsInt();
    }

    private static String link(Request request, int offset, int limit) {
        StringBuilder url = new StringBuilder(request.base()).append(request.path).append('?');
        for (Map.Entry<String, String> param : request.query.entrySet()) {
            if (!param.getKey().equals("offset") && !param.getKey().equals("limit")) {
                url.append(encode(param.getKey())).append('=').append(encode(param.getValue())).append('&');
            }
        }
        return url.append("offset=").append(offset).append("&limit=").append(limit).toString();
    }

    // ---------------------------------------------------------------- one event

    /**
     * An event's JSON, with the URLs of its files on this server. Unpublished events are only
     * given as previews to the users who may see them; private ones need the event's secret.
     */
    Response event(Request request, String oid) {
        JsonObject content = events.get(oid);
        Response refused = refusal(request, content, oid);
        if (refused != null) {
            return refused;
        }
        JsonObject source = content.getAsJsonObject("event");
        JsonObject event = new JsonObject();
        for (Map.Entry<String, JsonElement> field : source.entrySet()) {
            if (field.getKey().equals("event_secret") || field.getKey().equals("app_oids")) {
                continue;
            }
            JsonElement value = field.getValue();
            // the app keeps these as text
            event.add(field.getKey(), value.isJsonObject() || value.isJsonArray()
                    ? new JsonPrimitive(value.toString()) : value);
        }
        String base = request.base();
        event.addProperty("datacenter", dataCenter(source));
        event.addProperty("sync_url", base + "/client/v3/events/" + oid + "/sync?since=:time");
        event.addProperty("api_url", base + "/client/v3/");
        event.addProperty("event_url", base + "/" + Json.string(source, "short_name"));
        event.addProperty("database_url", base + "/files/" + oid + "/database.zip");
        event.addProperty("asset_packages", EventFiles.assetPackages(base, oid).toString());
        event.addProperty("last_update", lastUpdate(content));
        event.addProperty("attendee_attachments_api", base + "/client/v3/user/events/" + oid + "/attachments");
        if (content.has("game")) {
            event.addProperty("game_settings_url", base + "/games/" + oid);
        }

        boolean hasHidden = false;
        for (JsonObject other : events.values()) {
            hasHidden |= Json.bool(other.getAsJsonObject("event"), "is_hidden", false);
        }
        JsonObject answer = new JsonObject();
        answer.add("event", event);
        answer.addProperty("has_hidden_events", hasHidden);
        return Response.json(200, answer);
    }

    Response theme(Request request, String oid) {
        JsonObject content = events.get(oid);
        Response refused = refusal(request, content, oid);
        if (refused != null) {
            return refused;
        }
        if (!content.has("theme")) {
            return Response.json(404, Json.error(404, "event " + oid + " has no theme"));
        }
        JsonObject answer = new JsonObject();
        answer.add("theme", content.get("theme"));
        return Response.json(200, answer);
    }

    private Response refusal(Request request, JsonObject content, String oid) {
        if (content == null) {
            return Response.json(404, Json.error(404, "no event " + oid));
        }
        JsonObject event = content.getAsJsonObject("event");
        JsonObject user = user(request.header("Access-Token"));
        if (!Json.bool(event, "published", true) && !(request.param("preview") != null && canPreview(user, oid))) {
            return Response.json(404, Json.error(404, "no event " + oid));
        }
        if (Json.bool(event, "is_private", false) && !canPreview(user, oid)
                && !String.valueOf(Json.string(event, "event_secret")).equals(request.param("event_secret"))) {
            return Response.json(403, Json.error(403, "event " + oid + " is private"));
        }
        return null;
    }

    /** The latest updated_at of the event and its rows. */
    private static String lastUpdate(JsonObject content) {
        String latest = Json.string(content.getAsJsonObject("event"), "updated_at");
        for (Map.Entry<String, JsonElement> table : content.entrySet()) {
            if (!table.getValue().isJsonArray()) {
                continue;
            }
            for (JsonElement row : table.getValue().getAsJsonArray()) {
                String updated = row.isJsonObject() ? Json.string(row.getAsJsonObject(), "updated_at") : null;
                if (updated != null && (latest == null || updated.compareTo(latest) > 0)) {
                    latest = updated;
                }
            }
        }
        return latest;
    }

    // ---------------------------------------------------------------- down-sync

    /** Renames, edits or adds a row of an event's table (as an organiser would), stamping it as changed now. */
    synchronized void changeRow(String eventOid, String table, JsonObject fields) {
        JsonObject content = events.get(eventOid);
        if (!content.has(table)) {
            content.add(table, new JsonArray());
        }
        JsonObject row = null;
        for (JsonElement element : content.getAsJsonArray(table)) {
            if (Json.string(fields, "oid").equals(Json.string(element.getAsJsonObject(), "oid"))) {
                row = element.getAsJsonObject();
            }
        }
        if (row == null) {
            row = new JsonObject();
            row.addProperty("created_at", Instant.now().toString());
            content.getAsJsonArray(table).add(row);
        }
        for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
            row.add(field.getKey(), field.getValue());
        }
        row.addProperty("updated_at", Instant.now().toString());
    }

    /**
     * The down-sync of an event since ?since=: per table of the event database, the rows new, changed and deleted since
     * then, as row counts with the URLs of the changes and the deletions; or, with a table, those
     * rows ([{"activity": {...}}]) or deleted oids ([{"deleted_item": {...}}]).
     */
    synchronized Response sync(Request request, String oid, String table, String kind) {
        JsonObject content = events.get(oid);
        Instant since;
        try {
            since = Instant.parse(request.param("since"));
        } catch (RuntimeException e) {
            return Response.json(400, Json.error(400, "since is not an ISO-8601 time: " + request.param("since")));
        }
        if (content == null) {
            return Response.json(404, Json.error(404, "no event " + oid));
        }
        JsonArray answer = new JsonArray();
        for (Map.Entry<String, JsonElement> rows : content.entrySet()) {
            if (!rows.getValue().isJsonArray() || (table != null && !table.equals(rows.getKey()))
                    || !schema.contains("CREATE TABLE " + rows.getKey() + " (")) {
                continue;
            }
            String key = rows.getKey().equals("people") ? "person" : rows.getKey().replaceAll("ies$", "y").replaceAll("s$", "");
            int added = 0;
            int updated = 0;
            for (JsonElement element : rows.getValue().getAsJsonArray()) {
                JsonObject row = element.getAsJsonObject();
                if (Json.string(row, "updated_at") == null || Instant.parse(Json.string(row, "updated_at")).isBefore(since)) {
                    continue;
                }
                boolean isNew = Json.string(row, "created_at") != null && !Instant.parse(Json.string(row, "created_at")).isBefore(since);
                added += isNew ? 1 : 0;
                updated += isNew ? 0 : 1;
                if ("changes".equals(kind)) {
                    JsonObject item = new JsonObject();
                    item.add(key, EventDatabaseBuilder.withDatabaseTimes(row,
                            java.time.ZoneId.of(Json.string(content.getAsJsonObject("event"), "time_zone"))));
                    answer.add(item);
                }
            }
            if (table == null && added + updated > 0) {
                String url = request.base() + "/client/v3/events/" + oid + "/sync/" + rows.getKey() + "/%s?since=" + since;
                JsonObject count = new JsonObject();
                count.addProperty("table_name", rows.getKey());
                count.addProperty("new_count", added);
                count.addProperty("updated_count", updated);
                count.addProperty("deleted_count", 0);
                count.addProperty("changes_url", String.format(url, "changes"));
                count.addProperty("deletions_url", String.format(url, "deletions"));
                JsonObject item = new JsonObject();
                item.add("sync_row_count", count);
                answer.add(item);
            }
        }
        return Response.json(200, answer);
    }

    /**
     * Whether the app's release (its PelneNix-Release header) is still supported, from app.json's
     * "version_checks" by key: below "supported_from" it is unsupported, below "latest" a notice.
     */
    synchronized Response supportCheck(Request request, String key) {
        JsonObject check = app.has("version_checks") ? app.getAsJsonObject("version_checks").getAsJsonObject(key) : null;
        if (check == null) {
            return Response.json(404, Json.error(404, "no version check " + key));
        }
        String release = String.valueOf(request.header("PelneNix-Release"));
        String status = compareVersions(release, Json.string(check, "supported_from")) < 0 ? "unsupported"
                : compareVersions(release, Json.string(check, "latest")) < 0 ? "notice" : "supported";
        JsonObject answer = check.deepCopy();
        answer.addProperty("status", status);
        return Response.json(200, answer);
    }

    /** Changes a version check, e.g. raises the oldest supported release (as the app's owner would). */
    synchronized void changeVersionCheck(String key, String field, String value) {
        app.getAsJsonObject("version_checks").getAsJsonObject(key).addProperty(field, value);
    }

    private static int compareVersions(String a, String b) {
        String[] left = a.split("\\.");
        String[] right = b.split("\\.");
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            int l = i < left.length ? Integer.parseInt("0" + left[i].replaceAll("\\D.*", "")) : 0;
            int r = i < right.length ? Integer.parseInt("0" + right[i].replaceAll("\\D.*", "")) : 0;
            if (l != r) {
                return Integer.compare(l, r);
            }
        }
        return 0;
    }

    // ---------------------------------------------------------------- helpers

    private static int intParam(Request request, String name, int fallback) {
        try {
            return request.param(name) == null ? fallback : Integer.parseInt(request.param(name));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    private static String encode(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8).replace("+", "%20");
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
