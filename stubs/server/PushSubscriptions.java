/*
 * Part of the stand-in server (see StandInServer): the devices registered for an event's push
 * notifications (/notifications). POST registers a device token (JSON body: platform, app_oid,
 * resource_type, resource_oid, device_token, ident) and answers the registration, whose "apid" is the
 * token; DELETE /notifications/<apid>?resource_oid=&resource_type= removes it (404 if it was not
 * registered). GET /notifications?resource_oid=&since= lists the event's notifications sent since then
 * ([{"notification": {...}}]), as the app's poll reads them. Kept in memory for the server's lifetime.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import server.StandInServer.Request;
import server.StandInServer.Response;

final class PushSubscriptions {

    /** the notifications sent, in order */
    private final List<JsonObject> notifications = new ArrayList<>();

    /** registrations by device token and resource oid */
    private final Map<String, JsonObject> registrations = new LinkedHashMap<>();

    synchronized Response handle(Request request, String apid) {
        if ("POST".equals(request.method) && apid.isEmpty()) {
            JsonObject body = request.json();
            String token = Json.string(body, "device_token");
            String resource = Json.string(body, "resource_oid");
            if (token == null || token.isEmpty() || resource == null || resource.isEmpty()) {
                return Response.json(422, Json.error(422, "device_token and resource_oid are required"));
            }
            JsonObject registration = new JsonObject();
            registration.addProperty("apid", token);
            for (String field : new String[] {"platform", "app_oid", "resource_type", "resource_oid", "ident"}) {
                if (Json.string(body, field) != null) {
                    registration.addProperty(field, Json.string(body, field));
                }
            }
            boolean known = registrations.containsKey(key(token, resource));
            registrations.put(key(token, resource), registration);
            return Response.json(known ? 200 : 201, registration);
        }
        if ("GET".equals(request.method) && apid.isEmpty()) {
            JsonArray sent = new JsonArray();
            for (JsonObject notification : notifications) {
                if (notification.get("event_oid").getAsString().equals(request.param("resource_oid"))
                        && !Instant.parse(Json.string(notification, "created_at")).isBefore(Instant.parse(request.param("since")))) {
                    JsonObject item = new JsonObject();
                    item.add("notification", notification);
                    sent.add(item);
                }
            }
            return Response.json(200, sent);
        }
        if ("DELETE".equals(request.method) && !apid.isEmpty()) {
            String resource = request.param("resource_oid");
            JsonObject removed = registrations.remove(key(apid, resource));
            return removed == null ? Response.json(404, Json.error(404, "device " + apid + " is not registered for " + resource))
                    : Response.json(200, removed);
        }
        return Response.json(405, Json.error(405, request.method + " not allowed on /notifications/" + apid));
    }

    /** Sends a notification to an event's devices (as an organiser would) and returns it. */
    synchronized JsonObject send(String eventOid, String message, String nxUrl) {
        JsonObject notification = new JsonObject();
        notification.addProperty("oid", UUID.randomUUID().toString());
        notification.addProperty("event_oid", eventOid);
        notification.addProperty("message", message);
        notification.addProperty("nx_url", nxUrl);
        notification.addProperty("created_at", Instant.now().toString());
        notification.addProperty("published_at", Instant.now().toString());
        notifications.add(notification);
        return notification;
    }

    /** The event oids the device is registered for. */
    synchronized List<String> eventsOf(String deviceToken) {
        List<String> events = new ArrayList<>();
        for (JsonObject registration : registrations.values()) {
            if (deviceToken.equals(Json.string(registration, "apid"))) {
                events.add(Json.string(registration, "resource_oid"));
            }
        }
        return events;
    }

    private static String key(String token, String resource) {
        return token + "\n" + resource;
    }
}
