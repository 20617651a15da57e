package org.dravoza.kgty.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import org.dravoza.kgty.R;
import org.dravoza.kgty.common.Constant;

/**
 * 首页：打开各个频道和功能
 */
public class KaguHomeActivity extends KaguActivity implements View.OnClickListener {

	private static final int[] BUTTONS = { R.id.pic, R.id.expression, R.id.audio, R.id.part, R.id.sendSms,
			R.id.sendMiniblog, R.id.myCollect, R.id.userCenter, R.id.setUp, R.id.help, R.id.about,
			R.id.smsShare, R.id.miniBlogShare };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CollectionActivity.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.kagu_home_activity);
		for (int id : BUTTONS) {
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		Intent it = null;
		switch (v.getId()) {
		case R.id.pic:
			it = new Intent(this, KaguPicActivity.class);
			it.putExtra("channel", 101);
			break;
		case R.id.expression:
			it = new Intent(this, KaguPicActivity.class);
			it.putExtra("channel", 102);
			break;
		case R.id.audio:
			it = new Intent(this, KaguAudioActivity.class);
			break;
		case R.id.part:
			it = new Intent(this, KaguPartActivity.class);
			break;
		case R.id.sendSms:
			it = new Intent(this, KaguMessageActivity.class);
			break;
		case R.id.sendMiniblog:
			it = new Intent(this, KaguMiniBlogActivity.class);
			break;
		case R.id.myCollect:
			it = new Intent(this, KaguCollectActivity.class);
			break;
		case R.id.userCenter:
			it = new Intent(this, KaguUserCenterActivity.class);
			break;
		case R.id.setUp:
			it = new Intent(this, KaguSetUpActivity.class);
			break;
		case R.id.help:
			Constant._hide = 1;
			it = new Intent(this, KaguTextActivity.class);
			break;
		case R.id.about:
			Constant._hide = 2;
			it = new Intent(this, KaguTextActivity.class);
			break;
		case R.id.smsShare:
			Constant._hide = 4;
			it = new Intent(this, KaguTextActivity.class);
			it.putExtra("value", "0");
			break;
		case R.id.miniBlogShare:
			Constant._hide = 4;
			it = new Intent(this, KaguTextActivity.class);
			it.putExtra("value", "1");
			break;
		}
		startKaguActivity(it);
	}
}
