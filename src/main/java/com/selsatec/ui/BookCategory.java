/*
 * Lets the user pick one category for a book in their library and saves it as a single-field JSON
 * update through the application context. The list starts from the fixed categories. If the
 * incoming "category" extra is not one of them, it is put first, and that entry is preselected.
 * Saving runs on a worker thread. On success it records the choice, broadcasts BOOKCATEGORY and
 * leaves through back(). The up button, the back key and a successful save all exit through
 * back(), which returns result code 10 with the current category.
 */
package com.selsatec.ui;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.selsatec.app.AppContext;
import com.selsatec.app.AppException;
import com.selsatec.app.R;
import com.selsatec.bean.Result;
import com.selsatec.common.UIHelper;
import com.selsatec.ui.frame.BaseActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 更改图书分类：从分类中选一个保存，发送BOOKCATEGORY广播，以结果码10返回分类
 */
public class BookCategory extends BaseActivity {

	/**
	 * Action string of the broadcast sent after a category is saved.
	 */
	public static String BOOKCATEGORY = "com.selsatec.ui.BookCategory";
	private static final String[] CATEGORIES = { "小说", "文学", "历史", "传记", "科幻", "童话", "哲学",
			"经济", "科技", "艺术", "生活", "教育", "其他" };

	private AppContext ac;
	private ListView categoryList;
	/**
	 * Copied into an ArrayList because the list from Arrays.asList is fixed-size, and the add at
	 * index 0 below would throw on it.
	 */
	private List<String> categories = new ArrayList<String>(Arrays.asList(CATEGORIES));
	private String isbn;
	/**
	 * Holds the incoming category until a save succeeds, then the saved one. back() returns
	 * whichever it holds.
	 */
	private String category;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_category);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		ac = (AppContext) getApplication();
		isbn = getIntent().getStringExtra("isbn");
		category = getIntent().getStringExtra("category");

		// 当前分类不在列表中时加在最前
		if (category != null && category.length() > 0 && !category.equals("null")
				&& !categories.contains(category))
			categories.add(0, category);
		categoryList = (ListView) findViewById(R.id.category_list);
		categoryList.setAdapter(new ArrayAdapter<String>(this, R.layout.listview_book_category,
				R.id.category_name_text, categories));
		categoryList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// For a null or "null" category nothing matches, so no row is checked and the user must
		// pick one before saving.
		if (categories.contains(category))
			categoryList.setItemChecked(categories.indexOf(category), true);
	}

	@SuppressLint("HandlerLeak")
	private void updateCategory(final String choice) {
		UIHelper.startProgressDialog(this);
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					Result res = (Result) msg.obj;
					UIHelper.ToastMessage(BookCategory.this, res.getErrorMessage());
					if (res.OK()) {
						// Changed only on success, so a failed save still returns the original
						// category.
						category = choice;
						// 发送通知广播
						Intent d = new Intent();
						d.setAction(BOOKCATEGORY);
						sendBroadcast(d);
						back();
					}
				} else {
					((AppException) msg.obj).makeToast(BookCategory.this);
				}
				UIHelper.stopProgressDialog();
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					// A choice of "历史", for example, becomes the string {"category":"历史"}, sent
					// with the login uid and the book's ISBN.
					JsonObject fileds = new JsonObject();
					fileds.addProperty("category", choice);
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
	 * 以结果码10返回分类（已保存的或原来的）并关闭
	 */
	private void back() {
		// Uses 10 rather than RESULT_OK, so the caller must test for 10. Leaving without saving
		// also returns 10, with the unchanged category.
		setResult(10, new Intent().putExtra("category", category));
		finish();
	}

	@Override
	public void onBackPressed() {
		// The back key is routed through back() so the result is set on this exit too.
		back();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.book_category, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			back();
			break;
		case R.id.action_save:
			int position = categoryList.getCheckedItemPosition();
			// INVALID_POSITION means no row is checked, as happens when no incoming category was
			// preselected.
			if (position == ListView.INVALID_POSITION) {
				UIHelper.ToastMessage(this, "请选择分类");
			} else {
				updateCategory(categories.get(position));
			}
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
		MobclickAgent.onPageStart("BookCategory"); //统计页面
		MobclickAgent.onResume(this);          //统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("BookCategory");
		MobclickAgent.onPause(this);
	}
}
