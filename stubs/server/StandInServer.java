/*
 * Stand-in for the app's servers (hub, event centre, accounts, event directory, global event
 * search), which cannot be had here. Not the app's code and not a copy of any server: it answers
 * the requests the app makes, computing each answer from the content in its data folder
 * (stubs/server/data/) and from the request, and it keeps what the app sends it.
 *
 * HTTPS on loopback only, with a self-signed certificate made by keytool on first start
 * (target/standin/server.p12). The app's JVM trusts it through the standard setting
 * -Djavax.net.ssl.trustStore=<truststore.p12> -Djavax.net.ssl.trustStorePassword=standin
 * (see trustStore()); nothing in the app's code is loosened.
 *
 * Use: new StandInServer().start(8443) -> "https://localhost:8443", stop();
 * or:  java -cp <classes:gson> server.StandInServer [port] [data folder] [work folder]
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {

    public static final int DEFAULT_PORT = 8443;
    static final String STORE_PASSWORD = "standin";

    private static final Pattern DIRECTORY = Pattern.compile("/api/client/event_directory/([^/]+)/directory/?");
    private static final Pattern GLOBAL_SEARCH = Pattern.compile("/v1/events/?");
    private static final Pattern EVENT = Pattern.compile("/client/v3/events/([^/]+?)(?:\\.json)?/?");
    private static final Pattern THEME = Pattern.compile("/api/client/events/([^/]+)/theme/?");
    private static final Pattern USER = Pattern.compile("/oauth/user\\.json");
    private static final Pattern DATABASE = Pattern.compile("/files/([^/]+)/database\\.zip");
    private static final Pattern USER_ITEMS = Pattern.compile("/client/v3/user/events/([^/]+)/([a-z_]+)(?:/(.+))?");
    private static final Pattern ASSETS = Pattern.compile("/files/([^/]+)/assets-android-([a-z]+)\\.zip");
    private static final Pattern THEME_GRAPHICS = Pattern.compile("/files/theme-assets_crowdc/([^/]+)/(event-themes|icon-packs)/android-([a-z]+)\\.zip");
    private static final Pattern FEED = Pattern.compile("/client/v3/user/events/([^/]+)/(shares|social_connections|attachments)(?:/([^/]+)(?:/(likes|flags))?)?/?");
    private static final Pattern NOTIFICATIONS = Pattern.compile("/notifications/?([^/]*)");
    private static final Pattern MAP_TILES = Pattern.compile("/files/([^/]+)/maps/([^/]+)\\.zip");
    private static final Pattern ATTENDEE_DIRECTORY = Pattern.compile("/attendee_directory/([^/]+)/(sync|has_hidden)");
    private static final Pattern ATTENDEE_PROFILE = Pattern.compile("/client/v3/user/attendee_profile");
    private static final Pattern CONTACTS = Pattern.compile("/client/v3/user/events/([^/]+)/contacts/(.+)");
    private static final Pattern CHAT = Pattern.compile("/+api/e/([^/]+)/chat/([a-z]+)");
    private static final Pattern PUBNUB_PUBLISH = Pattern.compile("/publish/[^/]+/[^/]+/0/([^/]+)/0/(.+)");
    private static final Pattern PUBNUB_SUBSCRIBE = Pattern.compile("/v2/subscribe/([^/]+)/([^/]+)/0");
    private static final Pattern PUBNUB_HISTORY = Pattern.compile("/v2/history/sub-key/[^/]+/channel/([^/]+)");
    private static final Pattern PUBNUB_PRESENCE = Pattern.compile("/v2/presence/sub-key/[^/]+/channel/[^/]+/(leave|heartbeat)");
    private static final Pattern PHOTOS = Pattern.compile("/client/v3/user/events/([^/]+)/photos(?:/(.+))?");
    private static final Pattern PHOTO_UPLOAD = Pattern.compile("/uploads/photos/([^/]+)");
    private static final Pattern PHOTO_FILES = Pattern.compile("/files/photos/([^/]+\\.jpg)");
    private static final Pattern DOCUMENTS = Pattern.compile("/files/([^/]+)/documents/([^/]+)");
    private static final Pattern IMAGES = Pattern.compile("/files/([^/]+)/(sponsors|banners)/([^/]+\\.png)");
    private static final Pattern USER_AGGREGATE = Pattern.compile("/client/v3/user/event/([^/]+)/aggregate/?");
    private static final Pattern INVITEES = Pattern.compile("/client/v3/user/events/([^/]+)/schedule_items/([^/]+)/schedule_item_invitees(?:/([^/]+))?");
    private static final Pattern SCHEDULED_ACTIVITIES = Pattern.compile("/client/v3/user/events/([^/]+)/scheduled_activities(?:/([^/]+))?");
    private static final Pattern AUTHORIZE = Pattern.compile("/oauth/event_site(?:/([^/]+))?/authorize/?");
    private static final Pattern SIGN_IN = Pattern.compile("/oauth/sign_in/?");
    private static final Pattern ACCESS_TOKEN = Pattern.compile("/oauth/access_token/?");
    private static final Pattern LOGOUT = Pattern.compile("/oauth/logout/?|/api/v3/events/[^/]+/authentication/access_token/?");
    private static final Pattern PROFILE = Pattern.compile("/events/([^/]+)/?");
    private static final Pattern AVATAR = Pattern.compile("/client/v3/user/avatar(?:/([^/]+))?/?");
    private static final Pattern EVENT_SYNC = Pattern.compile("/client/v3/events/([^/]+)/sync(?:/([a-z_]+)/(changes|deletions))?");
    private static final Pattern SUPPORT_CHECK = Pattern.compile("/supportcheck/([^/]+)");
    private static final Pattern RESPONDENTS = Pattern.compile("/client/v3/events/([^/]+)/respondents/?");
    private static final Pattern GAMES = Pattern.compile("/games/([^/]+)(?:/(pages|leaderboard|players)(?:/([^/]+)(?:/(actions))?)?)?/?");
    private static final Pattern POLLING = Pattern.compile("/polling/surveys(?:/(\\d+)(?:/(responses))?)?/?");
    private static final Pattern LIVE_QA_STATE = Pattern.compile("/questions/events/([^/]+)/periods/([^/]+?)(/questions)?/?");
    private static final Pattern LIVE_QA_MODERATOR = Pattern.compile("/([^/]+)/questions/([^/]+)/?");

    private final Path dataDir;
    private final Path workDir;
    private HttpsServer server;
    private ExecutorService executor;
    private Content content;
    private Store store;
    private EventDatabaseBuilder databaseBuilder;
    private PushSubscriptions pushSubscriptions;
    private Feed feed;
    private People people;
    private Photos photos;
    private Schedules schedules;
    private SignIn signIn;
    private Polling polling;
    private Games games;
    private LiveQuestions liveQuestions;

    /**
     * A server on the content of stubs/server/data, working in target/standin (both relative to
     * the working directory, as Maven and the tests run from the project root), unless the system
     * properties standin.data / standin.work say otherwise.
     */
    public StandInServer() {
        this(Paths.get(System.getProperty("standin.data", "stubs/server/data")),
                Paths.get(System.getProperty("standin.work", "target/standin")));
    }

    public StandInServer(Path dataDir, Path workDir) {
        this.dataDir = dataDir.toAbsolutePath();
        this.workDir = workDir.toAbsolutePath();
    }

    /**
     * Starts serving on localhost (loopback only); port 0 picks a free port.
     *
     * @return the base URL, https://localhost:<port>
     */
    public synchronized String start(int port) throws IOException {
        if (server != null) {
            throw new IllegalStateException("already started");
        }
        content = new Content(dataDir);
        store = new Store(workDir.resolve("store"));
        databaseBuilder = new EventDatabaseBuilder(dataDir.resolve("schema.sql"), workDir.resolve("files"));
        pushSubscriptions = new PushSubscriptions();
        feed = new Feed(content);
        people = new People(content);
        photos = new Photos();
        schedules = new Schedules(content, store);
        signIn = new SignIn(content, content.urlScheme());
        polling = new Polling(content);
        games = new Games(content);
        liveQuestions = new LiveQuestions(content);

        SSLContext sslContext = Certificates.serverContext(workDir);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "standin-server");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        return baseUrl();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public String baseUrl() {
        return "https://localhost:" + server.getAddress().getPort();
    }

    /**
     * @return the events the device (its token, or its apid) is registered for, through POST /notifications
     */
    public List<String> pushRegistrations(String deviceToken) {
        return pushSubscriptions.eventsOf(deviceToken);
    }

    /** Changes (or adds) a row of an event's table, e.g. renames a session: the next down-sync brings it. */
    public void changeRow(String eventOid, String table, JsonObject fields) {
        content.changeRow(eventOid, table, fields);
    }

    /** Changes a version check of app.json's "version_checks", e.g. raises "supported_from". */
    public void changeVersionCheck(String key, String field, String value) {
        content.changeVersionCheck(key, field, value);
    }

    /** Sends a notification to the event's devices: the app's poll finds it. @return the notification */
    public JsonObject sendNotification(String eventOid, String message, String nxUrl) {
        return pushSubscriptions.send(eventOid, message, nxUrl);
    }

    /**
     * @return the trust store (PKCS12, password {@value #STORE_PASSWORD}) holding the server's
     * certificate, for javax.net.ssl.trustStore; made on the first start
     */
    public Path trustStore() throws IOException {
        Certificates.ensure(workDir);
        return Certificates.trustStore(workDir);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Request request = new Request(exchange);
            Response response = route(request);
            byte[] body = response.body;
            exchange.getResponseHeaders().set("Content-Type", response.contentType);
            for (Map.Entry<String, String> header : response.headers.entrySet()) {
                exchange.getResponseHeaders().set(header.getKey(), header.getValue());
            }
            boolean head = "HEAD".equals(exchange.getRequestMethod());
            exchange.sendResponseHeaders(response.status, body.length == 0 || head ? -1 : body.length);
            if (body.length > 0 && !head) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            byte[] body = Json.error(500, String.valueOf(e)).toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(500, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } finally {
            exchange.close();
        }
    }

    private Response route(Request request) throws IOException {
        String path = request.path;
        Matcher m;
        boolean get = "GET".equals(request.method);

        if (get && (m = DIRECTORY.matcher(path)).matches()) {
            if (!content.appOid().equals(m.group(1))) {
                return Response.json(404, Json.error(404, "no directory for app " + m.group(1)));
            }
            return Response.json(200, content.directory(request, false));
        }
        if (get && GLOBAL_SEARCH.matcher(path).matches()) {
            return Response.json(200, content.directory(request, true));
        }
        if (get && (m = EVENT.matcher(path)).matches()) {
            return content.event(request, m.group(1));
        }
        if (get && (m = EVENT_SYNC.matcher(path)).matches()) {
            Response synced = content.sync(request, m.group(1), m.group(2), m.group(3));
            // the content names files of this server as {base}/...
            return new Response(synced.status, synced.contentType,
                    new String(synced.body, StandardCharsets.UTF_8).replace("{base}", request.base()).getBytes(StandardCharsets.UTF_8));
        }
        if (get && (m = SUPPORT_CHECK.matcher(path)).matches()) {
            return content.supportCheck(request, m.group(1));
        }
        if (get && (m = THEME.matcher(path)).matches()) {
            return content.theme(request, m.group(1));
        }
        if (get && USER.matcher(path).matches()) {
            JsonObject user = content.userJson(request.header("Access-Token"));
            return user == null ? Response.json(401, Json.error(401, "unknown access token"))
                    : Response.json(200, user);
        }
        if (get && (m = DATABASE.matcher(path)).matches()) {
            JsonObject event = content.eventContent(m.group(1));
            if (event == null) {
                return Response.json(404, Json.error(404, "no event " + m.group(1)));
            }
            // the content names files of this server as {base}/...
            event = Json.parse(event.toString().replace("{base}", request.base())).getAsJsonObject();
            File zip = databaseBuilder.databaseZip(m.group(1), event);
            if (zip == null) {
                return Response.json(404, Json.error(404, databaseBuilder.unavailableReason()));
            }
            return Response.file(request, Files.readAllBytes(zip.toPath()));
        }
        if (get && (m = ASSETS.matcher(path)).matches()) {
            JsonObject event = content.eventContent(m.group(1));
            if (event == null || !EventFiles.BUCKETS.containsKey(m.group(2))) {
                return Response.json(404, Json.error(404, "no assets " + path));
            }
            return Response.file(request, EventFiles.themeZip(event));
        }
        if (get && (m = THEME_GRAPHICS.matcher(path)).matches()) {
            JsonObject event = content.eventContent(m.group(1));
            if (event == null || !EventFiles.BUCKETS.containsKey(m.group(3))) {
                return Response.json(404, Json.error(404, "no graphics " + path));
            }
            return Response.file(request, m.group(2).equals("icon-packs")
                    ? EventFiles.iconPackZip(event, m.group(3)) : EventFiles.themeZip(event));
        }
        if (get && (m = MAP_TILES.matcher(path)).matches()) {
            JsonObject event = content.eventContent(m.group(1));
            byte[] zip = event == null ? null : Maps.tileZip(event, m.group(2));
            if (zip == null) {
                return Response.json(404, Json.error(404, "no image map " + path));
            }
            return Response.file(request, zip);
        }
        if ((m = NOTIFICATIONS.matcher(path)).matches()) {
            return pushSubscriptions.handle(request, m.group(1));
        }
        if ((m = FEED.matcher(path)).matches()) {
            if (content.eventContent(m.group(1)) == null) {
                return Response.json(404, Json.error(404, "no event " + m.group(1)));
            }
            return feed.handle(request, content.user(request.header("Access-Token")), m.group(1), m.group(2), m.group(3), m.group(4));
        }
        if (get && (m = PUBNUB_SUBSCRIBE.matcher(path)).matches()) {
            try {
                return People.closing(people.subscribe(request, m.group(1), m.group(2)));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return Response.json(503, Json.error(503, "stopping"));
            }
        }
        if (get && (m = PUBNUB_PUBLISH.matcher(path)).matches()) {
            return People.closing(people.publish(request, m.group(1), m.group(2)));
        }
        if (get && (m = PUBNUB_HISTORY.matcher(path)).matches()) {
            return People.closing(people.history(request, m.group(1)));
        }
        if (get && (m = PUBNUB_PRESENCE.matcher(path)).matches()) {
            return People.closing(People.presence(m.group(1)));
        }
        if ((m = ATTENDEE_DIRECTORY.matcher(path)).matches() || (m = ATTENDEE_PROFILE.matcher(path)).matches()
                || (m = CONTACTS.matcher(path)).matches() || (m = CHAT.matcher(path)).matches()) {
            JsonObject user = content.user(request.header("Access-Token"));
            if (user == null) {
                return Response.json(401, Json.error(401, "unknown access token"));
            }
            String userOid = Json.string(user.getAsJsonObject("extra"), "oid");
            if (m.pattern() == ATTENDEE_DIRECTORY) {
                return people.directory(request, m.group(1), m.group(2));
            }
            if (m.pattern() == ATTENDEE_PROFILE) {
                return people.attendeeProfile(request, user);
            }
            return m.pattern() == CONTACTS ? people.contacts(request, userOid, m.group(1), m.group(2))
                    : people.chat(request, userOid, m.group(1), m.group(2));
        }
        if ((m = PHOTO_UPLOAD.matcher(path)).matches()) {
            return photos.upload(request, m.group(1));
        }
        if ((m = PHOTO_FILES.matcher(path)).matches()) {
            return photos.file(m.group(1));
        }
        if ((m = DOCUMENTS.matcher(path)).matches()) {
            Path document = dataDir.resolve("documents").resolve(m.group(2)).normalize();
            if (content.eventContent(m.group(1)) == null || !document.startsWith(dataDir.resolve("documents")) || !Files.isRegularFile(document)) {
                return Response.json(404, Json.error(404, "no document " + path));
            }
            return new Response(200, document.toString().endsWith(".pdf") ? "application/pdf" : "image/png", Files.readAllBytes(document));
        }
        if (get && (m = IMAGES.matcher(path)).matches()) {
            // the content's images (sponsor logos, banners), which it names as {base}/files/<event>/<folder>/<name>
            Path image = dataDir.resolve("images").resolve(m.group(1)).resolve(m.group(2)).resolve(m.group(3)).normalize();
            if (!image.startsWith(dataDir.resolve("images")) || !Files.isRegularFile(image)) {
                return Response.json(404, Json.error(404, "no image " + path));
            }
            return new Response(200, "image/png", Files.readAllBytes(image));
        }
        if ((m = PHOTOS.matcher(path)).matches()) {
            JsonObject user = content.user(request.header("Access-Token"));
            if (user == null) {
                return Response.json(401, Json.error(401, "unknown access token"));
            }
            Response answer = photos.handle(request, Json.string(user.getAsJsonObject("extra"), "oid"), m.group(1), m.group(2));
            if ("PUT".equals(request.method) && answer.status == 200) {
                feed.photo(m.group(1), Json.parse(new String(answer.body, StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("photo"));
            }
            return answer;
        }
        if (get && (m = USER_AGGREGATE.matcher(path)).matches()) {
            return schedules.aggregate(request, content.user(request.header("Access-Token")), m.group(1));
        }
        if ((m = INVITEES.matcher(path)).matches()) {
            return schedules.invitees(request, content.user(request.header("Access-Token")), m.group(1), m.group(2), m.group(3));
        }
        if ((m = SCHEDULED_ACTIVITIES.matcher(path)).matches()) {
            return schedules.scheduledActivities(request, content.user(request.header("Access-Token")), m.group(1), m.group(2));
        }
        if ((m = GAMES.matcher(path)).matches()) {
            return games.handle(request, m.group(1), m.group(2), m.group(3), m.group(4));
        }
        if (!get && (m = RESPONDENTS.matcher(path)).matches()) {
            return polling.respondent(request, m.group(1));
        }
        if ((m = POLLING.matcher(path)).matches() && get == (m.group(2) == null)) {
            return polling.handle(request, m.group(1), m.group(2));
        }
        if ((m = LIVE_QA_STATE.matcher(path)).matches() && get == (m.group(3) == null)) {
            return liveQuestions.state(request, m.group(1), m.group(2), !get);
        }
        if (get && (m = LIVE_QA_MODERATOR.matcher(path)).matches()) {
            return liveQuestions.moderatorPage(m.group(1), m.group(2));
        }
        if ((m = USER_ITEMS.matcher(path)).matches()) {
            JsonObject user = content.user(request.header("Access-Token"));
            if (user == null) {
                return Response.json(401, Json.error(401, "unknown access token"));
            }
            if (content.eventContent(m.group(1)) == null) {
                return Response.json(404, Json.error(404, "no event " + m.group(1)));
            }
            return store.handle(request, Json.string(user.getAsJsonObject("extra"), "oid"), m.group(1), m.group(2), m.group(3));
        }
        if (get && (m = AUTHORIZE.matcher(path)).matches()) {
            return signIn.authorize(request, m.group(1));
        }
        if (get && SIGN_IN.matcher(path).matches()) {
            return signIn.signIn(request);
        }
        if (get && ACCESS_TOKEN.matcher(path).matches()) {
            return signIn.accessToken(request);
        }
        if (("POST".equals(request.method) || "DELETE".equals(request.method)) && LOGOUT.matcher(path).matches()) {
            return signIn.logout(request);
        }
        if (get && (m = PROFILE.matcher(path)).matches()) {
            return signIn.profile(m.group(1));
        }
        if ((m = AVATAR.matcher(path)).matches()) {
            return signIn.avatar(request, m.group(1));
        }
        return Response.json(404, Json.error(404, "no such endpoint: " + request.method + " " + path));
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        StandInServer standIn = args.length > 2 ? new StandInServer(Paths.get(args[1]), Paths.get(args[2]))
                : args.length > 1 ? new StandInServer(Paths.get(args[1]), Paths.get("target/standin"))
                : new StandInServer();
        String url = standIn.start(port);
        System.out.println("stand-in server at " + url + " (data " + standIn.dataDir + ")");
        System.out.println("trust it with -Djavax.net.ssl.trustStore=" + standIn.trustStore()
                + " -Djavax.net.ssl.trustStorePassword=" + STORE_PASSWORD);
        Runtime.getRuntime().addShutdownHook(new Thread(standIn::stop));
        Thread.currentThread().join();
    }

    /** A request as the handlers see it. */
    static final class Request {
        final String method;
        final String path;
        final String host;
        final Map<String, String> query = new LinkedHashMap<>();
        final byte[] body;
        private final HttpExchange exchange;

        Request(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getRawPath() == null ? "/"
                    : URLDecoder.decode(exchange.getRequestURI().getRawPath(), StandardCharsets.UTF_8);
            String hostHeader = exchange.getRequestHeaders().getFirst("Host");
            host = hostHeader != null ? hostHeader : "localhost:" + exchange.getLocalAddress().getPort();
            String rawQuery = exchange.getRequestURI().getRawQuery();
            if (rawQuery != null) {
                for (String pair : rawQuery.split("&")) {
                    if (pair.isEmpty()) {
                        continue;
                    }
                    int eq = pair.indexOf('=');
                    String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                    String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                    query.put(key, value);
                }
            }
            try (InputStream in = exchange.getRequestBody()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                body = out.toByteArray();
            }
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        String param(String name) {
            return query.get(name);
        }

        String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** The body as a JSON object, or null when it is none. */
        JsonObject json() {
            try {
                JsonElement parsed = Json.parse(bodyText());
                return parsed.isJsonObject() ? parsed.getAsJsonObject() : null;
            } catch (RuntimeException e) {
                return null;
            }
        }

        /** The base URL the client used to reach this server. */
        String base() {
            return "https://" + host;
        }
    }

    /** An answer. */
    static final class Response {
        final int status;
        final String contentType;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        /**
         * A file, or its tail from the offset a "Range: bytes=<offset>-" header asks for (206).
         */
        static Response file(Request request, byte[] bytes) {
            String range = request.header("Range");
            // Only the open-ended form bytes=<offset>- is honoured. A closed range such as
            // bytes=0-99, a suffix range such as bytes=-100, or several ranges all get the whole
            // file with 200, as HTTP lets a server ignore a Range header.
            Matcher m = range == null ? null : Pattern.compile("bytes=(\\d+)-").matcher(range);
            if (m == null || !m.matches()) {
                return new Response(200, "application/zip", bytes);
            }
            int offset = (int) Math.min(Long.parseLong(m.group(1)), Integer.MAX_VALUE);
            if (offset >= bytes.length) {
                Response unsatisfiable = Response.json(416, Json.error(416, "range " + range + " is past the file's "
                        + bytes.length + " bytes"));
                unsatisfiable.headers.put("Content-Range", "bytes */" + bytes.length);
                return unsatisfiable;
            }
            Response partial = new Response(206, "application/zip", java.util.Arrays.copyOfRange(bytes, offset, bytes.length));
            partial.headers.put("Content-Range", "bytes " + offset + "-" + (bytes.length - 1) + "/" + bytes.length);
            return partial;
        }

        static Response json(int status, Object json) {
            return new Response(status, "application/json; charset=utf-8",
                    json.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The server's certificate: made once with the JDK's keytool, kept in the work folder. */
    static final class Certificates {

        static Path trustStore(Path workDir) {
            return workDir.resolve("truststore.p12");
        }

        static synchronized void ensure(Path workDir) throws IOException {
            Path keyStore = workDir.resolve("server.p12");
            Path trustStore = trustStore(workDir);
            if (Files.exists(keyStore) && Files.exists(trustStore)) {
                return;
            }
            Files.createDirectories(workDir);
            Files.deleteIfExists(keyStore);
            Files.deleteIfExists(trustStore);
            Path certificate = workDir.resolve("server.crt");
            keytool("-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048",
                    "-validity", "3650", "-dname", "CN=localhost",
                    "-ext", "SAN=dns:localhost,ip:127.0.0.1,ip:::1",
                    "-keystore", keyStore.toString(), "-storetype", "PKCS12",
                    "-storepass", STORE_PASSWORD, "-keypass", STORE_PASSWORD);
            keytool("-exportcert", "-rfc", "-alias", "standin", "-keystore", keyStore.toString(),
                    "-storepass", STORE_PASSWORD, "-file", certificate.toString());
            keytool("-importcert", "-noprompt", "-alias", "standin", "-file", certificate.toString(),
                    "-keystore", trustStore.toString(), "-storetype", "PKCS12", "-storepass", STORE_PASSWORD);
        }

        static SSLContext serverContext(Path workDir) throws IOException {
            ensure(workDir);
            try (InputStream in = Files.newInputStream(workDir.resolve("server.p12"))) {
                KeyStore keyStore = KeyStore.getInstance("PKCS12");
                keyStore.load(in, STORE_PASSWORD.toCharArray());
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(keyStore, STORE_PASSWORD.toCharArray());
                SSLContext context = SSLContext.getInstance("TLS");
                context.init(kmf.getKeyManagers(), null, null);
                return context;
            } catch (IOException e) {
                throw e;
            } catch (Exception e) {
                throw new IOException("cannot load the server's certificate", e);
            }
        }

        private static void keytool(String... args) throws IOException {
            String[] command = new String[args.length + 1];
            command[0] = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
            System.arraycopy(args, 0, command, 1, args.length);
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            try {
                if (process.waitFor() != 0) {
                    throw new IOException("keytool failed: " + output);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IOException("interrupted while running keytool", e);
            }
        }
    }
}
