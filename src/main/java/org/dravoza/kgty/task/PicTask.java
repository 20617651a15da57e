/*
 * Shows one picture from a tag list. For a new tag, doInBackground first loads the list with
 * mode=1 into a private list. It then asks with mode=2 for the picture URL of the entry at
 * showIndex and downloads that picture. onPostExecute copies a new list into Constant.fileUriList
 * on the main thread and broadcasts the cache path, the URL and the index.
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

public class PicTask extends HttpTask {

	private String download_filepath;
	private Context context;
	private boolean isNewTag;
	private int showIndex;
	private String picHttpPath;
	// 新标签的结果先放在这里，onPostExecute 在主线程再写入 Constant.fileUriList
	private List<KaguJsons> temList = Constant.fileUriList;

	public PicTask(Context context, boolean isNewTag, int showIndex) {
		this.context = context;
		this.isNewTag = isNewTag;
		this.showIndex = showIndex;
	}

	@Override
	protected String doInBackground(String... params) {
		download_filepath = "";
		StringBuffer urlStr = new StringBuffer();
		// Both requests share params[0] as the base URL and params[1] as the query and differ only
		// in mode.
		urlStr.append(params[0]).append("?").append(params[1]).append("&mode=1");
		// mode=1 loads the list for a new tag, mode=2 the picture URL of one entry
		if(isNewTag) {
			// A fresh list keeps the worker thread away from Constant.fileUriList; when isNewTag
			// is false, temList still points at that shared list.
			temList = new ArrayList<KaguJsons>();
			byte[] bb = NetWorkUtils.postReq(urlStr.toString());
			if (bb != null && bb.length > 0) {
				String jsonStr = new String(bb);
				JsonUtils jsonUtils = new JsonUtils();
				temList.addAll(jsonUtils
						.parseTemJson(jsonStr));
			}
		}  
		// showIndex must be a valid index into temList, or get throws.
		if (temList.size() > 0) {
			StringBuffer urlStr1 = new StringBuffer();
			urlStr1.append(params[0])
					.append("?").append(params[1]).append("&mode=2").append("&tid=")
					.append(temList.get(showIndex).getId());
			byte[] bb = NetWorkUtils.postReq(urlStr1.toString());
			if (bb != null && bb.length > 0) {
				picHttpPath = new String(bb);
				download_filepath = NetWorkUtils.getFileByte(
						picHttpPath, context, Constant.PIC_CHANNEL);
			}
		}
		// Returns "" when no list entry or picture was obtained, and picHttpPath then stays null.
		return download_filepath;
	}

	@Override
	protected void onPostExecute(String res) {
		if (isNewTag) {
			// Clearing and then adding keeps the same list object, so code holding
			// Constant.fileUriList sees the new entries.
			Constant.fileUriList.clear();
			Constant.fileUriList.addAll(temList);
		}

		Intent i = new Intent("org.dravoza.kgty.action.action_pic_service");
		i.putExtra("download_filepath", res);
		i.putExtra("picHttpUrl", picHttpPath);
		i.putExtra("showIndex", showIndex);
		context.sendBroadcast(i);
	}

}
