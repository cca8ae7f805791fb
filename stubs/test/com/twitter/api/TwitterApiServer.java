/*
 * Keeps all its state in static fields, so every client in the process shares tokens, PINs and
 * STATUSES. start() starts the server only once and returns the same base URL each time.
 */
package com.twitter.api;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for Twitter's API servers (not reachable here), on 127.0.0.1 at a free port. It hands
 * out request tokens, shows each one's PIN on its authorize page, trades a request token and its
 * PIN for an access token, and keeps the statuses posted to it. start() points twitter4j at it
 * through its URL settings, which must be set before twitter4j first loads its configuration.
 */
public class TwitterApiServer {

	/** Each status posted, in order: its text, and " [media NAME]" when a file came with it. */
	public static final List<String> STATUSES = Collections.synchronizedList(new ArrayList<String>());

	private static final Pattern PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\"");
	private static final Map<String, String> sPins = new HashMap<String, String>();
	private static final Random sRandom = new Random();
	private static HttpServer sServer;
	private static int sIssued = 0;

	public static synchronized String start() throws IOException {
		if (sServer == null) {
			sServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			sServer.createContext("/", TwitterApiServer::handle);
			sServer.start();
			String base = "http://127.0.0.1:" + sServer.getAddress().getPort();
			System.setProperty("twitter4j.restBaseURL", base + "/1.1/");
			System.setProperty("twitter4j.oauth.requestTokenURL", base + "/oauth/request_token");
			System.setProperty("twitter4j.oauth.accessTokenURL", base + "/oauth/access_token");
			System.setProperty("twitter4j.oauth.authorizationURL", base + "/oauth/authorize");
		}
		return "http://127.0.0.1:" + sServer.getAddress().getPort();
	}

	/**
	 * Reads the OAuth header fields but checks no signature, which Twitter's servers do. Access is
	 * granted only when the verifier equals the PIN issued for that request token, and a PIN works
	 * once.
	 */
	private static synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Map<String, String> oauth = new HashMap<String, String>();
		String authorization = exchange.getRequestHeaders().getFirst("Authorization");
		Matcher m = PARAM.matcher(authorization == null ? "" : authorization);
		while (m.find()) {
			oauth.put(m.group(1), URLDecoder.decode(m.group(2), StandardCharsets.UTF_8));
		}
		for (String param : body.split("&")) {
			if (param.startsWith("oauth_verifier=")) {
				oauth.put("oauth_verifier", param.substring("oauth_verifier=".length()));
			}
		}

		if (path.equals("/oauth/request_token")) {
			String token = "request-" + (++sIssued);
			sPins.put(token, String.valueOf(1000000 + sRandom.nextInt(9000000)));
			answer(exchange, 200, "oauth_token=" + token + "&oauth_token_secret=" + token + "-secret&oauth_callback_confirmed=true");
		} else if (path.equals("/oauth/authorize")) {
			String token = exchange.getRequestURI().getQuery().replace("oauth_token=", "");
			answer(exchange, 200, "<html><body><div id=\"oauth_pin\"><p>Enter this PIN:</p><code>" + sPins.get(token) + "</code></div></body></html>");
		} else if (path.equals("/oauth/access_token") && oauth.get("oauth_verifier") != null
				&& oauth.get("oauth_verifier").equals(sPins.remove(oauth.get("oauth_token")))) {
			String token = "access-" + (++sIssued);
			answer(exchange, 200, "oauth_token=" + token + "&oauth_token_secret=" + token + "-secret&user_id=" + sIssued + "&screen_name=player");
		} else if (path.equals("/1.1/statuses/update.json") && body.startsWith("status=")) {
			postStatus(exchange, URLDecoder.decode(body.substring("status=".length()).split("&")[0], StandardCharsets.UTF_8));
		} else if (path.equals("/1.1/statuses/update_with_media.json")) {
			Matcher text = Pattern.compile("name=\"status\"[^\\n]*\\n(?:[^\\r\\n]+\\r?\\n)*\\r?\\n(.*?)\\r?\\n--", Pattern.DOTALL).matcher(body);
			Matcher media = Pattern.compile("name=\"media\\[\\]\"; filename=\"([^\"]*)\"").matcher(body);
			if (text.find() && media.find()) {
				postStatus(exchange, text.group(1) + " [media " + media.group(1) + "]");
			} else {
				answer(exchange, 400, "{\"errors\":[{\"code\":44,\"message\":\"media parameter is missing\"}]}");
			}
		} else {
			answer(exchange, 401, "{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token\"}]}");
		}
	}

	private static void postStatus(HttpExchange exchange, String status) throws IOException {
		STATUSES.add(status);
		answer(exchange, 200, "{\"id\":" + STATUSES.size() + ",\"text\":" + org.json.JSONObject.quote(status)
				+ ",\"created_at\":\"Sat Dec 12 08:00:00 +0000 2026\"}");
	}

	private static void answer(HttpExchange exchange, int code, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
