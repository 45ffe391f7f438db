/*
 * Shows one book looked up by the "isbn" extra, together with the first few comments on it.
 * onCreate binds the views and builds the image options. getBookDetail then fetches the book on a
 * worker thread and, on success, its main-thread handler fills the views and calls getComment.
 * getComment fetches page "1" with size "3", appends it to commentList and binds a new adapter, or
 * marks the screen as having no comments. The book field is written by the worker and read by the
 * click and menu handlers, so those handlers check it for null.
 */
package com.selsatec.ui;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.selsatec.adapter.CommentListAdapter;
import com.selsatec.app.AppContext;
import com.selsatec.app.AppException;
import com.selsatec.app.R;
import com.selsatec.bean.BookList;
import com.selsatec.bean.CommentList;
import com.selsatec.common.UIHelper;
import com.selsatec.ui.frame.BaseActivity;
import com.selsatec.widget.ScrollListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class NetBookDetail extends BaseActivity implements View.OnClickListener{
	/**
	 * Null until the book request returns, and it stays null if that request throws.
	 */
	private BookList.Book book;
	private AppContext ac;
	private String isbn;
	//控件
	private LinearLayout linearContent, linearAuthor;
	private TextView nameText, authorText, isbnText, pubDateText, pageCountText, buyPriceText,
	contentIntroductionText, authorIntroductionText, line, moreComment;
	private RatingBar ratingBar;
	private ImageView headImage;
	private DisplayImageOptions options;
	private CommentListAdapter cListAdapter;
	private ScrollListView commemtList;
	
	/**
	 * Whether each intro panel is currently expanded; onClick flips these together with the height
	 * it sets.
	 */
	boolean contentClick = false, authorClick = false;
	private List<CommentList.Comment> commentList = new ArrayList<CommentList.Comment>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_net_book_detail);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		
		initView();
		initData();
	}
	
	private void initView() {
		linearContent = (LinearLayout) findViewById(R.id.linear_content);
		linearContent.setOnClickListener(this);
		linearAuthor = (LinearLayout) findViewById(R.id.linear_author);
		linearAuthor.setOnClickListener(this);
		headImage = (ImageView) findViewById(R.id.head_image);
		nameText = (TextView) findViewById(R.id.name_text);
		isbnText = (TextView) findViewById(R.id.isbn_text);
		authorText = (TextView) findViewById(R.id.author_text);
		ratingBar = (RatingBar) findViewById(R.id.ratingbar);
		pubDateText = (TextView) findViewById(R.id.put_date_text);
		pageCountText = (TextView) findViewById(R.id.page_count_text);
		buyPriceText = (TextView) findViewById(R.id.fixed_price_text);
		contentIntroductionText = (TextView) findViewById(R.id.content_introduction_text);
		authorIntroductionText = (TextView) findViewById(R.id.author_introduction_text);
		line = (TextView) findViewById(R.id.line);
		commemtList = (ScrollListView) findViewById(R.id.comment_list);
		commemtList.setFocusable(false);
		moreComment = (TextView) findViewById(R.id.more_comment);
		moreComment.setOnClickListener(this);
	}
	
	private void initData() {
		ac = (AppContext) getApplication();
		// Images show a transparent placeholder while loading and the launcher icon when the
		// address is empty or loading fails; RGB_565 uses two bytes per pixel instead of four and
		// has no alpha.
		options = new DisplayImageOptions.Builder() 
		.showImageOnLoading(android.R.color.transparent) // 设置图片在下载期间显示的图片
		.showImageForEmptyUri(R.drawable.ic_launcher)// 设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.ic_launcher)  // 设置图片加载/解码过程中错误时候显示的图片
		.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
		.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
		.considerExifParams(true)  // 是否考虑JPEG图像EXIF参数（旋转，翻转）
		.bitmapConfig(Bitmap.Config.RGB_565)//设置图片的解码类型
		.displayer(new SimpleBitmapDisplayer())
		.build();// 构建完成
	    //获取ISBN
		Intent intent = getIntent();
		// This ISBN drives the book request; the comment request later uses the ISBN returned with
		// the book instead.
		isbn = intent.getExtras().getString("isbn");
		getBookDetail(isbn);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.linear_content:
			// Panels of one or two lines never toggle. Expanding sets the height to all lines plus
			// 10 px, collapsing sets it to three lines; for example, 8 lines of 40 px expand to
			// 330 px and collapse to 120 px.
			if (contentIntroductionText.getLineCount() > 2) {
				if (!contentClick) {
					int height1 = contentIntroductionText.getLineCount() * contentIntroductionText.getLineHeight();
					contentIntroductionText.setHeight(height1 + 10);
					contentClick = true;
				} else if (contentClick) {
					int height2 = contentIntroductionText.getLineHeight() * 3;
					contentIntroductionText.setHeight(height2);
					contentClick = false;
				}
			}
			break;
		case R.id.linear_author:
			// Same toggle as the content panel, tracked by its own flag.
			if(authorIntroductionText.getLineCount() > 2) {
				if (!authorClick) {
					int height3 = authorIntroductionText.getLineCount() * authorIntroductionText.getLineHeight();
					authorIntroductionText.setHeight(height3 + 10);
					authorClick = true;
				} else if (authorClick) {
					int height4 = authorIntroductionText.getLineHeight() * 3;
					authorIntroductionText.setHeight(height4);
					authorClick = false;
				}
			}
			break;
		case R.id.more_comment:
			// getComment sets this exact text when no comments load, and while it is shown the tap
			// does not open the comment list. Nor does it before the book has loaded, or when that
			// load failed.
			if (book != null && !moreComment.getText().equals("无评论")) {
				Bundle bundle = new Bundle();
				bundle.putString("isbn", book.getIsbn());
				UIHelper.showComment(NetBookDetail.this, bundle);
			}
			break;
		}
	}
	
	private void getBookDetail(final String isbn) {
		// Shown here and stopped by the handler after every reply, success or failure; onDestroy
		// also stops it if the screen closes first.
		UIHelper.startProgressDialog(this);
		final android.os.Handler bookHandler = new android.os.Handler(){
			@Override
			public void handleMessage(Message msg){
				super.handleMessage(msg);
				if(msg.what == 1){
					getBookInfo();
					// Comments load only after the book succeeds and use the book's own ISBN: page
					// "1", three per page.
					getComment(book.getIsbn(), "1", "3", true);
				}
				UIHelper.stopProgressDialog();
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					// Set to 1 before the call, so it stays 1 only when the request returns
					// without throwing; an AppException switches it to -1, and the handler then
					// only closes the dialog.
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
	
	private void getBookInfo() {
		nameText.setText(book.getName());
		authorText.setText(book.getAuthor());
		isbnText.setText("ISBN: " + book.getIsbn());
		pubDateText.setText("出版年份：" + book.getPubDate());
		pageCountText.setText("页数：" + book.getPageCount());
		// An empty content or introduction string is replaced by placeholder text so the panel is
		// not left blank.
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
		// Loaded through the shared ImageLoader with the options from initData; the listener
		// callbacks are empty, so the outcome of a load shows only through those placeholder
		// images.
		ImageLoader.getInstance().displayImage(book.getImgUrl(), headImage, options, new ImageLoadingListener() {

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				
			}

			@Override
			public void onLoadingStarted(String imageUri, View view) {
				
			}
			
		});
	}
	
	/**
	 * Page index and size are strings and go straight to getComments along with isPullUp. Results
	 * are appended to commentList, so a second call would add to the rows already loaded rather
	 * than replace them.
	 */
	private void getComment(final String bookIsbn, final String pageIndex, final String pageSize, final Boolean isPullUp) {
		final android.os.Handler handler = new android.os.Handler(){
			@Override
			public void handleMessage(Message msg){
				super.handleMessage(msg);
				if (msg.what == 1) {
					cListAdapter = new CommentListAdapter(NetBookDetail.this, commentList);
					commemtList.setAdapter(cListAdapter);
					cListAdapter.notifyDataSetChanged();
				} else {
					// Reached both for an empty page (what 0) and for a failed request (what -1);
					// the divider is hidden and the more link gets the text that onClick checks
					// for.
					line.setVisibility(View.GONE);
					moreComment.setText("无评论");
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				// Starts at 1 and becomes 0 for a null or empty list, or -1 on an exception.
				msg.what = 1;
				try {
					AppContext ac = (AppContext) getApplication();
					CommentList list = ac.getComments(bookIsbn, pageIndex, pageSize, true);
					if (list != null && list.getCommentlist().size() >0) {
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
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.comment, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up closes the screen; the comment action opens the post-comment screen tagged as coming
		// from "DETAIL".
		int item_id = item.getItemId();
		switch (item_id) {
	    case android.R.id.home:
		    finish();
		    break;
		case R.id.action_comment:
		    // Uses book, which getBookDetail assigns on its worker thread; until it has loaded
		    // there is no book to comment on.
		    if (book == null) break;
		    Bundle bundle = new Bundle();
		    bundle.putString("isbn", book.getIsbn());
		    bundle.putString("from", "DETAIL");
		    UIHelper.showPostComment(NetBookDetail.this, bundle);
		    break;
		}
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page start here and page end in onPause use the same name, so the two analytics calls
		// pair up for each visit.
		MobclickAgent.onPageStart("NetBookDetail");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("NetBookDetail");
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the progress dialog if the screen is destroyed while the book request is still
		// running.
		UIHelper.stopProgressDialog();
	}
}
