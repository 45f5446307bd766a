/*
 * Part of the stand-in server (see StandInServer): the survey respondents of an event and the polling server the
 * polling SDK talks to. POST/PUT /client/v3/events/<oid>/respondents makes (or renews) a respondent and answers its
 * respondent_id and survey_token. Under /polling/ (the polling host's base path), with the token in the
 * Respondent-Token header: GET surveys?ids=1,2 gives each survey's state for the respondent (READY, COMPLETED once
 * answered, CLOSED when the event's surveys row is not "offered" or unknown); GET surveys/<id>?context= its questions
 * (the row's "questions": text and choices) and whether the respondent answered it in that context; POST
 * surveys/<id>/responses keeps the answers (choice indexes) and answers the counts of each question's choices.
 * Kept in memory for the server's lifetime.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import server.StandInServer.Request;
import server.StandInServer.Response;

final class Polling {

    private final Content content;
    /** respondents (event, respondent id, user oid) by survey token */
    private final Map<String, String[]> respondents = new HashMap<>();
    /** the responses of each survey: respondent id, context, answers */
    private final Map<String, List<JsonObject>> responses = new HashMap<>();

    Polling(Content content) {
        this.content = content;
    }

    synchronized Response respondent(Request request, String eventOid) {
        JsonObject body = request.json();
        String[] known = respondents.remove(Json.string(body, "survey_token"));
        String respondentId = known != null ? known[1] : UUID.randomUUID().toString();
        String token = UUID.randomUUID().toString();
        respondents.put(token, new String[] {eventOid, respondentId, Json.string(body, "user_oid")});
        JsonObject answer = new JsonObject();
        answer.addProperty("respondent_id", respondentId);
        answer.addProperty("survey_token", token);
        return Response.json(known != null ? 200 : 201, answer);
    }

    synchronized Response handle(Request request, String surveyId, String action) {
        String[] respondent = respondents.get(request.header("Respondent-Token"));
        if (respondent == null) {
            return Response.json(401, Json.error(401, "unknown respondent token"));
        }
        if (surveyId == null) {
            JsonObject states = new JsonObject();
            for (String id : String.valueOf(request.param("ids")).split(",")) {
                JsonObject survey = survey(respondent[0], id);
                states.addProperty(id, survey == null ? "CLOSED" : answered(id, respondent[1], null) ? "COMPLETED" : "READY");
            }
            return Response.json(200, states);
        }
        JsonObject survey = survey(respondent[0], surveyId);
        if (survey == null) {
            return Response.json(404, Json.error(404, "survey " + surveyId + " is not offered"));
        }
        if (action == null) {
            JsonObject answer = new JsonObject();
            answer.addProperty("id", surveyId);
            answer.addProperty("name", Json.string(survey, "name"));
            answer.add("questions", survey.get("questions"));
            answer.addProperty("completed", answered(surveyId, respondent[1], request.param("context")));
            answer.add("counts", counts(survey, surveyId));
            return Response.json(200, answer);
        }
        JsonObject body = request.json();
        JsonArray answers = body == null ? null : body.getAsJsonArray("answers");
        JsonArray questions = survey.getAsJsonArray("questions");
        if (answers == null || answers.size() != questions.size()) {
            return Response.json(422, Json.error(422, "one answer per question is required"));
        }
        for (int i = 0; i < answers.size(); i++) {
            int choice = answers.get(i).getAsInt();
            if (choice < 0 || choice >= questions.get(i).getAsJsonObject().getAsJsonArray("choices").size()) {
                return Response.json(422, Json.error(422, "no choice " + choice + " in question " + i));
            }
        }
        if (answered(surveyId, respondent[1], Json.string(body, "context"))) {
            return Response.json(409, Json.error(409, "already answered"));
        }
        body.addProperty("respondent_id", respondent[1]);
        responses.computeIfAbsent(surveyId, id -> new ArrayList<>()).add(body);
        return Response.json(201, counts(survey, surveyId));
    }

    /** The event's surveys row with this survey id, when the polling server offers it. */
    private JsonObject survey(String eventOid, String surveyId) {
        JsonObject event = content.eventContent(eventOid);
        JsonArray surveys = event == null ? null : event.getAsJsonArray("surveys");
        for (JsonElement row : surveys == null ? new JsonArray() : surveys) {
            JsonObject survey = row.getAsJsonObject();
            if (surveyId.equals(Json.string(survey, "cvent_survey_id")) && Json.bool(survey, "offered", true)
                    && survey.has("questions")) {
                return survey;
            }
        }
        return null;
    }

    /** Whether the respondent answered the survey in the context (in any, with no context). */
    private boolean answered(String surveyId, String respondentId, String context) {
        for (JsonObject response : responses.getOrDefault(surveyId, new ArrayList<>())) {
            if (respondentId.equals(Json.string(response, "respondent_id"))
                    && (context == null || context.equals(Json.string(response, "context")))) {
                return true;
            }
        }
        return false;
    }

    /** For each question, how many responses chose each of its choices. */
    private JsonArray counts(JsonObject survey, String surveyId) {
        JsonArray counts = new JsonArray();
        JsonArray questions = survey.getAsJsonArray("questions");
        for (int i = 0; i < questions.size(); i++) {
            int[] tally = new int[questions.get(i).getAsJsonObject().getAsJsonArray("choices").size()];
            for (JsonObject response : responses.getOrDefault(surveyId, new ArrayList<>())) {
                tally[response.getAsJsonArray("answers").get(i).getAsInt()]++;
            }
            JsonArray questionCounts = new JsonArray();
            for (int count : tally) {
                questionCounts.add(count);
            }
            counts.add(questionCounts);
        }
        return counts;
    }
}
