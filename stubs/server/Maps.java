/*
 * Part of the stand-in server (see StandInServer): the tile archives of an event's image maps
 * (/files/<event>/maps/<map>.zip), made from the map's settings in the event's content (map.width,
 * map.height, map.tileSideLength): for each zoom level that the app keeps (25, 50 and 100 %), a folder
 * tiles<percent> with one PNG tile per column and row of the scaled map, <x>_<y>.png.
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

final class Maps {

    private Maps() {
    }

    /** @return the tile archive of the event's image map, or null when it has none of that oid */
    static byte[] tileZip(JsonObject event, String mapOid) throws IOException {
        int width = setting(event, mapOid, "map.width");
        int height = setting(event, mapOid, "map.height");
        int side = setting(event, mapOid, "map.tileSideLength");
        if (width <= 0 || height <= 0 || side <= 0) {
            return null;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (int percent : new int[] {25, 50, 100}) {
                int columns = (int) Math.ceil(Math.ceil(width * percent / 100.0) / side);
                int rows = (int) Math.ceil(Math.ceil(height * percent / 100.0) / side);
                for (int x = 0; x < columns; x++) {
                    for (int y = 0; y < rows; y++) {
                        zip.putNextEntry(new ZipEntry("tiles" + percent + "/" + x + "_" + y + ".png"));
                        // Every tile is one flat colour, light gray and white by turns like a
                        // checkerboard. The archive has the tile names and sizes a map's archive
                        // has, but no picture of the map.
                        zip.write(tile(side, (x + y) % 2 == 0 ? Color.LIGHT_GRAY : Color.WHITE));
                        zip.closeEntry();
                    }
                }
            }
        }
        return bytes.toByteArray();
    }

    private static byte[] tile(int side, Color color) throws IOException {
        BufferedImage image = new BufferedImage(side, side, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(color);
        graphics.fillRect(0, 0, side, side);
        graphics.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private static int setting(JsonObject event, String mapOid, String name) {
        for (JsonObject setting : rows(event, "map_settings")) {
            if (mapOid.equals(Json.string(setting, "map_oid")) && name.equals(Json.string(setting, "name"))) {
                return Integer.parseInt(Json.string(setting, "value"));
            }
        }
        return 0;
    }

    private static java.util.List<JsonObject> rows(JsonObject event, String table) {
        java.util.List<JsonObject> rows = new java.util.ArrayList<>();
        if (event.has(table) && event.get(table).isJsonArray()) {
            for (JsonElement row : event.getAsJsonArray(table)) {
                rows.add(row.getAsJsonObject());
            }
        }
        return rows;
    }
}
