/*
 * Downloads one expression GIF and broadcasts where it was saved. With isNewTag, it first posts
 * the query, decodes the reply as UTF-8 and parses it into a fresh list; otherwise it reuses the
 * shared Constant.fileUriList. Either way, the item at showIndex supplies the id and prefix for
 * the GIF address, and onPostExecute replaces the shared list only for a new tag before
 * broadcasting the path, address and index.
 */
package org.dravoza.kgty.task;

import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.util.List;

import org.dravoza.kgty.common.Constant;
import org.dravoza.kgty.utils.JsonUtils;
import org.dravoza.kgty.utils.NetWorkUtils;
import org.dravoza.kgty.utils.StringUtils;
import org.dravoza.kgty.vo.KaguJsons;

public class ExpressionTask extends HttpTask {

	private Context context;
	private boolean isNewTag;
	private int showIndex;
	private String picHttpUrl;
	private String res = "";
	private String download_filepath;
	// 新标签的结果先放在这里，onPostExecute 在主线程再写入 Constant.fileUriList
	private List<KaguJsons> temList = Constant.fileUriList;
	
	public ExpressionTask(Context context,boolean isNewTag,int showIndex) {
		super();
		this.context = context;
		this.isNewTag = isNewTag;
		this.showIndex = showIndex;
	}

	@Override
	protected String doInBackground(String... params) {
		if (isNewTag) {
			StringBuilder sb = new StringBuilder();
			String filePath = "";
			// params: [0] is the base URL, [1] is the query appended after "?", and [2] is an
			// optional upload file path; a path to a missing file sends nothing and leaves res
			// empty.
			for (int i = 0; i < params.length; i++) {
				switch (i) {
				case 0:
					sb.append(params[0]);
					break;
				case 1:
					sb.append("?").append(params[1]);
					break;
				case 2:
					filePath = params[2];
					break;
				default:
					break;
				}
			}

			byte[] bt = null;
			if (!StringUtils.isEmpty(filePath)) {
				File picFile = new File(filePath);
				if (picFile.exists()) {
					bt = NetWorkUtils.postReq(sb.toString(), picFile);
				}
			} else {
				bt = NetWorkUtils.postReq(sb.toString());
			}

			if (bt != null) {
				try {
					res = new String(bt, "utf-8");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			JsonUtils jsonUtils = new JsonUtils();
			temList = jsonUtils.parseTemJson(res);
		}
		
		if(temList.size()>0){
			String id = temList.get(showIndex).getId();
			// The numeric id is split into two folder levels: id 123456 gives
			// prefix/123/456/123456.gif. showIndex must be below the list size, and parseInt
			// throws on a non-numeric id.
			int dir = Integer.parseInt(id);
			picHttpUrl = temList.get(showIndex).getPrefix()+ "/" + String.valueOf(dir / 1000) + "/"
					+ String.valueOf(dir % 1000) + "/" + String.valueOf(dir) + ".gif";
			download_filepath = NetWorkUtils.getFileByte(picHttpUrl,
					context, Constant.EXPRESSION_CHANNEL);
		}
		// Null when the list is empty, because download_filepath is never assigned in that case.
		return download_filepath;
	}

	@Override
	protected void onPostExecute(String res) {
		if (isNewTag) {
			Constant.fileUriList.clear();
			Constant.fileUriList.addAll(temList);
		}
		Intent i = new Intent("org.dravoza.kgty.action.action_pic_service");
		i.putExtra("download_filepath", res);
		i.putExtra("picHttpUrl", picHttpUrl);
		i.putExtra("showIndex", showIndex);
		context.sendBroadcast(i);
	}
}
