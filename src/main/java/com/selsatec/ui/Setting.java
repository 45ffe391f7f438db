/*
 * Shows the app preferences defined in R.xml.preferences, with up navigation. Page start and end,
 * and session timing, are reported to MobclickAgent on resume and pause.
 */
package com.selsatec.ui;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.MenuItem;

import com.selsatec.app.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 系统设置
 */
public class Setting extends PreferenceActivity {

	/**
	 * addPreferencesFromResource is deprecated on PreferenceActivity, hence the suppression on
	 * onCreate.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		setTitle(R.string.title_activity_setting);
		addPreferencesFromResource(R.xml.preferences);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up closes the screen; every item is reported as handled.
		if (item.getItemId() == android.R.id.home)
			finish();
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("Setting");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Setting");
		MobclickAgent.onPause(this);
	}
}
