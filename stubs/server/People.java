/*
 * Part of the stand-in server (see StandInServer): the people of an event and what passes between
 * them, kept in memory while the server runs.
 * - The attendee directory (/attendee_directory/<event>/sync and has_hidden): the users registered for
 *   the event (their extra "event_oids") and the event's "attendee_directory" rows; a user is visible
 *   when the event is in the user's "visible_on_attendee_list_event_oids", which
 *   PATCH /client/v3/user/attendee_profile {"profile": {"visible": ...}} changes for the user's events.
 * - Contact sharing (/client/v3/user/events/<event>/contacts/...): share_contact/<contact id> gives the
 *   attendee of that contact id a pending contact, who accepts or ignores it.
 * - Chat (/api/e/<event>/chat/...): subscriptions, channels by their set of users, block, publish; and
 *   PubNub's REST calls as pubnub-gson makes them (subscribe with its long poll, publish fanned out to
 *   the channel's subscribers, history, leave), which MessagingService reaches through its origin
 *   setting. A channel that a user blocks takes no messages from its other users.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.StandInServer.Request;
import server.StandInServer.Response;

final class People {

    /**
     * A subscribe here is held at most 20 seconds before it comes back with no messages; PubNub's
     * own servers hold such a long poll for several minutes.
     */
    private static final long LONG_POLL_MILLIS = 20_000;

    private final Content content;
    private final Map<String, Integer> generations = new HashMap<>();
    private int generation = 1;
    private final List<JsonObject> shares = new ArrayList<>();
    private final List<JsonObject> channels = new ArrayList<>();
    /** per channel, its messages in order: {"timetoken", "publisher", "message"} */
    private final Map<String, List<JsonObject>> messages = new HashMap<>();
    private long lastTimetoken;

    People(Content content) {
        this.content = content;
    }

    // ---------------------------------------------------------------- the attendee directory

    /**
     * The event's attendees as the directory gives them; a user's attendee has the user's oid, which is also its
     * messaging id (a message names its sender and receivers by either, Message.getSenderOid).
     */
    private List<JsonObject> attendees(String eventOid) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement element : content.users()) {
            JsonObject extra = element.getAsJsonObject().getAsJsonObject("extra");
            if (Json.contains(extra.getAsJsonArray("event_oids"), eventOid)) {
                JsonObject profile = new JsonObject();
                for (String field : new String[] {"first_name", "last_name", "email", "job_title", "organization_name"}) {
                    profile.add(field, extra.get(field));
                }
                list.add(attendee(Json.string(extra, "oid"), Json.string(extra, "ident"),
                        Json.contains(extra.getAsJsonArray("visible_on_attendee_list_event_oids"), eventOid), profile));
            }
        }
        JsonArray rows = content.eventContent(eventOid).getAsJsonArray("attendee_directory");
        for (JsonElement element : rows == null ? new JsonArray() : rows) {
            JsonObject row = element.getAsJsonObject().deepCopy();
            String oid = Json.string(row, "oid");
            row.remove("oid");
            list.add(attendee(oid, oid + "@example.org", Json.bool(row, "visible", true), row));
        }
        return list;
    }

    private JsonObject attendee(String oid, String ident, boolean visible, JsonObject profile) {
        JsonObject attendee = new JsonObject();
        attendee.addProperty("oid", oid);
        attendee.addProperty("ident", ident);
        attendee.addProperty("contact_id", "c-" + oid);
        attendee.addProperty("generation", generations.getOrDefault(oid, 1));
        attendee.addProperty("is_confirmed", true);
        attendee.addProperty("is_public", true);
        attendee.addProperty("messaging_activated", true);
        attendee.addProperty("messaging_id", oid);
        attendee.addProperty("visible", visible);
        attendee.addProperty("removed", false);
        attendee.add("profile", profile);
        return attendee;
    }

    synchronized Response directory(Request request, String eventOid, String what) {
        if (content.eventContent(eventOid) == null) {
            return Response.json(404, Json.error(404, "no event " + eventOid));
        }
        List<JsonObject> attendees = attendees(eventOid);
        JsonObject answer = new JsonObject();
        if (what.equals("has_hidden")) {
            answer.addProperty("has_hidden", attendees.stream().anyMatch(a -> !Json.bool(a, "visible", true)));
            return Response.json(200, answer);
        }
        JsonArray list = new JsonArray();
        attendees.forEach(list::add);
        answer.addProperty("search_view", "");
        answer.add("attendees", list);
        answer.add("remaining", new JsonArray());
        return Response.json(200, answer);
    }

    /** PATCH attendee_profile: the user is shown on, or hidden from, the lists of all the user's events. */
    synchronized Response attendeeProfile(Request request, JsonObject user) {
        JsonObject profile = request.json() != null ? request.json().getAsJsonObject("profile") : null;
        if (profile == null || !profile.has("visible")) {
            return Response.json(400, Json.error(400, "no profile.visible"));
        }
        JsonObject extra = user.getAsJsonObject("extra");
        boolean visible = profile.get("visible").getAsBoolean();
        JsonArray events = extra.getAsJsonArray("event_oids");
        extra.add("visible_on_attendee_list_event_oids", visible && events != null ? events.deepCopy() : new JsonArray());
        generations.put(Json.string(extra, "oid"), ++generation);
        JsonObject answer = new JsonObject();
        answer.addProperty("ident", Json.string(extra, "ident"));
        answer.addProperty("visible", visible);
        JsonObject wrapped = new JsonObject();
        wrapped.add("profile", answer);
        return Response.json(200, wrapped);
    }

    // ---------------------------------------------------------------- contacts

    private JsonObject userByOid(String oid) {
        for (JsonElement element : content.users()) {
            if (oid.equals(Json.string(element.getAsJsonObject().getAsJsonObject("extra"), "oid"))) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** A share as one side sees it: the other side's profile under the share's oid and status. */
    private JsonObject contact(JsonObject share, String otherOid) {
        JsonObject extra = userByOid(otherOid).getAsJsonObject("extra");
        JsonObject attributes = new JsonObject();
        for (String field : new String[] {"first_name", "last_name", "email", "job_title", "organization_name"}) {
            attributes.add(field, extra.get(field));
        }
        JsonObject contact = new JsonObject();
        contact.addProperty("oid", Json.string(share, "oid"));
        contact.addProperty("updated_at", Json.string(share, "updated_at"));
        contact.addProperty("status", Json.string(share, "status"));
        contact.addProperty("is_public", "accepted".equals(Json.string(share, "status")));
        contact.add("public_attributes", attributes);
        JsonObject wrapped = new JsonObject();
        wrapped.add("contact", contact);
        return wrapped;
    }

    synchronized Response contacts(Request request, String userOid, String eventOid, String path) {
        String[] parts = path.split("/");
        JsonArray list = new JsonArray();
        if (request.method.equals("GET") && (path.equals("list_received/all") || path.equals("list_shared"))) {
            boolean received = path.startsWith("list_received");
            for (JsonObject share : shares) {
                if (eventOid.equals(Json.string(share, "event_oid"))
                        && userOid.equals(Json.string(share, received ? "to" : "from"))) {
                    list.add(contact(share, Json.string(share, received ? "from" : "to")));
                }
            }
            return Response.json(200, list);
        }
        if (parts.length == 2 && parts[0].equals("share_contact") && request.method.equals("POST")) {
            String to = parts[1].replaceFirst("^c-", "");
            if (userByOid(to) == null) {
                return Response.json(404, Json.error(404, "no user has contact " + parts[1]));
            }
            JsonObject share = new JsonObject();
            share.addProperty("oid", "cs-" + (shares.size() + 1));
            share.addProperty("event_oid", eventOid);
            share.addProperty("from", userOid);
            share.addProperty("to", to);
            share.addProperty("status", "pending");
            share.addProperty("updated_at", java.time.Instant.now().toString());
            shares.add(share);
            return Response.json(200, contact(share, to));
        }
        if (parts.length == 2 && (parts[0].equals("accept") || parts[0].equals("ignore")) && request.method.equals("PUT")) {
            for (JsonObject share : shares) {
                if (parts[1].equals(Json.string(share, "oid")) && userOid.equals(Json.string(share, "to"))) {
                    share.addProperty("status", parts[0].equals("accept") ? "accepted" : "ignored");
                    share.addProperty("updated_at", java.time.Instant.now().toString());
                    return Response.json(200, contact(share, Json.string(share, "from")));
                }
            }
            return Response.json(404, Json.error(404, "no pending contact " + parts[1]));
        }
        return Response.json(404, Json.error(404, "no such contacts endpoint: " + request.method + " " + path));
    }

    // ---------------------------------------------------------------- chat

    private static JsonObject results(JsonElement results) {
        JsonObject answer = new JsonObject();
        answer.add("results", results);
        return answer;
    }

    private static boolean hasUser(JsonObject channel, String userOid) {
        for (JsonElement user : channel.getAsJsonArray("users")) {
            if (userOid.equals(Json.string(user.getAsJsonObject(), "oid"))) {
                return true;
            }
        }
        return false;
    }

    synchronized Response chat(Request request, String userOid, String eventOid, String what) {
        JsonObject body = request.json() != null ? request.json() : new JsonObject();
        switch (request.method + " " + what) {
            case "GET subscriptions": {
                JsonObject credentials = new JsonObject();
                credentials.addProperty("publish_key", "pub-" + eventOid);
                credentials.addProperty("subscribe_key", "sub-" + eventOid);
                credentials.addProperty("auth_key", request.header("Access-Token"));
                JsonArray mine = new JsonArray();
                for (JsonObject channel : channels) {
                    if (eventOid.equals(Json.string(channel, "event_oid")) && hasUser(channel, userOid)) {
                        mine.add(channel);
                    }
                }
                JsonObject subscriptions = new JsonObject();
                subscriptions.add("credentials", credentials);
                subscriptions.addProperty("targeted_channel_id", "t-" + userOid);
                subscriptions.add("channels", mine);
                return Response.json(200, results(subscriptions));
            }
            case "PUT channels": {
                JsonArray oids = body.getAsJsonArray("user_oids");
                if (oids == null || !Json.contains(oids, userOid)) {
                    return Response.json(400, Json.error(400, "user_oids must hold the user"));
                }
                List<String> wanted = new ArrayList<>();
                oids.forEach(oid -> wanted.add(oid.getAsString()));
                for (JsonObject channel : channels) {
                    if (eventOid.equals(Json.string(channel, "event_oid"))
                            && channel.getAsJsonArray("users").size() == wanted.size()
                            && wanted.stream().allMatch(oid -> hasUser(channel, oid))) {
                        return Response.json(200, results(channel));
                    }
                }
                JsonObject channel = new JsonObject();
                channel.addProperty("channel_oid", "ch-" + (channels.size() + 1));
                channel.addProperty("event_oid", eventOid);
                JsonArray users = new JsonArray();
                for (String oid : wanted) {
                    JsonObject user = new JsonObject();
                    user.addProperty("oid", oid);
                    user.addProperty("status", "enabled");
                    users.add(user);
                }
                channel.add("users", users);
                channels.add(channel);
                return Response.json(200, results(channel));
            }
            case "PUT block": {
                for (JsonObject channel : channels) {
                    if (Json.string(channel, "channel_oid").equals(Json.string(body, "channel_oid")) && hasUser(channel, userOid)) {
                        for (JsonElement user : channel.getAsJsonArray("users")) {
                            if (userOid.equals(Json.string(user.getAsJsonObject(), "oid"))) {
                                user.getAsJsonObject().addProperty("status", Json.bool(body, "block", true) ? "blocking" : "enabled");
                            }
                        }
                        return Response.json(200, results(channel));
                    }
                }
                return Response.json(404, Json.error(404, "no channel " + Json.string(body, "channel_oid") + " of the user"));
            }
            case "POST publish":
                return Response.json(200, results(body));
            default:
                return Response.json(404, Json.error(404, "no such chat endpoint: " + request.method + " " + what));
        }
    }

    // ---------------------------------------------------------------- PubNub's REST calls

    private synchronized long nextTimetoken() {
        lastTimetoken = Math.max(lastTimetoken + 1, System.currentTimeMillis() * 10_000);
        return lastTimetoken;
    }

    /** GET /publish/<pub key>/<sub key>/0/<channel>/0/<message JSON> */
    synchronized Response publish(Request request, String channelOid, String message) {
        // The publish and subscribe keys in the path and any auth key are not checked here, so any
        // keys are taken; PubNub refuses a publish made with keys it does not know.
        String publisher = request.param("uuid");
        for (JsonObject channel : channels) {
            if (channelOid.equals(Json.string(channel, "channel_oid"))) {
                for (JsonElement user : channel.getAsJsonArray("users")) {
                    JsonObject member = user.getAsJsonObject();
                    if (!Json.string(member, "oid").equals(publisher) && "blocking".equals(Json.string(member, "status"))) {
                        JsonObject refused = Json.error(403, "Forbidden");
                        refused.addProperty("message", "Forbidden");
                        return Response.json(403, refused);
                    }
                }
            }
        }
        long timetoken = nextTimetoken();
        JsonObject kept = new JsonObject();
        kept.addProperty("timetoken", timetoken);
        kept.addProperty("publisher", publisher);
        kept.add("message", Json.parse(message));
        // Every published message stays in memory, with no limit, until the server stops; PubNub
        // keeps history only when storage is turned on for the keys, and only for that storage's
        // retention period.
        messages.computeIfAbsent(channelOid, c -> new ArrayList<>()).add(kept);
        notifyAll();
        return Response.json(200, Json.parse("[1,\"Sent\",\"" + timetoken + "\"]"));
    }

    /** GET /v2/subscribe/<sub key>/<channels>/0?tt=: waits for messages after tt, or a while. */
    synchronized Response subscribe(Request request, String subscribeKey, String channelList) throws InterruptedException {
        long since = request.param("tt") == null ? 0 : Long.parseLong(request.param("tt"));
        List<String> wanted = Arrays.asList(channelList.split(","));
        JsonArray found = new JsonArray();
        long end = System.currentTimeMillis() + LONG_POLL_MILLIS;
        long latest = since == 0 ? nextTimetoken() : since;
        while (since != 0) {
            for (String channel : wanted) {
                for (JsonObject kept : messages.getOrDefault(channel, new ArrayList<>())) {
                    long timetoken = kept.get("timetoken").getAsLong();
                    if (timetoken > since) {
                        JsonObject meta = new JsonObject();
                        meta.addProperty("t", String.valueOf(timetoken));
                        meta.addProperty("r", 1);
                        JsonObject envelope = new JsonObject();
                        envelope.addProperty("a", "0");
                        envelope.addProperty("f", 0);
                        envelope.addProperty("i", Json.string(kept, "publisher"));
                        envelope.add("p", meta);
                        envelope.addProperty("k", subscribeKey);
                        envelope.addProperty("c", channel);
                        envelope.addProperty("b", channel);
                        envelope.add("d", kept.get("message"));
                        found.add(envelope);
                        latest = Math.max(latest, timetoken);
                    }
                }
            }
            long left = end - System.currentTimeMillis();
            if (found.size() > 0 || left <= 0) {
                break;
            }
            wait(left);
        }
        JsonObject cursor = new JsonObject();
        cursor.addProperty("t", String.valueOf(latest));
        cursor.addProperty("r", 1);
        JsonObject answer = new JsonObject();
        answer.add("t", cursor);
        answer.add("m", found);
        return Response.json(200, answer);
    }

    /** GET /v2/history/sub-key/<sub key>/channel/<channel>?count=&start=&end=: the newest count before start, oldest first. */
    synchronized Response history(Request request, String channel) {
        long start = request.param("start") == null ? Long.MAX_VALUE : Long.parseLong(request.param("start"));
        long endToken = request.param("end") == null ? 0 : Long.parseLong(request.param("end"));
        // The count given is used as it stands, so a count above 100 returns more than 100
        // messages; PubNub's history call returns at most 100 messages however high the count is
        // set.
        int count = request.param("count") == null ? 100 : Integer.parseInt(request.param("count"));
        boolean withTimetokens = "true".equals(request.param("include_token"));
        List<JsonObject> picked = new ArrayList<>();
        for (JsonObject kept : messages.getOrDefault(channel, new ArrayList<>())) {
            long timetoken = kept.get("timetoken").getAsLong();
            if (timetoken < start && timetoken >= endToken) {
                picked.add(kept);
            }
        }
        picked = picked.subList(Math.max(0, picked.size() - count), picked.size());
        JsonArray items = new JsonArray();
        for (JsonObject kept : picked) {
            if (withTimetokens) {
                JsonObject item = new JsonObject();
                item.add("message", kept.get("message"));
                item.add("timetoken", kept.get("timetoken"));
                items.add(item);
            } else {
                items.add(kept.get("message"));
            }
        }
        JsonArray answer = new JsonArray();
        answer.add(items);
        answer.add(picked.isEmpty() ? 0 : picked.get(0).get("timetoken").getAsLong());
        answer.add(picked.isEmpty() ? 0 : picked.get(picked.size() - 1).get("timetoken").getAsLong());
        return Response.json(200, answer);
    }

    /** PubNub's client keeps its connections for minutes: each of its calls gets a connection of its own. */
    static Response closing(Response response) {
        response.headers.put("Connection", "close");
        return response;
    }

    static Response presence(String action) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", 200);
        answer.addProperty("message", "OK");
        answer.addProperty("action", action);
        answer.addProperty("service", "Presence");
        return Response.json(200, answer);
    }
}
