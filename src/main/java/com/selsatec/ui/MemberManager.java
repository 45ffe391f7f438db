/*
 * Shows the logged-in user's members in a swipeable list where each row can be edited, deleted or
 * chosen as the current member. onCreate binds the views and reads the "toFrom" extra, then starts
 * getMembers. Its worker thread fills listMember and hands off to a main-thread Handler, which
 * builds the adapter, wires the swipe menu and marks the current row. Selection lives in the
 * static map returned by MemberListAdapter.getIsSelected, keyed by list position, so any change to
 * listMember must shift or reset those keys as well. Each load, switch or successful delete
 * broadcasts the MEMBERMANAGER action, and add or update broadcasts trigger a full reload.
 */
package com.selsatec.ui;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.selsatec.adapter.MemberListAdapter;
import com.selsatec.app.AppContext;
import com.selsatec.app.AppException;
import com.selsatec.app.R;
import com.selsatec.bean.MemberList;
import com.selsatec.bean.Result;
import com.selsatec.common.StringUtils;
import com.selsatec.common.UIHelper;
import com.selsatec.ui.frame.BaseActivity;
import com.selsatec.widget.swipemenulistview.SwipeMenu;
import com.selsatec.widget.swipemenulistview.SwipeMenuCreator;
import com.selsatec.widget.swipemenulistview.SwipeMenuItem;
import com.selsatec.widget.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

