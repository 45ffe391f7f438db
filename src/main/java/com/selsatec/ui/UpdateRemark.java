/*
 * Edits the remark of one book, taken from the "isbn" and "remark" extras. Input is limited to 200
 * characters, with a live count of characters left. The save item calls updateRemark, which sends
 * a JSON object holding only the remark through AppContext on a background thread. On a successful
 * Result the Handler stores the new text in remark, broadcasts UPDATEREMARK and calls back. back
 * returns remark as the activity result and is used by save, Up and the back key, so the caller
 * always receives either the saved remark or the original one.
 */
package com.selsatec.ui;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.selsatec.app.AppContext;
import com.selsatec.app.AppException;
import com.selsatec.app.R;
import com.selsatec.bean.Result;
import com.selsatec.common.StringUtils;
import com.selsatec.common.UIHelper;
import com.selsatec.ui.frame.BaseActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 修改备注：保存后发送UPDATEREMARK广播；返回时总是把备注（已保存的或原来的）交给调用者
 */
public class UpdateRemark extends BaseActivity {

	/**
	 * Action of the broadcast sent after a successful save.
	 */
	public static String UPDATEREMARK = "com.selsatec.ui.UpdateRemark";
	/**
	 * Used by the length filter, the counter and the clear-words dialog.
	 */
	private static final int MAX_TEXT_LENGTH = 200; // 最多允许输入的字数
	/**
	 * Id of the save item added in onCreateOptionsMenu.
	 */
	private static final int SAVE_ITEM = 1;

	private AppContext ac;
	private EditText remarkEdit;
	private TextView tvWordsSum;
	private LinearLayout mClearwords;
	private String isbn;
	/**
	 * Last confirmed remark: the extra at start, replaced only after a successful save; back
	 * returns it.
	 */
	private String remark;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_remark);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		ac = (AppContext) getApplication();
		Bundle bundle = getIntent().getExtras();
		isbn = bundle.getString("isbn");
		remark = bundle.getString("remark");

		tvWordsSum = (TextView) findViewById(R.id.tv_remark_words_sum);
		remarkEdit = (EditText) findViewById(R.id.remark_edit);
		remarkEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Shows the characters left; for example, 35 characters typed shows 165.
				tvWordsSum.setText(MAX_TEXT_LENGTH - s.length() + "");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// The filter is set before setText, so a longer initial remark is cut to 200 characters.
		remarkEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(MAX_TEXT_LENGTH) });
		// The watcher is already attached, so this also sets the counter for the initial text.
		remarkEdit.setText(remark);
		mClearwords = (LinearLayout) findViewById(R.id.remark_clearwords);
		mClearwords.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The clear dialog is offered only when there is text to clear.
				if (!StringUtils.isEmpty(remarkEdit.getText().toString())) {
					UIHelper.showClearWordsDialog(v.getContext(), remarkEdit, tvWordsSum, MAX_TEXT_LENGTH + "");
				}
			}
		});
	}

	@SuppressLint("HandlerLeak")
	private void updateRemark(final String text) {
		UIHelper.startProgressDialog(this);
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					Result res = (Result) msg.obj;
					// The server message is toasted whether the save succeeded or not.
					UIHelper.ToastMessage(UpdateRemark.this, res.getErrorMessage());
					if (res.OK()) {
						remark = text;
						// 发送通知广播
						Intent d = new Intent();
						d.setAction(UPDATEREMARK);
						sendBroadcast(d);
						back();
					}
				} else {
					((AppException) msg.obj).makeToast(UpdateRemark.this);
				}
				// Closes the dialog on every outcome.
				UIHelper.stopProgressDialog();
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					// Only the remark property is sent; the isbn and the logged-in uid go as
					// separate arguments.
					JsonObject fileds = new JsonObject();
					fileds.addProperty("remark", text);
					msg.obj = ac.updateBookLibInfoFiled(ac.getLoginUid(), isbn, fileds.toString());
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

	/**
	 * 返回备注给调用者并关闭
	 */
	private void back() {
		// RESULT_OK is set even when nothing was saved; remark then still holds the original
		// extra.
		setResult(RESULT_OK, new Intent().putExtra("remark", remark));
		finish();
	}

	@Override
	public void onBackPressed() {
		// The back key takes the same path as Up, so the result is always set before closing.
		back();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, SAVE_ITEM, 0, "保存").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			back();
			break;
		case SAVE_ITEM:
			// The text is sent as typed; an empty remark is allowed.
			updateRemark(remarkEdit.getText().toString());
			break;
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		UIHelper.stopProgressDialog();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("UpdateRemark"); //统计页面
		MobclickAgent.onResume(this);          //统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("UpdateRemark");
		MobclickAgent.onPause(this);
	}
}
