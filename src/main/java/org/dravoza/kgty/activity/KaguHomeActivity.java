package org.dravoza.kgty.activity;

import android.os.Bundle;
import android.view.Window;

import org.dravoza.kgty.R;

/**
 * 首页
 */
public class KaguHomeActivity extends KaguActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CollectionActivity.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.kagu_home_activity);
	}
}
