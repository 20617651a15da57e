/*
 * Shows a dialog built from the repeat-login alert strings, with two choices. The positive button,
 * releasing back on the dialog, and back on the activity all end the session the same way. Each
 * one clears Constant._userInfo, sets _isBeatStop to false, stops KaguBootHreatService and opens
 * KaguLoginRegActivity with CLEAR_TOP. The negative button instead reopens KaguHomeActivity with
 * isExit set to 0.
 */
package org.dravoza.kgty.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;

import org.dravoza.kgty.R;
import org.dravoza.kgty.common.Constant;
import org.dravoza.kgty.service.KaguBootHreatService;

public class KaguHeartbeatActivity extends KaguActivity {

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CollectionActivity.getInstance().addActivity(this);
		// show() is called first so that the dialog window exists before setContentView and the
		// findViewById calls below.
		final AlertDialog waitDialog = new AlertDialog.Builder(this).show();
		View waitView = LayoutInflater.from(this).inflate(R.layout.kagu_dialog_confirm,null);
		waitDialog.setContentView(waitView);
		// This fires for every key event on the dialog, the press and the release: only the release
		// of back logs out. Returning false lets the event continue.
		waitDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode != KeyEvent.KEYCODE_BACK || event.getAction() != KeyEvent.ACTION_UP) {
					return false;
				}
				dialog.dismiss();
				Intent intent = new Intent(KaguHeartbeatActivity.this, KaguLoginRegActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Constant._isBeatStop = false;
				Constant._userInfo = null;
				stopService(new Intent(KaguHeartbeatActivity.this, KaguBootHreatService.class));
				startKaguActivity(intent);
				finish();
				return false;
			}
		});
		TextView title = (TextView)waitDialog.findViewById(R.id.dialog_title);
		TextView content = (TextView)waitDialog.findViewById(R.id.dialog_content);
		ImageView positive = (ImageView)waitDialog.findViewById(R.id.dialog_positive);
		ImageView negative = (ImageView)waitDialog.findViewById(R.id.dialog_negative);
		title.setText(getResources().getString(R.string.dailog_title_alert));
		content.setText(getResources().getString(R.string.repeat_login_alert));
		positive.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				waitDialog.dismiss();
				Intent intent = new Intent(KaguHeartbeatActivity.this, KaguLoginRegActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Constant._isBeatStop = false;
				Constant._userInfo = null;
				stopService(new Intent(KaguHeartbeatActivity.this, KaguBootHreatService.class));
				startKaguActivity(intent);
				finish();
			}
		});
		negative.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				waitDialog.dismiss();
				finish();
				// This activity's finish is queued before KaguHomeActivity starts, and CLEAR_TOP
				// removes the activities above an existing home instance.
				Intent i = new Intent(KaguHeartbeatActivity.this,KaguHomeActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.putExtra("isExit", 0);
				startKaguActivity(i);
			}
		});
		waitDialog.show();
	}
	
	/**
	 * Back is handled on key down here, unlike the dialog listener. Returning false for every key
	 * leaves the default handling in place.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(KaguHeartbeatActivity.this, KaguLoginRegActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			Constant._isBeatStop = false;
			Constant._userInfo = null;
			stopService(new Intent(KaguHeartbeatActivity.this, KaguBootHreatService.class));
			startKaguActivity(intent);
			finish();
		}
		return false;
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
