// Stand-in for the transit server (api./rapi.transit-app.example:80), serving the city data under stubs/transit.
package transitserver;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public class TransitServer {
	private static TransitServer running;
	private static final Pattern ICON = Pattern.compile("/citydata/city_icon/icon_(?:(\\d+)|(\\d+)_|line_(\\d+))\\.png");
	private static final Pattern ZIP = Pattern.compile("/citydata/(\\d+)\\.zip");

	public final List<String> comments = Collections.synchronizedList(new ArrayList<String>());
	public volatile String latestVersion;
	private final String cities, downloadUrl;
	private final Map<String, byte[]> zips = new HashMap<String, byte[]>();
	private final HttpServer server;
	private final ExecutorService pool;

	public static synchronized TransitServer start() {
		if (running == null) {
			try {
				running = new TransitServer();
			} catch (Exception e) {
				throw new RuntimeException("transit server: " + e, e);
			}
		}
		return running;
	}

	public synchronized void stop() {
		server.stop(0);
		pool.shutdownNow();
		synchronized (TransitServer.class) {
			if (running == this) running = null;
		}
	}

	private TransitServer() throws Exception {
		cities = read("stubs/transit/cities.json");
		JSONObject v = new JSONObject(read("stubs/transit/version.json"));
		latestVersion = v.getString("ver");
		downloadUrl = v.getString("url");
		JSONArray a = new JSONArray(cities);
		File tmp = Files.createTempDirectory("transit").toFile();
		for (int i = 0; i < a.length(); i++) {
			JSONObject c = a.getJSONObject(i);
			String id = c.getString("cid");
			if (new File("stubs/transit/" + id + ".sql").exists()) zips.put(id, buildZip(c, tmp));
			else zips.put(id, null);
		}
		tmp.delete();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "transit-server");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(pool);
		server.createContext("/", x -> {
			try {
				handle(x);
			} catch (Exception e) {
				e.printStackTrace();
				x.sendResponseHeaders(500, -1);
			} finally {
				x.close();
			}
		});
		server.start();
	}

	private void handle(HttpExchange x) throws IOException {
		String p = x.getRequestURI().getPath(), m = x.getRequestMethod();
		Matcher mi = ICON.matcher(p), mz = ZIP.matcher(p);
		if (m.equals("POST") && p.equals("/api/raider/")) {
			comments.add(new String(readAll(x.getRequestBody()), StandardCharsets.UTF_8));
			send(x, "application/json", "{\"ret\":0}".getBytes(StandardCharsets.UTF_8));
		} else if (!m.equals("GET")) {
			send(x, null, null);
		} else if (p.equals("/android/v3/updateinfo/")) {
			send(x, "application/json", cities.getBytes(StandardCharsets.UTF_8));
		} else if (p.equals("/android/v3/version/")) {
			send(x, "application/json", ("{\"ver\":\"" + latestVersion + "\",\"url\":\"" + downloadUrl + "\"}").getBytes(StandardCharsets.UTF_8));
		} else if (mi.matches()) {
			int k = mi.group(1) != null ? 1 : mi.group(2) != null ? 2 : 3;
			String id = mi.group(k);
			send(x, "image/png", zips.containsKey(id) ? png((Integer.parseInt(id) * 0x3F6A29 + k * 0x61B2C7) & 0xFFFFFF) : null);
		} else {
			send(x, "application/zip", mz.matches() ? zips.get(mz.group(1)) : null);
		}
	}

	private static void send(HttpExchange x, String type, byte[] b) throws IOException {
		if (b == null) {
			x.sendResponseHeaders(404, -1);
			return;
		}
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(200, b.length);
		x.getResponseBody().write(b);
	}

	private static byte[] buildZip(JSONObject c, File tmp) throws Exception {
		String id = c.getString("cid");
		File f = new File(tmp, id + ".rgd");
		f.delete();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(f, null);
		byte[] chs, zht;
		try {
			for (String s : (read("src/main/sql/metro.sql") + read("stubs/transit/" + id + ".sql")).split(";"))
				if (s.trim().length() > 0) db.execSQL(s);
			chs = page(db, c.getString("name"), "Name");
			zht = page(db, c.getString("namezht"), "NameZht");
		} finally {
			db.close();
		}
		byte[] rgd = Files.readAllBytes(f.toPath());
		for (File g : tmp.listFiles()) g.delete();
		byte[] b = zip(id + "_b/route_map_v5.htm", chs, id + "_b/route_map_v5_zht.htm", zht);
		return zip(id + "/" + id + ".rgd", rgd, id + "/" + id + "_b.zip", b);
	}

	private static byte[] page(SQLiteDatabase db, String city, String col) {
		StringBuilder h = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>").append(esc(city))
				.append("</title></head><body><h1>").append(esc(city)).append("</h1>\n");
		Cursor l = db.rawQuery("SELECT LineID, " + col + ", Color FROM Line ORDER BY LineID", null);
		while (l.moveToNext()) {
			h.append("<h2 style=\"color:").append(l.getString(2)).append("\">").append(esc(l.getString(1))).append("</h2><ol>");
			Cursor s = db.rawQuery("SELECT s." + col + " FROM LineStation ls JOIN Station s ON s.StationID = ls.StationID"
					+ " WHERE ls.LineID = ? ORDER BY ls.OrderID", new String[] {l.getString(0)});
			while (s.moveToNext()) h.append("<li>").append(esc(s.getString(0))).append("</li>");
			s.close();
			h.append("</ol>\n");
		}
		l.close();
		return h.append("</body></html>\n").toString().getBytes(StandardCharsets.UTF_8);
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static byte[] zip(String n1, byte[] d1, String n2, byte[] d2) throws IOException {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		ZipOutputStream z = new ZipOutputStream(o);
		z.putNextEntry(new ZipEntry(n1));
		z.write(d1);
		z.putNextEntry(new ZipEntry(n2));
		z.write(d2);
		z.close();
		return o.toByteArray();
	}

	private static byte[] png(int rgb) throws IOException {
		BufferedImage im = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
		for (int i = 0; i < 256; i++) im.setRGB(i % 16, i / 16, rgb);
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		ImageIO.write(im, "png", o);
		return o.toByteArray();
	}

	private static String read(String path) throws IOException {
		return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) > 0;) o.write(b, 0, n);
		return o.toByteArray();
	}
}
