/*
 * Stand-in for the app's server, part: the micro-blog gateway, which binds accounts of each blog
 * (0 Sina, 1 QQ, 2 Sohu, 3 163) and posts to them. Sina and Sohu bind with the blog's user name and
 * password (the users it knows: setting blog.users, "name:password,..."); QQ and 163 bind on an
 * authorisation page it serves itself: QQ's page shows a code that the app hands back, 163's page
 * authorises once loaded. A bound account gets its tokens; SendStatus checks them and records each
 * post (text and picture), refusing empty and repeated content and posts that come too fast
 * (setting blog.interval, in ms).
 */
package org.dravoza.kgty.stub;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * For QQ (1) and 163 (3), ActiveAccount first stores a request token. The page then gives QQ's
 * grant a code, or marks 163's grant authorised. A second ActiveAccount call with that token, its
 * secret and the code (163 requires "0") removes the request and grants access. The account is
 * then "type:" plus a counter that starts above 5000, or "type:" plus the user name. post is
 * synchronized, so it compares with the account's latest post and adds the new one in a single
 * step.
 */
public class BlogApi {

	/** A post as the gateway received it. */
	public static class Post {
		public int blogType;
		public String account;
		public String content;
		public String appType;
		/** the picture's file name and bytes, or null */
		public String pic;
		public byte[] picture;
		long time;
	}

	/** An account's tokens, or a pending authorisation (request token). */
	private static class Grant {
		int blogType;
		String account;
		String secret = UUID.randomUUID().toString();
		String code;
		boolean authorised;
	}

	private final StubServer server;
	public final List<Post> posts = new CopyOnWriteArrayList<Post>();
	private final Map<String, Grant> requests = new ConcurrentHashMap<String, Grant>();
	private final Map<String, Grant> tokens = new ConcurrentHashMap<String, Grant>();
	private final AtomicInteger pageUsers = new AtomicInteger(5000);

	BlogApi(final StubServer server) {
		this.server = server;
		server.blogs = this;
		server.on("/ActiveAccount", call -> StubServer.text(activate(call)));
		server.on("/blog/authorize", call -> StubServer.text(page(call.param("oauth_token"))));
		server.on("/SendStatus", call -> StubServer.text(post(call)));
	}

	private String activate(StubServer.Call call) {
		int type;
		try {
			type = Integer.parseInt(call.param("blogType"));
		} catch (NumberFormatException e) {
			return "-1";
		}
		if (!call.param("clientId").equals("0") || type < 0 || type > 3) {
			return "-1";
		}
		if (!call.param("oauthToken").isEmpty()) {
			// the second step of a page authorisation: the request token with the page's code
			Grant g = requests.get(call.param("oauthToken"));
			String code = call.param("authorizationCode");
			if (g == null || g.blogType != type || !g.secret.equals(call.param("oauthTokenSecret"))
					|| (g.code == null ? !g.authorised || !code.equals("0") : !g.code.equals(code))) {
				return "-3";
			}
			requests.remove(call.param("oauthToken"));
			return grant(type, type + ":" + pageUsers.incrementAndGet());
		}
		if (type == 1 || type == 3) {
			Grant g = new Grant();
			g.blogType = type;
			String key = UUID.randomUUID().toString();
			requests.put(key, g);
			return "{\"url\":\"" + server.url() + "/blog/authorize?oauth_token=" + key + "\",\"tokenKey\":\"" + key
					+ "\",\"tokenSecrect\":\"" + g.secret + "\"}";
		}
		String user = call.param("userName");
		if (user.isEmpty() || !Arrays.asList(server.settings.getProperty("blog.users", "").split(","))
				.contains(user + ":" + call.param("userPassword"))) {
			return "-4";
		}
		return grant(type, type + ":" + user);
	}

	private String grant(int type, String account) {
		Grant g = new Grant();
		g.blogType = type;
		g.account = account;
		String key = UUID.randomUUID().toString();
		tokens.put(key, g);
		return "{\"access_token\":\"" + key + "\",\"access_token_secret\":\"" + g.secret + "\"}";
	}

	/** The authorisation page of a request token. */
	private String page(String key) {
		Grant g = requests.get(key);
		String body;
		if (g == null) {
			body = "<p>授权已失效</p>";
		} else if (g.blogType == 1) {
			g.code = String.format("%06d", (int) (Math.random() * 1000000));
			body = "<p>腾讯微博：咔咕 请求访问你的微博账号，请把授权码交给应用。</p><ul><li>授权码：" + g.code + "</li></ul>";
		} else {
			g.authorised = true;
			body = "<p>网易微博：You have successfully authorized 咔咕.</p>";
		}
		return "<html><head><meta charset=\"utf-8\"><title>微博授权</title></head><body>" + body + "</body></html>";
	}

	private synchronized String post(StubServer.Call call) {
		Grant g = tokens.get(call.param("access_token"));
		if (g == null || !g.secret.equals(call.param("access_token_secret"))
				|| !String.valueOf(g.blogType).equals(call.param("blogType"))) {
			return "-3";
		}
		String content = call.param("content");
		if (content.strip().isEmpty()) {
			return "-8";
		}
		Post last = null;
		for (Post p : posts) {
			if (p.account.equals(g.account)) {
				last = p;
			}
		}
		long now = System.currentTimeMillis();
		if (last != null && last.content.equals(content)) {
			return "-5";
		}
		if (last != null && now - last.time < Long.parseLong(server.settings.getProperty("blog.interval", "10000"))) {
			return "-10";
		}
		Post p = new Post();
		p.blogType = g.blogType;
		p.account = g.account;
		p.content = content;
		p.appType = call.param("appType");
		if (!call.param("pic").isEmpty()) {
			p.pic = call.param("pic");
			p.picture = call.body;
		}
		p.time = now;
		posts.add(p);
		return "0";
	}
}
