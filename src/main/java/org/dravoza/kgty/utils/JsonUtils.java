/*
 * Turns JSON response strings into value objects, string lists or a map. Each public parse method
 * wraps the raw string in a new private inner operator and calls its json_parse (or
 * json_intro_parse), so no state is shared between calls. Every operator catches any exception,
 * prints its stack trace and returns what it has built so far. That is an empty or partly filled
 * list, an empty or partly filled map, or null from the token parser. Callers therefore never see
 * a parse failure, only missing data.
 */
package org.dravoza.kgty.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.dravoza.kgty.vo.AccessToken;
import org.dravoza.kgty.vo.HistoryJsons;
import org.dravoza.kgty.vo.KaguJsons;

/**
 * Holds no state of its own; the fields live in the inner operators, so one instance can serve any
 * number of parses.
 */
public class JsonUtils {

	/**
	 * Only this parser tolerates text before the first brace, because its operator cuts that text
	 * off before parsing.
	 */
	public List<KaguJsons> parseTemJson(String json) {
		JSONParseTemOperator jom = new JSONParseTemOperator(json);
		List<KaguJsons> list = jom.json_parse();
		return list;
	}
	
	public List<HistoryJsons> parseHistoryJson(String json) {

		JSONParseHistoryOperator jom = new JSONParseHistoryOperator(json);
		List<HistoryJsons> list = jom.json_parse();
		return list;
	}

	public List<HistoryJsons> parseBirthdayJson(String json) {

		JSONParseBirthdayOperator jom = new JSONParseBirthdayOperator(json);
		List<HistoryJsons> list = jom.json_parse();
		return list;
	}
	
	/**
	 * Reads the same payload shape as parseBirthdayJson, but takes txtlist instead of temlist, so
	 * one response string can be passed to both.
	 */
	public List<String> parseBirthdayIntroJson(String json) {

		JSONParseBirthdayOperator jom = new JSONParseBirthdayOperator(json);
		List<String> list_intro = jom.json_intro_parse();
		return list_intro;
	}
	
	public List<HistoryJsons> parseFestivalJson(String json) {

		JSONParseFestivalOperator jom = new JSONParseFestivalOperator(json);
		List<HistoryJsons> list = jom.json_parse();
		return list;
	}
	
	public List<String> parseHotTagJson(String json) {

		JSONParseHotTagOperator jom = new JSONParseHotTagOperator(json);
		List<String> list = jom.json_parse();
		return list;
	}

	public List<String> parseDefaultPartJson(String json){
		JSONParseDefaultPartOperator jop = new JSONParseDefaultPartOperator(json);
		List<String> list = jop.json_parse();
		return list;
	}
	
	/**
	 * Returns null, not an empty token, when the string does not parse as a JSON object.
	 */
	public AccessToken parseAccessTokenInfo(String json) {
		JSONParseAccessTokenInfo jpa = new JSONParseAccessTokenInfo(json);
		return jpa.json_parse();
	}
	
	//解析铃声列表
	public Map<String, List<String>> parseRingInfo(String json) {
		JSONParseRingOperator jpr = new JSONParseRingOperator(json);
		return jpr.json_parse();
	}

	// 模板列表
	private class JSONParseTemOperator {

		/**
		 * Already trimmed by the constructor so that it begins at the first brace.
		 */
		private String json_str;

		// json key
		private static final String PREFIX_KEY = "Prefix";
		private static final String TEMLIST_KEY = "TemList";
		private static final String ID = "id";
		private static final String DES_KEY = "des";
		private static final String WLIM_KEY = "wlim";
		private static final String TOTAL_KEY = "total";

		/**
		 * The input must be non-null, because startsWith runs here, outside any try. For example,
		 * "abc{...}" keeps only "{...}". A string with no brace becomes "{}", which then fails on
		 * the missing Prefix key and yields an empty list.
		 */
		public JSONParseTemOperator(String json) {
			// 去掉第一个"{"之前的内容
			if(!json.startsWith("{")){
				int location = json.indexOf("{");
				json = location < 0 ? "{}" : json.substring(location);
			}
			this.json_str = json;
		}

