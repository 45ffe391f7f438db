/*
 * Loads a list of tweet maps for the logged-in user and current member, and shows them in a list.
 * The fetch runs on a worker thread and a main-thread Handler applies the result. onCreateView
 * runs in order: inflate the layout, find the list, read the application object, then start the
 * load. A non-empty result installs a new adapter. An empty result or a failure shows a no-data
 * toast and leaves any earlier adapter in place. The adapter lives in a public static field, so it
 * is reachable from outside the instance.
 */
package com.selsatec.ui.frame.nav;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.selsatec.adapter.TweetListAdapter;
import com.selsatec.app.AppContext;
import com.selsatec.app.AppException;
import com.selsatec.app.R;
import com.selsatec.common.UIHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Tweet2Fragment extends Fragment
{
	private View rootView = null;
	private ListView tweetList;
	private Context context;
	private AppContext ac;
	private List<Map<String, Object>> tweetListMap = new ArrayList<Map<String, Object>>();
	/**
	 * Static, so it always refers to the adapter from the latest successful load in any instance.
	 */
	public static TweetListAdapter tweetListAdapter;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		// Needed so the framework calls onCreateOptionsMenu for this fragment.
		setHasOptionsMenu(true);
		context=getActivity();
		rootView = inflater.inflate(R.layout.fragment_tweet2, container, false);
		initView();
		initData();
		return rootView;
	}
	
    private void initView()
	{
    	tweetList=(ListView) rootView.findViewById(R.id.tweet_list);
	}
    
    private void initData()
	{
    	// Must be set before getTweet, since the worker thread reads it.
    	ac = (AppContext) getActivity().getApplication();
    	getTweet();
	}
    
    private void getTweet() {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				
				// Only a what of 1 installs an adapter; both 0 and -1 show the same toast.
				if (msg.what == 1) 
				{
					tweetListAdapter = new TweetListAdapter(context, tweetListMap);
					tweetList.setAdapter(tweetListAdapter);
					tweetListAdapter.notifyDataSetChanged();
				}
				else
				{
					UIHelper.ToastMessage(context,"无动态信息");
				}
				// The progress dialog is stopped on every outcome.
				UIHelper.stopProgressDialog();
			}
		};
		new Thread() {
			@Override
			public void run() {				
				Message msg = new Message();
				msg.what = 1;
				try {		
					// The worker replaces the whole list; the type is "0" (friends) unless the
					// host gives one in the arguments, and "1", "20" are passed as given.
					tweetListMap=ac.getTweet(ac.getLoginUid(),ac.getCurMember().getMemberid(), getArguments() == null ? "0" : getArguments().getString("type"), "1", "20", true);
					
					// A null map list or an empty one counts as no data and gives what 0.
					if (tweetListMap != null&&tweetListMap.size()>0)
					{
						msg.what = 1;
					} 
					else
					{
						msg.what=0;
					}
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					// The exception is attached to obj, but the Handler does not read it.
					msg.obj = e;
				}
				handler.sendMessage(msg);
				
			}
		}.start();
	}
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
    	// The menu is enabled, but no items are added.
    	super.onCreateOptionsMenu(menu, inflater);	
    	
    }
}
