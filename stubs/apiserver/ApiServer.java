/*
 * Stands in for the app's server (no build of it can be had): a small HTTP server on 127.0.0.1
 * that answers the app's API calls from the seed data and what the calls
 * change. Start it with ApiServer.start(seedPath, secretKey, port) (port 0 picks a free one) and
 * point the app's "SERVER_HOST" setting at "http://127.0.0.1:<getPort()>/"; or run main() by hand:
 *   java -Dapiserver.secret=<R.string.SECRET_KEY> -cp <app classes>:<android-all> apiserver.ApiServer [port [seed]]
 */
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.talmedor.edutube.main.ApiConstant;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class ApiServer {

	public static final String DEFAULT_SEED_PATH = "stubs/apiserver/seed.json";

	private final HttpServer mServer;
	private final ExecutorService mExecutor;
	private final ApiHandler mHandler;

	private ApiServer(String seedPath, String secretKey, int port) throws IOException {
		mHandler = new ApiHandler(new ApiData(seedPath), secretKey);
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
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

	/** Starts a server with the seed file and the app's secret key; port 0 takes a free port. */
	public static ApiServer start(String seedPath, String secretKey, int port) throws IOException {
		return new ApiServer(seedPath, secretKey, port);
	}

	public int getPort() {
		return mServer.getAddress().getPort();
	}

	public void stop() {
		mServer.stop(0);
		mExecutor.shutdownNow();
	}

	/** What the server kept of the calls to a path that it only logs (e.g. ApiConstant.PATH_REGISTER_DEVICE), oldest first. */
	public List<JSONObject> getLogs(String path) {
		return mHandler.logs(path);
	}

	/** Arguments: [port (default 0)] [seed path (default stubs/apiserver/seed.json)]. */
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
		String seedPath = args.length > 1 ? args[1] : DEFAULT_SEED_PATH;
		ApiServer server = start(seedPath, System.getProperty("apiserver.secret", ""), port);
		System.out.println("apiserver: http://127.0.0.1:" + server.getPort() + "/");
	}

	private void serve(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getRawPath();
			String root = "/" + ApiConstant.API_ROOT;
			path = path.startsWith(root) ? path.substring(root.length()) : "";

			Map<String, String> params = new HashMap<String, String>();
			Map<String, byte[]> files = new HashMap<String, byte[]>();
			readRequest(exchange, params, files);

			String host = exchange.getRequestHeaders().getFirst("Host");
			String baseUrl = "http://" + (host != null ? host : "127.0.0.1:" + getPort()) + root;
			ApiHandler.Response response = mHandler.handle(path, params, files, baseUrl);

			exchange.getResponseHeaders().set("Content-Type", response.type);
			exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(response.body);
			out.close();
		}
		catch (RuntimeException ex) {
			ex.printStackTrace();
			exchange.sendResponseHeaders(500, -1);
		}
		finally {
			exchange.close();
		}
	}

	/**
	 * The query's and the body's fields (form or multipart) go to params, uploaded files to files.
	 * The Twitter stand-in reads its requests the same way.
	 */
	public static void readRequest(HttpExchange exchange, Map<String, String> params, Map<String, byte[]> files)
			throws IOException {
		parseForm(exchange.getRequestURI().getRawQuery(), params);
		byte[] body = exchange.getRequestBody().readAllBytes();
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
			parseMultipart(body, type.substring(type.indexOf("boundary=") + "boundary=".length()), params, files);
		}
		else if (body.length > 0) {
			parseForm(new String(body, StandardCharsets.UTF_8), params);
		}
	}

	/** name=value pairs joined by "&", URL-encoded in UTF-8. */
	private static void parseForm(String form, Map<String, String> params) throws UnsupportedEncodingException {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int equals = pair.indexOf('=');
			String name = equals < 0 ? pair : pair.substring(0, equals);
			String value = equals < 0 ? "" : pair.substring(equals + 1);
			params.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
		}
	}

	/** multipart/form-data: parts with a filename go to files, the others to params. */
	private static void parseMultipart(byte[] body, String boundary, Map<String, String> params,
			Map<String, byte[]> files) {
		boundary = boundary.split(";")[0].trim();
		if (boundary.startsWith("\"")) {
			boundary = boundary.substring(1, boundary.length() - 1);
		}
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int start = indexOf(body, delimiter, 0);
		while (start >= 0) {
			int partStart = start + delimiter.length;
			if (partStart + 1 < body.length && body[partStart] == '-' && body[partStart + 1] == '-') {
				break; // the closing delimiter
			}
			partStart += 2; // CRLF after the delimiter
			int end = indexOf(body, delimiter, partStart);
			if (end < 0) {
				break;
			}
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), partStart);
			if (headerEnd >= 0 && headerEnd < end) {
				String headers = new String(body, partStart, headerEnd - partStart, StandardCharsets.UTF_8);
				int contentEnd = Math.max(headerEnd + 4, end - 2); // CRLF before the next delimiter
				byte[] content = new byte[contentEnd - headerEnd - 4];
				System.arraycopy(body, headerEnd + 4, content, 0, content.length);
				String name = headerValue(headers, "name");
				if (name != null && headerValue(headers, "filename") != null) {
					files.put(name, content);
				}
				else if (name != null) {
					params.put(name, new String(content, StandardCharsets.UTF_8));
				}
			}
			start = end;
		}
	}

	/** The quoted value of key="..." in the Content-Disposition header of a part. */
	private static String headerValue(String headers, String key) {
		for (String line : headers.split("\r\n")) {
			if (!line.toLowerCase().startsWith("content-disposition:")) {
				continue;
			}
			for (String field : line.split(";")) {
				field = field.trim();
				if (field.startsWith(key + "=")) {
					String value = field.substring(key.length() + 1);
					return value.startsWith("\"") && value.endsWith("\"") && value.length() > 1
							? value.substring(1, value.length() - 1) : value;
				}
			}
		}
		return null;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
			int j = 0;
			while (j < pattern.length && data[i + j] == pattern[j]) {
				j++;
			}
			if (j == pattern.length) {
				return i;
			}
		}
		return -1;
	}
}
