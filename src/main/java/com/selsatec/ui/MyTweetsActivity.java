/*
 * Hosts a single Tweet2Fragment that fills the content area. The title comes from the "title"
 * extra, and the fragment gets all Intent extras as its arguments, so the caller's extras decide
 * which tweet list it shows. The fragment is added only on first creation; on recreation the
 * fragment manager restores it.
 */
package com.selsatec.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;

import com.selsatec.ui.frame.nav.Tweet2Fragment;
import com.umeng.analytics.MobclickAgent;

/**
 * 我的动态、我评论的动态、我点赞的动态：动态列表Tweet2Fragment，其type取自Intent
 */
public class MyTweetsActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getIntent().getStringExtra("title"));
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		// Skipping this step on recreation avoids stacking a second fragment over the restored
		// one.
		if (savedInstanceState == null) {
			Tweet2Fragment fragment = new Tweet2Fragment();
			fragment.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home)
			finish();
		// Returns the superclass result instead of true, so items other than Up are not marked as
		// consumed here.
		return super.onOptionsItemSelected(item);
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MyTweetsActivity"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MyTweetsActivity");
		MobclickAgent.onPause(this);
	}
}