		/**
		 * Prefix and total are read once at the top level and copied onto every item, so each
		 * KaguJsons carries the same prefix and total next to its own id, des and wlim. A missing
		 * top-level key returns an empty list. A bad entry stops the loop and keeps the items
		 * parsed before it.
		 */
		public List<KaguJsons> json_parse() {
			JSONObject json_object;
			List<KaguJsons> tem_list = new ArrayList<KaguJsons>();

			JSONArray json_list;

			String prefix, total;

			try {
				json_object = new JSONObject(json_str);
				prefix = json_object.getString(PREFIX_KEY);
				total = json_object.getString(TOTAL_KEY);
				json_list = json_object.getJSONArray(TEMLIST_KEY);

				for (int i = 0; i < json_list.length(); i++) {
					JSONObject json_object_template = json_list.getJSONObject(i);

					KaguJsons tem = new KaguJsons();

					if (json_object_template != null) {

						tem.setId(json_object_template.getString(ID));
						tem.setDes(json_object_template.getString(DES_KEY));
						tem.setWlim(json_object_template.getString(WLIM_KEY));
					}

					tem.setPrefix(prefix);
					tem.setTotal(total);

					tem_list.add(tem);
				}
			} catch (Exception e) {

				e.printStackTrace();
			}
			return tem_list;
		}
	}

	// 历史
	private class JSONParseHistoryOperator {

		private String json_str;

		// json key
		private static final String TEMLIST_KEY = "temlist";
		private static final String PATH_KEY = "path";
		private static final String PREV_KEY = "prev";
		private static final String DES_KEY = "des";
		private static final String WLIM_KEY = "wlim";

		public JSONParseHistoryOperator(String json) {
			this.json_str = json;
		}

		/**
		 * Total is not read from the payload. It is the temlist length, stored on every entry, so
		 * three entries each get total "3". A missing path, prev, des or wlim in one entry stops
		 * the loop and keeps the earlier entries.
		 */
		public List<HistoryJsons> json_parse() {
			JSONArray json_object;
			List<HistoryJsons> history_list = new ArrayList<HistoryJsons>();

			try {
				json_object = new JSONObject(json_str).getJSONArray(TEMLIST_KEY);

				for (int i = 0; i < json_object.length(); i++) {
					// Recomputed on each pass but constant: the array size that becomes every
					// entry's total.
					int j = json_object.length();
					JSONObject json_object_template = json_object.getJSONObject(i);

					HistoryJsons history = new HistoryJsons();

					if (json_object_template != null) {
						history.setPath(json_object_template.getString(PATH_KEY));
						history.setPrev(json_object_template.getString(PREV_KEY));
						history.setDes(json_object_template.getString(DES_KEY));
						history.setWlim(json_object_template.getString(WLIM_KEY));
					}
					history.setTotal(String.valueOf(j));
					history_list.add(history);
				}
			} catch (Exception e) {

				e.printStackTrace();
			}
			return history_list;
		}
	}
	
	// 生日
	private class JSONParseBirthdayOperator {

		private String json_str;

		// json key
		private static final String TEMLIST_KEY = "temlist";
		private static final String TXTLIST_KEY = "txtlist";
		private static final String PATH_KEY = "path";
		private static final String DES_KEY = "des";
		private static final String T_KEY = "t";
		private static final String WLIM_KEY = "wlim";

		public JSONParseBirthdayOperator(String json) {
			this.json_str = json;
		}

		/**
		 * Works like the history parser, but prev is never set on these entries.
		 */
		public List<HistoryJsons> json_parse() {
			JSONArray json_object;
			List<HistoryJsons> birthday_list = new ArrayList<HistoryJsons>();

			try {
				json_object = new JSONObject(json_str).getJSONArray(TEMLIST_KEY);

				for (int i = 0; i < json_object.length(); i++) {
					int j = json_object.length();
					JSONObject json_object_template = json_object.getJSONObject(i);

					HistoryJsons birthday = new HistoryJsons();

					if (json_object_template != null) {
						birthday.setPath(json_object_template.getString(PATH_KEY));
						birthday.setDes(json_object_template.getString(DES_KEY));
						birthday.setWlim(json_object_template.getString(WLIM_KEY));
					}
					birthday.setTotal(String.valueOf(j));
					birthday_list.add(birthday);
				}
			} catch (Exception e) {

				e.printStackTrace();
			}
			return birthday_list;
		}
		
