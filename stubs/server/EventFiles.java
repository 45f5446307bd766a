/*
 * Part of the stand-in server (see StandInServer): the archives an event's JSON names besides its
 * database, made from the event's content file when asked for, for the device's density bucket
 * ("android-<bucket>", as the app names it):
 *  - /files/<event>/assets-android-<bucket>.zip: the event's assets, here its theme (theme.json);
 *  - /files/theme-assets_crowdc/<event>/event-themes/android-<bucket>.zip: the graphics of the
 *    event's themes, here the theme itself (theme.json);
 *  - /files/theme-assets_crowdc/<event>/icon-packs/android-<bucket>.zip: the icons of the event's
 *    launch items, one <icon_name>.png each, a square in the theme's primary colour sized for the
 *    bucket.
 * And the package list the event's JSON carries under "asset_packages".
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

final class EventFiles {

    /** The time of every archive entry (1980-01-01, the zip format's first day): an archive's bytes depend on its content only. */
    static final long ENTRY_TIME = 315532800000L;

    /** The app's density buckets and their dpi. */
    static final Map<String, Integer> BUCKETS = new LinkedHashMap<>();

    static {
        BUCKETS.put("ldpi", 120);
        BUCKETS.put("mdpi", 160);
        BUCKETS.put("hdpi", 240);
        BUCKETS.put("xhdpi", 320);
        BUCKETS.put("xxhdpi", 480);
    }

    private EventFiles() {
    }

    /** The event's packages by "android-<bucket>": the urls of its assets, theme graphics and icon packs. */
    static JsonObject assetPackages(String base, String oid) {
        JsonObject packages = new JsonObject();
        for (String bucket : BUCKETS.keySet()) {
            String postfix = "android-" + bucket;
            JsonObject urls = new JsonObject();
            urls.addProperty("url", base + "/files/" + oid + "/assets-" + postfix + ".zip");
            urls.addProperty("all_event_themes_graphics_url", base + "/files/theme-assets_crowdc/" + oid + "/event-themes/" + postfix + ".zip");
            urls.addProperty("all_icon_packs_graphics_url", base + "/files/theme-assets_crowdc/" + oid + "/icon-packs/" + postfix + ".zip");
            packages.add(postfix, urls);
        }
        return packages;
    }

    /** The assets archive and the event themes archive: the event's theme. */
    static byte[] themeZip(JsonObject content) throws IOException {
        Map<String, byte[]> entries = new LinkedHashMap<>();
        JsonElement theme = content.get("theme");
        entries.put("theme.json", (theme == null ? new JsonObject() : theme).toString().getBytes(StandardCharsets.UTF_8));
        return zip(entries);
    }

    /** The icon pack archive: a png for each icon the launch items name. */
    static byte[] iconPackZip(JsonObject content, String bucket) throws IOException {
        Set<String> icons = new LinkedHashSet<>();
        JsonElement items = content.get("launch_items");
        if (items != null && items.isJsonArray()) {
            for (JsonElement item : items.getAsJsonArray()) {
                String icon = item.isJsonObject() ? Json.string(item.getAsJsonObject(), "icon_name") : null;
                if (icon != null && !icon.isEmpty()) {
                    icons.add(icon);
                }
            }
        }
        int size = 32 * BUCKETS.get(bucket) / 160;
        Color color = primaryColor(content);
        Map<String, byte[]> entries = new LinkedHashMap<>();
        for (String icon : icons) {
            BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
            for (int x = 0; x < size; x++) {
                for (int y = 0; y < size; y++) {
                    image.setRGB(x, y, color.getRGB());
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            entries.put(icon + ".png", png.toByteArray());
        }
        return zip(entries);
    }

    private static Color primaryColor(JsonObject content) {
        try {
            JsonObject colors = content.getAsJsonObject("theme").getAsJsonObject("colors");
            return Color.decode(Json.string(colors.getAsJsonObject("primary"), "rgb"));
        } catch (RuntimeException e) {
            return Color.GRAY;
        }
    }

    private static byte[] zip(Map<String, byte[]> entries) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
                ZipEntry zipEntry = new ZipEntry(entry.getKey());
                zipEntry.setTime(ENTRY_TIME);
                out.putNextEntry(zipEntry);
                out.write(entry.getValue());
                out.closeEntry();
            }
        }
        return bytes.toByteArray();
    }
}
