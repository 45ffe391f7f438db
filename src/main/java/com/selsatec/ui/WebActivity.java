/*
 * Hosts a WebView that shows either the page named in the launching intent or a bundled list page,
 * and appends the login uid and current member id to its query string. JavaScript alert and
 * confirm calls from the page appear as native dialogs. When a link is tapped, an http or https
 * URL loads in place. Any other URL is stored in targetUrl, and the page is asked for its rule
 * map, which comes back through JSObject.setAppRule. The rule stored under that URL is passed to
 * doAction, which runs on the UI thread and acts only while a bundled asset page is shown. It
 * dispatches to back, native, push, loading or toast handlers, and native handlers can answer the
 * page through getJSCallBack.
 */
package com.selsatec.ui;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.selsatec.app.AppContext;
import com.selsatec.app.R;
import com.selsatec.bean.MemberList;
import com.selsatec.ui.frame.BaseActivity;
import com.selsatec.widget.cityview.CitySelectView;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class WebActivity extends BaseActivity {

	/**
	 * Intent extra keys: the presence of PARAMS_WEB chooses the given page over the default one,
	 * and an empty PARAMS_TITLE hides the action bar.
	 */
	public static final String PARAMS_TITLE = "title";
	public static final String PARAMS_WEB = "web";

	private ActionBar actionBar;
	private AppContext ac;
	/**
	 * The single WebView that the clients, the JavaScript bridge and every callback load into.
	 */
	WebView mWebView;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);

		actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);// home back key
		// remove the logo image
		actionBar.setDisplayShowHomeEnabled(false);

		// The cast requires the application class to be AppContext; its login uid and current
		// member supply the query parameters.
		ac = (AppContext) getApplication();

		mWebView = (WebView) findViewById(R.id.web_view);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new MyWebViewClient());
		mWebView.setWebChromeClient(new MyWebChromeClient());
		// Exposes JSObject to page scripts as the global "app"; only its @JavascriptInterface
		// method, setAppRule, is callable from JavaScript.
		mWebView.addJavascriptInterface(new JSObject(), "app");
		Bundle bundle = this.getIntent().getExtras();
		// getCurMember() must not return null here, or onCreate fails before any page loads.
		String params = "uid=" + ac.getLoginUid() + "&memberid="
				+ ac.getCurMember().getMemberid();
		if (bundle != null && bundle.containsKey(PARAMS_WEB)) {
			String title = bundle.getString(PARAMS_TITLE);
			if (TextUtils.isEmpty(title))
				getActionBar().hide();
			else {
				getActionBar().setDisplayHomeAsUpEnabled(true);
				getActionBar().setTitle(title);
			}
			String url = bundle.getString(PARAMS_WEB);
			// Picks the separator so the parameters join an existing query: "a.html" becomes
			// "a.html?uid=5&memberid=9", while "a.html?x=1" becomes "a.html?x=1&uid=5&memberid=9".
			url += url.indexOf("?") != -1 ? "&" : "?";
			url += params;
			mWebView.loadUrl(URLUtil.isNetworkUrl(url) ? url : "file:///android_asset/" + url);
		} else
			mWebView.loadUrl("file:///android_asset/list.html?" + params);
	}

	/**
	 * Replaces the WebView's built-in JavaScript dialogs; returning true tells the WebView that
	 * the JsResult will be settled from the dialog buttons.
	 */
	class MyWebChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				final JsResult result) {
			new AlertDialog.Builder(WebActivity.this).setTitle("提示")
					.setMessage(message)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which) {
									result.confirm();
								}
							}).show();

			return true;
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message,
				final JsResult result) {
			// The positive button makes the page's confirm() return true, and the negative button
			// makes it return false.
			new AlertDialog.Builder(WebActivity.this)
					.setTitle("提示")
					.setMessage(message)
					.setPositiveButton("确定", 
							new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							result.confirm();
						}
					})
					.setNegativeButton("取消", 
							new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							result.cancel();
						}
					}).show();
			return true;
		}

	}
	class MyWebViewClient extends WebViewClient {
		/**
		 * Returning true always stops the WebView's default navigation. The startsWith("http")
		 * test already matches https, so any http or https link reloads into the same WebView.
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Records the tapped URL as the key that setAppRule will look up once the page sends
			// its rules back.
			targetUrl = url;
			if (url != null
					&& (url.startsWith("http") || url
							.startsWith("https"))) {
				mWebView.loadUrl(url);
			} else
				// ask the page for its action rules; they come back through setAppRule
				mWebView.loadUrl("javascript:app.setAppRule(window.appRule())");
			return true;
		}

	}

	/**
	 * These fields hold the most recent city dialog so that its positive-button listener can read
	 * the chosen values.
	 */
	CitySelectView citySelectView;
	AlertDialog cityDialog;

	/**
	 * The callback is a JavaScript expression containing "()"; when the user confirms, the
	 * selected values are placed inside those brackets and the result runs in the page.
	 */
	private void showCityDialog(final String callback) {
		citySelectView = (CitySelectView) getLayoutInflater().inflate(
				R.layout.dialog_select_city, null);
		cityDialog = new AlertDialog.Builder(this)
				.setTitle("选择城市")
				.setView(citySelectView)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								mWebView.loadUrl(getJSCallBack(callback,
										citySelectView.getValues()));
							}
						}).create();
		cityDialog.show();
	}
	/**
	 * The JavaScript bridge calls this off the main thread, so the work is posted to the UI
	 * thread, where WebView.getUrl() and starting activities are allowed.
	 */
	private void doAction(final JSONObject obj) {
		runOnUiThread(new Runnable() {
			public void run() {
				// Rules are ignored unless the page currently shown is a bundled asset page.
				if (!isAssetPage(mWebView.getUrl()))
					return;
				// A missing or unknown "action" makes optString return "" or an unmatched value,
				// so no branch runs.
				if ("back".equals(obj.optString("action")))
					doBack(obj.optInt("backCount"));
				else if ("native".equals(obj.optString("action")))
					doNative(obj.optString("nativeName"),
							obj.optString("params"), obj.optString("callback"),
							obj.optString("buttons"));
				else if ("push".equals(obj.optString("action")))
					doPush(obj.optString("url"), obj.optString("title"),
							obj.optString("nativeParams"),
							obj.optString("buttons"));
				else if ("loading".equals(obj.optString("action")))
					doLoading(obj.optString("state").equals("show"));
				else if ("toast".equals(obj.optString("action")))
					doToast(obj.optString("params"));
			}
		});

	}

	private static boolean isAssetPage(final String pageUrl) {
		return pageUrl != null && pageUrl.startsWith("file:///android_asset/");
	}

	/**
	 * Closes this screen, returning to whatever started it.
	 */
	private void doBack(final int count) {
		finish();
	}

	/**
	 * Dispatches on nativeName; params is a JSON string, and an unknown name does nothing.
	 */
	private void doNative(final String nativeName, final String params,
			final String callback, final String buttons) {
		if ("selectCity".equals(nativeName))
			showCityDialog(callback);
		else if ("bookInfo".equals(nativeName))
			openBookInfo(params);
		else if ("setCatch".equals(nativeName))
			saveLog(params);
		else if ("getCatch".equals(nativeName))
			getLog(params, callback);
		else if ("noteInfo".equals(nativeName))
			openNoteInfo(params);
		else if ("userInfo".equals(nativeName))
			openUserInfo(params);
	}

	/**
	 * Opens another WebActivity on top of this one; its onCreate appends uid and memberid and
	 * decides between a network URL and an asset path, and an empty title hides its action bar.
	 */
	private void doPush(final String url, final String title,
			final String nativeParams, final String buttons) {
		Intent intent = new Intent(this, WebActivity.class);
		intent.putExtra(PARAMS_WEB, url);
		intent.putExtra(PARAMS_TITLE, title);
		startActivity(intent);
	}

	private void doLoading(boolean isShow) {
	}

	/**
	 * params must be JSON such as {"message":"saved"}; malformed JSON is only logged and no toast
	 * appears.
	 */
	private void doToast(final String params) {
		try {
			JSONObject pObj = new JSONObject(params);
			Toast.makeText(WebActivity.this, pObj.optString("message"),
					Toast.LENGTH_SHORT).show();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shared between the WebViewClient on the UI thread and JSObject on the bridge thread; while
	 * it is empty or null, setAppRule skips the lookup.
	 */
	String targetUrl = "";
	class JSObject {
		JSONObject mActionObj, obj;

		@SuppressWarnings("unused")
		@JavascriptInterface
		public void setAppRule(final String json) {
			try {
				mActionObj = new JSONObject(json);
				if (!TextUtils.isEmpty(targetUrl)) {
					obj = mActionObj.optJSONObject(targetUrl);
					if (obj != null)
						doAction(obj);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Cleared even after a parse failure, so a later rule delivery with no new link tap
			// finds no key.
			targetUrl = null;
		}
	}

	/**
	 * Replaces every "()" in callback with the params wrapped in brackets, so "show()" with
	 * "'Paris'" becomes "javascript:show('Paris')". MessageFormat substitutes the argument without
	 * re-parsing it, and a callback without "()" passes through unchanged.
	 */
	private String getJSCallBack(final String callback, final String params) {
		return MessageFormat.format("javascript:{0}",
				callback.replace("()", "(" + params + ")"));
	}

	/**
	 * Writes each key/value pair of the params object to the AppContext disk cache; getString
	 * converts non-string values to text, and a failure stops the loop, leaving earlier pairs
	 * saved.
	 */
	private void saveLog(final String params) {
		try {
			JSONObject pObj = new JSONObject(params);
			Iterator<String> it = pObj.keys();
			while (it.hasNext()) {
				String key = it.next();
				String value = pObj.getString(key);
				ac.setDiskCache(key, value);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only the first key the iterator yields is read, and its value, not the key itself, is the
	 * cache key; if the disk read fails, the callback still runs, with empty brackets.
	 */
	private void getLog(final String params, final String callback) {
		try {
			JSONObject pObj = new JSONObject(params);
			Iterator<String> it = pObj.keys();
			if (it.hasNext()) {
				String key = it.next();
				String value = pObj.getString(key);
				String cache = "";
				try {
					cache = ac.getDiskCache(value);
				} catch (IOException e) {
					e.printStackTrace();
				}
				mWebView.loadUrl(getJSCallBack(callback, cache));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Opens the book screen only when bookID is non-empty; the id goes in as "isbn", together with
	 * fixed values for the other extras.
	 */
	private void openBookInfo(final String params) {
		try {
			JSONObject pObj = new JSONObject(params);
			String bookID = pObj.optString("bookID");
			if (!TextUtils.isEmpty(bookID)) {
				Intent intent = new Intent(this, BookDetail.class);
				Bundle bundle = new Bundle();
				bundle.putString("isbn", bookID);
				bundle.putInt("position", 0);
				bundle.putString("from", "dongtai");
				bundle.putString("readStatus", "动态");
				bundle.putString("bookVisible", "");
				bundle.putString("remark", " ");
				bundle.putString("category", "");
				intent.putExtras(bundle);
				startActivity(intent);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(WebActivity.this, "解析错误", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * optInt returns 0 when noteId is missing or not numeric, so NoteDetail then receives "0".
	 */
	private void openNoteInfo(final String params) {
		try {
			JSONObject pObj = new JSONObject(params);
			int noteID = pObj.optInt("noteId");
			Intent itent = new Intent(this, NoteDetail.class);
			itent.putExtra("noteId", String.valueOf(noteID));
			startActivity(itent);
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(WebActivity.this, "解析错误", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Builds a Member from the params; missing text fields become "" and a missing uid becomes
	 * "0". Any non-JSON exception is only logged, with no toast.
	 */
	private void openUserInfo(final String params) {
		try {
			JSONObject pObj = new JSONObject(params);
			String memberId = pObj.optString("memberId");
			int uid = pObj.optInt("uid");
			String sex = pObj.optString("sex");
			String photo = pObj.optString("photo");
			String name = pObj.optString("name");
			MemberList.Member member = new MemberList.Member();
			member.setUid(String.valueOf(uid));
			member.setSex(sex);
			member.setMemberid(memberId);
			member.setName(name);
			member.setPhoto(photo);
			Intent intent = new Intent(WebActivity.this, UserInfoActivity.class);
			intent.putExtra("member", member);
			startActivity(intent);
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(WebActivity.this, "解析错误", Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * The action bar's home button closes the page; every other item goes to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}

		return result;
	}
}
