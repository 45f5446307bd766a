/*
 * Part of the stand-in server (see StandInServer): a plain stand-in for the sign-in service (accounts), which is
 * not rebuilt here. The authorize page lists the users of users.json; following a user's link sends the browser on
 * to the app's redirect URI with a one-time code, which /oauth/access_token trades for that user's token (limited
 * to the event for an event login). Logout and the event's token deletion end the session; the profile page and
 * the avatar upload serve the user's account pages.
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import server.StandInServer.Request;
import server.StandInServer.Response;

final class SignIn {

    private final Content content;
    private final String urlScheme;
    /** code -> {the user's token, the event it is limited to or ""} */
    private final Map<String, String[]> codes = new ConcurrentHashMap<>();
    private final Map<String, byte[]> avatars = new ConcurrentHashMap<>();

    SignIn(Content content, String urlScheme) {
        this.content = content;
        this.urlScheme = urlScheme;
    }

    /** The authorize page: a link per user that signs in as that user and goes back to the app. */
    Response authorize(Request request, String eventOid) {
        String redirect = request.param("redirect_uri") != null ? request.param("redirect_uri") : request.param("redirect-url");
        if (redirect == null) {
            return Response.json(400, Json.error(400, "no redirect_uri"));
        }
        StringBuilder page = new StringBuilder("<html><body><h1>Log in</h1>\n");
        for (JsonElement element : content.users()) {
            JsonObject extra = element.getAsJsonObject().getAsJsonObject("extra");
            page.append("<p><a href=\"/oauth/sign_in?user=").append(encode(Json.string(extra, "oid")))
                    .append("&amp;redirect_uri=").append(encode(redirect))
                    .append(eventOid != null ? "&amp;event=" + encode(eventOid) : "").append("\">")
                    .append(Json.string(extra, "display_name")).append("</a></p>\n");
        }
        return html(page.append("</body></html>").toString());
    }

    /** Signs in as the user chosen and sends the browser on to the app with a new code. */
    Response signIn(Request request) {
        JsonObject user = content.userByOid(request.param("user"));
        if (user == null) {
            return Response.json(404, Json.error(404, "no user " + request.param("user")));
        }
        String code = UUID.randomUUID().toString();
        String event = request.param("event") != null ? request.param("event") : "";
        codes.put(code, new String[] {user.getAsJsonArray("access_tokens").get(0).getAsString(), event});
        String redirect = request.param("redirect_uri");
        Response found = new Response(302, "text/html", new byte[0]);
        found.headers.put("Location", redirect + (redirect.contains("?") ? "&" : "?") + "response_type=code&code=" + code
                + (event.isEmpty() ? "" : "&event=" + encode(event)));
        return found;
    }

    /** Trades a code for the token of its user, once. */
    Response accessToken(Request request) {
        // The code is the only thing checked here, unlike an OAuth 2 token endpoint, which also
        // checks the client and the redirect URI the code was issued for. A code never expires; it
        // stays until it is traded or its token logs out. A second trade of the same code gets
        // 401.
        String[] granted = request.param("code") == null ? null : codes.remove(request.param("code"));
        if (granted == null) {
            return Response.json(401, Json.error(401, "unknown code"));
        }
        JsonObject token = new JsonObject();
        token.addProperty("access_token", granted[0]);
        token.addProperty("token_type", "bearer");
        token.addProperty("user_ident", Json.string(content.user(granted[0]).getAsJsonObject("extra"), "ident"));
        if (!granted[1].isEmpty()) {
            token.addProperty("limited_to", granted[1]);
        }
        return Response.json(200, token);
    }

    /** Ends the session of the token sent: the codes still open for it are dropped. */
    Response logout(Request request) {
        String token = request.header("Access-Token");
        if (content.user(token) == null) {
            return Response.json(401, Json.error(401, "unknown access token"));
        }
        codes.values().removeIf(granted -> granted[0].equals(token));
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "logged_out");
        return Response.json(200, answer);
    }

    /** The attendee profile page of an event, with a done link back to the app. */
    Response profile(String eventOid) {
        JsonObject event = content.eventContent(eventOid);
        if (event == null) {
            return Response.json(404, Json.error(404, "no event " + eventOid));
        }
        return html("<html><body><h1>Your profile for " + Json.string(event.getAsJsonObject("event"), "name")
                + "</h1>\n<p><a href=\"" + urlScheme + "://nxwebviewdone\">Done</a></p></body></html>");
    }

    /** POST keeps the image of the multipart upload as the user's avatar; GET serves a user's avatar. */
    Response avatar(Request request, String userOid) {
        if ("GET".equals(request.method)) {
            byte[] image = avatars.get(userOid);
            return image == null ? Response.json(404, Json.error(404, "no avatar")) : new Response(200, "image/png", image);
        }
        String token = request.header("Access-Token") != null ? request.header("Access-Token") : request.param("access_token");
        JsonObject user = content.user(token);
        if (user == null) {
            return Response.json(401, Json.error(401, "unknown access token"));
        }
        JsonObject extra = user.getAsJsonObject("extra");
        avatars.put(Json.string(extra, "oid"), filePart(request.body));
        extra.addProperty("avatar_url", request.base() + "/client/v3/user/avatar/" + Json.string(extra, "oid"));
        return Response.json(200, extra);
    }

    /** The content of the first file part of a multipart/form-data body. */
    private static byte[] filePart(byte[] body) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String boundary = text.substring(0, text.indexOf("\r\n"));
        int start = text.indexOf("\r\n\r\n", text.indexOf("filename=")) + 4;
        return text.substring(start, text.indexOf("\r\n" + boundary, start)).getBytes(StandardCharsets.ISO_8859_1);
    }

    private static Response html(String page) {
        return new Response(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static String encode(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }
}