		/**
		 * Collects the t string of each txtlist object in order. For example, [{t:a},{t:b}] gives
		 * [a, b]. A missing txtlist, or an entry without t, stops at that point and returns what
		 * was gathered.
		 */
		public List<String> json_intro_parse() {
			List<String> intro_list = new ArrayList<String>();
			try {
				JSONObject jsonObject = new JSONObject(json_str);
				if (jsonObject != null) {
					JSONArray txtlist_json = jsonObject.getJSONArray(TXTLIST_KEY);
					for (int i = 0; i < txtlist_json.length(); i++) {
						JSONObject flist_object = txtlist_json.getJSONObject(i);
						String speech = flist_object.getString(T_KEY);
						intro_list.add(speech);
					}

					return intro_list;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return intro_list;
		}
	}

	// 节日
	private class JSONParseFestivalOperator {

		private String json_str;

		// json key
		private static final String FNAME_KEY = "fname";
		private static final String TEMLIST_KEY = "temlist";
		private static final String PATH_KEY = "path";
		private static final String PREV_KEY = "prev";
		private static final String DES_KEY = "des";
		private static final String WLIM_KEY = "wlim";

		public JSONParseFestivalOperator(String json) {
			this.json_str = json;
		}

		/**
		 * Fname is read before the loop and copied to every entry along with total. If fname is
		 * missing, the list comes back empty even when temlist is valid.
		 */
		public List<HistoryJsons> json_parse() {
			JSONArray json_object;
			String fname;
			List<HistoryJsons> festival_list = new ArrayList<HistoryJsons>();

			try {
				JSONObject obj = new JSONObject(json_str);
				fname = obj.getString(FNAME_KEY);
				json_object = obj.getJSONArray(TEMLIST_KEY);

				for (int i = 0; i < json_object.length(); i++) {
					int j = json_object.length();
					JSONObject json_object_template = json_object.getJSONObject(i);

					HistoryJsons festival = new HistoryJsons();

					if (json_object_template != null) {
						festival.setPath(json_object_template.getString(PATH_KEY));
						festival.setPrev(json_object_template.getString(PREV_KEY));
						festival.setDes(json_object_template.getString(DES_KEY));
						festival.setWlim(json_object_template.getString(WLIM_KEY));
					}

					festival.setFname(fname);
					festival.setTotal(String.valueOf(j));
					festival_list.add(festival);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return festival_list;
		}
	}
	
	// 热搜词
	private class JSONParseHotTagOperator {

		private String json_str;

		// json key
		private static final String RECOMMENDATION_KEY = "Recommendation";
		private static final String CONTENT_KEY = "content";

		public JSONParseHotTagOperator(String json) {
			this.json_str = json;
		}

		/**
		 * Keeps the content string of each Recommendation object in order. The return inside the
		 * try and the one after the catch hand back the same list, so a failure partway returns
		 * the strings gathered before it.
		 */
		public List<String> json_parse() {
			List<String> hottag_list = new ArrayList<String>();
			try {
				JSONObject jsonObject = new JSONObject(json_str);
				if (jsonObject != null) {
					JSONArray flist_json = jsonObject.getJSONArray(RECOMMENDATION_KEY);
					for (int i = 0; i < flist_json.length(); i++) {
						JSONObject flist_object = flist_json.getJSONObject(i);
						String speech = flist_object.getString(CONTENT_KEY);
						hottag_list.add(speech);
					}

					return hottag_list;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return hottag_list;
		}
	}

	// 默认部分
	private class JSONParseDefaultPartOperator{
		private String json_str;

		// json key
		private static final String TEMLIST_KEY = "TemList";
		private static final String DES_KEY = "des";

		public JSONParseDefaultPartOperator(String json) {
			this.json_str = json;
		}

		/**
		 * Reads the same TemList array as the template payload but keeps only each des string.
		 * Text before the brace is not removed here, unlike in parseTemJson.
		 */
		public List<String> json_parse() {
			List<String> hottag_list = new ArrayList<String>();
			try {
				JSONObject jsonObject = new JSONObject(json_str);
					JSONArray flist_json = jsonObject.getJSONArray(TEMLIST_KEY);
					for (int i = 0; i < flist_json.length(); i++) {
						JSONObject flist_object = flist_json.getJSONObject(i);
						String speech = flist_object.getString(DES_KEY);
						hottag_list.add(speech);
					}

					return hottag_list;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return hottag_list;
		}
	}
	
	/**
	 * Accepts two spellings for both the token and the secret and stores each in its own field, so
	 * whichever pair the payload uses is kept. The key names are used exactly as they stand.
	 */
	private class JSONParseAccessTokenInfo {
		private String json_str;
		private static final String ACCESSTOKEN_KEY1 = "access_token";
		private static final String ACCESSTOKENSECRET_KEY1 = "access_token_secret";
		private static final String ACCESSTOKEN_KEY2 = "tokenKey";
		private static final String ACCESSTOKENSECRET_KEY2 = "tokenSecrect";
		private static final String USERID_KEY = "userId";
		private static final String URL_KEY = "url";

		public JSONParseAccessTokenInfo(String token_info) {
			json_str = token_info;
		}

		/**
		 * isNull is true both for an absent key and for JSON null, so such fields are simply left
		 * unset. An object with none of the keys still gives a non-null AccessToken with nothing
		 * set.
		 */
		public AccessToken json_parse() {
			AccessToken at = null;

			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(json_str);
				if (jsonObject != null) {
					at = new AccessToken();
					if (!jsonObject.isNull(ACCESSTOKEN_KEY1))
						at.setAccessToken(jsonObject.getString(ACCESSTOKEN_KEY1));
					if (!jsonObject.isNull(ACCESSTOKEN_KEY2))
						at.setTokenKey(jsonObject.getString(ACCESSTOKEN_KEY2));
					if (!jsonObject.isNull(ACCESSTOKENSECRET_KEY1))
						at.setAccessTokenSecret(jsonObject.getString(ACCESSTOKENSECRET_KEY1));
					if (!jsonObject.isNull(ACCESSTOKENSECRET_KEY2))
						at.setTokenSecrect(jsonObject.getString(ACCESSTOKENSECRET_KEY2));
					if (!jsonObject.isNull(USERID_KEY))
						at.setUserId(jsonObject.getString(USERID_KEY));
					if (!jsonObject.isNull(URL_KEY))
						at.setActiveUrl(jsonObject.getString(URL_KEY));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return at;
		}
	}
	
	//解析铃声列表
	private class JSONParseRingOperator {
		
		private String json_str;
		
		private static final String PARENT_KEY = "channel";
		
		public JSONParseRingOperator(String json) {
			this.json_str = json;
		}

		/**
		 * Channel must be an array of objects, each keyed by a category name whose value is an
		 * array of objects keyed "1", "2", and so on. For example, [{"A":[{"1":"x"},{"2":"y"}]}]
		 * gives A -> [x, y]. A failure keeps the categories already put into the map.
		 */
		public Map<String, List<String>> json_parse() {
			Map<String, List<String>> ring_info = new HashMap<String, List<String>>();
			
			try {
				JSONObject obj = new JSONObject(json_str);
				JSONArray objArray = obj.getJSONArray(PARENT_KEY);
				
				//channel下面层：
				for (int i = 0; i < objArray.length(); i++) {
					// A channel element that is not an object throws ClassCastException here,
					// which the catch below absorbs.
					JSONObject objChildrenLevel1 = (JSONObject) objArray.get(i);
					Iterator keyIterator = objChildrenLevel1.keys();
					//只取对象下的第一个key值，其值是由{序号：名称}对象组成的数组
					String key = (String) keyIterator.next();
					JSONArray jsonArray = objChildrenLevel1.getJSONArray(key);
					StringBuilder childSb = new StringBuilder(key + ":{");
					List<String> objChildrenVal = new ArrayList<String>();
					
					for (int j = 0; j < jsonArray.length(); j++) {
						JSONObject objChildrenLevel2 = (JSONObject) jsonArray.get(j);
						//对其children中的内容进行进一步的迭代
						String objTemp = objChildrenLevel2.getString(String.valueOf(j + 1));
						objChildrenVal.add(objTemp);
					}
					// A category name that repeats replaces the earlier list, because put
					// overwrites the existing value.
					ring_info.put(key, objChildrenVal);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return ring_info;
		}
	}
	
	/**
	 * Runs parseRingInfo on a sample string and discards the result, so a failure shows only as a
	 * printed stack trace.
	 */
	public static void main(String args[]) {
		String json = "{\"channel\":[{\"日常生活\":[{\"1\":\"拔塞\"},{\"2\",\"杯子和水\"}]},{\"自然气象\":[{\"1\":\"暴风雨\"},{\"2\",\"丛林\"}]}]}";
		JsonUtils ju = new JsonUtils();
		ju.parseRingInfo(json);
	}
}
