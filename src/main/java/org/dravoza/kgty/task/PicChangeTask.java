/*
 * Gets a picture URL from HttpTask, downloads that picture to a local cache on the worker thread,
 * and broadcasts both the cache path and the URL.
 */
package org.dravoza.kgty.task;

import android.content.Context;
import android.content.Intent;

import org.dravoza.kgty.common.Constant;
import org.dravoza.kgty.utils.NetWorkUtils;
import org.dravoza.kgty.utils.StringUtils;

public class PicChangeTask extends HttpTask {

	private String download_filepath;
	Context context;

	public PicChangeTask(Context context) {
		this.context = context;
	}

	// 图片在后台线程下载，主线程不能访问网络
	@Override
	protected String doInBackground(String... params) {
		String res = super.doInBackground(params);
		// An empty reply skips the download, so download_filepath stays null in the broadcast.
		if (!StringUtils.isEmpty(res)) {
			download_filepath = NetWorkUtils.getFileByte(res,
					context, Constant.PIC_CHANNEL);
		}
		return res;
	}

	@Override
	protected void onPostExecute(String res) {

		Intent i = new Intent();
		i.setAction("org.dravoza.kgty.action.action_pic_change_service");// 用于接收请求图片的广播action
		i.putExtra("download_filepath", download_filepath);// 图片缓存地址
		i.putExtra("picHttpUrl", res);
		context.sendBroadcast(i);
	}

}
