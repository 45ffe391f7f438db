/*
 * Shows one book's details and lets the user act on it: edit its visibility switch, remark and
 * category, change its read status, add it to the wish list, write comments and notes, and share
 * it. initData reads the launching intent's extras and, depending on "from", loads the book
 * through getBookDetail or getLocalBookDetail on a worker thread. When the book arrives, the
 * main-thread handler fills the views and then starts getComment and queryBookNoteInfoByBook.
 * Every network call follows the same pattern: a Thread does the request and posts a Message to a
 * Handler created on the main thread, which updates views. The shared field book is null until
 * that first load succeeds, and most click and menu handlers read it.
 */
package com.selsatec.ui;

import android.animation.ObjectAnimator;
import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selsatec.adapter.BookNoteInfoListAdapter;
import com.selsatec.adapter.CommentListAdapter;
import com.selsatec.app.AppContext;
import com.selsatec.app.AppException;
import com.selsatec.app.R;
import com.selsatec.bean.BookList;
import com.selsatec.bean.BookNoteInfoList;
import com.selsatec.bean.CommentList;
import com.selsatec.bean.FavoriteBookList;
import com.selsatec.bean.Result;
import com.selsatec.bean.TweetList;
import com.selsatec.common.StringUtils;
import com.selsatec.common.UIHelper;
import com.selsatec.ui.frame.BaseActivity;
import com.selsatec.ui.uc.ListViewOnScroll;
import com.selsatec.widget.ScrollListView;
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
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 图书详情
 */
public class BookDetail extends BaseActivity implements View.OnClickListener {
	/**
	 * Broadcast action sent after a visibility, read-status or wish-list change succeeds, so that
	 * other screens listening for it can refresh.
	 */
	public static String BOOKDETAIL = "com.metar.ui.BookDetail";
	private AppContext ac;
	private ImageView headImage;
	private TextView remarkText;
	private TextView postCommentText;
	private TextView nameText;
	private TextView isbnText;
	private TextView categoryText;
	private TextView authorText;
	private TextView pubDateText;
	private TextView pageCountText;
	private TextView contentIntroductionText;
	private TextView authorIntroductionText;
	private TextView showMoreContent;
	private TextView showMoreAuthor;
	// 书本对象
	private BookList.Book book;
	// 喜欢的书本
	private FavoriteBookList.FavoriteBook favoriteBook;
	// ISBN值
	private String isbn;
	// 评分
	private RatingBar ratingBar;
	// 图片显示选项
	private DisplayImageOptions options;
	// 加入心愿单菜单
	private final int FAVORITE_ITEM = 1;
	// 开始阅读菜单
	private final int START_READ_ITEM = 2;
	// 读完了
	private final int END_READ_ITEM = 3;
	// 放弃了
	private final int STOP_READ_ITEM = 4;
	// 未读状态调整
	private final int NOT_READ_ITEM = 5;
	// 分享到朋友圈
	private final int FRIEND_SHARE_ITEM = 6;
	// 分享到微信好友
	private final int WEIXIN_SHARE_ITEM = 7;
	// 分享到新浪微博
	private final int XINLANG_SHARE_ITEM = 8;
	// 添加到藏书列表
	private final int ADD_BOOK_ITEM = 9;
	// 读书笔记
	private final int BOOK_NOTES = 10;
	/**
	 * The "更多" submenu, kept after onCreateOptionsMenu so that updateReadStatus can clear it and
	 * rebuild its items when the read status changes.
	 */
	private SubMenu moreItem;
	// 阅读状态
	private String readStatus;

