/*
 * Shows one reading note fetched by the id in the launching intent, lets its owner edit or delete
 * it, and lets any user share it. onCreate registers a receiver for the note-edited action, then
 * getSingleNote loads the note on a worker thread. A main-thread Handler fills the views and asks
 * for the menu to be rebuilt. The note field is set only by that handler, and the menu actions,
 * share helpers and image-grid clicks all read it. Deletion uses the same thread-plus-handler
 * pattern and, on success, broadcasts NOTE_DELETED_ACTION with the id before finishing.
 */
package com.selsatec.ui;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selsatec.adapter.BookNoteListDetailGridAdapter;
import com.selsatec.app.AppContext;
import com.selsatec.app.AppException;
import com.selsatec.app.R;
import com.selsatec.bean.NoteList;
import com.selsatec.bean.Result;
import com.selsatec.bean.TweetList;
import com.selsatec.common.CyptoUtils;
import com.selsatec.common.StringUtils;
import com.selsatec.common.UIHelper;
import com.selsatec.ui.frame.BaseActivity;
import com.selsatec.widget.GridViewInList;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.sina.weibo.sdk.api.TextObject;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.social.UMPlatformData;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class NoteDetail extends BaseActivity {

	private NoteList.Note note;
	private ScrollView noteScrollView;
	private TextView tvChapter,tvTime,tvPublic,tcvContent;
	private GridViewInList imageGrid;

	private String noteId;
	private DisplayImageOptions options;

	private AppContext ac;

	private Menu menu;

	private int flag = 0;
	/**
	 * Action of the broadcast sent after a successful delete, carrying the deleted id under the
	 * "noteId" extra.
	 */
	public static String NOTE_DELETED_ACTION="com.selsatec.ui.NoteDetail.deleted_action";

	private ReceiveBroadCast receiveBroadCast;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.note_detail);
		ac=(AppContext) getApplication();
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setTitle("笔记");

		// Registered here and unregistered in onDestroy; while it is registered, every note-edited
		// broadcast reloads the same noteId.
		receiveBroadCast=new ReceiveBroadCast();
		IntentFilter filter=new IntentFilter();
		filter.addAction(BookNotes.BOOK_NOTE_ACTION_EDIT);
		registerReceiver(receiveBroadCast, filter);
		initView();
		initData();
	}

	private void initView() {
		noteScrollView=(ScrollView) findViewById(R.id.noteScrollView);
		tvChapter=(TextView) findViewById(R.id.tvChapter);
		tvTime=(TextView) findViewById(R.id.tvTime);
		tvPublic=(TextView) findViewById(R.id.tvPublic);
		tcvContent=(TextView) findViewById(R.id.tcvContent);
		imageGrid=(GridViewInList) findViewById(R.id.image_grid);
		imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
            	// Positions match the semicolon-separated attachment entries, the same split the
            	// grid adapter was built from, so position 1 of "a.jpg;b.jpg" opens "b.jpg".
            	String[] imageItem=note.getAttachment().split(";");
            	UIHelper.showImageZoomDialog(NoteDetail.this, imageItem[position]);
            }
        });
	}
	
	private void initData() {
		Intent intent = getIntent();
		// Kept in a field because the receiver, the delete-free reload path and the share links
		// reuse it after this call.
		noteId = intent.getStringExtra("noteId");
		getSingleNote(noteId);
	}
	
	private void getSingleNote(final String noteId){
		// The handler stops this dialog on every outcome, and onDestroy stops it again if the
		// screen closes first.
		UIHelper.startProgressDialog(this);
        final Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// what is 1 only when the worker got a note with the requested id; 0 (null or
				// mismatch) and -1 (exception) both reach the toast and leave note unchanged.
				if(msg.what==1){
					note=(NoteList.Note) msg.obj;
					// flag makes the menu get rebuilt once, because a note-edited broadcast
					// reloads the note and runs this handler again. The menu may already have
					// been built before the note arrived; rebuilding it adds edit and delete.
					if(flag==0){
					flag++;
					invalidateOptionsMenu();
					}
					// Chapter and page are joined with "/P", so chapter "3" and page "12" show as
					// "3/P12".
					tvChapter.setText(note.getBookChapter()+"/P"+note.getBookPage());
					tvTime.setText(StringUtils.friendly_time(note.getNoteTime()));
					tvPublic.setText("1".equals(note.getIsPublic())?"公开":"未公开");
					tcvContent.setText(note.getContent());
					if(!StringUtils.isEmpty(note.getAttachment())){
					String[] imageItem=note.getAttachment().split(";");
					BookNoteListDetailGridAdapter bGridAdapter=new BookNoteListDetailGridAdapter(NoteDetail.this,imageItem);
					imageGrid.setAdapter(bGridAdapter);
					bGridAdapter.notifyDataSetChanged(); 
					}else{
						// An edit that removed every picture clears the grid shown before.
						imageGrid.setAdapter(null);
					}
					tvChapter.setFocusable(true);    
					tvChapter.setFocusableInTouchMode(true);    
					tvChapter.requestFocus();
				}else{
					UIHelper.ToastMessage(NoteDetail.this, "没有可查看的笔记");
				}
				UIHelper.stopProgressDialog();
			}
        };
        new Thread(){
        	@Override
        	public void run() {
        		// what starts at 1 and is overwritten below, so whichever branch runs decides the
        		// outcome the handler sees.
        		Message msg = new Message();
        		msg.what = 1;
                try {
                	// The note is read on this worker thread and handed to the handler, which keeps
                	// it in the note field on the main thread.
                	NoteList.Note note=ac.queryNoteById(noteId, true);
                	// A note whose id differs from the requested one is treated as not found, so
                	// stale or mismatched results show the "nothing to view" toast instead of
                	// being displayed, and the note shown before stays the one acted on.
                	if(note!=null && noteId.equals(note.getNoteId())){
                	msg.obj = note;
                	msg.what = 1;
                	}else{
                		msg.what = 0;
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
	 * Deletes the note with the given id on a worker thread; the handler judges success from the
	 * Result alone.
	 */
	private void deleteNote(final String noteId){
		UIHelper.startProgressDialog(this);
        final Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// msg.obj stays null when deleteNote throws, so an exception ends in the failure
				// toast just like a result that is not OK.
				Result res = (Result)msg.obj;
				if (res != null && res.OK()) {
					// Listeners for NOTE_DELETED_ACTION receive the id before this screen closes.
					Intent intent=new Intent();
					intent.setAction(NOTE_DELETED_ACTION);
					intent.putExtra("noteId", noteId);
					sendBroadcast(intent);
					UIHelper.ToastMessage(NoteDetail.this, "删除成功");
					finish();
				}else {
					UIHelper.ToastMessage(NoteDetail.this, "删除失败");
				}
				UIHelper.stopProgressDialog();
			}
			
        };
        new Thread(){
        	@Override
        	public void run() {
        		Result res = new Result();
                Message msg = new Message();
                try {
                    res = ac.deleteNote(noteId);
					msg.obj = res;
				} catch (AppException e) {
					e.printStackTrace();
				}
                handler.sendMessage(msg);
        	}
        }.start();
	}
	
	/* 笔记编辑菜单 */
	private final int EDIT_NOTE_ID = 2;
	/**
	 * Menu item ids; the three share ids are also checked at the top of onOptionsItemSelected so
	 * that sharing requires a loaded note.
	 */
	private final int DELETE_NOTE_ID = 3;
	private final int SHARE_NOTE_ID = 4;
	private final int FRIEND_SHARE_ITEM = 6;
	private final int WEIXIN_SHARE_ITEM = 7;
	private final int XINLANG_SHARE_ITEM = 8;
	/**
	 * Edit and delete are added once the loaded note is known to be the logged-in member's; the
	 * load handler asks for the menu again when the note arrives.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		this.menu=menu;
		// The owner test also requires a non-empty current member id, so an empty id never matches
		// a note whose member id is empty.
		if(note!=null && !StringUtils.isEmpty(ac.getCurMember().getMemberid())
				&& ac.getCurMember().getMemberid().equals(note.getMemberId())){
		menu.add(Menu.NONE,EDIT_NOTE_ID, 1, "编辑").setIcon(R.drawable.ic_action_edit).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.add(Menu.NONE,DELETE_NOTE_ID, 2, "删除").setIcon(R.drawable.ic_action_discard).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		// Share is added on every build, with or without a note; its order 3 places it after edit
		// (1) and delete (2).
		SubMenu shareItem=menu.addSubMenu(Menu.NONE, SHARE_NOTE_ID, 3, "分享");
	   	shareItem.setIcon(R.drawable.ic_action_share);
	   	shareItem.add(Menu.NONE,FRIEND_SHARE_ITEM,0, "微信朋友圈").setIcon(R.drawable.share_to_wx_friend_icon);
	   	shareItem.add(Menu.NONE,WEIXIN_SHARE_ITEM,1, "微信好友").setIcon(R.drawable.icon64_appwx_logo);
	   	shareItem.add(Menu.NONE,XINLANG_SHARE_ITEM,2, "新浪微博").setIcon(R.drawable.weibo_logo);
	   	// getItem returns the item that opens the submenu; marking it always-shown keeps share on
	   	// the action bar.
	   	MenuItem subMenuItem= shareItem.getItem();
	   	subMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}


	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		int item_id=item.getItemId();
		// The share items read the loaded note; after a failed load there is none.
		if((item_id==FRIEND_SHARE_ITEM || item_id==WEIXIN_SHARE_ITEM || item_id==XINLANG_SHARE_ITEM) && note==null){
			UIHelper.ToastMessage(NoteDetail.this, "没有可查看的笔记");
			return true;
		}
		switch (item_id) {
		case android.R.id.home:
			finish();
			break;
		case EDIT_NOTE_ID:
			Intent intent=new Intent();
			intent.setClass(NoteDetail.this, BookNotes.class);
			Bundle bundle=new Bundle();
			bundle.putString("data", "data");
			bundle.putString("action", "edit");
			// The whole note travels as a Serializable; the edited note reaches this screen again
			// through the BookNotes edit broadcast, which the receiver turns into a reload.
			bundle.putSerializable("note", note);
			intent.putExtras(bundle);
			startActivityForResult(intent, 1);

			break;	
			
		case DELETE_NOTE_ID:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("要删除这条笔记吗？");
			builder.setTitle("提示");
			builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
				public void onClick(android.content.DialogInterface dialog,int which) {
					// note is set here, because delete is only added to the menu after the owner
					// check passed on a loaded note.
					deleteNote(note.getNoteId());
					dialog.dismiss();
				}
				
			});
			builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();		
			break;
		
		// Each share opens its target first, then posts a type "3" tweet with the note text, book
		// name, ISBN and note id on a background thread.
		case FRIEND_SHARE_ITEM:
			wxShare(true);
			postTweet(ac.getLoginUid(),ac.getCurMember().getMemberid(),"3",note.getContent()+"——《"+note.getBookName()+"》读书笔记",note.getBookIsbn(),note.getNoteId());
			break;
		case WEIXIN_SHARE_ITEM:
			wxShare(false);
			postTweet(ac.getLoginUid(),ac.getCurMember().getMemberid(),"3",note.getContent()+"——《"+note.getBookName()+"》读书笔记",note.getBookIsbn(),note.getNoteId());
			break;
			//新浪微博分享
		case XINLANG_SHARE_ITEM:
			// The analytics event is keyed by login uid and member name joined with "_"; any sex
			// value other than "男" is recorded as female.
			UMPlatformData upd = new UMPlatformData(UMPlatformData.UMedia.SINA_WEIBO, ac.getLoginUid()+"_"+ac.getCurMember().getName());
	        upd.setGender(ac.getCurMember().getSex().equals("男")?UMPlatformData.GENDER.MALE:UMPlatformData.GENDER.FEMALE);
	        upd.setWeiboId("weiboId");
	        MobclickAgent.onSocialEvent(this, upd);
			postTweet(ac.getLoginUid(),ac.getCurMember().getMemberid(),"3",note.getContent()+"——《"+note.getBookName()+ "》",note.getBookIsbn(),note.getNoteId());
			UIHelper.ShowWBShare(this, true,false, false, getTextObj(),null, null);
			break;
		default:
			break;
		}

		return true;
	}
	
	/**
	 * The link's query value is the AES-encrypted string memberId + "$" + noteId, URL-encoded as
	 * UTF-8; if encoding fails, the link stays empty and the share still opens. true selects the
	 * timeline scene, which the moments item passes.
	 */
	private void wxShare(boolean WXSceneTimeline){
		String linkUlr="";
		try {
			linkUlr="http://www.notes.example/note/?note="+URLEncoder.encode(CyptoUtils.aesEncrypt("YOUR_AES_KEY", ac.getCurMember().getMemberid()+"$"+noteId),"utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String title=ac.getCurMember().getName()+"的《"+note.getBookName()+"》读书笔记";
		String description=note.getContent()+" @示例书屋 (下载示例阅读APP并关注我,分享阅读的乐趣)";
		UIHelper.showWXShare(this, WXSceneTimeline, linkUlr, title, description, null);
	}
	
	/**
	 * Builds the Weibo text from the member name, book name, note content and the same encrypted
	 * link; any exception leaves text unset and returns an empty TextObject.
	 */
	private TextObject getTextObj(){
		TextObject textObject=new TextObject();
		String linkUlr="";
		try {
			linkUlr="http://www.notes.example/note/?note="+URLEncoder.encode(CyptoUtils.aesEncrypt("YOUR_AES_KEY", ac.getCurMember().getMemberid()+"$"+noteId),"utf-8");
			textObject.text=ac.getCurMember().getName()+"的《"+note.getBookName()+"》读书笔记——"+note.getContent()+linkUlr+" @示例书屋 (下载示例阅读APP并关注我,分享阅读的乐趣)";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return textObject;
	}
	
	/**
	 * 发送动弹
	 */
	private void postTweet(final String uid,
			final String memberId,
			final String type,
			final String content, 
			final String bookIsbn,
			final String noteId) {
		// The result is only checked with OK and then dropped, so a tweet post that fails shows
		// nothing to the user.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Result res = (Result) msg.obj;
				if (res != null) {
					res.OK();
				}
			}
		};

		new Thread() {
			public void run() {
				Result res = new Result();
				Message msg = new Message();
				try {
					TweetList.Tweet tw=new TweetList.Tweet();
					tw.setUserId(uid);
					tw.setMemberId(memberId);
					tw.setTweetType(type);
					tw.setTweetContent(content);
					tw.setTweetBookIsbn(bookIsbn);
					tw.setTweetNoteId(noteId);
					tw.setAppClient("android");
					res = ac.postTweet(tw);
					msg.obj = res;
				} catch (AppException e) {
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate; after this, edit broadcasts no longer trigger
		// reloads.
		unregisterReceiver(receiveBroadCast);
		UIHelper.stopProgressDialog();
	}

	
	class ReceiveBroadCast extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the edit action is in the filter, so this check passes for each delivered
			// broadcast; the reload reuses the stored noteId.
			if(intent.getAction().equals(BookNotes.BOOK_NOTE_ACTION_EDIT)){
				getSingleNote(noteId);
			}
		}
		
	}
}
