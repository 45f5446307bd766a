/*
 * Part of the stand-in server (see StandInServer): an event's activity feed, its social wall and the
 * attendees' travel documents, under /client/v3/user/events/<event>/:
 * - shares: GET the feed's posts, newest first, in pages ({"totalItems", "items": [activity...], "next"}),
 *   each shaped as an activity (actor, object with its likes, comments and flag, target); POST a post
 *   ({"share": {"body", "link", ...}}, by the token's user; the link is the shared item's); DELETE shares/<oid> (the poster's own only);
 *   POST / DELETE shares/<oid>/likes and shares/<oid>/flags, the user's like or flag.
 * - social_connections: the social wall's posts in pages, as the event's content file lists them.
 * - attachments: the user's documents of a kind (?kind=, a prefix of the document's kind), as an array.
 * Posts start from the event content's "feed_posts"; a photo finished on the photos route is posted too; what is
 * sent is kept while the server runs.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import server.StandInServer.Request;
import server.StandInServer.Response;

final class Feed {

    private static final int PAGE_SIZE = 5;

    private final Map<String, JsonObject> feeds = new HashMap<>();
    private final Content content;

    Feed(Content content) {
        this.content = content;
    }

    synchronized Response handle(Request request, JsonObject user, String eventOid, String collection, String oid, String part) {
        JsonObject event = content.eventContent(eventOid);
        String userOid = user == null ? null : Json.string(user.getAsJsonObject("extra"), "oid");
        if ("attachments".equals(collection)) {
            return attachments(request, event, userOid);
        }
        if ("social_connections".equals(collection)) {
            return Response.json(200, page(request, event.has("social_wall") ? event.getAsJsonArray("social_wall") : new JsonArray()));
        }
        JsonObject posts = feeds.computeIfAbsent(eventOid, key -> seed(event));
        if ("GET".equals(request.method) && oid == null) {
            List<JsonObject> newest = new ArrayList<>();
            for (Map.Entry<String, JsonElement> post : posts.entrySet()) {
                if (!Json.bool(post.getValue().getAsJsonObject(), "removed", false)) {
                    newest.add(activity(request, eventOid, event, post.getValue().getAsJsonObject(), userOid));
                }
            }
            newest.sort((a, b) -> Json.string(b, "published").compareTo(Json.string(a, "published")));
            JsonArray items = new JsonArray();
            newest.forEach(items::add);
            return Response.json(200, page(request, items));
        }
        if (userOid == null) {
            return Response.json(401, Json.error(401, "unknown access token"));
        }
        JsonObject post = oid == null ? null : posts.getAsJsonObject(oid);
        if (oid != null && post == null) {
            return Response.json(404, Json.error(404, "no post " + oid));
        }
        JsonObject answer = new JsonObject();
        if (oid == null && "POST".equals(request.method)) {
            JsonObject body = request.json();
            JsonObject share = body.has("share") ? body.getAsJsonObject("share") : body;
            post = new JsonObject();
            String newOid = Json.string(share, "oid") != null ? Json.string(share, "oid") : UUID.randomUUID().toString();
            post.addProperty("oid", newOid);
            post.addProperty("user_oid", userOid);
            post.addProperty("content", Json.string(share, "body"));
            post.addProperty("link", Json.string(share, "link"));
            post.addProperty("published", Instant.now().truncatedTo(ChronoUnit.SECONDS).toString());
            posts.add(newOid, post);
            answer.add("share", post);
        } else if (part == null && "DELETE".equals(request.method)) {
            if (!userOid.equals(Json.string(post, "user_oid"))) {
                return Response.json(403, Json.error(403, "not the poster of " + oid));
            }
            post.addProperty("removed", true);
        } else if (part != null && ("POST".equals(request.method) || "DELETE".equals(request.method))) {
            String key = part.equals("likes") ? "likes" : "flags";
            JsonArray who = post.has(key) ? post.getAsJsonArray(key) : new JsonArray();
            who.remove(new com.google.gson.JsonPrimitive(userOid));
            if ("POST".equals(request.method)) {
                who.add(userOid);
            }
            post.add(key, who);
            JsonObject object = activity(request, eventOid, event, post, userOid).getAsJsonObject("object");
            answer.add(part.equals("likes") ? "likes" : "flag", object.get(part.equals("likes") ? "likes" : "flag"));
        } else {
            return Response.json(405, Json.error(405, request.method + " is not supported here"));
        }
        return Response.json(200, answer);
    }

    /** A photo that its user has finished uploading is posted to the event's feed, with its caption. */
    synchronized void photo(String eventOid, JsonObject photo) {
        JsonObject post = new JsonObject();
        post.addProperty("oid", Json.string(photo, "oid"));
        post.addProperty("user_oid", Json.string(photo, "user_oid"));
        post.addProperty("content", Json.string(photo, "caption"));
        post.addProperty("image", Json.string(photo, "asset_url"));
        post.addProperty("published", Json.string(photo, "created_at"));
        feeds.computeIfAbsent(eventOid, key -> seed(content.eventContent(eventOid))).add(Json.string(photo, "oid"), post);
    }

    private static JsonObject seed(JsonObject event) {
        JsonObject posts = new JsonObject();
        if (event.has("feed_posts")) {
            for (JsonElement post : event.getAsJsonArray("feed_posts")) {
                posts.add(Json.string(post.getAsJsonObject(), "oid"), post.deepCopy());
            }
        }
        return posts;
    }

    /** A post as an activity of the feed, seen by the given user. */
    private JsonObject activity(Request request, String eventOid, JsonObject event, JsonObject post, String userOid) {
        String oid = Json.string(post, "oid");
        String url = request.base() + "/client/v3/user/events/" + eventOid + "/shares/" + oid;
        JsonObject user = content.userByOid(Json.string(post, "user_oid"));
        JsonObject poster = user == null ? null : user.getAsJsonObject("extra");
        JsonObject actor = new JsonObject();
        actor.addProperty("id", Json.string(post, "user_oid"));
        actor.addProperty("ident", poster == null ? null : Json.string(poster, "ident"));
        actor.addProperty("objectType", "person");
        actor.addProperty("displayName", poster == null ? null : Json.string(poster, "display_name"));
        actor.addProperty("image", poster == null ? null : Json.string(poster, "avatar_url"));

        JsonObject object = new JsonObject();
        object.addProperty("id", oid);
        object.addProperty("objectType", post.has("image") ? "photo" : "text");
        object.addProperty("content", Json.string(post, "content"));
        object.addProperty("link", Json.string(post, "link"));
        object.addProperty("image", Json.string(post, "image"));
        object.add("likes", counted("likesUrl", url + "/likes", post, "likes", userOid));
        JsonObject comments = new JsonObject();
        comments.addProperty("commentsUrl", url + "/comments");
        comments.addProperty("totalItems", post.has("comments") ? post.get("comments").getAsInt() : 0);
        object.add("comments", comments);
        object.add("flag", counted("flagUrl", url + "/flags", post, "flags", userOid));

        JsonObject target = new JsonObject();
        target.addProperty("id", eventOid);
        target.addProperty("objectType", "event");
        target.addProperty("displayName", Json.string(event.getAsJsonObject("event"), "name"));

        JsonObject activity = new JsonObject();
        activity.addProperty("id", "activity-" + oid);
        activity.addProperty("verb", "post");
        activity.addProperty("published", Json.string(post, "published"));
        activity.add("actor", actor);
        activity.add("object", object);
        activity.add("target", target);
        return activity;
    }

    private static JsonObject counted(String urlKey, String url, JsonObject post, String key, String userOid) {
        JsonArray who = post.has(key) ? post.getAsJsonArray(key) : new JsonArray();
        JsonObject counted = new JsonObject();
        counted.addProperty(urlKey, url);
        counted.addProperty("includesYou", userOid != null && Json.contains(who, userOid));
        counted.addProperty("totalItems", who.size());
        return counted;
    }

    /** The page ?page= (from 1) of the items, with the url of the next one while there are more. */
    private static JsonObject page(Request request, JsonArray items) {
        int number = request.param("page") == null ? 1 : Math.max(1, Integer.parseInt(request.param("page")));
        JsonArray page = new JsonArray();
        for (int i = (number - 1) * PAGE_SIZE; i < items.size() && i < number * PAGE_SIZE; i++) {
            page.add(items.get(i));
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("totalItems", items.size());
        answer.add("items", page);
        if (number * PAGE_SIZE < items.size()) {
            answer.addProperty("next", request.base() + request.path + "?page=" + (number + 1));
        }
        return answer;
    }

    private static Response attachments(Request request, JsonObject event, String userOid) {
        if (userOid == null) {
            return Response.json(401, Json.error(401, "unknown access token"));
        }
        String kind = request.param("kind") == null ? "" : request.param("kind");
        JsonArray mine = new JsonArray();
        for (JsonElement document : event.has("attendee_attachments") ? event.getAsJsonArray("attendee_attachments") : new JsonArray()) {
            JsonObject attachment = document.getAsJsonObject();
            if (userOid.equals(Json.string(attachment, "user_oid")) && Json.string(attachment, "kind").startsWith(kind)) {
                mine.add(attachment);
            }
        }
        return Response.json(200, mine);
    }
}
