/*
 * Serves a loopback HTTP server whose handle method sends /icon.png and /article/<id> back as a
 * file or a generated HTML page, and passes the form field "json" of every other path to reply,
 * which answers the list, search, get-comment and add-comment paths with JSON. Items and seed
 * comments are read once from stubs/news.json in the constructor. Seed comments go through
 * addComment, so they get the same checks and ids as posted ones. Every response carries HTTP
 * status 200, and the outcome is in the JSON "code": 400 for a malformed request, 404 for an
 * unknown path.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Stand-in for the app's content server: a small working replacement on the JDK's HTTP server.
 * The items come from stubs/news.json ([id, channel, title, age in seconds at start]); comments
 * are kept in memory, seeded from the same file ([item, user id, text, parent comment id]).
 * Start: mvn -q compile exec:java [-Dexec.args=PORT]
 */
public class ContentServer {
	/** The port of the app's server_url. */
	public static final int PORT = 18080;

	private final HttpServer http;
	private final long started = System.currentTimeMillis() / 1000;
	/** Newest first. */
	private final List<JsonObject> items = new ArrayList<>();
	/** Each item's comments by item id, newest first. */
	private final Map<String, List<JsonObject>> comments = new LinkedHashMap<>();
	private int lastCommentId;

	public ContentServer(int port) throws IOException {
		JsonObject data;
		try (FileReader reader = new FileReader("stubs/news.json", StandardCharsets.UTF_8)) {
			data = JsonParser.parseReader(reader).getAsJsonObject();
		}
		for (JsonElement row : data.getAsJsonArray("items")) {
			JsonArray fields = row.getAsJsonArray();
			JsonObject item = new JsonObject();
			item.addProperty("id", fields.get(0).getAsInt());
			item.addProperty("channel", fields.get(1).getAsString());
			item.addProperty("title", fields.get(2).getAsString());
			item.addProperty("time", started - fields.get(3).getAsLong());
			items.add(item);
			comments.put(fields.get(0).getAsString(), new ArrayList<>());
		}
		// The time is negated so that younger items come first: ages 10 and 60 give times
		// started-10 and started-60, so the age-10 item sorts ahead.
		items.sort(Comparator.comparingLong(item -> -item.get("time").getAsLong()));
		for (JsonElement row : data.getAsJsonArray("comments")) {
			JsonArray fields = row.getAsJsonArray();
			JsonObject request = new JsonObject();
			request.add("infomation_id", fields.get(0));
			request.add("user_id", fields.get(1));
			request.add("comment", fields.get(2));
			request.add("parent_comment_id", fields.get(3));
			addComment(request);
		}
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
	}

	public ContentServer start() {
		http.start();
		return this;
	}

