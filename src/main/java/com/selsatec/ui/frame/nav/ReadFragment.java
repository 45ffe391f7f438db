/*
 * Hosts four list pages in a ViewPager under a sliding tab strip whose tabs take their titles from
 * the pager adapter. The pages are created by MyPagerAdapter through the child fragment manager,
 * so they belong to this fragment rather than to the activity. Each page is built by its own list
 * fragment's newInstance with its tab title as the argument. Analytics page timing runs from
 * onResume to onPause.
 */
package com.selsatec.ui.frame.nav;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selsatec.app.R;
import com.selsatec.widget.PagerSlidingTabStrip;
import com.umeng.analytics.MobclickAgent;

/**
 * 在读
 */
public class ReadFragment extends Fragment {
	private PagerSlidingTabStrip tabs;
	private ViewPager pager;
	private MyPagerAdapter adapter;
	View rootView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_read, container, false);
		initTabs(rootView);
		return rootView;
	}

	@SuppressLint("ResourceAsColor")
	private void initTabs(View rootView) {
		tabs = (PagerSlidingTabStrip) rootView.findViewById(R.id.readtabs);
		tabs.setIndicatorColorResource(R.color.actionbar_bg_color);

		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Scales 14 by screen density, for example 14 × 2.0 gives 28 pixels.
		tabs.setTextSize((int) (14 * dm.density));
		tabs.setShouldExpand(true);
		tabs.setTextColor(R.color.actionbar_bg_color);
		pager = (ViewPager) rootView.findViewById(R.id.readpager);
		// The child fragment manager ties the pages' lifecycle to this fragment.
		adapter = new MyPagerAdapter(getChildFragmentManager());
		pager.setAdapter(adapter);

		// Converts 2 dp to pixels, for example 6 pixels at a density of 3.0.
		final int pageMargin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 2, getResources()
						.getDisplayMetrics());
		pager.setPageMargin(pageMargin);
		// The pager gets its adapter first because the strip reads the page count and titles from
		// it when attached.
		tabs.setViewPager(pager);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ReadFragment");
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ReadFragment");
	}

	public class MyPagerAdapter extends FragmentPagerAdapter {
		/**
		 * The array order decides which fragment getItem creates for each position and what the
		 * tab shows.
		 */
		private final String[] TITLES = { "在读", "已读", "心愿单", "统计" };

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return TITLES[position];
		}

		@Override
		public int getCount() {
			return TITLES.length;
		}

		@Override
		public Fragment getItem(int position) {
			// Stays null only for positions past TITLES.length, which the pager does not request
			// because getCount limits it.
			Fragment fragement = null;
			switch (position) {
			case 0:
				fragement = ReadingListFragment.newInstance(TITLES[position]);
				break;
			case 1:
				fragement = ReadListFragment.newInstance(TITLES[position]);
				break;
			case 2:
				fragement = FavoritehListFragment.newInstance(TITLES[position]);
				break;
			case 3:
				fragement = ReadStatisticsListFragment
						.newInstance(TITLES[position]);
				break;
			default:
				break;
			}
			return fragement;
		}
	}

}
