/*
 * Serializes two small XML documents to strings with an XmlPull serializer and runs a SAX parse
 * over a stream. Each create method builds a fresh XMLSmilWirter, whose StringWriter collects the
 * serializer's output, and returns that text. One document is a smil root with one par holding
 * optional img, text and audio children. The other is an nl root with one item per contact.
 * praseXml passes its stream to SAXParserHandle, which tracks the last started element.
 */
package org.dravoza.kgty.utils;

import android.content.ContentResolver;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.dravoza.kgty.common.Constant;
import org.dravoza.kgty.contact.vo.Contact;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * 创建xml文档的工具类
 * 
 */
public class XmlUtils {
	/**
	 * 解析xml
	 * 
	 * @param is
	 * @return
	 */
	public String praseXml(InputStream is) {
		// Setup and parse errors are printed and swallowed, and the empty string is returned
		// either way.
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();

			SAXParserHandle handle = new SAXParserHandle();
			parser.parse(is, handle);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return "";
	}

	/**
	 * 根据传值 创建一个smilxml文档
	 * 
	 * @param subject
	 *            标题
	 * @param imguri
	 *            图片地址
	 * @param tid
	 *            模板id
	 * @param word
	 *            正文
	 * @param switchcount
	 *            changeCount 属性值
	 * @param accType
	 *            图片类型
	 * @param channel
	 * @param picword
	 *            图片文字
	 * @param audiouri
	 *            音频地址
	 * @param configPath
	 * @return
	 */
	public String createSmilXML(String subject, String imguri, String tid,
			String word, String switchcount, String accType, String channel,
			String picword, String audiouri, String configPath) {

		// A new writer is needed for each call because its StringWriter keeps all output of its
		// serializer.
		XMLSmilWirter smilXMLWirter = new XMLSmilWirter();
		return smilXMLWirter.wirteSmilXML(subject, imguri, tid, word,
				switchcount, accType, channel, picword, audiouri, configPath);
	}

	/**
	 * 根据传值 创建一个联系人列表名单的xml文档
	 * 
	 * @param list
	 *            联系人列表集合
	 * 
	 * @return
	 */

	public String createNameListXML(List<Contact> list, ContentResolver resolver) {
		XMLSmilWirter smilXMLWirter = new XMLSmilWirter();
		return smilXMLWirter.wirteNameListXML(list, resolver);
	}

	private class XMLSmilWirter {
		private StringWriter writer;
		private XmlSerializer serializer;

		public XMLSmilWirter() {
			try {
				writer = new StringWriter();
				XmlPullParserFactory pull = XmlPullParserFactory.newInstance();
				serializer = pull.newSerializer();
				// On failure the error is only printed, and serializer stays null.
				serializer.setOutput(writer);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		/**
		 * The par element is written even when all three of its children are skipped.
		 */
		public String wirteSmilXML(String subject, String imguri, String tid,
				String word, String switchcount, String accType,
				String channel, String picword, String audiouri,
				String configPath) {

			// Stays empty if the serializer throws one of the caught exceptions.
			String xmlresult = "";
			try {
				serializer.startDocument("utf-8", true);

				serializer.startTag(null, "smil");
				serializer.attribute(null, "title", subject);
				serializer.attribute(null, "changeCount", switchcount);

				String text = word;
				serializer.startTag(null, "par");
				// Any one non-empty value is enough. For example, setting only tid still writes
				// img with all seven attributes, and configPath appears as both tp and cp.
				if (!StringUtils.isEmpty(imguri)
						|| !StringUtils.isEmpty(tid)
						|| !StringUtils.isEmpty(configPath)) {
					serializer.startTag(null, "img");
					serializer.attribute(null, "type", accType);
					serializer.attribute(null, "tp", configPath);
					serializer.attribute(null, "cp", configPath);
					serializer.attribute(null, "channel", channel);
					serializer.attribute(null, "temid", tid);
					serializer.attribute(null, "src", imguri);
					serializer.attribute(null, "text", picword);
					serializer.endTag(null, "img");
				}

				// The body text goes in the src attribute, not as element content.
				if (!StringUtils.isEmpty(text)) {
					serializer.startTag(null, "text");
					serializer.attribute(null, "src", text);
					serializer.endTag(null, "text");
				}

				if (!StringUtils.isEmpty(audiouri)) {
					serializer.startTag(null, "audio");
					serializer.attribute(null, "temid", "");
					serializer.attribute(null, "src", audiouri);
					serializer.endTag(null, "audio");
				}
				serializer.endTag(null, "par");

				serializer.endTag(null, "smil");

				serializer.endDocument();
				// Read only after endDocument, which closes open tags and flushes the output into
				// the writer.
				xmlresult = writer.toString();

			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return xmlresult;

		}

		/**
		 * Items follow list order, and an empty list gives an empty nl root. Any exception is
		 * printed, and the text written up to that point is then returned.
		 */
		public String wirteNameListXML(List<Contact> list,
				ContentResolver resolver) {
			try {
				serializer.startDocument("utf-8", true);
				serializer.startTag(null, "nl");
				for (int i = 0; i < list.size(); i++) {
					Contact contact = null;

					String strName = "";
					String strPhone = "";
					String strNickName = "";

					contact = list.get(i);
					// Null names become empty strings, so the fallbacks below only need isEmpty.
					strName = (contact.getDisplayName() == null ? "" : contact
							.getDisplayName());
					strNickName = (contact.getNickName() == null ? "" : contact
							.getNickName());

					// 从联系人对象获取电话号码
					strPhone = contact.getDefaultPhone();

					// A longer number keeps its last Constant.MOBILE_NUMBER characters through
					// substring(length - limit, length). A shorter or equal number is unchanged.
					if (strPhone.length() > Constant.MOBILE_NUMBER) {
						strPhone = strPhone.substring(
								strPhone.length() - Constant.MOBILE_NUMBER, strPhone.length());
					}

					// 是否找到联系人
					if ("<未知>".equals(strName)) {
						// The literal "<未知>" counts as no name.
						strName = strPhone;
					}

					// For example, an empty nickname and the name "<未知>" turn strName into the
					// phone, so R1 ends up equal to phone.
					String R1 = strPhone;

					// 取昵称 --> 显示名称 --> 电话号码
					if (!StringUtils.isEmpty(strNickName)) {
						R1 = strNickName;

					} else if (!StringUtils.isEmpty(strName)) {
						R1 = strName;
					}

					serializer.startTag(null, "item");
					serializer.attribute(null, "R1", R1);
					serializer.attribute(null, "phone", strPhone);
					serializer.endTag(null, "item");

				}

				serializer.endTag(null, "nl");
				serializer.endDocument();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return writer.toString();

		}

	}

	private class SAXParserHandle extends DefaultHandler {

		/**
		 * Holds the local name of the most recently started element; end tags do not reset it.
		 */
		private String elementName = "";
		private final static String URL_ELEMENT = "";

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {

			String data = new String(ch, start, length);
			if (URL_ELEMENT.equals(elementName)) {
			}
		}

		@Override
		public void startElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			elementName = localName;
		}

		@Override
		public void endElement(String uri, String localName, String name)
				throws SAXException {
			super.endElement(uri, localName, name);
		}

		// 外部实体一律解析为空内容，不读取外部资源
		@Override
		public InputSource resolveEntity(String publicId, String systemId) {
			// Returning null instead would make the parser fall back to opening the system id.
			return new InputSource(new StringReader(""));
		}
	}

}
