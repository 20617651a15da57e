/*
 * Dialog that cancels itself on any touch its views leave unhandled, then passes the event to the
 * default handling.
 */
package org.dravoza.kgty.views;

import android.app.AlertDialog;
import android.content.Context;
import android.view.MotionEvent;

public class PreViewDialog extends AlertDialog{

	public PreViewDialog(Context context) {
		super(context);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		cancel();
		return super.onTouchEvent(event);
	}

}
