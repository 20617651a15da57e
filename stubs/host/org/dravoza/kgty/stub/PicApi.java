/*
 * Stand-in for the app's servers, part: picture and expression search (/api), hot words and their files.
 * /api searches the catalogue of the content folder (tem/catalogue.txt: channel, id, word limit,
 * description) for items of the channel whose description holds the query q (GBK), and answers
 * {"Prefix","total","TemList":[{"id","des","wlim"}]}; the files are content files at
 * <Prefix>/<id/1000>/<id%1000>/<id>.gif. For pictures, mode=2&tid= answers the URL of the picture
 * rendered with the words q: no renderer is rebuilt, the template's own picture stands for it.
 * The hot words are content files (storage2/Tmp/app/config/TuYu.json, BiaoQing.json).
 */
package org.dravoza.kgty.stub;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * With mode=2, the answer is a bare URL or "". For example, tid 12345 gives
 * Prefix/12/345/12345.gif. Catalogue lines with fewer than four fields are skipped.
 */
class PicApi {

	PicApi(final StubServer server) {
		server.on("/api", call -> StubServer.text(api(server, call)));
	}

	private static String api(StubServer server, StubServer.Call call) throws IOException {
		String channel = call.param("channel");
		String q = call.param("q", "GBK");
		String prefix = server.url() + "/tem/" + channel;
		StringBuilder list = new StringBuilder();
		int total = 0;
		for (String line : Files.readAllLines(new File(server.content, "tem/catalogue.txt").toPath(),
				StandardCharsets.UTF_8)) {
			String[] item = line.split("\t");
			if (item.length < 4 || !item[0].equals(channel)) {
				continue;
			}
			if (call.param("mode").equals("2")) {
				if (item[1].equals(call.param("tid"))) {
					int id = Integer.parseInt(item[1]);
					return prefix + "/" + id / 1000 + "/" + id % 1000 + "/" + id + ".gif";
				}
			} else if (q.length() > 0 && item[3].contains(q)) {
				list.append(total++ == 0 ? "" : ",").append("{\"id\":\"").append(item[1])
						.append("\",\"des\":\"").append(item[3]).append("\",\"wlim\":\"").append(item[2]).append("\"}");
			}
		}
		if (call.param("mode").equals("2")) {
			return "";
		}
		return "{\"Prefix\":\"" + prefix + "\",\"total\":\"" + total + "\",\"TemList\":[" + list + "]}";
	}
}
