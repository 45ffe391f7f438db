/*
 * Shows one book's header and the notes on it for a given user and member, lets the owner delete
 * notes, and lets anyone share the list. initData reads the book fields and ids from the intent,
 * fills the header and starts a background load whose Handler replaces notes and rebinds the
 * adapter. notes is shared by the adapter, the click listeners, the share builders and the
 * broadcast receiver; each change to it happens on the UI thread and is followed by
 * notifyDataSetChanged and a list height recompute. A receiver registered in onCreate and
 * unregistered in onDestroy reloads or trims the list when notes are deleted, edited or created
 * elsewhere.
 */
package com.selsatec.ui;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selsatec.adapter.BookNoteListDetailListAdapter;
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
import com.selsatec.widget.UnityList;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.social.UMPlatformData;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class BookNoteListDetail extends BaseActivity {

	private ListView bookNoteDetailList;
	private BookNoteListDetailListAdapter bAdapter;
	private AppContext ac;

	private ActionBar actionBar;

	private ImageView bookImageView;
	private TextView nameText;
	private TextView authorText;
	private TextView noteText;

	private String isbn;
	private String bookImage;
	private String name;
	private String author;
	private int noteSize;
	private String uid;
	private String memberId;

	/**
	 * Static, so it is reachable from other classes and outlives a single instance; each initView
	 * reassigns it.
	 */
	public static LinearLayout linear;
	
	/**
	 * Starts empty rather than null, so the share check and the receiver loop work before the
	 * first load answers.
	 */
	private List<NoteList.Note> notes = new ArrayList<NoteList.Note>();

	private DisplayImageOptions options;

	private ReceiveBroadCast receiveBroadCast;

	/**
	 * Shared by the cover image and the title. It opens the book detail with fixed values:
	 * position 0, source local, the read category and empty visibility, status and remark.
	 */
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// 跳转到详情
			Bundle bundle = new Bundle();
			bundle.putString("isbn", isbn);
			bundle.putInt("position", 0);
			bundle.putString("from", "local");
			bundle.putString("bookVisible", "");
			bundle.putString("readStatus", "");
			bundle.putString("remark", "");
			bundle.putString("category", "已读");
			UIHelper.showBookDetail(BookNoteListDetail.this, bundle);
		}
	};

	/**
	 * Menu item ids; the three share items live in a submenu under SHARE_NOTE_ID, and NEW_NOTE_ID
	 * is only added for the owner.
	 */
	private final int SHARE_NOTE_ID = 1;
	private final int FRIEND_SHARE_ITEM = 6;
	private final int WEIXIN_SHARE_ITEM = 7;
	private final int XINLANG_SHARE_ITEM = 8;
	private final int NEW_NOTE_ID = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_note_list_detail);
		actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);

		// 注册笔记广播
		receiveBroadCast = new ReceiveBroadCast();
		IntentFilter filter = new IntentFilter();
		filter.addAction(NoteDetail.NOTE_DELETED_ACTION);
		filter.addAction(BookNotes.BOOK_NOTE_ACTION_EDIT);
		filter.addAction(BookNotes.BOOK_NOTE_ACTIIN);
		registerReceiver(receiveBroadCast, filter);

		initView();
		initData();
	}

	private void initView() {

		linear = (LinearLayout) this.findViewById(R.id.linear);
		bookNoteDetailList = (ListView) findViewById(R.id.booknotedetaillist);

		bookImageView = (ImageView) this.findViewById(R.id.bookImage);
		nameText = (TextView) this.findViewById(R.id.name_text);
		authorText = (TextView) this.findViewById(R.id.author_text);
		noteText = (TextView) this.findViewById(R.id.note_text);

		bookImageView.setOnClickListener(listener);
		nameText.setOnClickListener(listener);

	}

	private void initData() {
		ac = (AppContext) getApplication();
		Intent intent = getIntent();
		isbn = intent.getStringExtra("isbn");
		bookImage = intent.getStringExtra("bookImage");
		name = intent.getStringExtra("name");
		author = intent.getStringExtra("author");
		// Falls back to 0 when the extra is absent; the header shows this count until a load with
		// notes replaces it with the filtered count.
		noteSize = intent.getIntExtra("noteSize", 0);
		uid = intent.getStringExtra("uid");
		memberId = intent.getStringExtra("memberId");

		actionBar.setTitle(name);

		// headData must run before getBookNotes, whose handler later overwrites the count text set
		// here.
		headData();

		getBookNotes(uid, memberId, isbn);

		// Deletion is offered only when viewing the current member's own notes; the isEmpty check
		// keeps equals from running on a null memberId.
		if (!StringUtils.isEmpty(memberId) && memberId.equals(ac.getCurMember().getMemberid())) {
			// 删除个人的读书笔记
			bookNoteDetailList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {
					AlertDialog.Builder builder = new AlertDialog.Builder(BookNoteListDetail.this);
					builder.setMessage("要删除这条笔记吗？");
					builder.setTitle("提示");
					builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							// position is captured at the long press; deleteNote removes that
							// index from notes only after the server confirms.
							deleteNote(notes.get(position).getNoteId(), position);

							dialog.dismiss();
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.create().show();
					return true;
				}

			});
		}

		// Every viewer can open a note; the id is read from the same notes list the adapter shows.
		bookNoteDetailList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				Intent itent = new Intent(BookNoteListDetail.this, NoteDetail.class);
				itent.putExtra("noteId", notes.get(position).getNoteId());
				startActivity(itent);
			}
		});

	}

	private void headData() {
		// A null or empty cover URL shows the launcher icon, as does a failed load; images are
		// cached in memory and on disk and decoded as RGB_565, which uses 16 bits per pixel
		// instead of 32.
		options = new DisplayImageOptions.Builder().showImageOnLoading(android.R.color.transparent).showImageForEmptyUri(R.drawable.ic_launcher)
				.showImageOnFail(R.drawable.ic_launcher).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new SimpleBitmapDisplayer()).build();

		// The callbacks do nothing; the share code later reads the loaded cover back from the
		// view's drawable.
		ImageLoader.getInstance().displayImage(bookImage, bookImageView, options, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {

			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		});

		nameText.setText(name);
		authorText.setText(author);
		noteText.setText("共" + noteSize + "条笔记");
	}

	private void getBookNotes(final String userId, final String memberId, final String isbn) {
		UIHelper.startProgressDialog(this);

		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// A load that answered hands over its new list here, on the UI thread.
				if (msg.what != -1) {
					notes = (List<NoteList.Note>) msg.obj;
				}
				// The list is only shown when the load succeeded and at least one note survived
				// filtering. A failed load, an empty result or notes that were all private all end
				// in the same toast; an answered load also empties the rows shown before.
				if (msg.what == 1 && notes.size() > 0) {
					// noteSize becomes the filtered count, so private notes hidden from a visitor
					// are not counted. Example: the header said 5, two notes are private, and it
					// now shows 共3条笔记.
					noteSize = notes.size();
					noteText.setText("共" + notes.size() + "条笔记");
					bAdapter = new BookNoteListDetailListAdapter(BookNoteListDetail.this, notes);
					bookNoteDetailList.setAdapter(bAdapter);
					bAdapter.notifyDataSetChanged();
					// Called after every change to notes: here, in deleteNote and in the receiver.
					UnityList.setListViewHeight(bookNoteDetailList);
				} else {
					if (msg.what != -1) {
						bookNoteDetailList.setAdapter(null);
					}
					UIHelper.ToastMessage(BookNoteListDetail.this, "没有公开的笔记");
				}
				UIHelper.stopProgressDialog();
			}
		};

		new Thread() {
			public void run() {
				Message msg = new Message();
				msg.what = 1;
				try {
					NoteList list = ac.queryBookNotes(userId, memberId, isbn, true);
					if (null != list && list.getNoteList().size() > 0) {
						// A new list is filled on the worker thread and handed to the handler,
						// so the list the adapter shows is never changed from this thread.
						List<NoteList.Note> notes = new ArrayList<NoteList.Note>();
						for (NoteList.Note note : list.getNoteList()) {
							// The owner keeps every note, anyone else only notes whose isPublic is
							// the string "1". Example: isPublic values "1", "0", "1" yield 2 notes
							// for a visitor and 3 for the owner.
							if (memberId.equals(ac.getCurMember().getMemberid())) {
								notes.add(note);
							} else {
								if ("1".equals(note.getIsPublic())) {
									notes.add(note);
								}
							}
						}
						msg.obj = notes;
						msg.what = 1;
					} else {
						// An empty list with what 0 makes the handler clear the adapter and toast.
						msg.obj = new ArrayList<NoteList.Note>();
						msg.what = 0;
					}
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					// obj now holds the exception; because what is -1, the handler leaves notes
					// and the current rows untouched.
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Deletes on a worker thread and changes the UI only when the result's OK() is true; position
	 * must still name the same note when the answer arrives.
	 */
	private void deleteNote(final String noteId, final int position) {
		UIHelper.startProgressDialog(this);
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// obj is null when the call threw, which ends in the failure toast.
				Result res = (Result) msg.obj;
				if (res != null && res.OK()) {
					// The adapter was built on this notes list, and notifyDataSetChanged redraws
					// it after the removal.
					notes.remove(position);
					bAdapter.notifyDataSetChanged();
					UnityList.setListViewHeight(bookNoteDetailList);
					// Example: a header of 共3条笔记 becomes 共2条笔记.
					noteSize--;
					noteText.setText("共" + noteSize + "条笔记");
					UIHelper.ToastMessage(BookNoteListDetail.this, "删除成功");
				} else {
					UIHelper.ToastMessage(BookNoteListDetail.this, "删除失败");
				}
				UIHelper.stopProgressDialog();
			}
		};
		new Thread() {
			public void run() {
				// Only msg.obj reaches the handler; on an exception obj stays null.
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

	public boolean onCreateOptionsMenu(Menu menu) {
		// The write-note action appears only for the owner; the share submenu is added for every
		// viewer.
		if(memberId.equals(ac.getCurMember().getMemberid())){
			MenuItem noteMenuItem = menu.add(0, NEW_NOTE_ID, 1, "写笔记");
			noteMenuItem.setIcon(R.drawable.icon_new_note);
			noteMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			
		}
		

		SubMenu subMenu = menu.addSubMenu(0, SHARE_NOTE_ID, 3, "分享");
		subMenu.setIcon(R.drawable.ic_action_share);

		MenuItem item1 = subMenu.add(0, FRIEND_SHARE_ITEM, 0, "微信朋友圈");
		item1.setIcon(R.drawable.share_to_wx_friend_icon);
		MenuItem item2 = subMenu.add(0, WEIXIN_SHARE_ITEM, 1, "微信好友");
		item2.setIcon(R.drawable.icon64_appwx_logo);
		MenuItem item3 = subMenu.add(0, XINLANG_SHARE_ITEM, 2, "新浪微博");
		item3.setIcon(R.drawable.weibo_logo);

		// getItem returns the submenu's own header item; its flag keeps the share icon in the
		// action bar.
		MenuItem subMenuItem = subMenu.getItem();
		subMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {

		int item_id = item.getItemId();
		// The share items take the member name from the first note, so they need one loaded.
		if ((item_id == FRIEND_SHARE_ITEM || item_id == WEIXIN_SHARE_ITEM || item_id == XINLANG_SHARE_ITEM) && notes.isEmpty()) {
			UIHelper.ToastMessage(this, "没有公开的笔记");
			return true;
		}
		switch (item_id) {
		case NEW_NOTE_ID:
			// 写笔记
			UIHelper.showCreateNote(this, isbn,name);
			break;
		case FRIEND_SHARE_ITEM:
			// 微信朋友圈
			wxShare(true);
			// postTweet runs on its own thread and its result is never shown to the user.
			postTweet(ac.getLoginUid(), ac.getCurMember().getMemberid(), "3", notes.get(0).getMemberName() + "的《" + name + "》读书笔记", isbn);
			try {
				 String path =
				 "http://www.notes.example/note/?isbn="
				 +URLEncoder.encode(CyptoUtils.aesEncrypt("REPLACE_WITH_KEY",
				 ac.getCurMember().getMemberid()+"$"+isbn),"utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			break;
		case WEIXIN_SHARE_ITEM:
			// 微信好友
			wxShare(false);
			postTweet(ac.getLoginUid(), ac.getCurMember().getMemberid(), "3", notes.get(0).getMemberName() + "的《" + name + "》读书笔记", isbn);
			break;

		case XINLANG_SHARE_ITEM:
			// 新浪微博
			UMPlatformData uMPlatformData = new UMPlatformData(UMPlatformData.UMedia.SINA_WEIBO, String.valueOf(ac
					.getLoginUid()) + "_" + ac.getCurMember().getName());
			uMPlatformData.setGender(ac.getCurMember().getSex().equals("男") ? UMPlatformData.GENDER.MALE : UMPlatformData.GENDER.FEMALE);
			uMPlatformData.setWeiboId("weiboId");
			MobclickAgent.onSocialEvent(this, uMPlatformData);
			postTweet(ac.getLoginUid(), ac.getCurMember().getMemberid(), "3", notes.get(0).getMemberName() + "的《" + name + "》读书笔记", isbn);
			// The text and image objects are built now, from the first note's member name and
			// whatever cover the view currently holds.
			UIHelper.ShowWBShare(this, true, true, false, getTextObj(), getImageObj(), null);
			break;
			
		case android.R.id.home:
			finish();
			break;

		default:
			break;
		}

		return true;
	}

	// 分享到微信
	private void wxShare(boolean WXSceneTimeline) {
		String wxShareUrl = "";
		try {
			// The link carries the member id and ISBN joined by "$", encrypted and then
			// URL-encoded so it can sit in a query string. If the encoding throws, wxShareUrl
			// stays empty and the share still goes out.
			String shareParam = URLEncoder.encode(CyptoUtils.aesEncrypt("REPLACE_WITH_KEY",
					ac.getCurMember().getMemberid()+"$"+isbn),"utf-8");
			wxShareUrl = "http://www.notes.example/note/?isbn=" + shareParam;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// Needs at least one note, which onOptionsItemSelected checks before calling this.
		String title = notes.get(0).getMemberName() + "的《" + name + "》读书笔记";
		String description = title + " (下载尔雅书香关注我，分享阅读的乐趣)";

		// The cover view holds a BitmapDrawable once the image loader has set the cover; while
		// the loading placeholder (a color) shows, the share goes without a picture.
		Bitmap thumb = bookImageView.getDrawable() instanceof BitmapDrawable
				? ((BitmapDrawable) bookImageView.getDrawable()).getBitmap() : null;
		UIHelper.showWXShare(this, WXSceneTimeline, wxShareUrl, title, description, thumb);

	}

	// 分享到新浪微博
	private TextObject getTextObj() {
		// Any exception below leaves text unset, and the object is returned as it is.
		TextObject textObject = new TextObject();
		try {
			String shareParam = URLEncoder.encode(CyptoUtils.aesEncrypt("REPLACE_WITH_KEY",
					ac.getCurMember().getMemberid()+"$"+isbn), "utf-8");

			String wxShareUrl = "http://www.notes.example/note/?isbn="+shareParam;

			textObject.text = notes.get(0).getMemberName() + "的《" + name + "》读书笔记" + wxShareUrl + " (下载尔雅书香APP并关注我,分享阅读的乐趣 )";
		} catch (Exception e) {
			e.printStackTrace();
		}

		return textObject;
	}

	// 分享到新浪微博的图片
	private ImageObject getImageObj() {
		// Passes null when the cover is not yet a bitmap.
		ImageObject imageObject = new ImageObject();
		imageObject.setImageObject(bookImageView.getDrawable() instanceof BitmapDrawable
				? ((BitmapDrawable) bookImageView.getDrawable()).getBitmap() : null);
		return imageObject;
	}

	// 发表推荐读书信息
	private void postTweet(final String uid, final String memberId, final String type, final String content, final String bookIsbn) {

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
					TweetList.Tweet tweet = new TweetList.Tweet();
					tweet.setUserId(uid);
					tweet.setMemberId(memberId);
					tweet.setTweetType(type);
					tweet.setTweetContent(content);
					tweet.setTweetBookIsbn(bookIsbn);
					tweet.setAppClient("android");
					res = ac.postTweet(tweet);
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
		// Unregistered before super.onDestroy, so no later broadcast can reach views of a
		// destroyed screen.
		unregisterReceiver(receiveBroadCast);
		super.onDestroy();

		UIHelper.stopProgressDialog();
	}

	/**
	 * Registered without a handler, so onReceive runs on the main thread and may change notes and
	 * the views directly.
	 */
	class ReceiveBroadCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(NoteDetail.NOTE_DELETED_ACTION)) {
				String noteId = intent.getStringExtra("noteId");
				// The break right after the remove ends the for-each before it can advance over
				// the changed list; only the first matching note is removed.
				for (NoteList.Note note : notes) {
					if (note.getNoteId().equals(noteId)) {
						notes.remove(note);
						bAdapter.notifyDataSetChanged();
						UnityList.setListViewHeight(bookNoteDetailList);
						noteSize--;
						noteText.setText("共" + noteSize + "条笔记");
						break;
					}
				}
			} else if (intent.getAction().equals(BookNotes.BOOK_NOTE_ACTION_EDIT)) {
				// Edits and new notes reload the whole list from the server, which also refreshes
				// the count.
				getBookNotes(uid, memberId, isbn);
			} else if (intent.getAction().equals(BookNotes.BOOK_NOTE_ACTIIN)) {
				getBookNotes(uid, memberId, isbn);
			}

		}

	}

}
