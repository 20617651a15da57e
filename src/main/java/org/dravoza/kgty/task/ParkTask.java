/*
 * Loads one page of text entries. doInBackground gets the JSON list from HttpTask, downloads each
 * entry's tem.txt and collects the decoded texts in download_filepath. onPostExecute parses the
 * same JSON again into Constant.fileUriList, resetting the list when st is 1, and broadcasts the
 * texts, st and a total count.
 */
package org.dravoza.kgty.task;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.dravoza.kgty.common.Constant;
import org.dravoza.kgty.utils.JsonUtils;
import org.dravoza.kgty.utils.NetWorkUtils;
import org.dravoza.kgty.vo.KaguJsons;

public class ParkTask extends HttpTask {
	/**
	 * Filled on the worker thread and read only in onPostExecute, which runs after doInBackground
	 * has finished.
	 */
	private ArrayList<String> download_filepath = new ArrayList<String>();
	Context context;
	private int st;

	public ParkTask(Context context,int st) {
		this.context = context;
		this.st = st;
	}

	// the texts are downloaded here, off the main thread; onPostExecute publishes the ids
	@Override
	protected String doInBackground(String... params) {
		String json = super.doInBackground(params);
		try {
			List<KaguJsons> list = new JsonUtils().parseTemJson(json);
			for (int i = 0; i < list.size(); i++) {
				byte[] bb = null;
				StringBuffer sb = new StringBuffer();
				KaguJsons kagujsons = list.get(i);
				// file location: prefix/(id / 1000)/(id % 1000)/tem.txt
				int dir = Integer.parseInt(kagujsons.getId());
				sb.append(kagujsons.getPrefix())
						.append("/")
						.append(String.valueOf(dir / 1000)).append("/")
						.append(String.valueOf(dir % 1000)).append("/")
						.append("tem.txt");
				// The check uses the first entry's total for every row, so a first total of "0"
				// skips every download.
				if (!list.get(0).getTotal()
						.equals("0")) {
					bb = NetWorkUtils.postReq(sb.toString());
					// Texts are decoded as GBK, and any exception ends the loop while keeping the
					// texts already collected.
					download_filepath.add(new String(bb, "gbk"));

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	@Override
	protected void onPostExecute(String json) {
		int total = 0;
		Intent intent = new Intent("org.dravoza.kgty.action.action_part_service");
		try {
			JsonUtils jsonutils = new JsonUtils();
			// the ids follow the rows shown: a new search starts them over, each page adds its own
			if (st == 1) {
				Constant.fileUriList.clear();
			}
			// first marks where this page's entries begin, so the loop below reads only the new
			// ones.
			int first = Constant.fileUriList.size();
			Constant.fileUriList.addAll(jsonutils
					.parseTemJson(json));
			if (Constant.fileUriList != null
					&& Constant.fileUriList.size() > 0) {
				for (int i = first; i < Constant.fileUriList.size(); i++) {
					// total ends up as the total of the last new entry, or 0 if parsing failed or
					// added nothing.
					total = Integer.valueOf(Constant.fileUriList.get(i).getTotal());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		intent.putStringArrayListExtra("partArrayList",
				download_filepath);
		intent.putExtra("st", st);
		intent.putExtra("total", total);
		context.sendBroadcast(intent);
	}

}
