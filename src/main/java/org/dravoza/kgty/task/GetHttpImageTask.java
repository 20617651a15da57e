/*
 * Runs one or two POST requests off the main thread and broadcasts the bytes that come back.
 * doInBackground builds the URL from the first two params and uploads the file named by the third,
 * if there is one. For channel 0 it treats the reply as a picture URL, keeps that URL in pic_path
 * and fetches the picture itself. onPostExecute then sends the bytes, pic_path and channel under
 * the action given to the constructor.
 */
package org.dravoza.kgty.task;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import java.io.File;

import org.dravoza.kgty.utils.NetWorkUtils;
import org.dravoza.kgty.utils.StringUtils;

public class GetHttpImageTask extends AsyncTask<String, Integer, byte[]> {
	
	Context context;
	int channel;
	String action;
	String pic_path;

	public GetHttpImageTask(Context context,int channel,String action){
		this.context = context;
		this.channel = channel;
		this.action = action;
	}
	
	@Override
	protected byte[] doInBackground(String... params) {
		StringBuilder sb = new StringBuilder();
		String filePath = "";
		File picFile = null;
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
		if(!StringUtils.isEmpty(filePath)){
			picFile = new File(filePath);
			// A path that names a missing file sends no request at all, so bt stays null and null
			// is broadcast.
			if(picFile.exists()){
				bt = NetWorkUtils.postReq(sb.toString(), picFile);
			}
			
		}else{
			bt = NetWorkUtils.postReq(sb.toString());
		}
		// channel 0: the first response is the picture URL, fetch the picture itself
		if(channel == 0 && bt != null){
			// pic_path is set here on the worker thread and read in onPostExecute, which only runs
			// after doInBackground returns.
			pic_path = new String(bt);
			bt = NetWorkUtils.postReq(new String(bt));
		}
		return bt;
	}
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(byte[] bt) {
		Intent intent = new Intent(action);
		intent.putExtra("bt", bt);
		intent.putExtra("pic_path", pic_path);
		intent.putExtra("channel", channel);
		context.sendBroadcast(intent);
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

	}

}