	// 云藏开关按钮
	public ImageView bookLibOpenImg;
	// 云藏可见性
	private String visible;
	/**
	 * Source tag from the intent. "net" and "rank" load the book over the network and add the "入库"
	 * menu item; every other value loads the stored record.
	 */
	private String from;
	/**
	 * List position supplied by the caller, sent back in the result intent of updateReadStatus.
	 */
	private int position;
	/**
	 * Shelf name from the intent. "在读", "已读" and "心愿单" hide the "了解更多" row in initData.
	 */
	private String category;
	private TextView moreComment;
	private TextView moreNote;
	private TextView lineContent;
	private TextView lineAuthor;
	private TextView lineComment;
	private RelativeLayout relativeContent;
	private RelativeLayout relativeAuthor;
	/**
	 * True while the content introduction is expanded. onClick flips it with each expand or
	 * collapse, and authorClick does the same for the author introduction.
	 */
	boolean contentClick = false;
	boolean authorClick = false;
	private RelativeLayout relativeMore;// 了解更多
	private RelativeLayout relativeRemark;// 备注
	private LinearLayout noteLinear;// 读书笔记整布局
	private TextView noteCountText;
	private String remark;
	private ReceiveBroadCast receiveBroadCast;
	/**
	 * Owner uid from the intent. When it is empty or equals the logged-in uid, the book is the
	 * user's own, which enables category editing and the read-status menu items.
	 */
	private String uid = "";
	// 书本评论
	private List<CommentList.Comment> commentList = new ArrayList<CommentList.Comment>();
	// 评论Adapter
	private CommentListAdapter cListAdapter;
	// 评论列表
	private ScrollListView commemtList;
	// 图书笔记信息
	private List<BookNoteInfoList.BookNoteInfo> bookNoteInfos = new ArrayList<BookNoteInfoList.BookNoteInfo>();
	// 图书笔记Adapter
	private BookNoteInfoListAdapter bInfoListAdapter;
	/**
	 * List of users' note summaries for this book. queryBookNoteInfoByBook fills it.
	 */
	private ListViewOnScroll noteList;
	/**
	 * Wraps the visibility switch. initData hides it when bookVisible is empty.
	 */
	private LinearLayout linearoutsideLook;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: getOverflowMenu runs before the menu is built, and initView must find
		// every view before initData writes to them. The receiver registered here is unregistered
		// in onDestroy.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bookdetail);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		getOverflowMenu();
		initView();
		initData();
		receiveBroadCast = new ReceiveBroadCast();
		IntentFilter filter = new IntentFilter();
		// Notes written elsewhere send this action. ReceiveBroadCast reacts to it by moving an
		// unread book to the reading status.
		filter.addAction(BookNotes.BOOK_NOTE_ACTIIN);
		registerReceiver(receiveBroadCast, filter);
	}

	/**
	 * Only calls super; nothing here depends on start.
	 */
	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Looks up every view and attaches this activity as the click listener. Must run before
	 * initData and before any loader's handler touches the views.
	 */
	private void initView() {
		// 读书笔记
		noteLinear = (LinearLayout) findViewById(R.id.note_linear);
		noteList = (ListViewOnScroll) findViewById(R.id.note_list);
		// Keeps the embedded list from taking focus, as is also done for the comment list.
		noteList.setFocusable(false);
		noteCountText = (TextView) findViewById(R.id.note_count_text);
		moreNote = (TextView) findViewById(R.id.more_note);
		moreNote.setOnClickListener(this);
		linearoutsideLook = (LinearLayout) findViewById(R.id.linear_outside_look);
		// 备注
		relativeRemark = (RelativeLayout) findViewById(R.id.relative_remark);
		relativeRemark.setOnClickListener(this);
		// 内容简介
		relativeContent = (RelativeLayout) findViewById(R.id.relative_content);
		relativeContent.setOnClickListener(this);
		// 作者简介
		relativeAuthor = (RelativeLayout) findViewById(R.id.relative_author);
		relativeAuthor.setOnClickListener(this);
		headImage = (ImageView) findViewById(R.id.head_image);
		nameText = (TextView) findViewById(R.id.name_text);
		authorText = (TextView) findViewById(R.id.author_text);
		isbnText = (TextView) findViewById(R.id.isbn_text);
		categoryText = (TextView) findViewById(R.id.category_text);
		categoryText.setOnClickListener(this);
		// 写评论按钮
		postCommentText = (TextView) findViewById(R.id.post_comment_text);
		postCommentText.setOnClickListener(this);
		remarkText = (TextView) findViewById(R.id.remark_text);
		// 云藏
		bookLibOpenImg = (ImageView) findViewById(R.id.book_lib_open_img);
		bookLibOpenImg.setOnClickListener(this);
		contentIntroductionText = (TextView) findViewById(R.id.content_introduction_text);
		authorIntroductionText = (TextView) findViewById(R.id.author_introduction_text);
		pubDateText = (TextView) findViewById(R.id.put_date_text);
		pageCountText = (TextView) findViewById(R.id.page_count_text);
		ratingBar = (RatingBar) findViewById(R.id.ratingbar);
		// 更多
		showMoreAuthor = (TextView) findViewById(R.id.showMoreAuthor);
		showMoreAuthor.setOnClickListener(this);
		showMoreContent = (TextView) findViewById(R.id.showMoreContent);
		showMoreContent.setOnClickListener(this);
		// 截断线
		lineContent = (TextView) findViewById(R.id.lineContent);
		lineAuthor = (TextView) findViewById(R.id.lineAuthor);
		lineComment = (TextView) findViewById(R.id.lineComment);
		// 评论列表
		commemtList = (ScrollListView) findViewById(R.id.comment_list);
		// 设置不获得焦点
		commemtList.setFocusable(false);
		moreComment = (TextView) findViewById(R.id.more_comment);
		moreComment.setOnClickListener(this);
		// 了解更多
		relativeMore = (RelativeLayout) findViewById(R.id.relative_more);
		relativeMore.setOnClickListener(this);
		
		// Opens one user's notes for this book. Rows exist only after queryBookNoteInfoByBook has
		// run, which happens only after book has loaded, so book is non-null here.
		noteList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String isbn = book.getIsbn();// ISBN
				String bookImage = book.getImgUrl();// 图
				String name = book.getName();// 书名
				String author = book.getAuthor();// 作者
				String noteSize = bookNoteInfos.get(position).getCount();
				String uid = bookNoteInfos.get(position).getUid();
				String memberId = bookNoteInfos.get(position).getMemberId();
				UIHelper.showBookNoteListDetail(BookDetail.this, isbn, bookImage, name, author,noteSize,uid,memberId);
			}
		});
	}

	/**
	 * Dispatches clicks by view id. Several branches read book, so until the initial load has
	 * finished, or when it failed, only the visibility switch answers.
	 */
	public void onClick(View v) {
		if (book == null && v.getId() != R.id.book_lib_open_img) return;
		switch (v.getId()) {
		// 评论
		case R.id.more_comment:
			// Opens the full comment list unless the label shows the "无评论" placeholder.
			if (!moreComment.getText().equals("无评论")) {
				Bundle bundle = new Bundle();
				bundle.putString("isbn", book.getIsbn());
				UIHelper.showComment(BookDetail.this, bundle);
			}
			break;
		// 云藏状态
		case R.id.book_lib_open_img:
			// Requests the opposite of the current value. visible changes only after the server
			// answers OK. When visible is empty neither branch runs, and the switch is hidden in
			// that case anyway.
			if (visible.equals("0")) {
				updateBookVisible("1");
			} else if (visible.equals("1")) {
				updateBookVisible("0");
			}
			break;
		// 备注
		case R.id.relative_remark:
			// Request code 0; onActivityResult shows the remark returned for it.
			Intent intent = new Intent(BookDetail.this, UpdateRemark.class);
			Bundle bundle = new Bundle();
			bundle.putString("isbn", book.getIsbn());
			bundle.putString("remark", remarkText.getText().toString());
			intent.putExtras(bundle);

			startActivityForResult(intent, 0);

			break;
		// 写评论
		case R.id.post_comment_text:
			// The "from" value DETAIL tells the comment screen where it was opened from.
			Bundle bundleComment = new Bundle();
			bundleComment.putString("isbn", book.getIsbn());
			bundleComment.putString("from", "DETAIL");
			UIHelper.showPostComment(BookDetail.this, bundleComment);
			break;
		// 内容介绍
		case R.id.relative_content:
		case R.id.showMoreContent:
			// Toggles only text longer than two lines. Expanding animates to lineCount ×
			// lineHeight + 5, so 8 lines of 40 px gives 325 px. Collapsing animates back to three
			// line heights, 120 px.
			if (contentIntroductionText.getLineCount() > 2) {
				if (!contentClick) {// 展开
					int height = contentIntroductionText.getLineCount()
							* contentIntroductionText.getLineHeight();
					ObjectAnimator
							.ofInt(contentIntroductionText, "height", height + 5)
							.setDuration(300).start();
					showMoreContent.setText("收起");
					contentClick = true;
				} else if (contentClick) {// 收起
					int height = contentIntroductionText.getLineHeight() * 3;
					ObjectAnimator
							.ofInt(contentIntroductionText, "height", height)
							.setDuration(300).start();
					// This branch also sets the collapsed height directly as well as animating it;
					// the author branch below only animates.
					contentIntroductionText.setHeight(height);
					showMoreContent.setText("查看更多");
					contentClick = false;
				}
			}
			break;
		// 作者介绍
		case R.id.relative_author:
		case R.id.showMoreAuthor:
			// Same expand and collapse rule as the content introduction, driven by authorClick.
			if (authorIntroductionText.getLineCount() > 2) {
				if (!authorClick) {
					int height = authorIntroductionText.getLineCount()
							* authorIntroductionText.getLineHeight();
					ObjectAnimator
							.ofInt(authorIntroductionText, "height", height + 5)
							.setDuration(300).start();
					showMoreAuthor.setText("收起");
					authorClick = true;
				} else if (authorClick) {
					int height = authorIntroductionText.getLineHeight() * 3;
					ObjectAnimator
							.ofInt(authorIntroductionText, "height", height)
							.setDuration(300).start();
					showMoreAuthor.setText("查看更多");
					authorClick = false;
				}
			}
			break;
		// 读书笔记
		case R.id.more_note:
			// Passes the loaded note summaries along with the cover, name and author.
			UIHelper.showBookNotesUserList(this, bookNoteInfos,book.getImgUrl(),book.getName(),book.getAuthor());
			break;
		// 分类
		case R.id.category_text:
			// Only the owner may change the category. Request code 10 returns the new one to
			// onActivityResult.
			if (StringUtils.isEmpty(uid) || uid.equals(ac.getLoginUid())) {
				Intent intentCategoty = new Intent(this, BookCategory.class);
				intentCategoty.putExtra("isbn", book.getIsbn());
				intentCategoty.putExtra("category", book.getCategory());
				startActivityForResult(intentCategoty, 10);
			}
			break;
		// 了解更多
		case R.id.relative_more:
			UIHelper.showMoreBookDetail(BookDetail.this, book.getIsbn());
			break;
		}

	}

	/**
	 * Reads the launching extras and picks how to load the book. equals is called on bookVisible,
	 * remark, category and from, so the caller must supply all of them.
	 */
	private void initData() {

		ac = (AppContext) getApplication();
		// Shows a transparent image while loading and the launcher icon for an empty or failed
		// URL. Images are cached in memory and on disk and decoded as RGB_565 to save memory.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(android.R.color.transparent)
				.showImageForEmptyUri(R.drawable.ic_launcher)
				.showImageOnFail(R.drawable.ic_launcher).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new SimpleBitmapDisplayer()).build();
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();

		isbn = bundle.getString("isbn");
		visible = bundle.getString("bookVisible");
		remark = bundle.getString("remark");
		readStatus = bundle.getString("readStatus");
		from = bundle.getString("from");
		position = bundle.getInt("position", 0);
		category = bundle.getString("category");
		uid = bundle.getString("uid");
		// An empty value hides the visibility section. "0" and "1" set the switch image to off and
		// on.
		if (visible.equals("")) {
			linearoutsideLook.setVisibility(View.GONE);
		} else if (visible.equals("0")) {
			bookLibOpenImg.setImageResource(R.drawable.switch_off);
		} else if (visible.equals("1")) {
			bookLibOpenImg.setImageResource(R.drawable.switch_on);
		}

		// The literal string "null" hides the remark row. An empty remark shows an edit hint
		// instead.
		if (remark.equals("null")) {
			relativeRemark.setVisibility(View.GONE);
		} else {
			if (StringUtils.isEmpty(remark)) {
				remarkText.setText("点击可编辑备注");
			} else {
				remarkText.setText(remark);
			}
		}
		if (category.equals("在读") || category.equals("已读")
				|| category.equals("心愿单")) {
			relativeMore.setVisibility(View.GONE);
		}
		// "net" and "rank" fetch through getBookDetail. "friend" and every other source read the
		// stored record with the logged-in uid and member id. The more row is hidden for the first
		// three sources.
		if (from.equals("net")) {
			// 更多隐去
			relativeMore.setVisibility(View.GONE);
			getBookDetail(isbn);
		} else if (from.equals("rank")) {
			relativeMore.setVisibility(View.GONE);
			getBookDetail(isbn);
		} else if (from.equals("friend")) {
			relativeMore.setVisibility(View.GONE);
			getLocalBookDetail(ac.getLoginUid(), ac.getCurMember().getMemberid(), isbn);
		} else {
			getLocalBookDetail(ac.getLoginUid(), ac.getCurMember().getMemberid(), isbn);
		}
	}

	// 更新公开状态
	private void updateBookVisible(final String bookVisible) {
		// The switch stays disabled until the handler runs, so repeated taps cannot send
		// overlapping requests.
		bookLibOpenImg.setEnabled(false);
		final Handler handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				// what 1 carries a Result and -1 an AppException. Only an OK result broadcasts
				// BOOKDETAIL and updates visible and the image. The switch is re-enabled in
				// every case.
				if (msg.what == 1) {
					Result res = (Result) msg.obj;
					if (res.OK()) {
						Intent dataIntent = new Intent();
						dataIntent.setAction(BOOKDETAIL);
						sendBroadcast(dataIntent);
						if (bookVisible.equals("1")) {
							bookLibOpenImg.setImageResource(R.drawable.switch_on);
							visible = "1";
						} else if (bookVisible.equals("0")) {
							bookLibOpenImg.setImageResource(R.drawable.switch_off);
							visible = "0";
						}
					}
				} else {
					((AppException) msg.obj).makeToast(BookDetail.this);
				}
				bookLibOpenImg.setEnabled(true);

			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					// Sends a one-field JSON update; for example, bookVisible "1" gives
					// {"book_visible":"1"}.
					Result res = ac.updateBookLibInfoFiled(ac.getLoginUid(),
							isbn, "{\"book_visible\":\"" + bookVisible + "\"}");
					msg.what = 1;
					msg.obj = res;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	// 获取评论
	private void getComment(final String bookIsbn, final String pageIndex,
			final String pageSize, final Boolean isPullUp) {
		// 添加评论数据
		final Handler handler = new Handler() {
			// what 1 means new comments were appended, so a new adapter is bound and the divider
			// shown. 0 (no comments) and -1 (error) both hide the more-comments label.
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				if (msg.what == 1) {
					cListAdapter = new CommentListAdapter(BookDetail.this,
							commentList);
					commemtList.setAdapter(cListAdapter);
					cListAdapter.notifyDataSetChanged();
					lineComment.setVisibility(View.VISIBLE);
				} else {
					moreComment.setVisibility(View.GONE);
				}
			}
		};

		new Thread() {
			public void run() {
				// Callers pass page "1" and size "3", so at most the first three comments appear
				// here.
				Message msg = new Message();
				msg.what = 1;
				try {
					AppContext ac = (AppContext) getApplication();
					CommentList list = ac.getComments(bookIsbn, pageIndex,
							pageSize, true);
					if (list != null && list.getCommentlist().size() > 0) {
						// Appends to the shared list rather than replacing it, so each call adds
						// to what earlier calls loaded.
						commentList.addAll(list.getCommentlist());
						msg.what = 1;
					} else {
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
	 * 获取该书的读书笔记信息并初始化笔记列表
	 * 
	 * @param isbn
	 *            ISBN号
	 */
	private void queryBookNoteInfoByBook(final String isbn) {
		// 添加读书笔记数据
		final Handler handler = new Handler() {
			// On success the count label shows the number of entries; for example, 4 summaries
			// gives "4". Otherwise the whole notes block is hidden.
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				if (msg.what == 1) {
					bInfoListAdapter = new BookNoteInfoListAdapter(
							BookDetail.this, bookNoteInfos, "bookDetail");
					noteList.setAdapter(bInfoListAdapter);
					bInfoListAdapter.notifyDataSetChanged();
					noteCountText.setText("" + bookNoteInfos.size());
					noteLinear.setVisibility(View.VISIBLE);
				} else {
					noteLinear.setVisibility(View.GONE);
				}
			}
		};

		new Thread() {
			public void run() {
				Message msg = new Message();
				msg.what = 1;
				try {
					AppContext ac = (AppContext) getApplication();
					BookNoteInfoList list = ac.queryBookNoteInfoByBook(isbn,"1",true);
					if (list != null && list.getBookNoteInfos().size() > 0) {
						// Appends to the shared bookNoteInfos that both the adapter and the
						// more-notes click use.
						bookNoteInfos.addAll(list.getBookNoteInfos());
						msg.what = 1;
					} else {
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

	// 查看已经添加至藏书的书籍咨询
	private void getLocalBookDetail(final String uid, final String memberId, final String isbn) {
		// Shows a progress dialog for the load. On success localLookInfo fills the views, then
		// comments and notes load. On failure the screen stays unfilled and only the dialog is
		// closed.
		UIHelper.startProgressDialog(BookDetail.this);
		final Handler bookHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				if (msg.what == 1) {
					localLookInfo();
					getComment(book.getIsbn(), "1", "3", true);
					queryBookNoteInfoByBook(book.getIsbn());
				}
				UIHelper.stopProgressDialog();
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					// book is assigned on the worker thread and read on the main thread only after
					// the message arrives.
					book = ac.getBookDetail(uid, memberId,isbn,true);
					msg.what = 1;
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				bookHandler.sendMessage(msg);
			}
		}.start();
	}

	// 获取书籍咨询
	private void getBookDetail(final String isbn) {
		// Network version of getLocalBookDetail, with the same dialog and follow-up loads, but
		// filled through netBookInfo.
		UIHelper.startProgressDialog(BookDetail.this);
		final Handler bookHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				if (msg.what == 1) {
					netBookInfo();
					getComment(book.getIsbn(), "1", "3", true);
					queryBookNoteInfoByBook(book.getIsbn());
				}
				UIHelper.stopProgressDialog();
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					// Success is assumed first; an AppException overwrites it with -1 before the
					// message is sent.
					msg.what = 1;
					book = ac.getBookFromDouban(isbn, true);
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				bookHandler.sendMessage(msg);
			}
		}.start();
	}

	// 更新阅读状态
	private void updateReadStatus(final String type, final String uid,
			final String memberId, final String isbn) {
		// type codes as used by the menu: "0" started reading, "1" finished, "2" gave up, "3" set
		// back to unread. The server's message is toasted whatever the outcome.
		UIHelper.startProgressDialog(BookDetail.this);
		final Handler handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				if (msg.what == 1) {
					Result res = (Result) msg.obj;

					UIHelper.ToastMessage(BookDetail.this, res.getErrorMessage());

					if (res.OK()) {
						// Rebuilds the more submenu for the new status with the same rules as
						// onCreateOptionsMenu, and keeps the new status for the note receiver.
						readStatus = type.equals("3") ? "" : type;
						moreItem.clear();
						moreItem.add(1, FAVORITE_ITEM, 0, "加入心愿单");
						if (StringUtils.isEmpty(uid)
								|| uid.equals(ac.getLoginUid())) {
							if (type.equals("3")) {
								moreItem.add(1, START_READ_ITEM, 1, "开始阅读");
							} else if (type.equals("0")) {
								moreItem.add(1, END_READ_ITEM, 2, "读完了");
								moreItem.add(1, STOP_READ_ITEM, 3, "放弃了");
								moreItem.add(1, NOT_READ_ITEM, 4, "设置为未读");
							} else if (type.equals("1")) {
								moreItem.add(1, NOT_READ_ITEM, 4, "设置为未读");
							} else if (type.equals("2")) {
								moreItem.add(1, NOT_READ_ITEM, 4, "设置为未读");
							} else if (type.equals("无")) {
							}
							if (from.equals("net") || from.equals("rank")) {
								moreItem.add(1, ADD_BOOK_ITEM, 4, "入库");
							}
						}
						moreItem.add(1, BOOK_NOTES, 5, "读书笔记");
						MenuItem moreMenuItem = moreItem.getItem();
						moreMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
						Intent intent = new Intent();
						// Only statuses 0 to 2 put a readStatus extra. For "3" the caller receives
						// just the position, with result code 10.
						if (type.equals("0")) {
							intent.putExtra("readStatus", "0");
						} else if (type.equals("1")) {
							intent.putExtra("readStatus", "1");
						} else if (type.equals("2")) {
							intent.putExtra("readStatus", "2");
						}
						intent.putExtra("position", position);
						// 返回intent调用方
						setResult(10, intent);

						// Broadcast so other screens listening for BOOKDETAIL refresh after the
						// status change.
						Intent dataIntent = new Intent();
						dataIntent.setAction(BOOKDETAIL);
						sendBroadcast(dataIntent);

					}
				} else {
					((AppException) msg.obj).makeToast(BookDetail.this);
				}
				// 在结束关闭
				UIHelper.stopProgressDialog();
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					Result res = ac.updateReadStatus(type, uid,
							memberId, isbn);
					msg.what = 1;
					msg.obj = res;
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	// 添加favoriteBook
	private void addFavoriteBook(final BookList.Book book,
			final FavoriteBookList.FavoriteBook favoriteBook) {
		// Shows a progress dialog while the favorite is submitted.
		UIHelper.startProgressDialog(BookDetail.this);
		// 自己维护一个更新的Handler
		final Handler handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				// An AppException leaves msg.obj unset, so null means the request failed and only
				// the dialog is closed.
				Result result = (Result) msg.obj;
				// 请求失败时没有结果
				if (result == null) {
					UIHelper.stopProgressDialog();
					return;
				}
				// Both outcomes toast the server message; only success also broadcasts
				// BOOKDETAIL.
				if (result.OK()) {
					Intent dataIntent = new Intent();
					dataIntent.setAction(BOOKDETAIL);
					sendBroadcast(dataIntent);
					UIHelper.ToastMessage(BookDetail.this,
							result.getErrorMessage());
				} else {
					UIHelper.ToastMessage(BookDetail.this,
							result.getErrorMessage());
				}
				UIHelper.stopProgressDialog();
			}
		};
		// 提交数据
		new Thread() {
			public void run() {
				// Replaced by the server result; only msg.obj is read by the handler.
				Result result = new Result();
				Message msg = new Message();
				try {
					result = ac.addFavoriteBook(book, favoriteBook);
					msg.obj = result;
				} catch (AppException e) {
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 发布分享动态
	 * 
	 * @param uid
	 *            用户id
	 * @param memberId
	 *            成员id
	 * @param type
	 *            动态类别
	 * @param content
	 *            动态内容
	 * @param bookIsbn
	 *            书本ISBN号
	 */
	private void postTweet(final String uid, final String memberId,
			final String type, final String content, final String bookIsbn) {
		// 自己维护一个更新的Handler
		final Handler handler = new Handler() {
			// Posts an activity entry in the background. The handler only calls OK() on the result
			// and shows nothing to the user.
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				Result result = (Result) msg.obj;
				if (result != null) {
					result.OK();
				}
			}
		};
		// 提交数据
		new Thread() {
			public void run() {
				Result result = new Result();
				Message msg = new Message();
				try {
					TweetList.Tweet tweet = new TweetList.Tweet();
					tweet.setUserId(uid);
					tweet.setMemberId(memberId);
					tweet.setTweetType(type);
					tweet.setTweetContent(content);
					tweet.setTweetBookIsbn(bookIsbn);
					// Every entry posted from this screen is tagged with the client "android".
					tweet.setAppClient("android");

					result = ac.postTweet(tweet);
					msg.obj = result;
				} catch (AppException e) {
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	// 本地查看书籍信息
	private void localLookInfo() {
		// Fills the views for a stored book. The owner sees a "[更改]" link after the category. The
		// literal "null" counts as missing for category, publish date, content and introduction.
		nameText.setText(book.getName());
		isbnText.setText("ISBN: " + book.getIsbn());
		if (StringUtils.isEmpty(uid) || uid.equals(ac.getLoginUid())) {
			if (!book.getCategory().equals("null")) {
				String text = "<font size=14 >分类  : </font> "
						+ book.getCategory()
						+ "<font size=14 color=#21acd7> [更改]</font>";
				categoryText.setText(Html.fromHtml(text));
			}
		} else {
			if (!book.getCategory().equals("null")) {
				String text = "<font size=14 >分类  : </font> "
						+ book.getCategory();
				categoryText.setText(Html.fromHtml(text));
			}
		}
		authorText.setText("作者: " + book.getAuthor());
		pageCountText.setText("页数：" + book.getPageCount());

		if (StringUtils.isEmpty(book.getPubDate())
				|| book.getPubDate().equals("null")) {
			pubDateText.setText("出版日期:未知");
		} else {
			pubDateText.setText("出版日期:" + book.getPubDate());
		}
		// A missing content introduction shows "暂无" and hides its divider and "查看更多" toggle, so
		// there is nothing to expand.
		if (StringUtils.isEmpty(book.getContent())
				|| book.getContent().equals("null")) {
			lineContent.setVisibility(View.GONE);
			showMoreContent.setVisibility(View.GONE);
			contentIntroductionText.setText("暂无");
		} else {
			lineContent.setVisibility(View.VISIBLE);
			showMoreContent.setVisibility(View.VISIBLE);
			contentIntroductionText.setText(book.getContent());
		}
		if (StringUtils.isEmpty(book.getIntroduction())
				|| book.getIntroduction().equals("null")) {
			lineAuthor.setVisibility(View.GONE);
			showMoreAuthor.setVisibility(View.GONE);
			authorIntroductionText.setText("暂无");
		} else {
			lineAuthor.setVisibility(View.VISIBLE);
			showMoreAuthor.setVisibility(View.VISIBLE);
			authorIntroductionText.setText(book.getIntroduction());
		}
		// All listener callbacks are empty; placeholders and failure images come from options.
		ImageLoader.getInstance().displayImage(book.getImgUrl(), headImage,
				options, new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {

					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {

					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {

					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}
				});
	}

	// 网络信息
	private void netBookInfo() {
		// Fills the views for a network book. It shows the author without a label, and only an
		// empty string counts as missing content, so getContent and getIntroduction must be
		// non-null.
		nameText.setText(book.getName());
		authorText.setText(book.getAuthor());
		isbnText.setText("ISBN: " + book.getIsbn());
		pubDateText.setText("出版年份:" + book.getPubDate());
		pageCountText.setText("页数:" + book.getPageCount());

		if (book.getContent().equals("")) {
			contentIntroductionText.setText("暂无");
		} else {
			contentIntroductionText.setText(book.getContent());
		}
		if (book.getIntroduction().equals("")) {
			authorIntroductionText.setText("暂无");
		} else {
			authorIntroductionText.setText(book.getIntroduction());
		}
		ImageLoader.getInstance().displayImage(book.getImgUrl(), headImage,
				options, new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {

					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {

					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {

					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 comes back from UpdateRemark with the new remark. Code 10 comes from
		// BookCategory with the new category, redrawn with the "[更改]" suffix because only the
		// owner can open that screen. An editor closed with no result intent leaves both as shown.
		if (data != null)
		switch (requestCode) {
		// 修改备注
		case 0:
			String remark = data.getExtras().getString("remark");
			remarkText.setText(remark);
			break;
		// 修改分类
		case 10:
			String category = data.getExtras().getString("category");
			String text = "<font size=14 >分类  : </font> " + category
					+ "<font size=14 color=#21acd7> [更改]</font>";
			categoryText.setText(Html.fromHtml(text));
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 菜单选型
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Builds a share submenu (group 0) and a more submenu (group 1), both always shown in the
		// action bar.
		SubMenu shareItem = menu.addSubMenu("分享");
		shareItem.setIcon(R.drawable.ic_action_share);
		// 构造分享项目-朋友圈
		shareItem.add(0, FRIEND_SHARE_ITEM, 0, "微信朋友圈").setIcon(
				R.drawable.share_to_wx_friend_icon);

		// 构造分享项目-微信好友
		shareItem.add(0, WEIXIN_SHARE_ITEM, 1, "微信好友").setIcon(
				R.drawable.icon64_appwx_logo);

		// 构造分享项目-新浪微博
		shareItem.add(0, XINLANG_SHARE_ITEM, 2, "新浪微博").setIcon(
				R.drawable.weibo_logo);

		MenuItem subMenuItem = shareItem.getItem();
		subMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		moreItem = menu.addSubMenu("更多");
		moreItem.setIcon(R.drawable.ic_action_overflow);
		// The wish-list item is always present. Status items follow readStatus: empty gives
		// start-reading; "0" gives finished, gave-up and set-unread; "1" or "2" gives set-unread;
		// "无" gives none. Other users' books get only wish list and notes.
		moreItem.add(1, FAVORITE_ITEM, 0, "加入心愿单");
		if (StringUtils.isEmpty(uid) || uid.equals(ac.getLoginUid())) {
			if (StringUtils.isEmpty(readStatus)) {
				moreItem.add(1, START_READ_ITEM, 1, "开始阅读");
			} else {
				if (readStatus.equals("0")) {
					moreItem.add(1, END_READ_ITEM, 2, "读完了");
					moreItem.add(1, STOP_READ_ITEM, 3, "放弃了");
					moreItem.add(1, NOT_READ_ITEM, 4, "设置为未读");
				} else if (readStatus.equals("1")) {
					moreItem.add(1, NOT_READ_ITEM, 4, "设置为未读");
				} else if (readStatus.equals("2")) {
					moreItem.add(1, NOT_READ_ITEM, 4, "设置为未读");
				} else if (readStatus.equals("无")) {
				}
			}
			if (from.equals("net") || from.equals("rank")) {
				// "入库" shares order 4 with set-unread. It appears only for books fetched from the
				// network.
				moreItem.add(1, ADD_BOOK_ITEM, 4, "入库");
			}
		}
		moreItem.add(1, BOOK_NOTES, 5, "读书笔记");
		MenuItem moreMenuItem = moreItem.getItem();
		moreMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int item_id = item.getItemId();
		// All items but the wish list, which checks for itself, and home read book, which is
		// still null while the load runs or after it failed.
		if (book == null && item_id != FAVORITE_ITEM && item_id != android.R.id.home) return true;
		switch (item_id) {
		case FAVORITE_ITEM:
			// The setX(getX) calls leave those fields unchanged; only grade and comment count are
			// reset to "0" before the book is submitted with a new favorite record.
			if (book != null) {
				book.setIsbn(book.getIsbn());
				book.setName(book.getName());
				book.setAuthor(book.getAuthor());
				book.setPubDate(book.getPubDate());
				book.setPress(book.getPress());
				book.setPageCount(book.getPageCount());
				book.setContent(book.getContent());
				book.setIntroduction(book.getIntroduction());

				book.setCategory(book.getCategory());
				book.setImgUrl(book.getImgUrl());
				book.setGrade("0");
				book.setCommentCount("0");

				favoriteBook = new FavoriteBookList.FavoriteBook();
				favoriteBook.setUserId(ac.getLoginUid());
				favoriteBook.setMemberId(ac.getCurMember().getMemberid());
				// Uses the isbn from the intent and stamps the current user, member and time, with
				// an empty remark.
				favoriteBook.setBookIsbn(isbn);
				favoriteBook.setInsertTime(StringUtils.getCurrentDateTime());
				favoriteBook.setRemark("");
				addFavoriteBook(book, favoriteBook);
			} else {
				UIHelper.ToastMessage(BookDetail.this, "书本ISBN号为空");
			}
			break;
		case START_READ_ITEM:// 开始阅读
			// Each read-status item maps to a type code: start 0, finished 1, gave up 2, unread 3.
			updateReadStatus("0", ac.getLoginUid(),
					ac.getCurMember().getMemberid(), book.getIsbn());
			break;
		case END_READ_ITEM:// 读完了
			updateReadStatus("1", ac.getLoginUid(),
					ac.getCurMember().getMemberid(), book.getIsbn());
			break;
		case STOP_READ_ITEM:// 放弃了
			updateReadStatus("2", ac.getLoginUid(),
					ac.getCurMember().getMemberid(), book.getIsbn());
			break;
		case NOT_READ_ITEM:// 未读
			updateReadStatus("3", ac.getLoginUid(),
					ac.getCurMember().getMemberid(), book.getIsbn());
			break;
		case FRIEND_SHARE_ITEM:
			// true shares to the timeline scene, false to a single chat. In both cases an activity
			// entry of type "2" is also posted.
			wxShare(true);
			postTweet(ac.getLoginUid(), ac.getCurMember().getMemberid(), "2",
					"我在朋友圈" + "分享了《" + book.getName() + "》", book.getIsbn());

			break;
		case WEIXIN_SHARE_ITEM:
			wxShare(false);
			postTweet(ac.getLoginUid(), ac.getCurMember().getMemberid(), "2",
					"我给微信好友" + "分享了《" + book.getName() + "》", book.getIsbn());

			break;
		case XINLANG_SHARE_ITEM:
			// Reports the share to the analytics agent, identifying the user as uid plus "_" plus
			// member name. The gender is male only when sex equals "男".
			UMPlatformData platform = new UMPlatformData(
					UMPlatformData.UMedia.SINA_WEIBO, ac.getLoginUid() + "_"
							+ ac.getCurMember().getName());
			platform.setGender(ac.getCurMember().getSex().equals("男") ? UMPlatformData.GENDER.MALE
					: UMPlatformData.GENDER.FEMALE);
			platform.setWeiboId("weiboId");
			MobclickAgent.onSocialEvent(this, platform);
			postTweet(ac.getLoginUid(), ac.getCurMember().getMemberid(), "2",
					"我在新浪微博分享了《" + book.getName() + "》", book.getIsbn());
			// Opens the Weibo share with the text and cover image built by getTextObj and
			// getImageObj.
			UIHelper.ShowWBShare(BookDetail.this, true, true, false, getTextObj(), getImageObj(), null);
			break;
		case ADD_BOOK_ITEM:// 添加至图书馆
			Intent intent = new Intent(this, BookScan.class);
			// BookScan receives the whole book object and the "BookDetail" source tag.
			intent.putExtra("book", book);
			intent.putExtra("from", "BookDetail");
			startActivity(intent);
			break;
		case BOOK_NOTES://添加读书笔记
			UIHelper.showCreateNote(this,book.getIsbn(),book.getName());
			break;
		// The home arrow enabled in onCreate simply closes the screen.
		case android.R.id.home:
			finish();
			break;
		}
		return true;
	}

	// 微信分享
	private void wxShare(boolean WXSceneTimeline) {
		// The link carries the isbn and the raw book name; getTextObj, by contrast, URL-encodes
		// the name. The description is the author introduction.
		String webpageUrl = "http://books.example/book/?isbn="
				+ book.getIsbn() + "&name=" + book.getName();
		String title = "我推荐一本值得一读的好书《" + book.getName() + "》 "
				+ "@示例书屋 (下载示例阅读APP并关注我，分享阅读的乐趣)";
		String desc = book.getIntroduction();
		// The thumbnail is the cover currently shown in headImage. While the loading placeholder
		// (a color, not a bitmap) is shown, the share goes without one.
		Bitmap thumb = headImage.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) headImage
				.getDrawable()).getBitmap() : null;
		UIHelper.showWXShare(this, WXSceneTimeline, webpageUrl, title, desc,
				thumb);
	}

	// 通过反射让有实体菜单键的设备也显示溢出菜单
	private void getOverflowMenu() {
		try {
			// Reflection clears the private static sHasPermanentMenuKey on ViewConfiguration so
			// the action bar shows an overflow button. Any failure is printed and ignored, leaving
			// the default behaviour.
			ViewConfiguration config = ViewConfiguration.get(this);
			Field menuKeyField = ViewConfiguration.class
					.getDeclaredField("sHasPermanentMenuKey");
			if (menuKeyField != null) {
				menuKeyField.setAccessible(true);
				menuKeyField.setBoolean(config, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver from onCreate and closes any progress dialog a pending load
		// left open.
		unregisterReceiver(receiveBroadCast);
		UIHelper.stopProgressDialog();
	}

	/**
	 * 创建文本消息对象。
	 * 
	 * @return 文本消息对象。
	 */
	private TextObject getTextObj() {
		TextObject textObject = new TextObject();
		try {
			// Builds the share text with the book name, a link with the isbn and the UTF-8
			// URL-encoded name, and a signature. Java guarantees UTF-8 support, so the catch is
			// not reached in practice.
			textObject.text = "我推荐一本值得一读的好书《"
					+ book.getName()
					+ "》"
					+ "http://books.example/book/?isbn="
					+ book.getIsbn()
					+ "&name="
					+ URLEncoder.encode(book.getName(), "utf-8")
					+ "  @示例书屋 (下载示例阅读APP并关注我，分享阅读的乐趣)";
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return textObject;
	}

	/**
	 * 创建图片消息对象。
	 * 
	 * @return 图片消息对象。
	 */
	private ImageObject getImageObj() {
		ImageObject imageObject = new ImageObject();
		// Shares the bitmap currently displayed as the cover, none while the placeholder shows.
		imageObject.setImageObject(headImage.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) headImage
				.getDrawable()).getBitmap() : null);
		return imageObject;
	}

	public void onResume() {
		super.onResume();
		// Starts the analytics page timing; onPause ends it with the same page name.
		MobclickAgent.onPageStart("BookDetail");
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("BookDetail");
		MobclickAgent.onPause(this);
	}
	/**
	 * Listens for BookNotes.BOOK_NOTE_ACTIIN. When readStatus is empty or missing, meaning unread,
	 * writing a note moves the book to reading (type "0"). This needs book to be loaded.
	 */
	class ReceiveBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(BookNotes.BOOK_NOTE_ACTIIN)) {
				if (StringUtils.isEmpty(readStatus)) {
					// 写读书笔记后，未读书籍默认更新为在读状态
					updateReadStatus("0", ac.getLoginUid(), ac.getCurMember()
							.getMemberid(), book.getIsbn());
				}
			}
		}
	}
}
