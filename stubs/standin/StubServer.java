/*
 * Small working replacement of the CalvoFen API server and of migme's OAuth and miniblog servers,
 * on the JDK's com.sun.net.httpserver alone. Run it alone with
 * java -cp target/classes standin.StubServer PORT [EMAIL PASSWORD]
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

	/** The redirect URI that the app registers with migme. */
	static final String MIGME_REDIRECT_URI = "minime://migme/oauth/callback";
	private static final Pattern PART_NAME = Pattern.compile("; name=\"([^\"]*)\"");

	private final HttpServer server;
	private final Map<String, String> passwords = new ConcurrentHashMap<String, String>();
	private final Set<String> authTokens = ConcurrentHashMap.newKeySet();
	private final Set<String> accessTokens = ConcurrentHashMap.newKeySet();
	/** The uploaded profile photos (PNG) by id. */
	public final Map<String, byte[]> photos = new ConcurrentHashMap<String, byte[]>();
	/** The migme posts, each its form parts ("json" and "photo") by name. */
	public final List<Map<String, byte[]>> posts = new CopyOnWriteArrayList<Map<String, byte[]>>();

	public StubServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/login", this::login);
		server.createContext("/profile/photo", this::updateProfilePhoto);
		server.createContext("/photos/", this::photo);
		server.createContext("/oauth/token", this::oauthToken);
		server.createContext("/datasvc/API/post/create", this::createPost);
	}

	public static void main(String[] args) throws IOException {
		StubServer stubServer = new StubServer(Integer.parseInt(args[0]));
		stubServer.addAccount(args.length > 2 ? args[1] : "demo@calvofen.example",
				args.length > 2 ? args[2] : "minime");
		stubServer.start();
		System.out.println("Stub server on " + stubServer.getUrl());
	}

	public void addAccount(String email, String password) {
		passwords.put(email, password);
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** POST /login, form email and password: a fresh auth token for an account held here. */
	private void login(HttpExchange exchange) throws IOException {
		Map<String, String> form = decodeForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		String password = passwords.get(String.valueOf(form.get("email")));
		if (password == null || !password.equals(form.get("password"))) {
			answer(exchange, 401, "{\"error\":\"Wrong email or password\"}");
			return;
		}
		issueToken(exchange, authTokens, "auth_token");
	}

	/** POST /profile/photo, multipart part "photo", header Authorization: an issued auth token. */
	private void updateProfilePhoto(HttpExchange exchange) throws IOException {
		if (!authTokens.contains(String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")))) {
			answer(exchange, 401, "{\"error\":\"Not logged in\"}");
			return;
		}
		byte[] photo = multipart(exchange).get("photo");
		if (photo == null || photo.length < 4 || photo[0] != (byte) 0x89 || photo[1] != 'P' || photo[2] != 'N' || photo[3] != 'G') {
			answer(exchange, 400, "{\"error\":\"The photo must be a PNG\"}");
			return;
		}
		String id = UUID.randomUUID().toString();
		photos.put(id, photo);
		answer(exchange, 200, "{\"url\":\"" + getUrl() + "/photos/" + id + ".png\"}");
	}

	/** GET /photos/ID.png: an uploaded profile photo. */
	private void photo(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] photo = photos.get(path.substring("/photos/".length()).replace(".png", ""));
		if (photo == null) {
			answer(exchange, 404, "{\"error\":\"No such photo\"}");
			return;
		}
		exchange.getResponseHeaders().set("Content-Type", "image/png");
		send(exchange, 200, photo);
	}

	/** POST /oauth/token?code&client_id&redirect_uri&grant_type: an access token for a code. */
	private void oauthToken(HttpExchange exchange) throws IOException {
		Map<String, String> query = decodeForm(exchange.getRequestURI().getRawQuery());
		String code = query.get("code");
		// Any non-empty code passes and client_id is never checked, unlike an OAuth 2.0 token
		// endpoint, which accepts only a code it issued to that client, and only once.
		if (code == null || code.isEmpty() || !"authorization_code".equals(query.get("grant_type"))
				|| !MIGME_REDIRECT_URI.equals(query.get("redirect_uri"))) {
			answer(exchange, 400, "{\"error\":\"invalid_grant\"}");
			return;
		}
		// The answer holds only access_token, without the token_type that OAuth 2.0 requires.
		issueToken(exchange, accessTokens, "access_token");
	}

	/** POST /datasvc/API/post/create, multipart "json" and "photo", header Authorization: Bearer. */
	private void createPost(HttpExchange exchange) throws IOException {
		// A token sent without the Bearer prefix also passes, since replace strips the prefix only
		// where it is present.
		if (!accessTokens.contains(String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")).replace("Bearer ", ""))) {
			answer(exchange, 401, "{\"error\":\"Invalid access token\"}");
			return;
		}
		posts.add(multipart(exchange));
		answer(exchange, 200, "{}");
	}

	/** Answers a fresh token under the given name, and keeps it among the tokens issued. */
	private static void issueToken(HttpExchange exchange, Set<String> issued, String name) throws IOException {
		String token = UUID.randomUUID().toString();
		issued.add(token);
		answer(exchange, 200, "{\"" + name + "\":\"" + token + "\"}");
	}

	/** The values of an application/x-www-form-urlencoded text (a form body or a query) by name. */
	private static Map<String, String> decodeForm(String encoded) throws IOException {
		Map<String, String> values = new HashMap<String, String>();
		for (String pair : String.valueOf(encoded).split("&")) {
			String[] nameValue = pair.split("=", 2);
			if (nameValue.length == 2) {
				values.put(URLDecoder.decode(nameValue[0], "UTF-8"), URLDecoder.decode(nameValue[1], "UTF-8"));
			}
		}
		return values;
	}

	/** The parts of a multipart/form-data body by name. */
	private static Map<String, byte[]> multipart(HttpExchange exchange) throws IOException {
		String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
		// A quoted boundary, which multipart/form-data allows, keeps its quotes here, so no
		// delimiter matches and no parts are found.
		byte[] delimiter = ("--" + type.substring(type.indexOf("boundary=") + "boundary=".length()))
				.getBytes(StandardCharsets.ISO_8859_1);
		byte[] body = exchange.getRequestBody().readAllBytes();
		Map<String, byte[]> parts = new HashMap<String, byte[]>();
		for (int start = indexOf(body, delimiter, 0); start >= 0;) {
			int headersStart = start + delimiter.length + 2;
			int next = indexOf(body, delimiter, headersStart);
			int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
			if (next < 0 || headersEnd < 0) {
				break;
			}
			Matcher name = PART_NAME.matcher(new String(body, headersStart, headersEnd - headersStart, StandardCharsets.ISO_8859_1));
			if (name.find()) {
				parts.put(name.group(1), Arrays.copyOfRange(body, headersEnd + 4, next - 2));
			}
			start = next;
		}
		return parts;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		for (int i = from; i <= data.length - pattern.length; i++) {
			if (Arrays.equals(data, i, i + pattern.length, pattern, 0, pattern.length)) {
				return i;
			}
		}
		return -1;
	}

	private static void answer(HttpExchange exchange, int status, String json) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		send(exchange, status, json.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
