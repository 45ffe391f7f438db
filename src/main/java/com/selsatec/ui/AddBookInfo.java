/*
 * Collects a hand-entered book and its purchase details, then saves both through the application
 * context on a worker thread. The ISBN comes from the launching intent's "isbn" extra, and the
 * purchase date starts at today in a Calendar that the date picker also updates. The save action
 * builds a Book and a BookLibInfo from the fields. A main-thread Handler then gets either the
 * Result or an AppException and shows it. On success it broadcasts BookScan.BOOKSCAN and closes.
 */
package com.selsatec.ui;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.DatePicker;
import android.widget.EditText;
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
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 手动录入图书：豆瓣查不到的条码，由用户填写图书信息后保存到当前成员的图书馆
 */
public class AddBookInfo extends BaseActivity {

	private AppContext ac;
	/**
	 * Holds the chosen purchase date. It starts at the current time and each picker selection
	 * overwrites it, so reopening the picker starts from the last chosen day.
	 */
	private Calendar cal = Calendar.getInstance();
	/**
	 * Formats the purchase date as year-month-day, with month and day padded to two digits.
	 */
	private SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

	private EditText isbnEdit;
	private EditText nameEdit;
	private EditText authorEdit;
	private EditText pressEdit;
	private EditText pubDateEdit;
	private EditText pageCountEdit;
	private EditText categoryEdit;
	private EditText contentEdit;
	private EditText buyPriceEdit;
	private TextView buyDateText;
	private EditText remarkEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_book_info);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		ac = (AppContext) getApplication();

		isbnEdit = (EditText) findViewById(R.id.isbn_edit);
		nameEdit = (EditText) findViewById(R.id.book_name_edit);
		authorEdit = (EditText) findViewById(R.id.book_author_edit);
		pressEdit = (EditText) findViewById(R.id.press_edit);
		pubDateEdit = (EditText) findViewById(R.id.pub_date_text);
		pageCountEdit = (EditText) findViewById(R.id.page_count_edit);
		categoryEdit = (EditText) findViewById(R.id.edit_category);
		contentEdit = (EditText) findViewById(R.id.content_edit);
		buyPriceEdit = (EditText) findViewById(R.id.buy_price_edit);
		buyDateText = (TextView) findViewById(R.id.buy_date_text);
		remarkEdit = (EditText) findViewById(R.id.remark_edit);

		// 扫描的条码即ISBN；购买日期默认为今天，点击可选择
		isbnEdit.setText(getIntent().getStringExtra("isbn"));
		buyDateText.setText(formatter.format(cal.getTime()));
		buyDateText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new DatePickerDialog(AddBookInfo.this, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						// The picker's monthOfYear is zero-based, like Calendar's month field, so
						// it can be passed straight through.
						cal.set(year, monthOfYear, dayOfMonth);
						buyDateText.setText(formatter.format(cal.getTime()));
					}
				}, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show();
			}
		});
	}

	/**
	 * 保存：书名与ISBN不能为空
	 */
	@SuppressLint("HandlerLeak")
	private void addBook() {
		// Only ISBN and name are trimmed and checked. The other fields are stored exactly as
		// typed, and empty strings are accepted.
		final String isbn = isbnEdit.getText().toString().trim();
		final String name = nameEdit.getText().toString().trim();
		if (StringUtils.isEmpty(isbn) || StringUtils.isEmpty(name)) {
			UIHelper.ToastMessage(this, "ISBN与书名不能为空");
			return;
		}
		// The dialog opens before the worker starts and is closed in the handler, or in onDestroy
		// if the screen goes away first.
		UIHelper.startProgressDialog(this);
		final Book book = new Book();
		book.setIsbn(isbn);
		book.setName(name);
		book.setAuthor(authorEdit.getText().toString());
		book.setPress(pressEdit.getText().toString());
		book.setPubDate(pubDateEdit.getText().toString());
		book.setPageCount(pageCountEdit.getText().toString());
		book.setCategory(categoryEdit.getText().toString());
		book.setContent(contentEdit.getText().toString());
		// Manual entries have no introduction or cover image, and grade and comment count start at
		// "0".
		book.setIntroduction("");
		book.setImgUrl("");
		book.setGrade("0");
		book.setCommentCount("0");

		final BookLibInfo bookLibInfo = new BookLibInfo();
		bookLibInfo.setUserId(ac.getLoginUid());
		bookLibInfo.setBookStatus("在家");
		bookLibInfo.setBuyPrice(buyPriceEdit.getText().toString());
		// The buyer is the current member held by the application context, which is dereferenced
		// here and so must be set.
		bookLibInfo.setBuyMember(ac.getCurMember().getMemberid());
		// The buy date is read back from the label, so it is always in the formatter's
		// year-month-day form.
		bookLibInfo.setBuyDate(buyDateText.getText().toString());
		bookLibInfo.setIsbn(isbn);
		bookLibInfo.setName(name);
		bookLibInfo.setCategory(book.getCategory());
		bookLibInfo.setImgUrl("");
		bookLibInfo.setRemark(remarkEdit.getText().toString());

		// Created on the main thread, so handleMessage runs there. A what of 1 carries a Result,
		// and anything else carries an AppException.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					Result res = (Result) msg.obj;
					UIHelper.ToastMessage(AddBookInfo.this, res.getErrorMessage());
					// The server message is shown in both cases, but only a successful Result
					// broadcasts and closes the screen.
					if (res.OK()) {
						// 通知首页等刷新
						Intent d = new Intent();
						d.setAction(BookScan.BOOKSCAN);
						sendBroadcast(d);
						finish();
					}
				} else {
					((AppException) msg.obj).makeToast(AddBookInfo.this);
				}
				// The dialog is closed after either branch, so a failed save leaves the form open
				// for another try.
				UIHelper.stopProgressDialog();
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					// The Result or the caught AppException is handed back through msg, with what
					// set to 1 or -1.
					msg.obj = ac.addBookManual(book, bookLibInfo);
					msg.what = 1;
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
		getMenuInflater().inflate(R.menu.add_book_info, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.action_save:
			addBook();
			break;
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the progress dialog if the screen is destroyed while a save is still pending.
		UIHelper.stopProgressDialog();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("AddBookInfo"); //统计页面
		MobclickAgent.onResume(this);          //统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("AddBookInfo");
		MobclickAgent.onPause(this);
	}
}
