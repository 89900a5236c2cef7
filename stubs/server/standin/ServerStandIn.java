package standin;

import android.content.Context;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import photoframe.photoeditor.database.PhotoDatabase;
import photoframe.photoeditor.network.ApiService;
import photoframe.photoeditor.network.RetrofitProvider;

/**
 * Stand-in for the app's frame server (RetrofitProvider's base URL), which can't be had here. It
 * listens on 127.0.0.1 and serves, from schema.sql + data.sql (+ sync.sql, the later changes):
 * get-database (the gzipped SQLite file), get-zip?f=NAME (a package's placeholder images),
 * sync-data?lud=DATE (rows changed after DATE) and img/... (placeholder thumbnails).
 * start() points the app at it through the system property "photoframe.server".
 */
public final class ServerStandIn {
    private static final String DIR = "stubs/server/standin/";
    private static String base;
    private static byte[] databaseGz;
    private static Connection db;

    /** Starts the stand-in once, points the app at it and returns its base URL. Call it before the app goes online. */
    public static synchronized String start() {
        if (base == null) try {
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            Path file = Files.createTempFile("standin", ".db");
            file.toFile().deleteOnExit();
            db = DriverManager.getConnection("jdbc:sqlite:" + file);
            run("schema.sql");
            run("data.sql");
            ByteArrayOutputStream gz = new ByteArrayOutputStream();
            try (GZIPOutputStream out = new GZIPOutputStream(gz)) { out.write(Files.readAllBytes(file)); }
            databaseGz = gz.toByteArray();
            run("sync.sql");
            server.createContext("/", ServerStandIn::handle);
            server.start();
            System.setProperty("photoframe.server", base);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return base;
    }

    /** Puts the stand-in's database where the app keeps it, as SplashActivity's first run does. */
    public static void installDatabase(Context context) throws IOException {
        start();
        PhotoDatabase database = new PhotoDatabase(context);
        String path = database.getDbPath();
        database.close();
        InputStream body = RetrofitProvider.getClient().create(ApiService.class).fetchDatabase().execute().body().byteStream();
        try (InputStream in = new GZIPInputStream(body); OutputStream out = new FileOutputStream(path)) {
            in.transferTo(out);
        }
    }

    private static void run(String script) throws Exception {
        String sql = new String(Files.readAllBytes(Paths.get(DIR + script)), StandardCharsets.UTF_8).replace("{BASE}", base);
        for (String statement : sql.split(";\n")) {
            if (!statement.replaceAll("(?m)^--.*$", "").isBlank()) db.createStatement().executeUpdate(statement);
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        String type = "application/octet-stream";
        byte[] body;
        try {
            if (path.equals("/get-database")) {
                body = databaseGz;
            } else if (path.equals("/get-zip")) {
                body = zip(param(query, "f"));
            } else if (path.equals("/sync-data")) {
                body = sync(param(query, "lud")).getBytes(StandardCharsets.UTF_8);
                type = "application/json";
            } else if (path.startsWith("/img/")) {
                body = png(path, path.contains("/preset/") ? 150 : 140, path.contains("/preset/") ? 210 : 100, 0);
                type = "image/png";
            } else {
                body = "<html><body>More apps</body></html>".getBytes(StandardCharsets.UTF_8);
                type = "text/html";
            }
        } catch (Exception e) {
            throw new IOException(e);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private static String param(String query, String name) {
        if (query != null) for (String pair : query.split("&")) {
            if (pair.startsWith(name + "=")) return pair.substring(name.length() + 1);
        }
        return null;
    }

    /** The package's images: frame and normal effects come in both orientations (…/Hframe/…, …/Vframe/…). */
    private static byte[] zip(String name) throws Exception {
        PreparedStatement query = db.prepareStatement("select pc.photo_type from photo_file pf join photo_category pc"
                + " on pc.id = pf.photo_cat_id where pf.file = ? || '.zip'");
        query.setString(1, name);
        ResultSet row = query.executeQuery();
        int photoType = row.next() ? row.getInt(1) : 4;
        boolean effect = photoType == 2 || photoType == 5;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.setLevel(0); // images kept as they are, so the unzipped bytes stay below the zip's length
            for (String dir : effect ? new String[]{"Hframe/", "Vframe/"} : new String[]{""}) {
                for (int i = 1; i <= 3; i++) {
                    String entry = name + "/" + dir + (effect ? "e" : "p") + i + ".png";
                    zip.putNextEntry(new ZipEntry(entry));
                    boolean wide = dir.equals("Hframe/");
                    zip.write(png(entry, photoType == 4 ? 200 : wide ? 420 : 300, photoType == 4 ? 200 : wide ? 300 : 420, photoType));
                }
            }
        }
        return bytes.toByteArray();
    }

    /** A plain placeholder: a frame is a coloured border, an effect a see-through tint, a sticker a disc, else a filled box. */
    private static byte[] png(String name, int w, int h, int photoType) throws IOException {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        Color color = Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.6f, 0.9f);
        g.setColor(photoType == 2 ? new Color(color.getRed(), color.getGreen(), color.getBlue(), 90) : color);
        if (photoType == 1 || photoType == 5 || photoType == 7 || photoType == 8) {
            g.fillRect(0, 0, w, h);
            g.setComposite(java.awt.AlphaComposite.Clear);
            g.fillRect(w / 8, h / 8, w * 3 / 4, h * 3 / 4);
        } else if (photoType == 4) {
            g.fillOval(0, 0, w, h);
        } else {
            g.fillRect(0, 0, w, h);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** {"success":true,"data":{table:[rows changed after lud, every value a string]}}; no lud gives every row. */
    private static String sync(String lud) throws Exception {
        StringBuilder json = new StringBuilder("{\"success\":true,\"data\":{");
        String[] tables = {"photo_category", "photo_file", "related_app", "presets", "settings"};
        for (int t = 0; t < tables.length; t++) {
            PreparedStatement query = db.prepareStatement("select * from " + tables[t]
                    + " where ?1 is null or created_at > ?1 or updated_at > ?1");
            query.setString(1, lud);
            ResultSet rows = query.executeQuery();
            json.append(t == 0 ? "" : ",").append('"').append(tables[t]).append("\":[");
            for (boolean first = true; rows.next(); first = false) {
                json.append(first ? "{" : ",{");
                for (int c = 1; c <= rows.getMetaData().getColumnCount(); c++) {
                    String value = rows.getString(c);
                    json.append(c == 1 ? "" : ",").append('"').append(rows.getMetaData().getColumnName(c)).append("\":\"")
                            .append(value == null ? "" : value.replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
                }
                json.append('}');
            }
            json.append(']');
        }
        return json.append("}}").toString();
    }
}