	public void stop() {
		http.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
		String type = "application/json; charset=UTF-8";
		byte[] body;
		if (path.equals("/icon.png")) {
			type = "image/png";
			body = Files.readAllBytes(Paths.get("stubs/icon.png"));
		} else if (path.startsWith("/article/")) {
			type = "text/html; charset=UTF-8";
			String title = "没有这条资讯";
			for (JsonObject item : items) {
				if (item.get("id").getAsString().equals(path.substring(9))) {
					title = item.get("title").getAsString();
				}
			}
			body = ("<html><head><meta charset=\"UTF-8\"><title>" + title + "</title></head><body><h1>" + title
					+ "</h1></body></html>").getBytes(StandardCharsets.UTF_8);
		} else {
			String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			JsonObject reply;
			try {
				reply = reply(path, request(form), base);
			} catch (RuntimeException e) {
				reply = new JsonObject();
				reply.addProperty("code", 400);
			}
			body = reply.toString().getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** The JSON object in the form's field "json". */
	private static JsonObject request(String form) {
		for (String field : form.split("&")) {
			if (field.startsWith("json=")) {
				return JsonParser.parseString(URLDecoder.decode(field.substring(5), StandardCharsets.UTF_8)).getAsJsonObject();
			}
		}
		throw new IllegalArgumentException("no json field");
	}

	private synchronized JsonObject reply(String path, JsonObject request, String base) {
		JsonObject reply = new JsonObject();
		switch (path) {
			case "/bitInfomation/list":
				String channel = text(request, "channel_name");
				return messages(request, base, item -> item.get("channel").getAsString().equals(channel));
			case "/bitInfomation/search":
				String keyword = text(request, "keyword");
				return messages(request, base, item -> item.get("title").getAsString().contains(keyword));
			case "/bitInfomation/getComment":
				List<JsonObject> all = comments.getOrDefault(text(request, "infomation_id"), new ArrayList<>());
				JsonArray page = new JsonArray();
				for (JsonObject comment : page(all, request)) {
					JsonObject shown = comment.deepCopy();
					shown.addProperty("user_icon", base + "icon.png");
					page.add(shown);
				}
				JsonObject resource = new JsonObject();
				resource.add("comment", page);
				resource.addProperty("comment_count", String.valueOf(all.size()));
				reply.addProperty("code", 200);
				reply.add("resource", resource);
				return reply;
			case "/bitInfomation/addComment":
				reply.addProperty("code", addComment(request));
				return reply;
			default:
				reply.addProperty("code", 404);
				return reply;
		}
	}

	/** One page of the items that match, newest first, each with its article address. */
	private JsonObject messages(JsonObject request, String base, Predicate<JsonObject> match) {
		List<JsonObject> matching = new ArrayList<>();
		for (JsonObject item : items) {
			if (match.test(item)) {
				matching.add(item);
			}
		}
		JsonArray source = new JsonArray();
		for (JsonObject item : page(matching, request)) {
			JsonObject message = item.deepCopy();
			message.addProperty("url", base + "article/" + item.get("id").getAsString());
			source.add(message);
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("code", 200);
		reply.addProperty("stime", System.currentTimeMillis() / 1000);
		reply.add("source", source);
		return reply;
	}

	/** Page p holds items (p-1)*limit+1 ... p*limit; past the end it is empty. */
	private static List<JsonObject> page(List<JsonObject> all, JsonObject request) {
		int limit = request.get("limit").getAsInt();
		// Page 0 or below is clamped to the first page. With limit 10, page 3 gives from 20, so
		// the page holds items 20 to 29, cut at the list's end.
		int from = Math.max(0, (request.get("page").getAsInt() - 1) * limit);
		return all.subList(Math.min(from, all.size()), Math.min(from + limit, all.size()));
	}

	private static String text(JsonObject request, String name) {
		JsonElement value = request.get(name);
		return value == null || value.isJsonNull() ? "" : value.getAsString();
	}

	/**
	 * 200 stored; 300 when this user already has a comment with that parent on that item; 400 for
	 * an empty comment, an unknown item or an unknown parent.
	 */
	private synchronized int addComment(JsonObject request) {
		String user = text(request, "user_id");
		String parentId = text(request, "parent_comment_id");
		String text = text(request, "comment");
		List<JsonObject> list = comments.get(text(request, "infomation_id"));
		if (list == null || text.trim().isEmpty()) {
			return 400;
		}
		JsonObject parent = null;
		for (JsonObject comment : list) {
			if (comment.get("user_id").getAsString().equals(user) && comment.get("parent_comment_id").getAsString().equals(parentId)) {
				return 300;
			}
			if (comment.get("id").getAsString().equals(parentId)) {
				parent = comment;
			}
		}
		if (parent == null && !parentId.equals("0")) {
			return 400;
		}
		JsonObject comment = new JsonObject();
		comment.addProperty("id", String.valueOf(++lastCommentId));
		comment.addProperty("user_id", user);
		comment.addProperty("user_name", "用户" + user.substring(Math.max(0, user.length() - 4)));
		comment.addProperty("comment", text);
		comment.addProperty("comment_time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		comment.addProperty("parent_comment_id", parentId);
		comment.addProperty("parent_user_name", parent == null ? "" : parent.get("user_name").getAsString());
		comment.addProperty("parent_comment", parent == null ? "" : parent.get("comment").getAsString());
		list.add(0, comment);
		return 200;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
		new ContentServer(port).start();
		System.out.println("content server on http://localhost:" + port + "/");
	}
}
