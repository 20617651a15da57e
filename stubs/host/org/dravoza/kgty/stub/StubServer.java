/*
 * Stand-in for the app's servers (account/SSO, update, content and search, message, micro-blog
 * gateway), which cannot be had here: one small server on the JDK's com.sun.net.httpserver.
 * Every host the app names reaches it through the kagu.server setting (NetWorkUtils); endpoints
 * are told apart by path and answer GET and POST alike, with the parameters in the query string.
 * Paths it does not know are files of its content folder (the catalogue, configs, apk).
 * Each group of endpoints lives in a class of its own beside this one.
 */
package org.dravoza.kgty.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

public class StubServer {

	/** One endpoint: answers a call with the reply's bytes. */
	public interface Endpoint {
		byte[] answer(Call call) throws IOException;
	}

	/** A request as the endpoints see it. */
	public static class Call {
		public final String path;
		public final String query;
		public final byte[] body;

		Call(String path, String query, byte[] body) {
			this.path = path;
			this.query = query == null ? "" : query;
			this.body = body;
		}

		/** A query parameter, URL-decoded in the given charset ("" when absent). */
		public String param(String name, String charset) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0 && pair.substring(0, eq).equals(name)) {
					try {
						return URLDecoder.decode(pair.substring(eq + 1), charset);
					} catch (Exception e) {
						return pair.substring(eq + 1);
					}
				}
			}
			return "";
		}

		public String param(String name) {
			return param(name, "UTF-8");
		}
	}

	public final File content;
	/** Its own settings: content/server.properties, changeable while it runs. */
	public final Properties settings = new Properties();
	/** The micro-blog gateway (BlogApi sets it), whose recorded posts tests look at. */
	public BlogApi blogs;
	private final Map<String, Endpoint> endpoints = new ConcurrentHashMap<String, Endpoint>();
	private HttpServer server;
	public final AccountApi accounts;
	public final MessageApi messages;

	public StubServer(File content) throws IOException {
		this.content = content;
		File props = new File(content, "server.properties");
		if (props.exists()) {
			InputStream in = new FileInputStream(props);
			settings.load(new java.io.InputStreamReader(in, StandardCharsets.UTF_8));
			in.close();
		}
		new UpdateApi(this);
		accounts = new AccountApi(this);
		new ContentApi(this);
		new PicApi(this);
		new ClipApi(this);
		messages = new MessageApi(this);
		new BlogApi(this);
	}

	public void on(String path, Endpoint endpoint) {
		endpoints.put(path, endpoint);
	}

	/** Starts on the loopback address; port 0 takes a free one. */
	public StubServer start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	/** What the kagu.server setting is set to. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public static byte[] text(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	private void handle(HttpExchange ex) throws IOException {
		byte[] reply;
		int status = 200;
		try {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			ex.getRequestBody().transferTo(body);
			String path = ex.getRequestURI().getRawPath().replaceAll("/+", "/");
			Endpoint endpoint = endpoints.get(path);
			if (endpoint != null) {
				reply = endpoint.answer(new Call(path, ex.getRequestURI().getRawQuery(), body.toByteArray()));
			} else {
				File f = new File(content, URLDecoder.decode(path, "UTF-8"));
				if (f.isFile() && f.getCanonicalPath().startsWith(content.getCanonicalPath())) {
					reply = Files.readAllBytes(f.toPath());
					if (path.endsWith(".wml")) {
						// a WAP page, as an operator's WAP gateway answers in place of a file
						ex.getResponseHeaders().set("Content-Type", "text/vnd.wap.wml");
					}
				} else {
					status = 404;
					reply = new byte[0];
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			reply = new byte[0];
		}
		// the setting "chunked" sends replies without their length, as a server that streams them does
		ex.sendResponseHeaders(status, reply.length == 0 ? -1
				: "true".equals(settings.getProperty("chunked")) ? 0 : reply.length);
		OutputStream out = ex.getResponseBody();
		out.write(reply);
		out.close();
	}

	/** Runs the server alone: java ... StubServer [content folder] [port] */
	public static void main(String[] args) throws IOException {
		StubServer s = new StubServer(new File(args.length > 0 ? args[0] : "stubs/content"))
				.start(args.length > 1 ? Integer.parseInt(args[1]) : 8080);
		System.out.println("stub server at " + s.url());
	}
}
