/*
 * Stand-in for the app's servers, part: sound-clip and part search (/tage), music recommendations, hot words and default parts.
 * /tage searches the catalogue of the content folder (tage/catalogue.txt: channel, id, group,
 * description) for items of the channel whose group or description holds the query q (GBK), and
 * answers the n items from the 1-based st on as {"Prefix","total","TemList":[{"id","des","wlim"}]},
 * non-ASCII characters escaped (backslash-u), so that the clips' client (GBK) and the parts'
 * (UTF-8) read the same JSON. The files are content files at <Prefix>/<id/1000>/<id%1000>/tem.mp3
 * (clips, 103) and tem.txt (parts, 105, GBK). The music version and recommendations, the parts'
 * hot words and default parts are content files too (config/music_version.txt,
 * storage2/Tmp/example/config/music.json, storage2/Tmp/kaakoo/config/DuanZi.json, DuanZiList.json).
 */
package org.dravoza.kgty.stub;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Results are 1-based pages. For example, with 30 hits, st=21 and n=20, entries 21 to 30 are
 * returned while total still says 30.
 */
class ClipApi {

	ClipApi(final StubServer server) {
		server.on("/tage", call -> StubServer.text(tage(server, call)));
	}

	private static String tage(StubServer server, StubServer.Call call) throws IOException {
		String channel = call.param("channel");
		String q = call.param("q", "GBK");
		List<String[]> hits = new ArrayList<String[]>();
		for (String line : Files.readAllLines(new File(server.content, "tage/catalogue.txt").toPath(),
				StandardCharsets.UTF_8)) {
			String[] item = line.split("\t");
			if (item.length == 4 && item[0].equals(channel) && q.length() > 0
					&& (item[2].contains(q) || item[3].contains(q))) {
				hits.add(item);
			}
		}
		int st = call.param("st").isEmpty() ? 1 : Integer.parseInt(call.param("st"));
		int n = call.param("n").isEmpty() ? 20 : Integer.parseInt(call.param("n"));
		StringBuilder list = new StringBuilder();
		for (int i = Math.max(st, 1) - 1; i < Math.min(hits.size(), st - 1 + n); i++) {
			list.append(list.length() == 0 ? "" : ",").append("{\"id\":\"").append(hits.get(i)[1])
					.append("\",\"des\":\"").append(hits.get(i)[3]).append("\",\"wlim\":\"0\"}");
		}
		String json = "{\"Prefix\":\"" + server.url() + "/tage/" + channel + "\",\"total\":\"" + hits.size()
				+ "\",\"TemList\":[" + list + "]}";
		StringBuilder ascii = new StringBuilder();
		for (char c : json.toCharArray()) {
			ascii.append(c < 128 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
		}
		return ascii.toString();
	}
}
