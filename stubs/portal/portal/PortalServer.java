/*
 * Stand-in for the study portal's servers and the store's details page, which can't be had here.
 * stubs/hosts maps their host names to 127.0.0.2, where this server answers on 80 (HTTP) and 443
 * (HTTPS, with the self-signed stubs/portal/portal.p12). Its data is stubs/portal/portal.properties.
 * Run alone: java portal.PortalServer; tests and the start call PortalServer.start().
 */
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Answers every request on both ports through one handler, which logs host and path to requests
 * and then chooses a reply by path suffix and host: settings XML built from the popup.N and
 * version properties, an on-air schedule, multipart uploads written under uploadDir and recorded
 * in uploads, a store page holding the store.<id> version, a single-colour PNG for each image
 * path, or a titled HTML page for any other path. While a server is up, start returns at once, so
 * repeated calls from tests share one server and its lists. A start after stop reloads the
 * properties and makes a new upload folder.
 */
public class PortalServer {

	public static final String ADDRESS = "127.0.0.2";
	public static final Properties data = new Properties();
	/** What the uploads brought: the fields of each request and the stored file. */
	public static final List<Map<String, String>> uploads = new ArrayList<>();
	/** Host and path of every request, in order. */
	public static final List<String> requests = java.util.Collections.synchronizedList(new ArrayList<>());
	public static File uploadDir;

