/*
 * Runs a three-page first-launch guide in a ViewPager with a page indicator. The skip links on the
 * first two pages and the close button on the last all end the guide the same way: a guide flag is
 * written to private preferences, the login screen opens and this activity finishes.
 */
package com.selsatec.ui.frame;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.selsatec.app.R;
import com.selsatec.common.UIHelper;
import com.selsatec.widget.PointLinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 首次启动的功能引导页
 */
public class GuideActivity extends BaseActivity implements View.OnClickListener {
	private static final String SHAREDPREFERENCES_NAME = "my_pref";
	private static final String KEY_GUIDE_ACTIVITY = "guide_activity";

	private final List<View> pages = new ArrayList<View>();
	private PointLinearLayout points;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		getActionBar().hide();
		// Each page is inflated once and kept in pages, so the adapter re-adds the same View
		// objects instead of inflating again.
		for (int layout : new int[] { R.layout.guide_page_1, R.layout.guide_page_2, R.layout.guide_page_3 })
			pages.add(getLayoutInflater().inflate(layout, null));
		pages.get(0).findViewById(R.id.tvSkip1).setOnClickListener(this);
		pages.get(1).findViewById(R.id.tvSkip2).setOnClickListener(this);
		pages.get(2).findViewById(R.id.btn_close_guide).setOnClickListener(this);

		points = (PointLinearLayout) findViewById(R.id.viewGroup);
		// The indicator gets the page count and a starting index of 0; onPageSelected later passes
		// each new index to it.
		points.pointNumber(pages.size(), 0);
		ViewPager pager = (ViewPager) findViewById(R.id.guidePages);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// The key object returned by instantiateItem is the page View itself, so identity
				// is the match test.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(pages.get(position));
				return pages.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				points.changePointView(position);
			}
		});
	}

	/**
	 * 跳过或结束引导：记下已引导，进入登录页
	 */
	@Override
	public void onClick(View v) {
		// commit writes synchronously, so the flag is stored before the login screen starts.
		getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE).edit()
				.putString(KEY_GUIDE_ACTIVITY, "false").commit();
		UIHelper.showLoginActivity(this);
		finish();
	}
}
