/*
 * Shows a "discover" page with a list of fixed sample members and a search bar that opens the
 * friend-search screen. onCreateView inflates the layout, fills the list from getMembers through
 * MemberSearchAdapter, and wires the search-bar tap. onResume and onPause report when the page
 * starts and stops being shown to the analytics library.
 */
package com.selsatec.ui.frame.nav;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.selsatec.adapter.MemberSearchAdapter;
import com.selsatec.app.AppContext;
import com.selsatec.app.R;
import com.selsatec.bean.MemberList;
import com.selsatec.ui.SearchFriendList;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 发现频规
 */
public class FindFragment extends Fragment {
	
	private AppContext ac;
	private ListView lvUsers;
	private LinearLayout searchbarLinear;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_find, container,
				false);
		
		ac = (AppContext)getActivity().getApplication();
		lvUsers = (ListView)rootView.findViewById(R.id.lvUsers);
		searchbarLinear = (LinearLayout)rootView.findViewById(R.id.searchbar_linear);
		lvUsers.setFocusable(false);
       
		// A new list and adapter are built on each onCreateView call, so recreating the view never
		// reuses an older list.
		MemberSearchAdapter adapter=new MemberSearchAdapter(getActivity(), getMembers());
        lvUsers.setAdapter(adapter);
        
		searchbarLinear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(),
						SearchFriendList.class);
				startActivity(intent);
			}
		});
		
		return rootView;
	}
	

	/**
	 * Builds the list locally from hard-coded values, with no network or storage access; both
	 * entries share the same memberid and uid.
	 */
	private List<MemberList.Member> getMembers(){
		List<MemberList.Member> members=new ArrayList<MemberList.Member>();
		
		MemberList.Member m1=new MemberList.Member();
		m1.setMemberid("10000000000");
		m1.setName("样例俱乐部");
		m1.setUid("10000000000");
		m1.setPhoto("http://api.sample-one.example:80/IdushuServer/rs-content/user/NeImages/1426144578217.png");
		members.add(m1);
		
		MemberList.Member m2=new MemberList.Member();
		m2.setMemberid("10000000000");
		m2.setName("演示商店");
		m2.setUid("10000000000");
		m2.setPhoto("http://api.sample-two.example:80/IdushuServer/rs-content/user/NeImages/20141229215621.png");
		members.add(m2);
		
		// Re-adds the same two objects, giving six items alternating m1, m2. Repeated rows share
		// one instance, so a change to m1 shows in all three of its rows.
		members.add(m1);
		members.add(m2);
		members.add(m1);
		members.add(m2);
		return members;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause, so the page time covers only the span the fragment is
		// resumed.
		MobclickAgent.onPageStart("MoreFragment");
	}


	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MoreFragment");
	}
}
