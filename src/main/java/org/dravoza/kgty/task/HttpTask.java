/*
 * Sends one POST request in the background. A file path triggers a file upload, and otherwise a
 * plain post is made; the reply bytes are decoded with Constant.UTF8_ENCODE. Failure or a missing
 * file yields "". onPostExecute does nothing here.
 */
package org.dravoza.kgty.task;

import android.os.AsyncTask;

import java.io.File;

import org.dravoza.kgty.common.Constant;
import org.dravoza.kgty.utils.NetWorkUtils;
import org.dravoza.kgty.utils.StringUtils;

/**
 * 请求任务：params 为 url、查询串、上传文件路径；返回应答文本，失败时为 ""
 */
public class HttpTask extends AsyncTask<String, Integer, String> {

	@Override
	protected String doInBackground(String... params) {
		StringBuilder sb = new StringBuilder();
		String filePath = "";
		// params are positional: ("u", "a=1") builds "u?a=1", and a third element is the path of a
		// file to upload. Extra elements are ignored.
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
		String res = "";
		// A path that names no existing file sends no request at all, so the result stays "".
		if (!StringUtils.isEmpty(filePath)) {
			File file = new File(filePath);
			if (file.exists()) {
				bt = NetWorkUtils.postReq(sb.toString(), file);
			}
		} else {
			bt = NetWorkUtils.postReq(sb.toString());
		}
		if (bt != null) {
			try {
				// A null reply or a decoding error leaves res as "".
				res = new String(bt, Constant.UTF8_ENCODE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return res;
	}

	@Override
	protected void onPostExecute(String result) {
	}
}
