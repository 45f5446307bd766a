/*
 * Part of the stand-in server (see StandInServer): the hook that makes an event's database
 * archive (/files/<event>/database.zip). When the data folder holds schema.sql (the plain-SQL
 * schema of the event database), it builds a SQLite file from that schema with the sqlite3
 * command-line tool, fills every table whose name is a list in the event's content file
 * ("activities", "people", "tracks" …) with the columns the two have in common, indexes the sessions', people's
 * and organizations' text for the full-text search, and zips it.
 * Without schema.sql or sqlite3 there is no archive (404, with the reason).
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class EventDatabaseBuilder {

    private static final Pattern ISO_TIME = Pattern.compile("\\d{4}-\\d{2}-\\d{2}T\\d{2}:\\d{2}:\\d{2}(\\.\\d+)?Z");
    private static final DateTimeFormatter DB_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS");

    /** The search index of the event's content (FullTextSearchLoaderHandler): sessions, people, organizations. */
    private static final String FULL_TEXT = "INSERT INTO full_text_search SELECT 'activities', oid, name,"
            + " activity_description FROM activities;\n"
            + "INSERT INTO full_text_search SELECT 'people', oid, COALESCE(display_name, first_name || ' ' || last_name),"
            + " trim(COALESCE(title, '') || ' ' || COALESCE(organization_name, '') || ' ' || COALESCE(bio, '')) FROM people;\n"
            + "INSERT INTO full_text_search SELECT 'organizations', oid, organization_name, org_description"
            + " FROM organizations;\n";

    private final Path schema;
    private final Path filesDir;
    private final String sqlite3 = System.getProperty("standin.sqlite3", "sqlite3");
    private String unavailableReason;

    EventDatabaseBuilder(Path schema, Path filesDir) {
        this.schema = schema;
        this.filesDir = filesDir;
    }

    String unavailableReason() {
        return unavailableReason;
    }

    /**
     * @return the archive of the event's database, or null (see {@link #unavailableReason()})
     */
    synchronized File databaseZip(String eventOid, JsonObject content) throws IOException {
        if (!Files.exists(schema)) {
            unavailableReason = "no event database schema (" + schema + ")";
            return null;
        }
        Path eventDir = filesDir.resolve(eventOid);
        Files.createDirectories(eventDir);
        Path database = eventDir.resolve(eventOid + ".sqlite");
        Path zip = eventDir.resolve("database.zip");
        Files.deleteIfExists(database);

        try {
            sql(database, new String(Files.readAllBytes(schema), StandardCharsets.UTF_8));
            Map<String, Set<String>> columns = columns(database);

            StringBuilder inserts = new StringBuilder("BEGIN;\n");
            ZoneId zone = ZoneId.of(Json.string(content.getAsJsonObject("event"), "time_zone"));
            for (Map.Entry<String, JsonElement> table : content.entrySet()) {
                Set<String> tableColumns = columns.get(table.getKey());
                if (tableColumns == null || !table.getValue().isJsonArray()) {
                    continue;
                }
                for (JsonElement row : table.getValue().getAsJsonArray()) {
                    if (row.isJsonObject()) {
                        insert(inserts, table.getKey(), tableColumns, row.getAsJsonObject(), zone);
                    }
                }
            }
            sql(database, inserts.append(FULL_TEXT).append("COMMIT;\n").toString());
        } catch (IOException e) {
            unavailableReason = "cannot build the event database: " + e.getMessage();
            return null;
        }

        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip))) {
            ZipEntry entry = new ZipEntry(database.getFileName().toString());
            // the same bytes every time, so that a download can resume with a Range request
            entry.setTime(EventFiles.ENTRY_TIME);
            out.putNextEntry(entry);
            Files.copy(database, out);
            out.closeEntry();
        }
        return zip.toFile();
    }

    private static void insert(StringBuilder sql, String table, Set<String> tableColumns, JsonObject row, ZoneId zone) {
        List<String> names = new ArrayList<>();
        List<String> values = new ArrayList<>();
        for (Map.Entry<String, JsonElement> field : row.entrySet()) {
            if (tableColumns.contains(field.getKey())) {
                names.add('"' + field.getKey() + '"');
                values.add(literal(field.getValue(), field.getKey().endsWith("_datetime") ? zone : ZoneOffset.UTC));
            }
        }
        if (tableColumns.contains("updated_by") && !row.has("updated_by")) {
            // rows of the downloaded database come from the server
            names.add("\"updated_by\"");
            values.add("'S'");
        }
        if (!names.isEmpty()) {
            sql.append("INSERT INTO \"").append(table).append("\" (").append(String.join(", ", names))
                    .append(") VALUES (").append(String.join(", ", values)).append(");\n");
        }
    }

    private static String literal(JsonElement value, ZoneId zone) {
        if (value == null || value.isJsonNull()) {
            return "NULL";
        }
        if (value.isJsonPrimitive()) {
            if (value.getAsJsonPrimitive().isBoolean()) {
                return value.getAsBoolean() ? "1" : "0";
            }
            if (value.getAsJsonPrimitive().isNumber()) {
                return value.getAsString();
            }
            String text = value.getAsString();
            // the database keeps times as 'yyyy-MM-dd HH:mm:ss.SSS' (DateUtility.HUB_DATE_FORMATTER), an item's
            // start and end in the event's zone, the others in UTC; the content has them as ISO-8601
            if (ISO_TIME.matcher(text).matches()) {
                text = DB_TIME.withZone(zone).format(Instant.parse(text));
            }
            return quote(text);
        }
        return quote(value.toString());
    }

    /** The row with its times and nested values as the event database keeps them (see literal), as the down-sync sends them too. */
    static JsonObject withDatabaseTimes(JsonObject row, ZoneId zone) {
        JsonObject copy = row.deepCopy();
        for (Map.Entry<String, JsonElement> field : row.entrySet()) {
            if (field.getValue().isJsonPrimitive() && ISO_TIME.matcher(field.getValue().getAsString()).matches()) {
                copy.addProperty(field.getKey(), DB_TIME.withZone(field.getKey().endsWith("_datetime") ? zone : ZoneOffset.UTC)
                        .format(Instant.parse(field.getValue().getAsString())));
            } else if (field.getValue().isJsonObject() || field.getValue().isJsonArray()) {
                copy.addProperty(field.getKey(), field.getValue().toString());
            }
        }
        return copy;
    }

    private static String quote(String text) {
        return "'" + text.replace("'", "''") + "'";
    }

    /** The columns of every table of the database, by table. */
    private Map<String, Set<String>> columns(Path database) throws IOException {
        String listing = sql(database, ".mode list\n.separator |\n"
                + "SELECT m.name, p.name FROM sqlite_master m, pragma_table_info(m.name) p WHERE m.type = 'table';\n");
        Map<String, Set<String>> columns = new HashMap<>();
        for (String line : listing.split("\n")) {
            int bar = line.indexOf('|');
            if (bar > 0) {
                columns.computeIfAbsent(line.substring(0, bar), t -> new LinkedHashSet<>()).add(line.substring(bar + 1).trim());
            }
        }
        return columns;
    }

    /** Runs the script with sqlite3 on the database; returns what it printed. */
    private String sql(Path database, String script) throws IOException {
        Process process = new ProcessBuilder(sqlite3, "-bail", database.toString()).redirectErrorStream(true).start();
        try (OutputStream in = process.getOutputStream()) {
            in.write(script.getBytes(StandardCharsets.UTF_8));
        }
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        try {
            if (process.waitFor() != 0) {
                throw new IOException("sqlite3 failed: " + output);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException("interrupted while running sqlite3", e);
        }
        return output;
    }
}
