/*
 * Stand-in for the app's account and SSO server: accounts registered by phone, the SMS codes it
 * issues (printed, as the operator's SMS would deliver them), log-in with its single-login token
 * and SSO cookie, service tickets, balances in fen, and the user servlets (password, nickname,
 * share, forgotten password, phone change, log-out).
 */
package org.dravoza.kgty.stub;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Accounts are keyed by phone, so byId and byTgc scan every account. SMS codes are keyed
 * "phone/type": a second code replaces the first, a correct code is used up, and a code older than
 * CODE_LIFE answers "expired". Register checks in this order: duplicate phone, invite code, SMS
 * code, then phone format and password length. Tickets from casxxxkoost are removed by byTicket,
 * so each one serves a single message. Login replaces the token and tgc, so the previous session's
 * token no longer works with Logout or GetLoginToken.
 */
public class AccountApi {

	public static class Account {
		public String id;
		public String phone;
		public String password;
		public String nickName = "";
		public String share = "0";
		/** in fen */
		public int balance;
		public String token = "";
		public String tgc = "";
	}

	private static class Code {
		String code;
		long issued;
	}

	/** How long an SMS code stays valid. */
	static final long CODE_LIFE = 5 * 60 * 1000;
	static final String PHONE = "^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$";

	private final StubServer server;
	public final Map<String, Account> accounts = new ConcurrentHashMap<String, Account>();
	private final Map<String, Code> codes = new ConcurrentHashMap<String, Code>();
	private final Map<String, Account> tickets = new ConcurrentHashMap<String, Account>();
	private final AtomicInteger ids = new AtomicInteger(10000);

	AccountApi(final StubServer server) {
		this.server = server;
		server.on("/SmsSendServlet", call -> {
			String phone = call.param("phone");
			return StubServer.text(phone.matches(PHONE) ? issueCode(phone, call.param("type")) : "0");
		});
		server.on("/RegisterByPhoneServlet", call -> StubServer.text(register(call.param("phone"),
				call.param("password"), call.param("validate"), call.param("shareNum"))));
		server.on("/clientsso/casxxxkoologin.action", call -> StubServer.text(login(call.param("username"), call.param("password"))));
		server.on("/clientsso/casxxxkoost.action", call -> {
			Account a = byTgc(call.param("tgc"));
			if (a == null) {
				return StubServer.text("{\"sso_result\":\"1\"}");
			}
			String st = "ST-" + UUID.randomUUID();
			tickets.put(st, a);
			return StubServer.text("{\"sso_result\":\"0\",\"sso_st\":\"" + st + "\"}");
		});
		server.on("/GetLoginToken", call -> {
			Account a = byId(call.param("usrname"));
			return StubServer.text(a == null ? "" : a.token);
		});
		server.on("/GetBalanceServlet", call -> {
			Account a = accounts.get(call.param("phone"));
			return StubServer.text(a == null ? "1" : String.valueOf(a.balance));
		});
		server.on("/MobileUserServlet", call -> StubServer.text(user(call)));
		server.on("/ModifyPhoneServlet", call -> StubServer.text(modifyPhone(call.param("odePhone"),
				call.param("newPhone"), call.param("password"), call.param("code"))));
		server.on("/Logout", call -> {
			Account a = byId(call.param("usrname"));
			if (a != null && a.token.equals(call.param("token"))) {
				a.token = "";
				a.tgc = "";
			}
			return StubServer.text("0");
		});
		server.on("/ShareServlet", call -> StubServer.text("0"));
	}

	/** Issues a 6-digit code for the phone and purpose (type), and prints it as the SMS would show it. */
	public String issueCode(String phone, String type) {
		Code c = new Code();
		c.code = String.format("%06d", (int) (Math.random() * 1000000));
		c.issued = System.currentTimeMillis();
		codes.put(phone + "/" + type, c);
		System.out.println("SMS to " + phone + ": your code is " + c.code);
		return "1";
	}

	/** The code last sent to the phone for the purpose, or null. */
	public String sentCode(String phone, String type) {
		Code c = codes.get(phone + "/" + type);
		return c == null ? null : c.code;
	}

