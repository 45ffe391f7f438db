/*
 * Shows one book's details in a form and adds it to the user's library. The book comes either as a
 * Book passed in the intent or from looking up a scanned code. onCreate binds the views, then
 * initData either fills the form at once through getBoooMessage or calls queryBook, whose worker
 * thread replaces the shared book field before a main-thread Handler refills the form. Save calls
 * addBook, which copies the book and the form into a BookLibInfo and a new Book and sends them
 * from a worker thread. Its handler then reopens CaptureActivity or closes the screen, and
 * onActivityResult looks up each further code, so one screen can serve a run of scans.
 */
package com.selsatec.ui;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selsatec.app.AppContext;
import com.selsatec.app.AppException;
import com.selsatec.app.R;
import com.selsatec.bean.BookLibInfoList.BookLibInfo;
import com.selsatec.bean.BookList.Book;
import com.selsatec.bean.Result;
import com.selsatec.common.StringUtils;
import com.selsatec.common.UIHelper;
import com.selsatec.ui.frame.BaseActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.zxing.activity.CaptureActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class BookScan extends BaseActivity implements OnClickListener{

	private AppContext ac;
	/**
	 * Action string of the broadcast sent after a successful add.
	 */
	public static String BOOKSCAN = "com.metar.ui.BookScan";
	/**
	 * Shared by the buy-date picker: it gives the dialog its starting date (the current date at
	 * first) and keeps the last date picked, so reopening the picker starts from that date.
	 */
	private Calendar cal = Calendar.getInstance();
	/**
	 * Last code passed to queryBook; if the lookup fails, the handler hands this value to the
	 * manual-entry screen.
	 */
	private String scanResult = "";
	private String from;
	/**
	 * Property key under which the remark text is saved after a successful add; getBoooMessage
	 * passes the same key to UIHelper.showTempEditContent when it fills the form.
	 */
	private String remarkKey = "remark_key";
	private DisplayImageOptions options;
	private EditText remarkEdit;
	private EditText buyPriceEdit;
	private EditText buyMemberEdit;

	private ScrollView scrollView;
	private ImageView headImage;
	private TextView nameText;
	private TextView authorText;
	private TextView isbnText;
	private RatingBar ratingBar;
	private Button cancelButton;
	private TextView pubDateText;
	private TextView pageCountText;
	private TextView fixedPriceText;
	private TextView buyDateText;
	private TextView contentIntroductionText;
	private TextView authorIntroductionText;
	private Button saveButton;

	/**
	 * Book currently on screen, set from the intent or replaced by the lookup thread in queryBook,
	 * and read by getBoooMessage and addBook.
	 */
	private Book book;
	/**
	 * Assigned inside time() after the click listener that uses it is attached; that listener
	 * reads the field only when the date is tapped, so by then it is set.
	 */
	private DatePickerDialog.OnDateSetListener timeListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_scan);
		initView();
		initData();
	}

	private void initView() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		
		scrollView = (ScrollView)findViewById(R.id.scrollview);
		headImage = (ImageView) findViewById(R.id.head_image);
		nameText = (TextView) findViewById(R.id.name_text);
		authorText = (TextView) findViewById(R.id.author_text);
		isbnText = (TextView) findViewById(R.id.isbn_text);
		ratingBar = (RatingBar) findViewById(R.id.ratingbar);
		cancelButton = (Button) findViewById(R.id.cancel_button);
		pubDateText = (TextView) findViewById(R.id.put_date_text);
		pageCountText = (TextView) findViewById(R.id.page_count_text);
		fixedPriceText = (TextView) findViewById(R.id.fixed_price_text);
		remarkEdit = (EditText) findViewById(R.id.remark_edit);
		// Clicks on the three edit fields go to onClick, which makes the field focusable and
		// toggles the keyboard.
		remarkEdit.setOnClickListener(this);
		buyPriceEdit = (EditText) findViewById(R.id.buy_price_edit);
		buyPriceEdit.setOnClickListener(this);
		buyMemberEdit = (EditText) findViewById(R.id.buy_member_edit);
		buyMemberEdit.setOnClickListener(this);
		buyDateText = (TextView) findViewById(R.id.buy_date_text);
		// Needs buyDateText to be found first, because the picker's listener writes into that
		// field.
		time(buyDateText);
		contentIntroductionText = (TextView) findViewById(R.id.content_introduction_text);
		authorIntroductionText = (TextView) findViewById(R.id.author_introduction_text);
		cancelButton.setOnClickListener(this);
		saveButton = (Button) findViewById(R.id.save_button);
		saveButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.remark_edit:
			editFocusable(remarkEdit);
			break;
		case R.id.buy_price_edit:
			editFocusable(buyPriceEdit);
			break;
		case R.id.buy_member_edit:
			editFocusable(buyMemberEdit);
			break;
		case R.id.save_button:
			addBook();
			break;
		case R.id.cancel_button:
			// The scanner is reopened only when the screen was started with a "from" extra of
			// "CaptureActivity", so the user can scan the next book, and this screen stays under
			// it for the next code; otherwise this screen closes.
			if (from.equals("CaptureActivity")) {
				Intent openCameraIntent = new Intent(BookScan.this, CaptureActivity.class);
				startActivityForResult(openCameraIntent, 0);
			} else {
				finish();
			}
			break;
		default:
			break;
		}
	}
	
	private void initData(){
		ac = (AppContext) getApplication();
		Intent intent = getIntent();
		// The book arrives as a serialized extra and fills the form straight away; from the
		// scanner only the code arrives (extra "result"), and queryBook looks the book up first.
		book = (Book) intent.getSerializableExtra("book");
		from = intent.getStringExtra("from");
		// Starts the form at its top.
		scrollView.smoothScrollTo(0, 0);
		if (book != null)
			getBoooMessage();
		else
			queryBook(scanResult = intent.getStringExtra("result"));
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// Looks up the code returned by a scanner launched from this screen, as initData
			// does for the first one; a cancelled scan closes this screen.
			queryBook(scanResult = data.getExtras().getString("result"));
		} else {
			finish();
		}
	}
	
	/**
	 * Looks up a code off the main thread while a progress dialog shows. The Handler is created
	 * here on the main thread, so handleMessage runs there and may touch views once the worker's
	 * message arrives.
	 */
	@SuppressLint("HandlerLeak")
	private void queryBook(final String code) {
		// 提示loading
		UIHelper.startProgressDialog(this);
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// A value of 1 means the lookup returned and book was replaced, so the form is
				// refilled from it; any other value sends the user to manual entry with the
				// scanned code in place of this empty form.
				if (msg.what == 1) {
					getBoooMessage();
				} else {
					UIHelper.ToastMessage(BookScan.this, "没有查询到该图书");
					UIHelper.showAddBookInfo(BookScan.this, scanResult);
					finish();
				}
				// 隐藏loading
				UIHelper.stopProgressDialog();
			}
		};

		// 开启线程获取数据
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					// what is set to 1 before the call; if the lookup throws, the catch overwrites
					// it with -1, so only an AppException leads to the manual-entry path.
					msg.what = 1;
					// Writes the shared book field from the worker thread; handleMessage reads it
					// only after the message is delivered.
					book = ac.getBookFromDouban(code, true);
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
	 * Fills every view from book. Labels are added in front of the publication date and page
	 * count, and an empty content or author introduction shows the 暂无 placeholder instead. The
	 * fixed price and the buy price are set only when a buy price exists, with the 元 unit
	 * stripped, so "39.00元" shows as "39.00". The buyer defaults to the current member's name and
	 * the buy date to today as yyyy-MM-dd.
	 */
	private void getBoooMessage() {
		UIHelper.showTempEditContent(this, remarkEdit, remarkKey);
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
		nameText.setText(book.getName());
		isbnText.setText("ISBN: " + book.getIsbn());
		// The rating is fixed at 5 here and is not taken from book.
		ratingBar.setRating(Float.valueOf("5"));
		authorText.setText(book.getAuthor());
		pubDateText.setText("出版年:" + book.getPubDate());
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
		
		if (!StringUtils.isEmpty(book.getBuyPrice()) && book.getBuyPrice() != null) {
			fixedPriceText.setText("定价:"
					+ book.getBuyPrice().replace("元", ""));
			buyPriceEdit.setText(book.getBuyPrice().replace("元", ""));
		}
		buyMemberEdit.setText(ac.getCurMember().getName());
		buyDateText.setText(formatter.format(curDate));

		// Transparent while loading, the launcher icon for an empty URL or a failed load, caching
		// in memory and on disk, and RGB_565, which uses 2 bytes per pixel instead of 4.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(android.R.color.transparent)
		.showImageForEmptyUri(R.drawable.ic_launcher)
		.showImageOnFail(R.drawable.ic_launcher).cacheInMemory(true)
		.cacheOnDisk(true).considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new SimpleBitmapDisplayer()).build();
		
		// All listener callbacks are empty, so the options alone decide what the cover view shows.
		ImageLoader.getInstance().displayImage(book.getImgUrl(), headImage, options, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String arg0, View arg1) {
			}
			
			@Override
			public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
			}
			
			@Override
			public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {

			}
			
			@Override
			public void onLoadingCancelled(String arg0, View arg1) {
			}
		});
	}

	/**
	 * Builds two records from book and the form. The BookLibInfo holds the user's copy: status 在家,
	 * buy price, date and remark as typed, and the current member's id as buyer. The new Book
	 * copies the catalogue fields, with grade and comment count set to "0". ac.addBook sends both
	 * from a worker thread, and the handler gets either a Result (what 1) or an AppException (what
	 * -1).
	 */
	private void addBook() {
		// 显示loading
		UIHelper.startProgressDialog(this);
		BookLibInfo bookLibInfo = new BookLibInfo();
		Book mBook = new Book();
		
		bookLibInfo.setUserId(ac.getLoginUid());
		bookLibInfo.setBookStatus("在家");
		bookLibInfo.setBuyPrice(buyPriceEdit.getText().toString());
		bookLibInfo.setBuyMember(ac.getCurMember().getMemberid());
		bookLibInfo.setBuyDate(buyDateText.getText().toString());
		bookLibInfo.setIsbn(book.getIsbn());
		bookLibInfo.setName(book.getName());
		bookLibInfo.setCategory(book.getCategory());
		bookLibInfo.setImgUrl(book.getImgUrl());
		bookLibInfo.setRemark(remarkEdit.getText().toString());
		
		mBook.setIsbn(book.getIsbn());
		mBook.setName(book.getName());
		mBook.setAuthor(book.getAuthor());
		mBook.setPubDate(book.getPubDate());
		mBook.setPress(book.getPress());
		mBook.setPageCount(book.getPageCount());
		mBook.setContent(book.getContent());
		mBook.setIntroduction(book.getIntroduction());
		mBook.setCategory(book.getCategory());
		mBook.setImgUrl(book.getImgUrl());
		// A newly added book starts with no grade and no comments.
		mBook.setGrade("0");
		mBook.setCommentCount("0");

		// 处理请求结果
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					Result res = (Result) msg.obj;
					UIHelper.ToastMessage(BookScan.this, res.getErrorMessage());
					// The server message is toasted either way; only a successful add reopens the
					// scanner (this screen stays under it for the next code) or else closes the
					// screen, sends the BOOKSCAN broadcast and saves the remark.
					if (res.OK()) {
						if (from.equals("CaptureActivity")) {
							Intent openCameraIntent = new Intent(BookScan.this, CaptureActivity.class);
							startActivityForResult(openCameraIntent, 0);
						} else {
							finish();
						}
						// 发送通知广播
						Intent d = new Intent();
						d.setAction(BOOKSCAN);
						sendBroadcast(d);
						
						((AppContext)getApplication()).setProperty(remarkKey, remarkEdit.getText().toString());
					}
				} else {
					((AppException) msg.obj).makeToast(BookScan.this);
				}
				// 隐藏loading信息
				UIHelper.stopProgressDialog();
			}
		};

		// 发起请求
		new Thread() {
			public void run() {
				AppContext ac = (AppContext) getApplication();
				Message msg = new Message();
				try {
					// msg.what is set only after addBook returns, so an exception always leaves -1
					// and the exception in msg.obj.
					Result res = ac.addBook(mBook, bookLibInfo);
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

	/**
	 * Attaches a date picker to the given text view. The picker opens on the date in cal; a picked
	 * date is written back into cal and shown in buyDateText as yyyy-MM-dd. The picker's month is
	 * zero-based like Calendar.MONTH, so it is stored without adjustment.
	 */
	private void time(TextView buyDataText) {
		buyDataText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				new DatePickerDialog(BookScan.this, timeListener, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
						cal.get(Calendar.DAY_OF_MONTH)).show();
			}
		});
		timeListener = new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				cal.set(Calendar.YEAR, year);
				cal.set(Calendar.MONTH, monthOfYear);
				cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				updateDate();
			}

			private void updateDate() {
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
				buyDateText.setText(df.format(cal.getTime()));
			}
		};
	}

	/**
	 * Makes the clicked field editable and focused, then toggles the soft keyboard, which shows it
	 * when hidden and hides it when shown.
	 */
	private void editFocusable(EditText exit) {
		exit.setFocusable(true);
		exit.setFocusableInTouchMode(true);
		exit.requestFocus();

		InputMethodManager imm = (InputMethodManager) exit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0,
				InputMethodManager.HIDE_IMPLICIT_ONLY);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int item_id = item.getItemId();
		switch (item_id) {
		case android.R.id.home:
			finish();
			break;
		}
		// Returns true for every item, so no menu selection is passed on.
		return true;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes a progress dialog that is still open if the screen is destroyed before a
		// request's handler runs.
		UIHelper.stopProgressDialog();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("BookScan"); //统计页面
		MobclickAgent.onResume(this);          //统计时长
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Pairs with the calls in onResume so the page time is closed when the screen leaves the
		// foreground.
		MobclickAgent.onPageEnd("BookScan");
		MobclickAgent.onPause(this);
	}
}
