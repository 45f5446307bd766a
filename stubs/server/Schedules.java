/*
 * Part of the stand-in server (see StandInServer): the user's schedule beyond the plain collections
 * of Store. The user aggregate (GET /client/v3/user/event/<event>/aggregate[?since=]) gathers what
 * Store keeps for the user (schedule items, bookmarks, check-ins, notes, ratings and their deletions)
 * with the appointments of others the user is invited to and the invitees of all those items. The
 * invitees of a schedule item (/client/v3/user/events/<event>/schedule_items/<item>/schedule_item_invitees[/<oid>])
 * are kept for the whole event, so that the invited user's aggregate finds them and the organizer's
 * finds the answer. A session reservation (/client/v3/user/events/<event>/scheduled_activities[/<item>])
 * takes a spot of a limited session while its capacity, less the seats its content counts as taken
 * and the users' reservations, allows it, and is refused as full otherwise.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import server.StandInServer.Request;
import server.StandInServer.Response;

final class Schedules {

    /** Store's owner of the invitees of every schedule item of an event. */
    private static final String INVITEES = "_invitees";
    private static final String[] OWN = {"schedule_items", "bookmarks", "checkins", "notes", "ratings"};

    private final Content content;
    private final Store store;

    Schedules(Content content, Store store) {
        this.content = content;
        this.store = store;
    }

    Response aggregate(Request request, JsonObject user, String eventOid) throws IOException {
        Response refused = refusal(user, eventOid);
        if (refused != null) {
            return refused;
        }
        Instant since;
        try {
            // the app asks with 'yyyy-MM-dd HH:mm:ss.SSS' in UTC
            since = request.param("since") == null ? null : LocalDateTime.parse(request.param("since"),
                    DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS")).toInstant(ZoneOffset.UTC);
        } catch (DateTimeParseException e) {
            return Response.json(400, Json.error(400, "since is not a 'yyyy-MM-dd HH:mm:ss.SSS' time: " + request.param("since")));
        }
        String userOid = oid(user);
        String ident = Json.string(user.getAsJsonObject("extra"), "ident");
        JsonObject aggregate = new JsonObject();
        JsonArray deleted = new JsonArray();
        for (String collection : OWN) {
            JsonObject kept = store.kept(userOid, eventOid, collection);
            JsonArray items = new JsonArray();
            for (Map.Entry<String, JsonElement> item : kept.getAsJsonObject("items").entrySet()) {
                if (after(item.getValue().getAsJsonObject(), since)) {
                    items.add(wrap(collection, item.getValue()));
                }
            }
            aggregate.add(collection, items);
            for (Map.Entry<String, JsonElement> gone : kept.getAsJsonObject("deleted").entrySet()) {
                if (since == null || !Instant.parse(gone.getValue().getAsString()).isBefore(since)) {
                    JsonObject item = new JsonObject();
                    item.addProperty("oid", UUID.nameUUIDFromBytes((collection + gone.getKey()).getBytes()).toString());
                    item.addProperty("entity_table_name", collection);
                    item.addProperty("entity_record_oid", gone.getKey());
                    item.add("updated_at", gone.getValue());
                    deleted.add(wrap("deleted_items", item));
                }
            }
        }

        // the appointments of others the user is invited to, and the invitees of the user's items and of those
        JsonObject invitees = store.kept(INVITEES, eventOid, "schedule_item_invitees").getAsJsonObject("items");
        Set<String> invitedTo = new HashSet<>();
        for (Map.Entry<String, JsonElement> invitee : invitees.entrySet()) {
            if (ident != null && ident.equalsIgnoreCase(Json.string(invitee.getValue().getAsJsonObject(), "ident"))) {
                invitedTo.add(Json.string(invitee.getValue().getAsJsonObject(), "schedule_item_oid"));
            }
        }
        Set<String> items = new HashSet<>(store.kept(userOid, eventOid, "schedule_items").getAsJsonObject("items").keySet());
        for (String other : store.users(eventOid)) {
            if (other.equals(userOid) || other.equals(INVITEES)) {
                continue;
            }
            for (Map.Entry<String, JsonElement> item : store.kept(other, eventOid, "schedule_items").getAsJsonObject("items").entrySet()) {
                if (invitedTo.contains(item.getKey())) {
                    items.add(item.getKey());
                    if (after(item.getValue().getAsJsonObject(), since) || invitedAfter(invitees, item.getKey(), since)) {
                        JsonObject invited = item.getValue().getAsJsonObject().deepCopy();
                        JsonArray actions = new JsonArray();
                        actions.add("accept");
                        actions.add("decline");
                        invited.add("available_actions", actions);
                        aggregate.getAsJsonArray("schedule_items").add(wrap("schedule_items", invited));
                    }
                }
            }
        }
        JsonArray itemInvitees = new JsonArray();
        for (Map.Entry<String, JsonElement> invitee : invitees.entrySet()) {
            JsonObject value = invitee.getValue().getAsJsonObject();
            if (items.contains(Json.string(value, "schedule_item_oid")) && after(value, since)) {
                itemInvitees.add(wrap("schedule_item_invitees", value));
            }
        }
        aggregate.add("schedule_item_invitees", itemInvitees);
        aggregate.add("deleted_items", deleted);
        JsonObject answer = new JsonObject();
        answer.add("aggregate", aggregate);
        return Response.json(200, answer);
    }

    Response invitees(Request request, JsonObject user, String eventOid, String scheduleItemOid, String inviteeOid)
            throws IOException {
        Response refused = refusal(user, eventOid);
        return refused != null ? refused : store.handle(request, INVITEES, eventOid, "schedule_item_invitees", inviteeOid);
    }

    Response scheduledActivities(Request request, JsonObject user, String eventOid, String scheduleItemOid) throws IOException {
        Response refused = refusal(user, eventOid);
        if (refused != null) {
            return refused;
        }
        String userOid = oid(user);
        JsonObject mine = store.kept(userOid, eventOid, "schedule_items").getAsJsonObject("items");
        JsonObject answer = new JsonObject();
        switch (request.method) {
            case "POST": {
                String activityOid = Json.string(request.json(), "activity_oid");
                JsonObject activity = activity(eventOid, activityOid);
                if (activity == null) {
                    return Response.json(404, Json.error(404, "no activity " + activityOid));
                }
                answer.addProperty("operation", "register");
                answer.addProperty("activity_oid", activityOid);
                JsonObject item = registration(mine, activityOid);
                if (item == null && "limited".equals(Json.string(activity, "capacity_type")) && seatsLeft(eventOid, activity) <= 0) {
                    return Response.json(200, failed(answer, "session_full"));
                }
                if (item == null) {
                    item = new JsonObject();
                    item.addProperty("oid", UUID.randomUUID().toString());
                    item.addProperty("activity_oid", activityOid);
                    item.addProperty("name", Json.string(activity, "name"));
                    item.addProperty("location", Json.string(activity, "location_name"));
                    // a schedule item's times as the app keeps them: in the event's zone
                    DateTimeFormatter local = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS").withZone(
                            ZoneId.of(Json.string(content.eventContent(eventOid).getAsJsonObject("event"), "time_zone")));
                    item.addProperty("start_datetime", local.format(Instant.parse(Json.string(activity, "start_datetime"))));
                    item.addProperty("end_datetime", local.format(Instant.parse(Json.string(activity, "end_datetime"))));
                    item.addProperty("registration_status", "registered");
                    store.put(userOid, eventOid, "schedule_items", item);
                }
                answer.addProperty("status", "success");
                answer.addProperty("schedule_item_oid", Json.string(item, "oid"));
                answer.add("schedule_item", item);
                return Response.json(200, answer);
            }
            case "GET":
            case "DELETE": {
                answer.addProperty("operation", "GET".equals(request.method) ? "register" : "unregister");
                answer.addProperty("schedule_item_oid", scheduleItemOid);
                JsonObject item = scheduleItemOid != null && mine.has(scheduleItemOid) ? mine.getAsJsonObject(scheduleItemOid) : null;
                if (item == null) {
                    return Response.json(200, failed(answer, "not_registered"));
                }
                answer.addProperty("activity_oid", Json.string(item, "activity_oid"));
                if ("DELETE".equals(request.method)) {
                    return store.handle(request, userOid, eventOid, "schedule_items", scheduleItemOid).status == 200
                            ? Response.json(200, success(answer)) : Response.json(200, failed(answer, "unknown_failure"));
                }
                answer.add("schedule_item", item);
                return Response.json(200, success(answer));
            }
            default:
                return Response.json(405, Json.error(405, request.method + " is not supported here"));
        }
    }

    /** The seats of a limited session that are neither taken in its content nor reserved by a user. */
    private int seatsLeft(String eventOid, JsonObject activity) throws IOException {
        int left = activity.has("capacity") ? activity.get("capacity").getAsInt() : 0;
        left -= activity.has("seats_taken") ? activity.get("seats_taken").getAsInt() : 0;
        for (String user : store.users(eventOid)) {
            if (registration(store.kept(user, eventOid, "schedule_items").getAsJsonObject("items"), Json.string(activity, "oid")) != null) {
                left--;
            }
        }
        return left;
    }

    private static JsonObject registration(JsonObject items, String activityOid) {
        for (Map.Entry<String, JsonElement> item : items.entrySet()) {
            JsonObject value = item.getValue().getAsJsonObject();
            if (activityOid != null && activityOid.equals(Json.string(value, "activity_oid"))
                    && "registered".equals(Json.string(value, "registration_status"))) {
                return value;
            }
        }
        return null;
    }

    private JsonObject activity(String eventOid, String activityOid) {
        for (JsonElement activity : content.eventContent(eventOid).getAsJsonArray("activities")) {
            if (activity.getAsJsonObject().get("oid").getAsString().equals(activityOid)) {
                return activity.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject success(JsonObject answer) {
        answer.addProperty("status", "success");
        return answer;
    }

    private static JsonObject failed(JsonObject answer, String code) {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        JsonArray errors = new JsonArray();
        errors.add(error);
        answer.addProperty("status", "failed");
        answer.add("errors", errors);
        return answer;
    }

    private Response refusal(JsonObject user, String eventOid) {
        if (user == null) {
            return Response.json(401, Json.error(401, "unknown access token"));
        }
        return content.eventContent(eventOid) == null ? Response.json(404, Json.error(404, "no event " + eventOid)) : null;
    }

    private static String oid(JsonObject user) {
        return Json.string(user.getAsJsonObject("extra"), "oid");
    }

    /** Changed since the time (or at it: the times are kept to the second, so the same second is sent again). */
    private static boolean after(JsonObject item, Instant since) {
        return since == null || !Instant.parse(Json.string(item, "updated_at")).isBefore(since);
    }

    private static boolean invitedAfter(JsonObject invitees, String scheduleItemOid, Instant since) {
        for (Map.Entry<String, JsonElement> invitee : invitees.entrySet()) {
            if (scheduleItemOid.equals(Json.string(invitee.getValue().getAsJsonObject(), "schedule_item_oid"))
                    && after(invitee.getValue().getAsJsonObject(), since)) {
                return true;
            }
        }
        return false;
    }

    /** {"schedule_item": {...}}: an element of the aggregate's list, under the singular of its name. */
    private static JsonObject wrap(String collection, JsonElement item) {
        JsonObject wrapped = new JsonObject();
        wrapped.add(collection.substring(0, collection.length() - 1), item);
        return wrapped;
    }
}
