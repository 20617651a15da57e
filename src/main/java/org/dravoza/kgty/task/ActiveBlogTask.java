/*
 * Forwards the result string from HttpTask's request as a broadcast, using the action name given
 * to the constructor and carrying the text in the "result" extra.
 */
package org.dravoza.kgty.task;

import android.content.Context;
import android.content.Intent;

public class ActiveBlogTask extends HttpTask{

	private Context context;
	private String actionName;
	
	public ActiveBlogTask(Context context, String actionName) {
		super();
		this.context = context;
		this.actionName = actionName;
	}

	@Override
	protected void onPostExecute(String result) {
		Intent intent = new Intent(actionName);
		intent.putExtra("result", result);
		context.sendBroadcast(intent);
	}	
}
