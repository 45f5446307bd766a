/*
 * Part of the stand-in server (see StandInServer): the event game's server, which is not rebuilt here. Under
 * /games/<oid> it serves the game's settings (the event's "game" content: categories, achievements and their rules)
 * and pages, makes players (anonymous, from a player first made on the device, or merged into a logged-in user's),
 * reads and updates them (visible on the leaderboard, opted out), takes their actions and answers each player's
 * progress, score and rank as the rules give them, and the leaderboard computed from the players. The Access-Token
 * header is the player's anonymous token or its user's access token. Kept in memory for the server's lifetime.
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

final class Games {

    private final Content content;
    /** the players of each event, by uuid */
    private final Map<String, Map<String, JsonObject>> players = new HashMap<>();

    Games(Content content) {
        this.content = content;
    }

    synchronized Response handle(Request request, String eventOid, String what, String uuid, String sub) {
        JsonObject event = content.eventContent(eventOid);
        JsonObject game = event == null ? null : event.getAsJsonObject("game");
        if (game == null) {
            return Response.json(404, Json.error(404, "no game for event " + eventOid));
        }
        Map<String, JsonObject> eventPlayers = players.computeIfAbsent(eventOid, oid -> new HashMap<>());
        if (what == null) {
            JsonObject settings = game.deepCopy();
            settings.remove("pages");
            settings.addProperty("event_oid", eventOid);
            JsonObject answer = new JsonObject();
            answer.add("game", settings);
            return Response.json(200, answer);
        }
        if (what.equals("pages")) {
            JsonObject answer = new JsonObject();
            answer.add("pages", game.get("pages"));
            return Response.json(200, answer);
        }
        String token = request.header("Access-Token");
        JsonObject user = content.user(token);
        String userOid = user == null ? null : Json.string(user.getAsJsonObject("extra"), "oid");
        if (what.equals("leaderboard")) {
            JsonObject me = find(eventPlayers, token, userOid);
            JsonArray top = new JsonArray();
            for (JsonObject player : ranked(eventPlayers)) {
                if (top.size() < 10) {
                    top.add(leaderboardEntry(game, eventPlayers, player));
                }
            }
            JsonObject answer = new JsonObject();
            answer.add("players", top);
            if (me != null) {
                answer.add("me", leaderboardEntry(game, eventPlayers, me));
            }
            return Response.json(200, answer);
        }
        JsonObject body = request.json();
        JsonObject given = body != null && body.has("player") ? body.getAsJsonObject("player") : new JsonObject();
        if (uuid == null && "POST".equals(request.method)) {
            JsonObject player = given.has("anonymous_access_token") && userOid != null
                    ? merge(eventPlayers, Json.string(given, "anonymous_access_token"), userOid, user) : null;
            if (player == null) {
                player = new JsonObject();
                player.addProperty("uuid", given.has("uuid") ? Json.string(given, "uuid") : UUID.randomUUID().toString());
                player.addProperty("anonymous_access_token", UUID.randomUUID().toString());
                player.addProperty("player_visible", !given.has("player_visible") || given.get("player_visible").getAsBoolean());
                player.addProperty("game_opt_out", given.has("game_opt_out") && given.get("game_opt_out").getAsBoolean());
                player.add("actions", new JsonObject());
                eventPlayers.put(Json.string(player, "uuid"), player);
            }
            return Response.json(201, answer(game, eventOid, eventPlayers, player));
        }
        JsonObject player = uuid == null ? null : eventPlayers.get(uuid);
        if (player == null || !player.equals(find(eventPlayers, token, userOid))) {
            return Response.json(player == null ? 404 : 401, Json.error(player == null ? 404 : 401, "no such player for this token"));
        }
        if ("actions".equals(sub) && "POST".equals(request.method)) {
            JsonObject counts = player.getAsJsonObject("actions");
            for (JsonElement action : body.getAsJsonArray("player_actions")) {
                String trigger = Json.string(action.getAsJsonObject(), "trigger_name");
                counts.addProperty(trigger, (counts.has(trigger) ? counts.get(trigger).getAsInt() : 0) + 1);
            }
        } else if ("PUT".equals(request.method)) {
            for (String field : new String[] {"player_visible", "game_opt_out"}) {
                if (given.has(field)) {
                    player.add(field, given.get(field));
                }
            }
        }
        return Response.json(200, answer(game, eventOid, eventPlayers, player));
    }

    /** The anonymous player becomes the user's; a player the user had already keeps the actions of both. */
    private JsonObject merge(Map<String, JsonObject> eventPlayers, String anonymousToken, String userOid, JsonObject user) {
        JsonObject anonymous = find(eventPlayers, anonymousToken, null);
        JsonObject player = find(eventPlayers, null, userOid);
        if (player == null) {
            player = anonymous;
        } else if (anonymous != null && anonymous != player) {
            JsonObject counts = player.getAsJsonObject("actions");
            for (Map.Entry<String, JsonElement> count : anonymous.getAsJsonObject("actions").entrySet()) {
                int had = counts.has(count.getKey()) ? counts.get(count.getKey()).getAsInt() : 0;
                counts.addProperty(count.getKey(), had + count.getValue().getAsInt());
            }
            eventPlayers.remove(Json.string(anonymous, "uuid"));
        }
        if (player != null) {
            player.addProperty("user_oid", userOid);
            player.addProperty("name", Json.string(user.getAsJsonObject("extra"), "display_name"));
        }
        return player;
    }

    private static JsonObject find(Map<String, JsonObject> eventPlayers, String token, String userOid) {
        for (JsonObject player : eventPlayers.values()) {
            if ((token != null && token.equals(Json.string(player, "anonymous_access_token")))
                    || (userOid != null && userOid.equals(Json.string(player, "user_oid")))) {
                return player;
            }
        }
        return null;
    }

    private static boolean visible(JsonObject player) {
        return player.get("player_visible").getAsBoolean() && !player.get("game_opt_out").getAsBoolean();
    }

    /** The players on the leaderboard, best score first. */
    private List<JsonObject> ranked(Map<String, JsonObject> eventPlayers) {
        List<JsonObject> ranked = new ArrayList<>();
        for (JsonObject player : eventPlayers.values()) {
            if (visible(player)) {
                ranked.add(player);
            }
        }
        ranked.sort((a, b) -> Integer.compare(b.get("score").getAsInt(), a.get("score").getAsInt()));
        return ranked;
    }

    /** The player with its progress on each rule and the score of the achievements it completed. */
    private JsonObject answer(JsonObject game, String eventOid, Map<String, JsonObject> eventPlayers, JsonObject player) {
        JsonObject counts = player.getAsJsonObject("actions");
        JsonArray progress = new JsonArray();
        int score = 0;
        for (JsonElement category : game.getAsJsonArray("categories")) {
            for (JsonElement achievementElement : category.getAsJsonObject().getAsJsonArray("achievements")) {
                JsonObject achievement = achievementElement.getAsJsonObject();
                boolean done = true;
                for (JsonElement ruleElement : achievement.getAsJsonArray("rules")) {
                    JsonObject rule = ruleElement.getAsJsonObject();
                    String trigger = Json.string(rule, "trigger_name");
                    int total = rule.get("times").getAsInt();
                    int completed = Math.min(total, counts.has(trigger) ? counts.get(trigger).getAsInt() : 0);
                    done &= completed == total;
                    JsonObject row = new JsonObject();
                    row.addProperty("achievement_uid", Json.string(achievement, "uid"));
                    row.addProperty("trigger_name", trigger);
                    row.addProperty("total", total);
                    row.addProperty("completed", completed);
                    progress.add(row);
                }
                score += done ? achievement.get("points").getAsInt() : 0;
            }
        }
        player.addProperty("score", score);
        JsonObject out = new JsonObject();
        out.addProperty("event_oid", eventOid);
        for (String field : new String[] {"uuid", "anonymous_access_token", "player_visible", "game_opt_out", "score"}) {
            out.add(field, player.get(field));
        }
        out.addProperty("visible", visible(player));
        out.addProperty("rank", ranked(eventPlayers).indexOf(player) + 1);
        out.add("progress", progress);
        JsonObject answer = new JsonObject();
        answer.add("player", out);
        return answer;
    }

    private JsonObject leaderboardEntry(JsonObject game, Map<String, JsonObject> eventPlayers, JsonObject player) {
        JsonObject entry = answer(game, null, eventPlayers, player).getAsJsonObject("player");
        entry.addProperty("oid", Json.string(player, "uuid"));
        entry.addProperty("name", player.has("name") ? Json.string(player, "name") : null);
        entry.remove("progress");
        int rank = entry.get("rank").getAsInt();
        entry.addProperty("rank", rank == 0 ? -1 : rank);
        return entry;
    }
}