	private static HttpServer http;
	private static HttpsServer https;
	private static int seq = 0;

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("stand-in portal on " + ADDRESS + ":80 and :443");
	}

	public static synchronized void start() throws Exception {
		if (http != null) return;
		File base = new File(System.getProperty("portal.dir", "stubs/portal"));
		data.clear();
		data.load(new InputStreamReader(new FileInputStream(new File(base, "portal.properties")), StandardCharsets.UTF_8));
		uploadDir = Files.createTempDirectory("portal-uploads").toFile();
		try {
			http = HttpServer.create(new InetSocketAddress(ADDRESS, 80), 0);
			https = HttpsServer.create(new InetSocketAddress(ADDRESS, 443), 0);
		} catch (BindException e) {
			if (http != null) http.stop(0);
			http = null;
			throw e;
		}
		char[] password = "portal".toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12", "SUN");
		keys.load(new FileInputStream(new File(base, "portal.p12")), password);
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
		kmf.init(keys, password);
		SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
		ssl.init(kmf.getKeyManagers(), null, null);
		// Under Robolectric, Conscrypt is the first provider and can't set up the JDK's server
		// engine: set it up once without Conscrypt.
		Provider conscrypt = Security.getProvider("Conscrypt");
		if (conscrypt != null) Security.removeProvider("Conscrypt");
		try {
			javax.net.ssl.SSLEngine engine = ssl.createSSLEngine();
			engine.setUseClientMode(false);
			engine.beginHandshake();
		} finally {
			if (conscrypt != null) Security.insertProviderAt(conscrypt, 1);
		}
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		http.createContext("/", PortalServer::handle);
		https.createContext("/", PortalServer::handle);
		http.start();
		https.start();
	}

	public static synchronized void stop() {
		if (http == null) return;
		http.stop(0);
		https.stop(0);
		http = null;
	}

	private static void handle(HttpExchange ex) {
		try {
			String host = ex.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
			String path = ex.getRequestURI().getPath();
			Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
			byte[] body = ex.getRequestBody().readAllBytes();
			requests.add(host + path);
			if (path.endsWith("/HybridAppMain.do")) {
				reply(ex, 200, "text/xml", settings(query.get("app_version")));
			} else if (path.endsWith("/targetOnAir.do")) {
				reply(ex, 200, "text/xml", onAir());
			} else if (path.endsWith("/voiceUpLoad.do") || path.endsWith("/AppFileUpload.do")
					|| ("POST".equals(ex.getRequestMethod()) && host.equals("m.studyhub.example"))) {
				String type = ex.getRequestHeaders().getFirst("Content-Type");
				reply(ex, 200, "text/xml", upload(path, multipart(type, body)));
			} else if (host.equals("play.google.com") && path.equals("/store/apps/details")) {
				String version = data.getProperty("store." + query.get("id"));
				if (version == null) reply(ex, 404, "text/html", "<html><body>Not found</body></html>");
				else reply(ex, 200, "text/html", "<html><head><title>" + query.get("id") + "</title></head><body>"
						+ "<div itemprop=\"softwareVersion\">" + version + "</div></body></html>");
			} else if (path.endsWith(".png") || path.endsWith(".jpg") || path.endsWith(".ico")) {
				ex.getResponseHeaders().set("Content-Type", "image/png");
				byte[] png = image(path);
				ex.sendResponseHeaders(200, png.length);
				ex.getResponseBody().write(png);
				ex.close();
			} else {
				String title = data.getProperty("page." + path, path);
				String icon = "/images/icon" + path.replaceAll("[^A-Za-z0-9]", "_") + ".png";
				reply(ex, 200, "text/html", "<html><head><meta charset=\"utf-8\"><title>" + title + "</title>"
						+ "<link rel=\"shortcut icon\" type=\"image/ico\" href=\"" + icon + "\"></head><body><h1>" + title
						+ "</h1></body></html>");
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				reply(ex, 500, "text/plain", e.toString());
			} catch (Exception ignored) {
			}
		}
	}

	private static String settings(String appVersion) {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><data><popups>");
		for (int i = 1; data.getProperty("popup." + i) != null; i++) {
			String[] p = data.getProperty("popup." + i).split("\\|", -1);
			String[] names = { "popup_url", "popup_url_landscape", "popup_target", "popup_url_tab", "popup_target_tab", "popup_url_tab_landscape" };
			xml.append("<popup>");
			for (int n = 0; n < names.length; n++) {
				String value = p[n].startsWith("/") ? "http://m.studyhub.example" + p[n] : p[n];
				xml.append(element(names[n], value));
			}
			xml.append("</popup>");
		}
		xml.append("</popups><update>");
		int latest = Integer.parseInt(data.getProperty("latest_version_code"));
		boolean old;
		try {
			old = Integer.parseInt(appVersion) < latest;
		} catch (Exception e) {
			old = false;
		}
		xml.append(element("result", String.valueOf(old)));
		if (old) xml.append(element("message", data.getProperty("update_message"))).append(element("return_url", data.getProperty("update_url")));
		return xml.append("</update></data>").toString();
	}

	private static String onAir() {
		if (data.getProperty("onair.url", "").isEmpty()) {
			return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><onair>" + element("code", "200") + element("message", "편성된 방송이 없습니다.") + "</onair>";
		}
		String day = new SimpleDateFormat("yyyyMMdd").format(new Date());
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><onair>" + element("code", "100") + element("message", "")
				+ element("onAirChannelNumber", data.getProperty("onair.number")) + element("onAirChannelUrl", data.getProperty("onair.url"))
				+ element("onAirStart", at(day, data.getProperty("onair.start"))) + element("onAirEnd", at(day, data.getProperty("onair.end")))
				+ element("onAirTitle", data.getProperty("onair.title")) + element("onAirOpenYn", data.getProperty("onair.open")) + "</onair>";
	}

	/** A time of the day's schedule (HHmm), or a full yyyyMMddHHmm. */
	private static String at(String day, String time) {
		return time.length() == 4 ? day + time : time;
	}

	private static synchronized String upload(String path, Map<String, String> form) throws Exception {
		String content = form.remove("upload");
		String fileName = form.remove("upload.filename");
		uploads.add(form);
		boolean hasFile = content != null && !content.isEmpty();
		String saved = null;
		if (hasFile) {
			saved = "F" + (++seq) + "_" + new File(fileName).getName();
			Files.write(new File(uploadDir, saved).toPath(), content.getBytes(StandardCharsets.ISO_8859_1));
			form.put("saved", saved);
			form.put("size", String.valueOf(content.length()));
		}
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><result>");
		if (path.endsWith("/voiceUpLoad.do")) {
			String user = form.get("user_id");
			if (user == null || user.isEmpty()) xml.append(element("code", "300")).append(element("message", "로그인 정보가 없습니다."));
			else if (!hasFile) xml.append(element("code", "400")).append(element("message", "녹음 파일이 없습니다."));
			else xml.append(element("code", "100")).append(element("message", "등록되었습니다.")).append(element("user_id", user))
					.append(element("seq_no", String.valueOf(seq)));
		} else if (!hasFile) {
			xml.append(element("message", "파일이 없습니다."));
		} else if (path.endsWith("/AppFileUpload.do")) {
			String bbs = form.getOrDefault("bbs_type", ""), imsi = form.getOrDefault("imsi_artcl_id", "");
			xml.append(element("user_id", form.getOrDefault("user_id", ""))).append(element("bbs_type", bbs)).append(element("imsi_artcl_id", imsi))
					.append(element("return_url", "http://m.studyhub.example/bbs/write.do?bbs_type=" + bbs + "&imsi_artcl_id=" + imsi + "&file=" + saved))
					.append(element("saveFileName", saved)).append(element("originalFileName", new File(fileName).getName()))
					.append(element("fileSize", String.valueOf(content.length())));
		} else {
			xml.append(element("file_save_name", saved));
		}
		return xml.append("</result>").toString();
	}

	/** The fields of a multipart/form-data body; a file's bytes are kept as ISO-8859-1 text. */
	private static Map<String, String> multipart(String contentType, byte[] body) {
		Map<String, String> form = new HashMap<>();
		int at = contentType == null ? -1 : contentType.indexOf("boundary=");
		if (at < 0) return form;
		String boundary = "--" + contentType.substring(at + 9).trim();
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
			int headEnd = part.indexOf("\r\n\r\n");
			if (headEnd < 0) continue;
			String head = part.substring(0, headEnd);
			String value = part.substring(headEnd + 4);
			if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
			java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
			if (!name.find()) continue;
			java.util.regex.Matcher file = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
			if (file.find()) {
				form.put(name.group(1) + ".filename", file.group(1));
				form.put(name.group(1), value);
			} else {
				form.put(name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
		}
		return form;
	}

	private static byte[] image(String path) throws Exception {
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.6f, 0.8f);
		for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) img.setRGB(x, y, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	private static Map<String, String> parseQuery(String raw) throws Exception {
		Map<String, String> query = new HashMap<>();
		if (raw == null) return query;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return query;
	}

	private static String element(String name, String value) {
		return "<" + name + ">" + (value == null ? "" : value.replace("&", "&amp;").replace("<", "&lt;")) + "</" + name + ">";
	}

	private static void reply(HttpExchange ex, int code, String type, String text) throws Exception {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
		ex.sendResponseHeaders(code, bytes.length);
		ex.getResponseBody().write(bytes);
		ex.close();
	}
}
