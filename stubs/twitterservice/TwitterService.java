/*
 * Stands in for the Twitter service (its OAuth 1.0a sign-in and its status update with media) that
 * sns/TwitterShareActivity reaches through the real twitter4j 4.0.7: no such service can be had
 * here. A small HTTP server on 127.0.0.1, JDK only, that keeps everything in memory. It answers
 * the calls twitter4j 4.0.7 makes (twitter4j configuration key -> path here):
 *   oauth.requestTokenURL   POST /oauth/request_token  -> oauth_token=R&oauth_token_secret=S&oauth_callback_confirmed=true
 *   oauth.authorizationURL  GET  /oauth/authorize?oauth_token=R -> an HTML sign-in page whose
 *                           "Authorize app" link goes to the callback address
 *                           /callback?oauth_token=R&oauth_verifier=V and whose "Cancel" link goes to
 *                           /callback?denied=R (the address the app is registered with at Twitter)
 *                           GET  /callback             -> a plain page
 *   oauth.accessTokenURL    POST /oauth/access_token   (header oauth_token=R, body oauth_verifier=V)
 *                           -> oauth_token=A&oauth_token_secret=S&user_id=N&screen_name=N
 *                           (401 when R or V is not the pair the sign-in page gave)
 *   restBaseURL             POST /1.1/statuses/update_with_media.json (multipart: status, media[];
 *                           header oauth_token=A) -> the status JSON, also statuses/update.json
 * A call without an OAuth Authorization header carrying oauth_consumer_key is answered 401, a status
 * update without oauth_token too; signatures are not checked. twitter4j is pointed here with its
 * own system properties twitter4j.oauth.requestTokenURL, twitter4j.oauth.authorizationURL,
 * twitter4j.oauth.accessTokenURL and twitter4j.restBaseURL (systemProperties() lists them).
 * twitter4j 4.0.7 reads no property for uploadBaseURL and does not use it for a status update.
 * Start it with TwitterService.start(port) (port 0 takes a free one), or main() by hand.
 */
package twitterservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import apiserver.ApiServer;

public class TwitterService {

	private static final long USER_ID = 4242L;
	private static final String SCREEN_NAME = "edutube_learner";

	/** A posted status: its text, the access token it came with and the attached image, if any. */
	public static final class Tweet {
		public final long id;
		public final String text;
		public final String accessToken;
		public final byte[] media;

		Tweet(long id, String text, String accessToken, byte[] media) {
			this.id = id;
			this.text = text;
			this.accessToken = accessToken;
			this.media = media;
		}
	}

	private final HttpServer mServer;
	private final ExecutorService mExecutor;
	/** request token -> its secret, and -> the verifier the sign-in page gave for it */
	private final Map<String, String> mRequestTokens = new HashMap<String, String>();
	private final Map<String, String> mVerifiers = new HashMap<String, String>();
	private final List<Tweet> mTweets = new ArrayList<Tweet>();

