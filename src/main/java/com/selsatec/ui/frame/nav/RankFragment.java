/*
 * Shows three ranking lists as tabs over a ViewPager of child fragments, and adds a filter action
 * that opens RankFilter. Each page receives the rank filter value saved for the current member,
 * read when that page fragment is created.
 */
package com.selsatec.ui.frame.nav;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.selsatec.app.AppContext;
import com.selsatec.app.R;
import com.selsatec.ui.RankFilter;
import com.selsatec.widget.PagerSlidingTabStrip;
import com.umeng.analytics.MobclickAgent;

/**
 * 排行榜：网络排行榜、尔雅排行榜、推荐榜单，显示的榜单由排行榜过滤选择
 */
public class RankFragment extends Fragment {
	private PagerSlidingTabStrip tabs;
	private ViewPager pager;
	private AppContext ac;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ac = (AppContext) getActivity().getApplication();
		// Without this, the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
		// called.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_rank, container, false);
		tabs = (PagerSlidingTabStrip) rootView.findViewById(R.id.ranktabs);
		tabs.setIndicatorColorResource(R.color.actionbar_bg_color);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// The size is in pixels, scaled by density only: at density 2.0 it is 28px.
		tabs.setTextSize((int) (14 * dm.density));
		// Set before setViewPager because the tab layout weights are chosen when the tabs are
		// built.
		tabs.setShouldExpand(true);
		pager = (ViewPager) rootView.findViewById(R.id.rankpager);
		// Uses the child manager because the pages are fragments nested in this fragment.
		pager.setAdapter(new MyPagerAdapter(getChildFragmentManager()));
		pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
				getResources().getDisplayMetrics()));
		tabs.setViewPager(pager);
		return rootView;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.rank_fragment, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_filter) {
			startActivity(new Intent(getActivity(), RankFilter.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("RankFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("RankFragment");
	}

	public class MyPagerAdapter extends FragmentPagerAdapter {
		private final String[] TITLES = { "网络排行榜", "尔雅排行榜", "推荐榜单" };

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The titles also fix the page count at 3, and getItem must cover every index below
			// it.
			return TITLES[position];
		}

		@Override
		public int getCount() {
			return TITLES.length;
		}

		@Override
		public Fragment getItem(int position) {
			// 当前成员上次过滤选中的榜单
			String ranks = ac.getProperty("rank_filter_key" + ac.getCurMember().getMemberid());
			switch (position) {
			case 0:
				return NetRankTypeFragment.newInstance("0", ranks);
			case 1:
				return LocalRankListFragment.newInstance("1", ranks);
			// Position 2, and any other value, gives the recommended list.
			default:
				return RecommendRankListFragment.newInstance("2", ranks);
			}
		}
	}
}
