/*
 * Stand-in for the app's TV service, for tests and tries on this machine; it is not the real
 * service. It answers the requests that SolvirelClient makes (userLogin, getSubscribedPlanChannels,
 * keepAlive, logoutUser, and a channel's DVR list address) and the logo addresses that ImageLoader
 * fetches, in the XML form that XMLParserSolvirelService reads. Its accounts, channels and
 * recordings come from a plain data file (stubs/tv-service.txt, or the file named on the command
 * line). The JDK alone runs it, from the project's root, as root (port 80):
 *
 *     java stubs/TvService.java [data file]
 *
 * stubs/hosts maps the app's host name, tv-service.example, to 127.0.0.1 (-Djdk.net.hosts.file).
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class TvService {
	record Account(String email, String password, String firstName, List<String> channelIds) {}
	record Channel(String id, String name, String hls, String rtsp, boolean hasRecordings) {}
	record Recording(String channelId, String id, String name, String description, String hls) {}
	record Session(Account account, String udid) {}

	private static final String BASE_URL = "http://tv-service.example";
	private static final String SERVICE_PATH = "/api/droid/service.php";
	private static final String DVR_LIST_PATH = "/api/droid/dvr.php";
	private static final String LOGO_PATH = "/logos/";

	private final Map<String, Account> accounts = new LinkedHashMap<>();
	private final Map<String, Channel> channels = new LinkedHashMap<>();
	private final List<Recording> recordings = new ArrayList<>();
	private final Map<String, Session> sessions = new HashMap<>();

	public static void main(String[] args) throws IOException {
		System.setProperty("java.awt.headless", "true");
		TvService service = new TvService();
		service.load(Path.of(args.length > 0 ? args[0] : "stubs/tv-service.txt"));
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", service::handle);
		server.setExecutor(Executors.newFixedThreadPool(4));
		server.start();
		System.out.println("TvService: listening on 127.0.0.1:80");
	}

	private void load(Path data) throws IOException {
		for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
			if (line.isBlank() || line.startsWith("#")) {
				continue;
			}
			String[] f = line.split("\\|", -1);
			switch (f[0]) {
			case "account" -> accounts.put(f[1], new Account(f[1], f[2], f[3], Arrays.asList(f[4].split(","))));
			case "channel" -> channels.put(f[1], new Channel(f[1], f[2], f[3], f[4], f[5].equals("yes")));
			case "recording" -> recordings.add(new Recording(f[1], f[2], f[3], f[4], f[5]));
			default -> throw new IOException("Unknown record in " + data + ": " + line);
			}
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
		System.out.println("TvService: " + exchange.getRequestURI());
		try {
			if (path.equals(SERVICE_PATH)) {
				send(exchange, 200, "text/xml; charset=UTF-8", operation(query).getBytes(StandardCharsets.UTF_8));
			} else if (path.equals(DVR_LIST_PATH)) {
				send(exchange, 200, "text/xml; charset=UTF-8",
						recordings(query.get("channel"), query.get("sid")).getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith(LOGO_PATH) && path.endsWith(".png")) {
				send(exchange, 200, "image/png", drawLogo(path.substring(LOGO_PATH.length())));
			} else {
				send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
			}
		} finally {
			exchange.close();
		}
	}

	private synchronized String operation(Map<String, String> query) {
		String sid = query.getOrDefault("sid", "");
		switch (query.getOrDefault("operation", "")) {
		case "userLogin":
			return login(query.getOrDefault("loginToken", ""), query.getOrDefault("udid", ""));
		case "getSubscribedPlanChannels":
			return subscribedChannels(sid);
		case "keepAlive":
			return sessions.containsKey(sid) ? plist(dict("UserIsAlive", "true")) : error("Session is not live");
		case "logoutUser":
			return sessions.remove(sid) != null ? plist(dict("loggedOutUser", "true")) : error("Session is not live");
		default:
			return error("Unknown operation");
		}
	}

	private String login(String loginToken, String udid) {
		int colon = loginToken.indexOf(':');
		Account account = colon < 0 ? null : accounts.get(loginToken.substring(0, colon));
		if (account == null || !account.password().equals(loginToken.substring(colon + 1))) {
			return error("Invalid email or password");
		}
		// One live session an account: another device is refused, the same device starts anew.
		for (Iterator<Session> it = sessions.values().iterator(); it.hasNext();) {
			Session session = it.next();
			if (session.account() == account) {
				if (!session.udid().equals(udid)) {
					return error("This account is logged in on another device");
				}
				it.remove();
			}
		}
		String sid = UUID.randomUUID().toString().replace("-", "");
		sessions.put(sid, new Session(account, udid));
		return plist(dict("loginSessionID", sid, "userFirstName", account.firstName()));
	}

	private String subscribedChannels(String sid) {
		Session session = sessions.get(sid);
		if (session == null) {
			return error("Session is not live");
		}
		StringBuilder array = new StringBuilder("<array>");
		for (String id : session.account().channelIds()) {
			Channel c = channels.get(id);
			List<String> properties = new ArrayList<>(List.of("id", c.id(), "name", c.name(),
					"logoUrlHD", logoUrl(c.id(), "hd"), "logoUrlSD", logoUrl(c.id(), "sd"),
					"HlsStreamURL", c.hls(), "RtspStreamURL", c.rtsp()));
			if (c.hasRecordings()) {
				properties.add("XMLURL");
				properties.add(BASE_URL + DVR_LIST_PATH + "?channel=" + c.id() + "&sid=" + sid);
			}
			array.append(dict(properties.toArray(new String[0]))).append('\n');
		}
		return plist(array.append("</array>").toString());
	}

	private synchronized String recordings(String channelId, String sid) {
		Session session = sessions.get(sid);
		if (session == null) {
			return error("Session is not live");
		}
		Channel channel = channels.get(channelId);
		if (channel == null || !channel.hasRecordings() || !session.account().channelIds().contains(channelId)) {
			return error("Unknown channel");
		}
		StringBuilder array = new StringBuilder("<array>");
		for (Recording r : recordings) {
			if (r.channelId().equals(channelId)) {
				array.append(dict("id", r.id(), "name", r.name(), "description", r.description(),
						"logoUrlHD", logoUrl(r.id(), "hd"), "logoUrlSD", logoUrl(r.id(), "sd"),
						"HlsStreamURL", r.hls())).append('\n');
			}
		}
		return plist(array.append("</array>").toString());
	}

	private static String logoUrl(String id, String size) {
		return BASE_URL + LOGO_PATH + id + "-" + size + ".png";
	}

	/** A 64 by 64 PNG of one colour, taken from the logo's name. */
	private static byte[] drawLogo(String name) throws IOException {
		BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(name.hashCode() & 0xFFFFFF));
		g.fillRect(0, 0, 64, 64);
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return png.toByteArray();
	}

	private static String error(String message) {
		return plist(dict("Error", message));
	}

	/** Each element is followed by one newline, as the app's parser counts child positions. */
	private static String dict(String... keysAndValues) {
		StringBuilder dict = new StringBuilder("<dict>");
		for (int i = 0; i < keysAndValues.length; i += 2) {
			dict.append("<key>").append(escape(keysAndValues[i])).append("</key>\n")
				.append("<string>").append(escape(keysAndValues[i + 1])).append("</string>\n");
		}
		return dict.append("</dict>").toString();
	}

	private static String plist(String body) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<plist version=\"1.0\">" + body + "</plist>\n";
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static Map<String, String> parseQuery(String rawQuery) {
		Map<String, String> query = new HashMap<>();
		if (rawQuery == null) {
			return query;
		}
		for (String pair : rawQuery.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			query.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return query;
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