	/** "ok", "wrong" or "expired". */
	private String checkCode(String phone, String type, String code) {
		Code c = codes.get(phone + "/" + type);
		if (c == null || !c.code.equals(code)) {
			return "wrong";
		}
		if (System.currentTimeMillis() - c.issued > CODE_LIFE) {
			return "expired";
		}
		codes.remove(phone + "/" + type);
		return "ok";
	}

	private String register(String phone, String password, String code, String invite) {
		if (accounts.containsKey(phone)) {
			return "6";
		}
		// the invite code first: a code that passes its check is used up
		if (!java.util.Arrays.asList(server.settings.getProperty("invite.codes", "").split(",")).contains(invite)) {
			return "7";
		}
		String check = checkCode(phone, "1", code);
		if (!check.equals("ok")) {
			return check.equals("wrong") ? "2" : "3";
		}
		if (!phone.matches(PHONE) || password.length() < 6) {
			return "1";
		}
		add(phone, password);
		return "5";
	}

	/** A new account with the settings' opening balance. */
	public Account add(String phone, String password) {
		Account a = new Account();
		a.id = String.valueOf(ids.incrementAndGet());
		a.phone = phone;
		a.password = password;
		a.balance = Integer.parseInt(server.settings.getProperty("account.balance", "0"));
		accounts.put(phone, a);
		return a;
	}

	private String login(String phone, String password) {
		Account a = accounts.get(phone);
		if (a == null || !a.password.equals(password)) {
			return "{\"sso_result\":\"1\"}";
		}
		// a new login replaces the single-login token of the one before
		a.token = UUID.randomUUID().toString();
		a.tgc = "TGC-" + UUID.randomUUID();
		return "{\"sso_result\":\"0\",\"id\":\"" + a.id + "\",\"share\":\"" + a.share + "\",\"sso_balance\":\""
				+ a.balance + "\",\"name\":\"" + a.nickName.replace("\"", "\\\"") + "\",\"sso_cookie\":\"" + a.tgc
				+ "\",\"singleToken\":\"" + a.token + "\"}";
	}

	private String user(StubServer.Call call) {
		String op = call.param("opType");
		if (op.equals("0")) {
			Account a = accounts.get(call.param("phoneNum"));
			if (a == null || !a.password.equals(call.param("hisPass")) || call.param("newPass").isEmpty()) {
				return "fail";
			}
			a.password = call.param("newPass");
			return "success";
		} else if (op.equals("1")) {
			Account a = byId(call.param("usrId"));
			if (a == null) {
				return "fail";
			}
			a.nickName = call.param("usrName");
			return "success";
		} else if (op.equals("2")) {
			Account a = byId(call.param("usrId"));
			if (a == null) {
				return "fail";
			}
			a.share = "1";
			return "success";
		} else if (op.equals("3")) {
			Account a = accounts.get(call.param("phoneNum"));
			if (a == null) {
				return "fail";
			}
			System.out.println("SMS to " + a.phone + ": your password is " + a.password);
			return "success";
		}
		return "fail";
	}

	private String modifyPhone(String oldPhone, String newPhone, String password, String code) {
		if (oldPhone.isEmpty() || newPhone.isEmpty() || password.isEmpty() || code.isEmpty()) {
			return "0";
		}
		Account a = accounts.get(oldPhone);
		if (a == null) {
			return "5";
		}
		if (!newPhone.matches(PHONE)) {
			return "7";
		}
		if (accounts.containsKey(newPhone)) {
			return "4";
		}
		if (!a.password.equals(password)) {
			return "6";
		}
		String check = checkCode(newPhone, "3", code);
		if (!check.equals("ok")) {
			return check.equals("wrong") ? "2" : "3";
		}
		accounts.remove(oldPhone);
		a.phone = newPhone;
		accounts.put(newPhone, a);
		return "8";
	}

	public Account byId(String id) {
		for (Account a : accounts.values()) {
			if (a.id.equals(id)) {
				return a;
			}
		}
		return null;
	}

	public Account byTgc(String tgc) {
		for (Account a : accounts.values()) {
			if (!a.tgc.isEmpty() && a.tgc.equals(tgc)) {
				return a;
			}
		}
		return null;
	}

	/** The account a service ticket was issued to; a ticket serves once. */
	public Account byTicket(String st) {
		return st == null ? null : tickets.remove(st);
	}
}
