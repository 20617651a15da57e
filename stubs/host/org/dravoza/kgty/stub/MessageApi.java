/*
 * Stand-in for the app's servers, part: the message server (/SMSProcessor, /MMSProcessor). It takes
 * the zip the app posts (namelist.xml with sms.txt, or smil.xml with the files it names), checks the
 * service ticket (ST) against the account server, records the message once per recipient with the
 * name variable {1} filled in, and pays it from the sender's balance: 10 fen per SMS part of 70
 * characters, 30 per MMS, for every recipient. It answers "0", or "1" when it cannot send.
 */
package org.dravoza.kgty.stub;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * byTicket removes the ticket even when sending fails. Every recipient is priced first, and
 * nothing is recorded or charged unless the total fits the balance. SMS parts count the text after
 * {1} is filled in: a 71-character text to two recipients costs 2×10×2 = 40 fen.
 */
public class MessageApi {

	/** A message as one recipient receives it. */
	public static class Message {
		public boolean mms;
		/** the sender's phone */
		public String from;
		public String to;
		/** how the message names the recipient (namelist's R1) */
		public String name;
		public String subject;
		public String text;
		/** MMS: the picture's src as smil.xml names it, and its bytes when the zip holds it */
		public String picture;
		public byte[] pictureBytes;
		/** MMS: the template the server composes the picture from, and the words it puts on it */
		public String template;
		public String words;
		public byte[] audioBytes;
		/** in fen */
		public int cost;
	}

	private static final int SMS_PART_PRICE = 10;
	private static final int MMS_PRICE = 30;

	private final StubServer server;
	/** Every message delivered, in order. */
	public final List<Message> messages = new CopyOnWriteArrayList<Message>();

	MessageApi(final StubServer server) {
		this.server = server;
		server.on("/SMSProcessor", call -> StubServer.text(send(call, false)));
		server.on("/MMSProcessor", call -> StubServer.text(send(call, true)));
	}

	private synchronized String send(StubServer.Call call, boolean mms) {
		AccountApi.Account a = server.accounts.byTicket(call.param("ST"));
		if (a == null || !a.id.equals(call.param("userid"))) {
			return "1";
		}
		try {
			Map<String, byte[]> zip = unzip(call.body);
			NodeList items = parse(zip.get("namelist.xml")).getElementsByTagName("item");
			Document smil = mms ? parse(zip.get("smil.xml")) : null;
			List<Message> out = new ArrayList<Message>();
			for (int i = 0; i < items.getLength(); i++) {
				Element item = (Element) items.item(i);
				Message m = new Message();
				m.mms = mms;
				m.from = a.phone;
				m.to = item.getAttribute("phone");
				m.name = item.getAttribute("R1");
				if (mms) {
					m.subject = smil.getDocumentElement().getAttribute("title");
					m.text = attribute(smil, "text", "src").replace("{1}", m.name);
					m.picture = attribute(smil, "img", "src");
					m.pictureBytes = zip.get(m.picture);
					m.template = attribute(smil, "img", "temid");
					m.words = attribute(smil, "img", "text").replace("{1}", m.name);
					m.audioBytes = zip.get(attribute(smil, "audio", "src"));
					m.cost = MMS_PRICE;
				} else {
					m.text = new String(zip.get("sms.txt"), StandardCharsets.UTF_8).replace("{1}", m.name);
					m.cost = SMS_PART_PRICE * Math.max(1, (m.text.length() + 69) / 70);
				}
				out.add(m);
			}
			int cost = 0;
			for (Message m : out) {
				cost += m.cost;
			}
			if (out.isEmpty() || cost > a.balance) {
				return "1";
			}
			a.balance -= cost;
			messages.addAll(out);
			return "0";
		} catch (Exception e) {
			// a zip without its lists
			return "1";
		}
	}

	private static Map<String, byte[]> unzip(byte[] body) throws IOException {
		Map<String, byte[]> files = new HashMap<String, byte[]>();
		ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(body));
		ZipEntry e;
		while ((e = in.getNextEntry()) != null) {
			files.put(e.getName(), in.readAllBytes());
		}
		in.close();
		return files;
	}

	private static Document parse(byte[] xml) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml));
	}

	/** The attribute of the first element of that name, or "" when there is none. */
	private static String attribute(Document d, String tag, String name) {
		NodeList l = d.getElementsByTagName(tag);
		return l.getLength() == 0 ? "" : ((Element) l.item(0)).getAttribute(name);
	}
}
