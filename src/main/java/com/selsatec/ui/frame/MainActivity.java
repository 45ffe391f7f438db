/*
 * Hosts a navigation drawer whose list is built from the nav_drawer_items titles and
 * nav_drawer_icons resources, and swaps one fragment into content_frame for each selected entry.
 * The action bar toggle opens and closes the drawer and is kept in sync after a restore. Creating
 * the activity also starts NoticeService.
 */
package com.selsatec.ui.frame;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.selsatec.adapter.SlidingMenuAdapter;
import com.selsatec.app.NoticeService;
import com.selsatec.app.R;
import com.selsatec.ui.frame.nav.FriendFragment;
import com.selsatec.ui.frame.nav.HomeFragment;
import com.selsatec.ui.frame.nav.RankFragment;
import com.selsatec.ui.frame.nav.ReadFragment;
import com.selsatec.ui.frame.nav.Tweet2Fragment;
import com.selsatec.ui.frame.nav.UserInfoFragment;

import java.util.LinkedHashMap;

/**
 * 主页面：左侧抽屉选择，内容区每次显示一个页面
 */
public class MainActivity extends FragmentActivity {

	private DrawerLayout drawerLayout;
	private ListView drawerList;
	private ActionBarDrawerToggle drawerToggle;
	private String[] titles;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerList = (ListView) findViewById(R.id.left_drawer);

		titles = getResources().getStringArray(R.array.nav_drawer_items);
		TypedArray icons = getResources().obtainTypedArray(R.array.nav_drawer_icons);
		// Insertion order keeps the drawer rows in title order. Titles are the keys, so two equal
		// titles would merge into one row and shift the positions after it.
		LinkedHashMap<String, Integer> name2Icon = new LinkedHashMap<String, Integer>();
		for (int i = 0; i < titles.length; i++)
			name2Icon.put(titles[i], icons.getResourceId(i, -1));
		icons.recycle();
		drawerList.setAdapter(new SlidingMenuAdapter(this, name2Icon));
		drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectItem(position);
			}
		});

		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.drawable.ic_drawer,
				R.string.drawer_open, R.string.drawer_close);
		drawerLayout.setDrawerListener(drawerToggle);
		// Only on a fresh start, because after recreation the fragment manager restores the shown
		// page itself.
		if (savedInstanceState == null)
			selectItem(0);
		startService(new Intent(this, NoticeService.class));
	}

	/**
	 * 显示抽屉中第position项的页面
	 */
	private void selectItem(int position) {
		Fragment fragment = null;
		// Positions 0 to 5 map to pages in drawer order. Any other position leaves the current
		// page in place but still checks the row and sets the title, so it must be below
		// titles.length.
		switch (position) {
		case 0:
			fragment = new HomeFragment();
			break;
		case 1:
			fragment = new ReadFragment();
			break;
		case 2:
			fragment = new RankFragment();
			break;
		case 3:
			fragment = new FriendFragment();
			break;
		case 4:
			fragment = new Tweet2Fragment();
			break;
		case 5:
			fragment = new UserInfoFragment();
			break;
		}
		if (fragment != null)
			getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
		drawerList.setItemChecked(position, true);
		setTitle(titles[position]);
		drawerLayout.closeDrawer(drawerList);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Called after state restore so the toggle icon matches whether the drawer is open.
		drawerToggle.syncState();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toggle consumes home taps to open or close the drawer before other handling.
		return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
	}
}