public class MemberManager extends BaseActivity implements View.OnClickListener{
	/**
	 * Action string for the broadcast this screen sends after members load, after the current
	 * member changes and after a delete succeeds.
	 */
	public static String MEMBERMANAGER = "com.selsatec.ui.MemberManager";
	private SwipeMenuListView lvMember;
	private Button btnMember;
	private AppContext ac;
	/**
	 * Replaced wholesale by the worker thread in getMembers before its message is posted, so the
	 * handler and the click listeners read the freshly loaded list; positions in this list are the
	 * keys of the adapter's selection map.
	 */
	private List<MemberList.Member> listMember = new ArrayList<MemberList.Member>();
	private MemberListAdapter mListAdapter;
	/**
	 * Value of the "toFrom" extra; onItemClick compares it with "MoreFragment" and "HomeFragment",
	 * and for any other value a row tap does nothing.
	 */
	private String toFrom;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.memberchooser);
		
		initView();
		initData();
		// Registered in onCreate and unregistered in onDestroy, so add and update broadcasts reload
		// the list once while this screen exists.
		registerReciver();
	}
	
	@Override
	protected void onStart() { 
		super.onStart();
	}

	private void initView() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		
		lvMember = (SwipeMenuListView) findViewById(R.id.listMember);
		btnMember = (Button) findViewById(R.id.btnMember);
		btnMember.setOnClickListener(this);
	}
	
	/**
	 * Converts density-independent pixels to pixels using the screen's display metrics and
	 * truncates the fraction; at a density of 1.5, for example, 60 dp becomes 90 px.
	 */
	private int dp2px(int dp) {  
	    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
	            dp, getResources().getDisplayMetrics());  
	} 
	
	private void initData() {
		ac = (AppContext) getApplication();
		Intent intent = getIntent();
		toFrom = intent.getStringExtra("toFrom");
	    // The first load; after this the list reloads only when an add or update broadcast
	    // arrives.
	    getMembers(ac.getLoginUid());
	}
	
	/**
	 * Installs the two-button swipe menu and the row listeners. It runs from the getMembers
	 * handler after each successful load, so the listeners are set again on every reload and act
	 * on the current listMember.
	 */
	private void setSwipeMenu() {
		SwipeMenuCreator creator = new SwipeMenuCreator() {  
		  
		    // Builds the same menu for every row: index 0 is the grey edit item with a title,
		    // index 1 the red delete item with an icon; onMenuItemClick depends on this order.
		    @Override  
		    public void create(SwipeMenu menu) {  
		        // create "open" item  
		        SwipeMenuItem openItem = new SwipeMenuItem(  
		                getApplicationContext());  
		        // set item background  
		        openItem.setBackground(new ColorDrawable(Color.rgb(0xC9, 0xC9,  
		                0xCE)));  
		        // set item width  
		        openItem.setWidth(dp2px(60));  
		        // set item title  
		        openItem.setTitle("编辑");  
		        // set item title fontsize  
		        openItem.setTitleSize(18);  
		        // set item title font color  
		        openItem.setTitleColor(Color.WHITE);  
		        // add to menu  
		        menu.addMenuItem(openItem); 
		  
		        // create "delete" item  
		        SwipeMenuItem deleteItem = new SwipeMenuItem(  
		                getApplicationContext());  
		        // set item background  
		        deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,  
		                0x3F, 0x25)));  
		        // set item width  
		        deleteItem.setWidth(dp2px(60));  
		        // set a icon  
		        deleteItem.setIcon(R.drawable.ic_delete);  
		        // add to menu  
		        menu.addMenuItem(deleteItem);  
		    }  
		};  
		  
		// set creator  
		lvMember.setMenuCreator(creator);  
		  
		// listener item click event  
		lvMember.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {  
		    @Override  
		    public void onMenuItemClick(int position, SwipeMenu menu, int index) {  
		    	// The position is the row's index in listMember, so the member is looked up once
		    	// and both actions work on it.
		    	MemberList.Member member = listMember.get(position);
		            switch (index) {
		                case 0:  
		                	UIHelper.showUpdateMemberInfo(MemberManager.this, member);  
		                    break;  
		                case 1:  	
		                	// A member whose isdefault value is the string "1" is not deleted; the
		                	// user only sees a toast and no request is sent.
		                	if ("1".equals(member.getIsdefault())) {
		                		UIHelper.ToastMessage(MemberManager.this, "不能删除默认成员");
		                	} else {
		                		deleteMember(ac.getLoginUid(), member.getMemberid());
		                	}
		                    break;
	                }  
		   
			}
		});  
		  
		// set SwipeListener  
		lvMember.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {  
		  
		    @Override  
		    public void onSwipeStart(int position) {  
		  
		    }  
		  
		    @Override  
		    public void onSwipeEnd(int position) {  
		  
		    }  
		});  

		 lvMember.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				return false;
			}
			 
		 });
		 
		 lvMember.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// When opened from "MoreFragment" the screen stays open after the switch; when
				// opened from "HomeFragment" it closes once the member is switched.
				if (toFrom.equals("MoreFragment")) {
					changeMember(arg2);
				} else if (toFrom.equals("HomeFragment")) {
					changeMember(arg2);
					finish();
				}
			}

		 });
		
	}
	
	/**
	 * Saves the tapped member as current, then rewrites the selection map so only that position is
	 * true; with flags {0:true,1:false,2:false}, a tap on row 2 gives {0:false,1:false,2:true}.
	 * The refresh redraws the rows, and the broadcast tells MEMBERMANAGER listeners that the
	 * current member changed.
	 */
	private void changeMember(int position) {
		ac.saveCurMember(listMember.get(position));
		UIHelper.ToastMessage(MemberManager.this, "已切换");
		for(int i : MemberListAdapter.getIsSelected().keySet()) {
			MemberListAdapter.getIsSelected().put(i,false);
		}
		MemberListAdapter.getIsSelected().put(position, true);
		mListAdapter.notifyDataSetChanged();
		Intent dataIntent = new Intent();
		dataIntent.setAction(MEMBERMANAGER);
		sendBroadcast(dataIntent);
	}
	
	/**
	 * Sends the delete request on a worker thread and applies the result on the main thread. If
	 * deleteMember throws, msg.obj stays null, so the handler takes the failure branch and shows
	 * the toast.
	 */
	private void deleteMember(final String uid,final String memberId) {
		final android.os.Handler handler = new android.os.Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Result result = (Result)msg.obj;
				if (result != null && result.OK()) {
					// Read before the removal so the deleted id can still be compared with the
					// current member afterwards.
					MemberList.Member savedMember = ac.getCurMember();
					for (int i = 0; i < listMember.size(); i++) {
						if (listMember.get(i).getMemberid().equals(memberId)) {
							listMember.remove(i);
							// 选中标记随后面的行上移一行
							for (int j = i; j < listMember.size(); j++)
								MemberListAdapter.getIsSelected().put(j, MemberListAdapter.getIsSelected().get(j + 1));
							// Drops key listMember.size(), the old last index, whose flag was just
							// copied one place down. For example, deleting row 0 of
							// {0:false,1:true,2:false} copies flag 1 to 0 and flag 2 to 1, then
							// removes key 2, leaving {0:true,1:false}.
							MemberListAdapter.getIsSelected().remove(listMember.size());
							if (memberId.equals(savedMember.getMemberid())) {//切换默认成员
								// When the deleted member was the current one, the first remaining
								// row becomes both the selected row and the saved current member.
								MemberListAdapter.getIsSelected().put(0, true);
								ac.saveCurMember(listMember.get(0));
							}
							mListAdapter.notifyDataSetChanged();
						}
					}
					// Sent whenever the server reports success, even if no row with that id was
					// found in the list.
					Intent dataIntent = new Intent();
					dataIntent.setAction(MEMBERMANAGER);
					sendBroadcast(dataIntent);
				} else {
					UIHelper.ToastMessage(MemberManager.this, "删除失败");
				}
			}
		};
		new Thread() {
			public void run() {
				Result result = new Result();
				Message msg = new Message();
				try {
					result = ac.deleteMember(uid, memberId);
					msg.obj = result;
				} catch (AppException e) {
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	@Override
	public void onClick(View v) {
		// Only the add button uses this listener. It opens the add-member screen, and the receiver
		// below reloads the list when an ADDMEMBER broadcast arrives.
		if (v.getId() == R.id.btnMember) {
			UIHelper.showAddMemberInfo(this);
		}
		
	}
	
	@SuppressLint("HandlerLeak")
	private void getMembers(final String userid) {
		// Runs on the main thread. A what of 0 means the worker stored a non-empty list in
		// listMember; 1 means there were no members; -1 means the request failed.
		final android.os.Handler handler = new android.os.Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 0) {
					// A new adapter is built on every load around the list the worker just stored.
					mListAdapter = new MemberListAdapter(MemberManager.this, listMember);				
				    lvMember.setAdapter(mListAdapter);
				    setSwipeMenu();
					MemberList.Member savedMember = ac.getCurMember();
					// With no saved member id, row 0 is marked but nothing is saved as current.
					// Otherwise the row whose id matches is marked and saved again, and if no id
					// matches, no row is marked.
					if (StringUtils.isEmpty(savedMember.getMemberid())) {
						MemberListAdapter.getIsSelected().put(0, true);
						mListAdapter.notifyDataSetChanged();
					} else {
						for (int i = 0; i < listMember.size(); i++) {
							if (listMember.get(i).getMemberid().equals(savedMember.getMemberid())) {
								MemberListAdapter.getIsSelected().put(i, true);
								ac.saveCurMember(listMember.get(i));
								mListAdapter.notifyDataSetChanged();
							}
						}
					}
					Intent dataIntent = new Intent();
					dataIntent.setAction(MEMBERMANAGER);
					sendBroadcast(dataIntent);
				} else if (msg.what == 1) {
					UIHelper.ToastMessage(MemberManager.this, "没成员");
				} else {
					((AppException) msg.obj).makeToast(MemberManager.this);
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
				    MemberList memberList = ac.getMembers(ac.getLoginUid(), "", "", true);
				    if (memberList != null && memberList.getMemberList().size() > 0) {
				    	msg.what = 0;
				    	msg.obj = memberList;
				    	// The list is replaced here, on the worker thread, before the handler
				    	// receives the message that reads it.
				    	listMember = memberList.getMemberList();
				    } else {
				    	msg.what = 1;
				    }
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	 /**
	  * Only the action bar's up button is handled, by closing the screen; every item is reported
	  * as consumed.
	  */
	 @Override
	 public boolean onOptionsItemSelected(MenuItem item) {
		  int item_id = item.getItemId();
		  switch(item_id) {
		  case android.R.id.home:
			  finish();
			  break;
		  }
		  return true;
	 }
	 
	 /**
	  * Listens only for the add and update actions, and both lead to the same full reload.
	  */
	 private void registerReciver() {
			IntentFilter filter = new IntentFilter();
			filter.addAction(AddMemberInfo.ADDMEMBER);
			filter.addAction(UpdateMemberInfo.UPDATEMEMBER);
			registerReceiver(dataIntentReceiver, filter);
		}
		
	 /**
	  * Created as a field initialiser, so it exists before registerReciver runs in onCreate and is
	  * the same instance that onDestroy unregisters.
	  */
	 BroadcastReceiver dataIntentReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if(intent.getAction().equals(AddMemberInfo.ADDMEMBER) ||
						intent.getAction().equals(UpdateMemberInfo.UPDATEMEMBER)) {
					getMembers(ac.getLoginUid());
				}
			 }
	 };
	 
	 @Override
		protected void onDestroy() {
			super.onDestroy();
			// Dismisses any progress dialog UIHelper is still showing before the screen goes away.
			UIHelper.stopProgressDialog();
			unregisterReceiver(dataIntentReceiver);
		}
}