	private TwitterService(int port) throws IOException {
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		mServer.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				serve(exchange);
			}
		});
		mExecutor = Executors.newCachedThreadPool();
		mServer.setExecutor(mExecutor);
		mServer.start();
	}

	public static TwitterService start(int port) throws IOException {
		return new TwitterService(port);
	}

	public int getPort() {
		return mServer.getAddress().getPort();
	}

	public void stop() {
		mServer.stop(0);
		mExecutor.shutdownNow();
	}

	/** The twitter4j system properties that point it at this service. */
	public Map<String, String> systemProperties() {
		String base = "http://127.0.0.1:" + getPort() + "/";
		Map<String, String> properties = new LinkedHashMap<String, String>();
		properties.put("twitter4j.oauth.requestTokenURL", base + "oauth/request_token");
		properties.put("twitter4j.oauth.authorizationURL", base + "oauth/authorize");
		properties.put("twitter4j.oauth.accessTokenURL", base + "oauth/access_token");
		properties.put("twitter4j.restBaseURL", base + "1.1/");
		return properties;
	}

	/** The statuses posted so far, oldest first. */
	public synchronized List<Tweet> getTweets() {
		return Collections.unmodifiableList(new ArrayList<Tweet>(mTweets));
	}

	/** Arguments: [port (default 0)]; prints the -D options for twitter4j. */
	public static void main(String[] args) throws IOException {
		TwitterService service = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		for (Map.Entry<String, String> property : service.systemProperties().entrySet()) {
			System.out.println("-D" + property.getKey() + "=" + property.getValue());
		}
	}

	private void serve(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			Map<String, String> params = new HashMap<String, String>();
			Map<String, byte[]> files = new HashMap<String, byte[]>();
			ApiServer.readRequest(exchange, params, files);
			Map<String, String> oauth = parseAuthorization(exchange.getRequestHeaders().getFirst("Authorization"));
			String base = "http://127.0.0.1:" + getPort();

			if (path.equals("/oauth/authorize")) {
				send(exchange, 200, "text/html; charset=utf-8", authorizePage(base, params.get("oauth_token")));
			} else if (path.equals("/callback")) {
				send(exchange, 200, "text/html; charset=utf-8", "<html><body>Done.</body></html>");
			} else if (!oauth.containsKey("oauth_consumer_key")) {
				send(exchange, 401, "application/json", error("Could not authenticate you."));
			} else if (path.equals("/oauth/request_token")) {
				send(exchange, 200, "text/plain", requestToken());
			} else if (path.equals("/oauth/access_token")) {
				String verifier = params.containsKey("oauth_verifier") ? params.get("oauth_verifier") : oauth.get("oauth_verifier");
				String answer = accessToken(oauth.get("oauth_token"), verifier);
				send(exchange, answer == null ? 401 : 200, "text/plain", answer == null ? "Invalid request token." : answer);
			} else if (path.equals("/1.1/statuses/update_with_media.json") || path.equals("/1.1/statuses/update.json")) {
				String token = oauth.get("oauth_token");
				if (token == null || token.isEmpty()) {
					send(exchange, 401, "application/json", error("Invalid or expired token."));
				} else {
					send(exchange, 200, "application/json", post(params.get("status"), token, files.get("media[]")));
				}
			} else {
				send(exchange, 404, "application/json", error("Sorry, that page does not exist."));
			}
		} catch (RuntimeException ex) {
			ex.printStackTrace();
			exchange.sendResponseHeaders(500, -1);
		} finally {
			exchange.close();
		}
	}

	private synchronized String requestToken() {
		String token = "req-" + UUID.randomUUID();
		String secret = UUID.randomUUID().toString();
		mRequestTokens.put(token, secret);
		return "oauth_token=" + token + "&oauth_token_secret=" + secret + "&oauth_callback_confirmed=true";
	}

	private synchronized String authorizePage(String base, String token) {
		if (token == null || !mRequestTokens.containsKey(token)) {
			return "<html><body>This page is no longer valid.</body></html>";
		}
		String verifier = UUID.randomUUID().toString().replace("-", "");
		mVerifiers.put(token, verifier);
		return "<html><body><h1>Authorize the app to use your account?</h1>"
				+ "<a id=\"allow\" href=\"" + base + "/callback?oauth_token=" + token + "&amp;oauth_verifier=" + verifier
				+ "\">Authorize app</a> <a id=\"cancel\" href=\"" + base + "/callback?denied=" + token
				+ "\">Cancel</a></body></html>";
	}

	/** null when the request token and verifier are not a pair the sign-in page gave. */
	private synchronized String accessToken(String requestToken, String verifier) {
		if (requestToken == null || verifier == null || !verifier.equals(mVerifiers.get(requestToken))) {
			return null;
		}
		mRequestTokens.remove(requestToken);
		mVerifiers.remove(requestToken);
		return "oauth_token=" + USER_ID + "-" + UUID.randomUUID() + "&oauth_token_secret=" + UUID.randomUUID()
				+ "&user_id=" + USER_ID + "&screen_name=" + SCREEN_NAME;
	}

	private synchronized String post(String text, String token, byte[] media) {
		long id = 1000L + mTweets.size();
		mTweets.add(new Tweet(id, text, token, media));
		SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		String now = format.format(new Date());
		return "{\"id\":" + id + ",\"id_str\":\"" + id + "\",\"created_at\":\"" + now + "\",\"text\":" + quote(text)
				+ ",\"source\":\"web\",\"truncated\":false,\"user\":{\"id\":" + USER_ID + ",\"id_str\":\"" + USER_ID
				+ "\",\"name\":\"Edutube Learner\",\"screen_name\":\"" + SCREEN_NAME + "\",\"created_at\":\"" + now + "\"}}";
	}

	private static String error(String message) {
		return "{\"errors\":[{\"code\":32,\"message\":" + quote(message) + "}]}";
	}

	private static String quote(String text) {
		if (text == null) {
			return "null";
		}
		StringBuilder quoted = new StringBuilder("\"");
		for (char c : text.toCharArray()) {
			if (c == '"' || c == '\\') {
				quoted.append('\\').append(c);
			} else if (c < 0x20) {
				quoted.append(String.format(Locale.US, "\\u%04x", (int) c));
			} else {
				quoted.append(c);
			}
		}
		return quoted.append('"').toString();
	}

	private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	/** The oauth_* pairs of an "OAuth k="v", ..." header (empty when there is none). */
	private static Map<String, String> parseAuthorization(String header) throws UnsupportedEncodingException {
		Map<String, String> oauth = new HashMap<String, String>();
		if (header == null || !header.startsWith("OAuth ")) {
			return oauth;
		}
		for (String pair : header.substring("OAuth ".length()).split(",")) {
			int equals = pair.indexOf('=');
			if (equals < 0) {
				continue;
			}
			String value = pair.substring(equals + 1).trim();
			if (value.startsWith("\"") && value.endsWith("\"") && value.length() >= 2) {
				value = value.substring(1, value.length() - 1);
			}
			oauth.put(pair.substring(0, equals).trim(), URLDecoder.decode(value, "UTF-8"));
		}
		return oauth;
	}
}
