/*
 * Shows the current member's holding record for one book, identified by the "isbn" Intent extra.
 * onCreate binds the nine TextViews and calls getMoreBookDetail. That method queries AppContext on
 * a background thread, using the logged-in uid and the current member id, and passes the first
 * returned record to a Handler that fills the views. what 1 carries that record, 0 means nothing
 * was found, and -1 carries the AppException. The progress dialog is closed after each of these,
 * and again in onDestroy.
 */
package com.selsatec.ui;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.widget.TextView;

import com.selsatec.app.AppContext;
import com.selsatec.app.AppException;
import com.selsatec.app.R;
import com.selsatec.bean.BookLibInfoList;
import com.selsatec.bean.BookLibInfoList.BookLibInfo;
import com.selsatec.common.UIHelper;
import com.selsatec.ui.frame.BaseActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 了解更多：当前成员这本书的藏书信息（分类、购买价格、日期、购买人、状态、备注）
 */
public class MoreBookDetail extends BaseActivity {

	private AppContext ac;
	/**
	 * ISBN of the book to look up, taken from the launching Intent; it is used only in the query.
	 */
	private String isbn;

	private TextView nameText;
	private TextView authorText;
	private TextView isbnText;
	private TextView categoryText;
	private TextView buyPriceText;
	private TextView buyDateText;
	private TextView buyMemberText;
	private TextView bookStatusText;
	private TextView remarkText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_book_detail);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		ac = (AppContext) getApplication();
		isbn = getIntent().getStringExtra("isbn");

		nameText = (TextView) findViewById(R.id.name_text);
		authorText = (TextView) findViewById(R.id.author_text);
		isbnText = (TextView) findViewById(R.id.isbn_text);
		categoryText = (TextView) findViewById(R.id.category_text);
		buyPriceText = (TextView) findViewById(R.id.buy_price_text);
		buyDateText = (TextView) findViewById(R.id.buy_date_text);
		buyMemberText = (TextView) findViewById(R.id.buy_member_text);
		bookStatusText = (TextView) findViewById(R.id.book_status_text);
		remarkText = (TextView) findViewById(R.id.remark_text);
		getMoreBookDetail();
	}

	@SuppressLint("HandlerLeak")
	private void getMoreBookDetail() {
		UIHelper.startProgressDialog(this);
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					// Only the first record of the list is shown; any further matches are not
					// displayed.
					BookLibInfo info = (BookLibInfo) msg.obj;
					nameText.setText(info.getName());
					// Every field except the name gets a fixed label prefix; a null value is
					// concatenated as the text "null".
					authorText.setText("作者：" + info.getAuthor());
					isbnText.setText("ISBN：" + info.getIsbn());
					categoryText.setText("分类：" + info.getCategory());
					buyPriceText.setText("购买价格：" + info.getBuyPrice());
					buyDateText.setText("购买日期：" + info.getBuyDate());
					buyMemberText.setText("购买人：" + info.getMemberName());
					bookStatusText.setText("状态：" + info.getBookStatus());
					remarkText.setText("备注：" + info.getRemark());
				} else if (msg.what == 0) {
					UIHelper.ToastMessage(MoreBookDetail.this, "没有查询到该图书");
				} else {
					((AppException) msg.obj).makeToast(MoreBookDetail.this);
				}
				// Placed after the branches, so the dialog closes on success, on no result and on
				// error alike.
				UIHelper.stopProgressDialog();
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					// The login uid and the current member are read at call time, on the worker
					// thread.
					BookLibInfoList list = ac.getMoreBookDetail(ac.getLoginUid(), ac.getCurMember()
							.getMemberid(), isbn, true);
					// A non-empty list gives what 1 with its first element as obj.
					if (list.getBookLibInfos().size() > 0) {
						msg.what = 1;
						msg.obj = list.getBookLibInfos().get(0);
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
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home)
			finish();
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the dialog in case the activity ends before the Handler has run.
		UIHelper.stopProgressDialog();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MoreBookDetail"); //统计页面
		MobclickAgent.onResume(this);          //统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MoreBookDetail");
		MobclickAgent.onPause(this);
	}
}
