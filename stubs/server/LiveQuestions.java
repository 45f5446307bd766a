/*
 * Part of the stand-in server (see StandInServer): the questions service of live Q&A, from the event content's
 * "live_qa" rows (activity_oid, open, moderators: user oids). GET /questions/events/<e>/periods/<session> answers the
 * session's state as SessionLiveQAState reads it (enabled, active, moderator for the Access-Token's user,
 * post_question_url); POST to that URL + /questions keeps a question ({"question": text}, 201, 403 when the Q&A is
 * not open); GET /<e>/questions/<session> is the moderator page listing the questions asked. Kept in memory.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.StandInServer.Request;
import server.StandInServer.Response;

final class LiveQuestions {

    private final Content content;
    /** the questions asked, by event and session */
    private final Map<String, List<String>> questions = new HashMap<>();

    LiveQuestions(Content content) {
        this.content = content;
    }

    synchronized Response state(Request request, String eventOid, String sessionOid, boolean post) {
        JsonObject period = period(eventOid, sessionOid);
        if (post) {
            JsonElement question = request.json().get("question");
            if (period == null || !Json.bool(period, "open", false) || question == null) {
                return Response.json(403, Json.error(403, "questions are not open for " + sessionOid));
            }
            questions.computeIfAbsent(eventOid + "/" + sessionOid, k -> new ArrayList<>()).add(question.getAsString());
            return Response.json(201, new JsonObject());
        }
        JsonObject user = content.user(request.header("Access-Token"));
        JsonObject state = new JsonObject();
        state.addProperty("enabled", period != null);
        state.addProperty("active", period != null && Json.bool(period, "open", false));
        state.addProperty("moderator", period != null && user != null
                && Json.contains(period.getAsJsonArray("moderators"), Json.string(user.getAsJsonObject("extra"), "oid")));
        state.addProperty("post_question_url", request.base() + "/questions/events/" + eventOid + "/periods/" + sessionOid + "/questions");
        return Response.json(200, state);
    }

    synchronized Response moderatorPage(String eventOid, String sessionOid) {
        if (period(eventOid, sessionOid) == null) {
            return Response.json(404, Json.error(404, "no live Q&A for " + sessionOid));
        }
        StringBuilder page = new StringBuilder("<html><body><h1>Questions</h1><ul>");
        for (String question : questions.getOrDefault(eventOid + "/" + sessionOid, new ArrayList<>())) {
            page.append("<li>").append(question.replace("&", "&amp;").replace("<", "&lt;")).append("</li>");
        }
        return new Response(200, "text/html; charset=utf-8", page.append("</ul></body></html>").toString().getBytes(StandardCharsets.UTF_8));
    }

    private JsonObject period(String eventOid, String sessionOid) {
        JsonObject event = content.eventContent(eventOid);
        for (JsonElement row : event == null || !event.has("live_qa") ? new JsonArray() : event.getAsJsonArray("live_qa")) {
            if (sessionOid.equals(Json.string(row.getAsJsonObject(), "activity_oid"))) {
                return row.getAsJsonObject();
            }
        }
        return null;
    }
}
