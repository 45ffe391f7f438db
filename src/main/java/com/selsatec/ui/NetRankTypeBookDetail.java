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
import com.selsatec.bean.CommentList;
import com.selsatec.bean.RankBookList;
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

/**
 * Detail page of a book picked from a ranking.
 */
public class NetRankTypeBookDetail extends BaseActivity implements View.OnClickListener
{
	//cover image
	private ImageView headImage;
	//book name
	private TextView nameText;
	//author
	private TextView authorText;
	//ISBN
	private TextView isbnText;
	//rating
	private RatingBar ratingBar;
	//publication date
	private TextView pubDateText;
	//page count
	private TextView pageCountText;
	//price
	private TextView buyPriceText;
	//content introduction
	private TextView contentIntroductionText;
	//author introduction
	private TextView authorIntroductionText;	
	//clickable layouts around the introductions
	private LinearLayout linearContent;
	/**
	 * Clicking either layout toggles its introduction between full height and three lines.
	 */
	private LinearLayout linearAuthor;
	//whether the content introduction is expanded
	boolean contentClick = false;
	//whether the author introduction is expanded
	boolean authorClick = false;
	//comment list
	private ScrollListView commemtList;
	private TextView line;
	//more comments
	private TextView moreComment;
	//comment list adapter
	private CommentListAdapter cListAdapter;
	//image display options
	private DisplayImageOptions options;
	//book shown
	private RankBookList.RankBook book;
	//comment data
	private List<CommentList.Comment> commentList =new ArrayList<CommentList.Comment>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_net_rank_type_book_detail);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		//initialize views
		initView();
		//initialize data
		initData();
	}
	
	private void initView()
	{
		//content introduction layout, click to expand or collapse
		linearContent =(LinearLayout) findViewById(R.id.linear_content);
		linearContent.setOnClickListener(this);
		//author introduction layout, click to expand or collapse
		linearAuthor =(LinearLayout) findViewById(R.id.linear_author);
		linearAuthor.setOnClickListener(this);
		//cover image
		headImage =(ImageView) findViewById(R.id.head_image);
		//book name
		nameText =(TextView) findViewById(R.id.name_text);
		//author
		authorText =(TextView) findViewById(R.id.author_text);
		//ISBN
		isbnText =(TextView) findViewById(R.id.isbn_text);
		//ratingBar
		ratingBar = (RatingBar) findViewById(R.id.ratingbar);
		//publication date
		pubDateText =(TextView) findViewById(R.id.put_date_text);
		//page count
		pageCountText = (TextView) findViewById(R.id.page_count_text);
        //price
		buyPriceText = (TextView) findViewById(R.id.fixed_price_text);
		//content introduction
		contentIntroductionText = (TextView) findViewById(R.id.content_introduction_text);
		//author introduction
		authorIntroductionText = (TextView) findViewById(R.id.author_introduction_text);
		//separator line
		line =(TextView)findViewById(R.id.line);
		//comment list
		commemtList =(ScrollListView)findViewById(R.id.comment_list);
		// Keeping the embedded list unfocusable stops it from grabbing focus and scrolling the
		// outer page to it.
		commemtList.setFocusable(false);
		//more comments click
		moreComment = (TextView) findViewById(R.id.more_comment);
		moreComment.setOnClickListener(this);
	}
	
	private void initData()
	{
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
		
		//book passed in by the caller
		Intent intent = getIntent();
		// The caller must put a "rankBook" extra; a null book throws on the first getter below.
		book = (RankBookList.RankBook) intent.getSerializableExtra("rankBook");
		//fill in the data
		nameText.setText(book.getName());
		authorText.setText(book.getAuthor());
		isbnText.setText("ISBN: " +book.getIsbn());
		// The grade is halved for the bar, so a grade of 8 shows 4 stars; a non-numeric grade
		// throws NumberFormatException.
		ratingBar.setRating(Float.valueOf(book.getGrade())/2);
		pubDateText.setText("\u51fa\u7248\u5e74\u4efd\uff1a" + book.getPubDate());
		pageCountText.setText("\u9875\u6570\uff1a" + book.getPageCount());
		
		// Uses equals on the getter results, so a null content or introduction throws here; an
		// empty string shows the placeholder.
		if(book.getContent().equals(""))
		{
			contentIntroductionText.setText("\u6682\u65e0");
		}
		else
		{
			contentIntroductionText.setText(book.getContent());
		}
		
		if(book.getIntroduction().equals(""))
		{
			authorIntroductionText.setText("\u6682\u65e0");
		}
		else
		{
			authorIntroductionText.setText(book.getIntroduction());
		}

		//comments
		getComment(book.getIsbn(), "1", "3", true);
		
		ImageLoader.getInstance().displayImage(book.getImgUrl(), headImage, options, new ImageLoadingListener() 
		{	
			@Override
			public void onLoadingStarted(String imageUri, View view)
			{

			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason)
			{

			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
			{

			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view)
			{

			}
		});
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.linear_content:
			// Toggling is done only when the text has more than two lines; shorter text keeps its
			// height.
			if (contentIntroductionText.getLineCount()>2)
			{
				if (!contentClick)
				{
					// Full height is line count times line height plus 10 px, for example 6 lines
					// at 40 px gives 250 px.
					int height = contentIntroductionText.getLineCount() * contentIntroductionText.getLineHeight();
					contentIntroductionText.setHeight(height + 10);
					contentClick = true;
				}
				else if (contentClick)
				{
					// Collapsing sets three lines' height, while the check above uses two lines.
					int height = contentIntroductionText.getLineHeight() * 3;
					contentIntroductionText.setHeight(height);
					contentClick = false;
				}
			}
			break;
		case R.id.linear_author:
			if (authorIntroductionText.getLineCount() > 2)
			{
				if (!authorClick)
				{
					int height = authorIntroductionText.getLineCount() * authorIntroductionText.getLineHeight();
					authorIntroductionText.setHeight(height + 10);
					authorClick = true;
				}
				else if (authorClick)
				{
					int height = authorIntroductionText.getLineHeight() * 3;
					authorIntroductionText.setHeight(height);
					authorClick = false;
				}
			}
			break;
		case R.id.more_comment:
			// The link text doubles as state: once the handler has set the no-comments text,
			// clicks do nothing.
			if(!moreComment.getText().equals("\u65e0\u8bc4\u8bba"))
			{
				Bundle bundle = new Bundle();
				bundle.putString("isbn", book.getIsbn());
				UIHelper.showComment(NetRankTypeBookDetail.this, bundle);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Loads comments of the book on a background thread and shows them.
	 */
	private void getComment(final String bookIsbn, final String pageIndex, final String pageSize, final Boolean isPullUp)
	{
		//updates the UI
        final android.os.Handler handler = new android.os.Handler() 
		{
			// Runs on the main thread because the Handler is created there, so views may be
			// touched here.
			public void handleMessage(Message msg) 
			{
				super.handleMessage(msg);
				// 0 (no comments) lands in the else branch and hides the comment section; -1
				// (AppException) toasts the error.
				if (msg.what == 1)
				{
					cListAdapter = new CommentListAdapter(NetRankTypeBookDetail.this, commentList);
					commemtList.setAdapter(cListAdapter);
					cListAdapter.notifyDataSetChanged();
				}
				else if (msg.what == -1)
				{
					((AppException) msg.obj).makeToast(NetRankTypeBookDetail.this);
				}
				else
				{
					line.setVisibility(View.GONE);
					moreComment.setText("\u65e0\u8bc4\u8bba");
				}
			}
		};
		//loader thread
		new Thread()
		{
			public void run()
			{
				// what starts as 1 and is overwritten with 0 or -1 for an empty result or a
				// failure.
				Message msg =new Message();
				msg.what = 1;
				try
				{
					AppContext ac = (AppContext) getApplication();
					CommentList list = ac.getComments(bookIsbn, pageIndex, pageSize, true);
					if(list != null && list.getCommentlist().size() > 0)
					{
						// Written on the worker thread; the list is given to the adapter only
						// after the message reaches the main thread.
						commentList.addAll(list.getCommentlist());
						msg.what = 1;
					}
					else
					{
						msg.what = 0;
					}
				}
				catch (AppException e)
				{
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				// Sent once in every case so the UI always leaves its initial state.
				handler.sendMessage(msg);
			};
		}.start();		
	}

	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		//stop any progress dialog still showing
		UIHelper.stopProgressDialog();
	}
	
	/**
	 * ------------------------------Action menu------------------------------
	 */

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.comment, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int item_id = item.getItemId();
		switch (item_id)
		{
		case R.id.action_comment:
			//post a comment
			Bundle bundle = new Bundle();
			//ISBN of this book
			bundle.putString("isbn", book.getIsbn());
			// Marks the post-comment screen as opened from this detail page.
			bundle.putString("from", "DETAIL");
			UIHelper.showPostComment(NetRankTypeBookDetail.this, bundle);
			break;
		case android.R.id.home:
			finish();
			break;
		}
		// Returns true even for ids not handled here, so the menu event is consumed.
		return true;
	}
	
	/**
	 * ------------------------------Umeng analytics------------------------------
	 */
	
	@Override
	public void onResume()
	{
		super.onResume();
		MobclickAgent.onPageStart("NetRankTypeBookDetail");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPageEnd("NetRankTypeBookDetail");
		MobclickAgent.onPause(this);
	}

}
