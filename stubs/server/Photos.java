/*
 * Part of the stand-in server (see StandInServer): the users' photos of an event's entities.
 * POST /client/v3/user/events/<event>/photos {"photo": {caption, entity_type, entity_oid}} reserves a photo and
 * answers it with the form to upload its image to (_upload_form: target and key) and the one that finishes it
 * (_finish_form); the image is posted as multipart (part "file") to /uploads/photos/<oid>; PUT on the finish target
 * publishes it with its urls; GET .../photos/for_entity/<type>/<oid> lists the published photos of an entity.
 * /files/photos/<oid>.jpg serves the image as uploaded, /files/photos/<oid>-thumb.jpg a JPEG thumbnail made from it
 * (the image as uploaded when it is not one the JDK can read). Kept in memory while the server runs.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import server.StandInServer.Request;
import server.StandInServer.Response;

final class Photos {

    private static final int THUMB_SIZE = 150;

    private final Map<String, JsonObject> photos = new ConcurrentHashMap<>();
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();

    /** POST (reserve), PUT <oid> (finish) and GET for_entity/<type>/<oid> (list) of a user's event photos. */
    Response handle(Request request, String userOid, String eventOid, String rest) {
        String base = request.base() + "/client/v3/user/events/" + eventOid + "/photos";
        if ("POST".equals(request.method) && rest == null) {
            JsonObject photo = body(request);
            if (photo == null) {
                return Response.json(400, Json.error(400, "no photo in the body"));
            }
            String oid = UUID.randomUUID().toString();
            photo.addProperty("oid", oid);
            photo.addProperty("event_oid", eventOid);
            photo.addProperty("user_oid", userOid);
            photos.put(oid, photo);
            JsonObject upload = new JsonObject();
            upload.addProperty("target", request.base() + "/uploads/photos/" + oid);
            upload.addProperty("key", "photos/" + oid + ".jpg");
            JsonObject finish = new JsonObject();
            finish.addProperty("target", base + "/" + oid);
            JsonObject answer = answer(photo);
            answer.add("_upload_form", upload);
            answer.add("_finish_form", finish);
            return Response.json(200, answer);
        }
        if ("PUT".equals(request.method) && rest != null) {
            JsonObject photo = photos.get(rest);
            JsonObject sent = body(request);
            if (photo == null || !userOid.equals(Json.string(photo, "user_oid"))) {
                return Response.json(404, Json.error(404, "no photo " + rest));
            }
            if (!images.containsKey(rest)) {
                return Response.json(409, Json.error(409, "the image of photo " + rest + " was not uploaded"));
            }
            if (sent != null && sent.has("caption")) {
                photo.add("caption", sent.get("caption"));
            }
            String now = Instant.now().truncatedTo(ChronoUnit.SECONDS).toString();
            photo.addProperty("created_at", now);
            photo.addProperty("updated_at", now);
            photo.addProperty("asset_url", request.base() + "/files/photos/" + rest + ".jpg");
            photo.addProperty("asset_path", "photos/" + rest + ".jpg");
            photo.addProperty("asset_thumb_url", request.base() + "/files/photos/" + rest + "-thumb.jpg");
            photo.addProperty("asset_thumb_path", "photos/" + rest + "-thumb.jpg");
            return Response.json(200, answer(photo));
        }
        if ("GET".equals(request.method) && rest != null && rest.startsWith("for_entity/")) {
            String[] entity = rest.substring("for_entity/".length()).split("/");
            JsonArray list = new JsonArray();
            for (JsonObject photo : photos.values()) {
                if (entity.length == 2 && photo.has("asset_url") && eventOid.equals(Json.string(photo, "event_oid"))
                        && entity[0].equals(Json.string(photo, "entity_type")) && entity[1].equals(Json.string(photo, "entity_oid"))) {
                    list.add(photo);
                }
            }
            JsonObject answer = new JsonObject();
            answer.add("photos", list);
            return Response.json(200, answer);
        }
        return Response.json(405, Json.error(405, request.method + " is not supported on photos"));
    }

    /** The multipart upload of a reserved photo's image (its part "file"). */
    Response upload(Request request, String oid) {
        if (!photos.containsKey(oid)) {
            return Response.json(404, Json.error(404, "no reserved photo " + oid));
        }
        byte[] image = filePart(request);
        if (image == null || image.length == 0) {
            return Response.json(400, Json.error(400, "no file part in the upload"));
        }
        images.put(oid, image);
        return Response.json(200, new JsonObject());
    }

    /** The image ("<oid>.jpg") or its thumbnail ("<oid>-thumb.jpg"), HEAD or GET. */
    Response file(String name) throws IOException {
        boolean thumb = name.endsWith("-thumb.jpg");
        byte[] image = images.get(name.substring(0, name.length() - (thumb ? "-thumb.jpg" : ".jpg").length()));
        if (image == null) {
            return Response.json(404, Json.error(404, "no photo file " + name));
        }
        return new Response(200, "image/jpeg", thumb ? thumbnail(image) : image);
    }

    private static JsonObject answer(JsonObject photo) {
        JsonObject answer = new JsonObject();
        answer.add("photo", photo);
        return answer;
    }

    private static JsonObject body(Request request) {
        JsonObject body = request.json();
        JsonElement photo = body != null ? body.get("photo") : null;
        return photo != null && photo.isJsonObject() ? photo.getAsJsonObject() : null;
    }

    private static byte[] thumbnail(byte[] image) throws IOException {
        BufferedImage source = ImageIO.read(new ByteArrayInputStream(image));
        if (source == null) {
            return image;
        }
        double scale = Math.min(1.0, (double) THUMB_SIZE / Math.max(source.getWidth(), source.getHeight()));
        int width = Math.max(1, (int) (source.getWidth() * scale));
        int height = Math.max(1, (int) (source.getHeight() * scale));
        BufferedImage thumb = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = thumb.createGraphics();
        graphics.drawImage(source, 0, 0, width, height, null);
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(thumb, "jpg", out);
        return out.toByteArray();
    }

    /** The bytes of the multipart body's part named "file". */
    private static byte[] filePart(Request request) {
        String type = request.header("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            return null;
        }
        byte[] boundary = ("--" + type.substring(at + 9).replace("\"", "").split(";")[0].trim()).getBytes(StandardCharsets.ISO_8859_1);
        byte[] body = request.body;
        for (int start = indexOf(body, boundary, 0); start >= 0; ) {
            int next = indexOf(body, boundary, start + boundary.length);
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0 || headersEnd < 0 || headersEnd > next) {
                return null;
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.ISO_8859_1);
            if (headers.contains("name=\"file\"")) {
                return java.util.Arrays.copyOfRange(body, headersEnd + 4, next - 2);
            }
            start = next;
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
