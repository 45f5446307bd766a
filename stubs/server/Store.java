/*
 * Part of the stand-in server (see StandInServer): keeps what the app sends to a user's event
 * collections (/client/v3/user/events/<event>/<collection>[/<oid>]: bookmarks, ratings, notes,
 * checkins, shares, schedule items …), one JSON file per user, event and collection in the work
 * folder, and answers from it: GET lists the items changed after ?since= (and the oids deleted
 * since), POST adds, PUT changes, DELETE removes.
 */
package server;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.Map;
import java.util.UUID;

import server.StandInServer.Request;
import server.StandInServer.Response;

final class Store {

    private final Path dir;

    Store(Path dir) {
        this.dir = dir;
    }

    synchronized Response handle(Request request, String userOid, String eventOid, String collection, String itemOid)
            throws IOException {
        Path file = dir.resolve(eventOid).resolve(userOid).resolve(collection + ".json");
        JsonObject kept = Files.exists(file) ? Json.read(file) : new JsonObject();
        JsonObject items = member(kept, "items");
        JsonObject deleted = member(kept, "deleted");
        String now = Instant.now().truncatedTo(ChronoUnit.SECONDS).toString();

        switch (request.method) {
            case "GET": {
                if (itemOid != null) {
                    JsonElement item = items.get(itemOid);
                    return item == null ? Response.json(404, Json.error(404, "no " + collection + " " + itemOid))
                            : Response.json(200, item);
                }
                Instant since;
                try {
                    since = request.param("since") == null ? null : Instant.parse(request.param("since"));
                } catch (DateTimeParseException e) {
                    return Response.json(400, Json.error(400, "since is not an ISO-8601 time: " + request.param("since")));
                }
                JsonArray changed = new JsonArray();
                for (Map.Entry<String, JsonElement> item : items.entrySet()) {
                    if (since == null || Instant.parse(Json.string(item.getValue().getAsJsonObject(), "updated_at")).isAfter(since)) {
                        changed.add(item.getValue());
                    }
                }
                JsonArray gone = new JsonArray();
                for (Map.Entry<String, JsonElement> item : deleted.entrySet()) {
                    if (since == null || Instant.parse(item.getValue().getAsString()).isAfter(since)) {
                        gone.add(item.getKey());
                    }
                }
                JsonObject answer = new JsonObject();
                answer.add(collection, changed);
                answer.add("deleted", gone);
                return Response.json(200, answer);
            }
            case "POST":
            case "PUT": {
                JsonElement body;
                try {
                    body = Json.parse(request.bodyText());
                } catch (RuntimeException e) {
                    return Response.json(400, Json.error(400, "the body is not JSON"));
                }
                if (body == null || !body.isJsonObject()) {
                    return Response.json(400, Json.error(400, "the body is not a JSON object"));
                }
                // {"bookmark": {...}} is answered under the same key, a bare object under the collection's;
                // the access_token the up-sync adds beside the item is the caller's, not the item's
                String key = collection;
                JsonObject item = body.getAsJsonObject();
                item.remove("access_token");
                if (item.size() == 1) {
                    Map.Entry<String, JsonElement> only = item.entrySet().iterator().next();
                    if (only.getValue().isJsonObject()) {
                        key = only.getKey();
                        item = only.getValue().getAsJsonObject();
                    }
                }
                String oid = itemOid != null ? itemOid : Json.string(item, "oid");
                if (oid == null) {
                    oid = UUID.randomUUID().toString();
                }
                JsonObject stored = items.has(oid) ? items.getAsJsonObject(oid) : new JsonObject();
                if ("PUT".equals(request.method) && itemOid != null && !items.has(oid)) {
                    return Response.json(404, Json.error(404, "no " + collection + " " + oid));
                }
                for (Map.Entry<String, JsonElement> field : item.entrySet()) {
                    stored.add(field.getKey(), field.getValue());
                }
                stored.addProperty("oid", oid);
                if (!stored.has("created_at")) {
                    stored.addProperty("created_at", now);
                }
                stored.addProperty("updated_at", now);
                items.add(oid, stored);
                deleted.remove(oid);
                save(file, kept);
                JsonObject answer = new JsonObject();
                answer.add(key, stored);
                return Response.json(200, answer);
            }
            case "DELETE": {
                if (itemOid == null || items.remove(itemOid) == null) {
                    return Response.json(404, Json.error(404, "no " + collection + " " + itemOid));
                }
                deleted.addProperty(itemOid, now);
                save(file, kept);
                return Response.json(200, new JsonObject());
            }
            default:
                return Response.json(405, Json.error(405, request.method + " is not supported here"));
        }
    }

    /** What is kept of a user's collection: {"items": {oid: item}, "deleted": {oid: time}}. */
    synchronized JsonObject kept(String userOid, String eventOid, String collection) throws IOException {
        Path file = dir.resolve(eventOid).resolve(userOid).resolve(collection + ".json");
        JsonObject kept = Files.exists(file) ? Json.read(file) : new JsonObject();
        member(kept, "items");
        member(kept, "deleted");
        return kept;
    }

    /** Keeps the item (with its oid) in the user's collection, as a POST would. */
    synchronized JsonObject put(String userOid, String eventOid, String collection, JsonObject item) throws IOException {
        Path file = dir.resolve(eventOid).resolve(userOid).resolve(collection + ".json");
        JsonObject kept = kept(userOid, eventOid, collection);
        String now = Instant.now().truncatedTo(ChronoUnit.SECONDS).toString();
        if (!item.has("created_at")) {
            item.addProperty("created_at", now);
        }
        item.addProperty("updated_at", now);
        kept.getAsJsonObject("items").add(Json.string(item, "oid"), item);
        kept.getAsJsonObject("deleted").remove(Json.string(item, "oid"));
        save(file, kept);
        return item;
    }

    /** The users who keep something for the event. */
    synchronized String[] users(String eventOid) {
        String[] users = dir.resolve(eventOid).toFile().list();
        return users != null ? users : new String[0];
    }

    private static JsonObject member(JsonObject parent, String name) {
        if (!parent.has(name)) {
            parent.add(name, new JsonObject());
        }
        return parent.getAsJsonObject(name);
    }

    private static void save(Path file, JsonObject kept) throws IOException {
        Files.createDirectories(file.getParent());
        Files.write(file, new GsonBuilder().setPrettyPrinting().create().toJson(kept).getBytes(StandardCharsets.UTF_8));
    }
}
