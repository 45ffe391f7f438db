package com.selsatec.ui;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.selsatec.adapter.RankTypeBookListAdapter;
import com.selsatec.app.R;
import com.selsatec.bean.RankBookList;
import com.selsatec.common.UIHelper;
import com.selsatec.ui.frame.BaseActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one ranking's books, which the caller passes in the Intent, and offers WeChat and Weibo
 * sharing of the ranking page.
 */
public class NetRankTypeBook extends BaseActivity
{
	//ActionBar
	private ActionBar actionBar;
	//book list
	private ListView list;

	/**
	 * Replaced by the list from the Intent in initData, so this initial empty list is never what
	 * the adapter shows.
	 */
	private List<RankBookList.RankBook> rankBookList = new ArrayList<RankBookList.RankBook>();
	//list adapter
	private RankTypeBookListAdapter nListAdapter;
	private DisplayImageOptions options;
	private String rankTitle; //title
	private String rankId; //ranking id
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_net_rank_type_book);
		//initialize views
		initView();
		//initialize data
		initData();
		//image display options
        options = new DisplayImageOptions.Builder()
        		//image shown while loading
        		.showImageOnLoading(android.R.color.transparent)
        		//image shown for an empty URI
        		.showImageForEmptyUri(R.drawable.ic_launcher)
        		//image shown when loading fails
        		.showImageOnFail(R.drawable.ic_launcher)
        		//cache in memory
        		.cacheInMemory(true)
        		//cache on disk
        		.cacheOnDisk(true)
        		.considerExifParams(true)
        		//bitmap decoding config
        		.bitmapConfig(Bitmap.Config.RGB_565)
        		.displayer(new SimpleBitmapDisplayer())
        		.build();

	}
	
	//initialize views
	private void initView()
	{
		actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		
		list = (ListView) findViewById(R.id.net_rank_type_book_list);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id)
			{
				Bundle bundle = new Bundle();
				// Position indexes rankBookList directly, which holds only while the adapter shows
				// this same list with no header rows.
				bundle.putString("isbn", rankBookList.get(position).getIsbn());
				bundle.putInt("position", position);
				bundle.putString("from", "rank");
				bundle.putString("readStatus", "\u6392\u884c");
				bundle.putString("bookVisible", "");
				bundle.putString("remark", "null");
				bundle.putString("category", "\u6392\u884c");
				//open the book detail page
				UIHelper.showBookDetail(NetRankTypeBook.this, bundle);
			}
		});
	}
	
	//initialize data
	private void initData()
	{
		Intent intent= getIntent();
		rankTitle = intent.getStringExtra("rankTitle");
		rankId = intent.getStringExtra("rankId");
		// The caller must put "rankBookList"; a missing extra gives null and the size check below
		// throws.
		rankBookList = (List<RankBookList.RankBook>) intent.getSerializableExtra("rankBookList");
		// With an empty list the Intent's title is used; otherwise the first book's batch name
		// becomes the title.
		if (rankBookList.size() <= 0)
		{
			actionBar.setTitle(rankTitle);
		}
		else 
		{
			actionBar.setTitle(rankBookList.get(0).getBatchName());
		}
		

		nListAdapter = new RankTypeBookListAdapter(NetRankTypeBook.this, rankBookList);
		list.setAdapter(nListAdapter);
		nListAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		//stop any progress dialog still showing
		UIHelper.stopProgressDialog();
	}
	
	/**
	 * ------------------------------ActionBar menu------------------------------
	 */

	//share sub menu shown in the action bar
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// These ids must match the case labels 5, 6 and 7 in onOptionsItemSelected, which use the
		// literals.
		final int FRIEND_SHARE_ITEM = 5;
		final int WEIXIN_SHARE_ITEM = 6;
		final int XINLANG_SHARE_ITEM = 7;
		SubMenu shareItem = menu.addSubMenu("\u5206\u4eab");
		shareItem.setIcon(R.drawable.ic_action_share); 
		shareItem.add(Menu.NONE, FRIEND_SHARE_ITEM, Menu.NONE, "\u5fae\u4fe1\u670b\u53cb\u5708").setIcon(R.drawable.share_to_wx_friend_icon);
		shareItem.add(Menu.NONE, WEIXIN_SHARE_ITEM, 1, "\u5fae\u4fe1\u597d\u53cb").setIcon(R.drawable.icon64_appwx_logo);
		shareItem.add(Menu.NONE, XINLANG_SHARE_ITEM, 2, "\u65b0\u6d6a\u5fae\u535a").setIcon(R.drawable.weibo_logo);
		MenuItem subMenuItem = shareItem.getItem();
		// Only the share submenu is forced into the bar; its three items open as a dropdown
		// ordered 0, 1, 2.
		subMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	// menu item clicks
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int item_id = item.getItemId();
		switch (item_id)
		{
		case 5:
			wxShare(true);
			break;
		case 6:
			wxShare(false);
			break;
		case 7:
			UIHelper.ShowWBShare(this, true, true, false, getTextObj(),getImageObj(), null);
			break;
		case android.R.id.home:
			finish();
			break;
		}

		// Every item, including unknown ids, reports the event as handled.
		return true;
	}

	//WeChat share; true shares to the timeline
 	private void wxShare(boolean WXSceneTimeline)
 	{
		// The share methods read rankBookList.get(0) only when the ranking has books; an empty
		// ranking shares its title, as initData shows it, and no cover.
		String webpageUrl = "http://www.rankbooks.example/rank/?rankid=" + rankId; // ranking web page
		String title = "\u503c\u5f97\u4e00\u770b\u7684\u597d\u4e66\u699c " + getBookNames(rankBookList)+ ""; // share title
		String desc = rankBookList.size() <= 0 ? rankTitle : rankBookList.get(0).getBatchName(); // share description
		// The first book's cover as the rows have already loaded it; none when it is not in memory yet.
		List<Bitmap> covers = rankBookList.size() <= 0 ? new ArrayList<Bitmap>() : MemoryCacheUtils.findCachedBitmapsForImageUri(rankBookList.get(0).getImgUrl(), ImageLoader.getInstance().getMemoryCache());
		Bitmap thumb = covers.isEmpty() ? null : covers.get(0); // first book cover
		UIHelper.showWXShare(this, WXSceneTimeline, webpageUrl, title, desc, thumb);
 	}
 	
 	/**
	 * ------------------------------Weibo share------------------------------
	 */
 	
 	//share text
 	private TextObject getTextObj()
 	{
 		TextObject textObject = new TextObject();
 		textObject.text = "\u503c\u5f97\u4e00\u770b\u7684\u597d\u4e66\u699c  " 
 		                          + (rankBookList.size() <= 0 ? rankTitle : rankBookList.get(0).getBatchName()) 
				                  + getBookNames(rankBookList)
				                  + "\u3000http://www.rankbooks.example/rank/?rankid=" + rankId
				                  + " (\u5206\u4eab\u81ea@\u9605\u8bfb\u89d2  \u5b89\u5353\u5ba2\u6237\u7aef)";
 		return textObject;
 	}
 	//share image
 	private ImageObject getImageObj()
 	{
 		ImageObject imageObject = new ImageObject();
 		List<Bitmap> covers = rankBookList.size() <= 0 ? new ArrayList<Bitmap>() : MemoryCacheUtils.findCachedBitmapsForImageUri(rankBookList.get(0).getImgUrl(), ImageLoader.getInstance().getMemoryCache());
 		Bitmap bitmap = covers.isEmpty() ? null : covers.get(0);
 		imageObject.setImageObject(bitmap);
 		return imageObject;
 	}

 	/**
	 * ------------------------------Helpers------------------------------
	 */
 	
 	private String getBookNames(List<RankBookList.RankBook> rankBookList)
 	{
		String content = "";
 		if(rankBookList != null && rankBookList.size() > 0)
 		{
 			for (int i = 0; i < rankBookList.size(); i++)
 			{
 				content = content + ",\u300a" + rankBookList.get(i).getName() + "\u300b";
 				//at most five names
 				if(i > 3) break;
 			}
 			// Drops the leading comma.
 			content = content.substring(1);
 			return content;
 		}
 		// A null or empty list returns an empty string.
 		return content;
 	}
 	 	
	//Umeng analytics
	@Override
	public void onResume()
	{
		super.onResume();
		// Page tracking starts in onResume and ends in onPause so each visit is timed as one page
		// view.
		MobclickAgent.onPageStart("NetRankTypeBook");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPageEnd("NetRankTypeBook");
		MobclickAgent.onPause(this);
	}

}
