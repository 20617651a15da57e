/*
 * Fetches a page of audio entries, adds them to the shared Constant.fileUriList, and broadcasts
 * their descriptions along with the page flag and a total count. doInBackground posts the request,
 * optionally with a file, and decodes the reply as GBK. onPostExecute parses the reply into the
 * shared list and builds the broadcast.
 */
package org.dravoza.kgty.task;

import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.util.ArrayList;

import org.dravoza.kgty.common.Constant;
import org.dravoza.kgty.utils.JsonUtils;
import org.dravoza.kgty.utils.NetWorkUtils;
import org.dravoza.kgty.utils.StringUtils;
import org.dravoza.kgty.vo.KaguJsons;

public class AudioTask extends HttpTask{
	
	private Context context;
	private int st;
	private ArrayList<String> audioList;
	
	public AudioTask(Context context,int st){
		this.context = context;
		this.st = st;
		audioList = new ArrayList<String>();
	}
	
	@Override
	protected String doInBackground(String... params) {
		StringBuilder sb = new StringBuilder();
		String filePath = "";
		// params: [0] is the base URL, [1] is the query string appended after "?", and [2] is an
		// optional file path to upload; a path to a missing file sends nothing and leaves res
		// empty.
		for(int i = 0;i < params.length;i ++){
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
		if(!StringUtils.isEmpty(filePath)){
			File picFile = new File(filePath);
			if(picFile.exists()){
				bt = NetWorkUtils.postReq(sb.toString(),picFile);
			}
		}else{
			bt = NetWorkUtils.postReq(sb.toString());
		}
		if(bt != null){
			try {
				res = new String(bt,"gbk");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return res;
	}
	
	@Override
	protected void onPostExecute(String res) {
		int total = 0;
		// st 1 starts over; any other value appends, so audioList then also holds the descriptions
		// of earlier pages still in the list.
		if(st == 1){
			Constant.fileUriList.clear();
		}
		JsonUtils jsonUtils = new JsonUtils();	
		Constant.fileUriList.addAll(jsonUtils
				.parseTemJson(res));
		if (Constant.fileUriList != null && Constant.fileUriList.size() > 0) {
			for(int i =0;i<Constant.fileUriList.size();i++){
				KaguJsons kagujsons =Constant.fileUriList.get(i);
				// A first item whose total is "0" suppresses every description; otherwise total
				// ends up as the last item's value.
				if(!Constant.fileUriList.get(0).getTotal().equals("0")){
					total = Integer.valueOf(Constant.fileUriList.get(i).getTotal());
					try {
						audioList.add(kagujsons.getDes());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}		
		Intent intent = new Intent("org.dravoza.kgty.action.action_audio_list");
		intent.putStringArrayListExtra("AudioArrayList", audioList);
		intent.putExtra("st", st);
		intent.putExtra("total", total);
		context.sendBroadcast(intent);
	}
}
