/*
 * Hosts a WebView that shows the bundled list page and lets its JavaScript drive native screens.
 * When the page navigates, MyWebViewClient records the target URL and, for non-http links, asks
 * the page for its rule map through the "app" bridge. JSObject.setAppRule picks the rule for that
 * URL and hands it to doAction, which switches to the UI thread and dispatches to back, native,
 * push, loading or toast handlers. Native handlers open detail activities, read or write the
 * AppContext disk cache, or show a city picker, and results go back to the page by loading a
 * javascript: URL built by getJSCallBack. targetUrl is the state shared between the navigation
 * callback and the bridge, and it is cleared after each lookup.
 */
package com.selsatec.ui.frame.nav;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.selsatec.app.AppContext;
import com.selsatec.app.R;
import com.selsatec.bean.MemberList;
import com.selsatec.ui.BookDetail;
import com.selsatec.ui.NoteDetail;
import com.selsatec.ui.UserInfoActivity;
import com.selsatec.ui.WebActivity;
import com.selsatec.widget.cityview.CitySelectView;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class TweetFragment extends Fragment {

    private View rootView = null;
    /**
     * Application object, used for the login uid, the current member and the disk cache.
     */
    private AppContext ac;
    WebView mWebView;


    //-----------------多城市选择控件开启
    CitySelectView citySelectView;
    /**
     * Recreated on every showCityDialog call, so these fields always refer to the most recent
     * picker.
     */
    AlertDialog cityDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater
                .inflate(R.layout.fragment_tweet, container, false);
        ac = (AppContext) getActivity().getApplication();

        // WebView加载web资源
        mWebView = (WebView) rootView.findViewById(R.id.web_view);
        // JavaScript must be on before the page loads, or the bridge named "app" and
        // window.appRule cannot run.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new MyWebViewClient());
        mWebView.setWebChromeClient(new MyWebChromeClient());
        mWebView.addJavascriptInterface(new JSObject(), "app");
        // The page gets the user identity as query parameters; getCurMember() must return a member
        // here or this line throws.
        String params = "?uid=" + ac.getLoginUid() + "&memberid=" + ac.getCurMember().getMemberid();
        mWebView.loadUrl("file:///android_asset/list.html" + params);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without this call the framework never invokes onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.tweet, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_add:

                // The add action opens the tweet compose page in a separate web screen rather than
                // in this WebView.
                Intent intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra("web", "addTweet.html");
                startActivity(intent);

                break;

            default:
                break;
        }

        // The superclass result is returned even when the add item was handled.
        return super.onOptionsItemSelected(item);
    }

    private void showCityDialog(final String callback) {
        citySelectView = (CitySelectView) getActivity().getLayoutInflater().inflate(R.layout.dialog_select_city, null);
        cityDialog = new AlertDialog.Builder(getActivity())
                .setTitle("选择城市")
                .setView(citySelectView)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The picker's values are passed as the callback's argument, for example
                        // callback "onCity()" becomes "javascript:onCity(<values>)".
                        mWebView.loadUrl(getJSCallBack(callback, citySelectView.getValues()));
                    }
                })
                .create();
        cityDialog.show();
    }

    private void doAction(final JSONObject obj){
        // Bridge methods are called off the main thread, and WebView calls such as getUrl and
        // loadUrl must run on the UI thread, so all dispatch is posted there.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Rules are applied only while the WebView still shows a bundled asset page.
                if (!isLocalPage(mWebView.getUrl())) {
                    return;
                }
                if ("back".equals(obj.optString("action"))) {
                    doBack(obj.optInt("backCount"));
                } else if ("native".equals(obj.optString("action"))) {
                    doNative(obj.optString("nativeName"),obj.optString("params"),
                            obj.optString("callback"),obj.optString("buttons"));
                } else if ("push".equals(obj.optString("action"))) {
                    doPush(obj.optString("url"),obj.optString("title"),obj.optString("nativeParams"),obj.optString("buttons"));
                } else if ("loading".equals(obj.optString("action"))) {
                    // A missing state gives an empty string, which counts as hide.
                    doLoading(obj.optString("state").equals("show"));

                } else if ("toast".equals(obj.optString("action"))) {
                    doToast(obj.optString("params"));
                }
            }
        });
    }

    private static boolean isLocalPage(String url) {
        return url != null && url.startsWith("file:///android_asset/");
    }

    private void doBack(int count){

    }

    private void doNative(String nativeName, String params, String callback, String buttons){

        // Names that match none of these branches are ignored.
        if ("selectCity".equals(nativeName)) { // 选择省份城市
            showCityDialog(callback);
        } else if ("bookInfo".equals(nativeName)) { // 跳转到书籍详情
            openBookInfo(params);

        } else if ("setCatch".equals(nativeName)) { // 保存缓存
            saveLog(params);

        } else if ("getCatch".equals(nativeName)) { // 获取缓存
            getLog(params, callback);

        } else if ("noteInfo".equals(nativeName)) { // 跳转到心得详情
            openNoteInfo(params);

        } else if ("userInfo".equals(nativeName)) { // 跳转到用户详情
            openUserInfo(params);

        }
    }

    /**
     * The page URL is passed under the "web" extra, the same key the options menu uses for
     * WebActivity.
     */
    private void doPush(String url, String title, String nativeParams, String buttons){
        Intent intent = new Intent(getActivity(), WebActivity.class);
        intent.putExtra("web", url);
        intent.putExtra("title", title);
        startActivity(intent);

    }

    private void doLoading(boolean isShow){

    }

    private void doToast(String params){
        try {
            JSONObject obj = new JSONObject(params);
            // An absent "message" key shows an empty toast; unparsable params only print the stack
            // trace.
            Toast.makeText(getActivity(), obj.optString("message"),Toast.LENGTH_SHORT).show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private String getJSCallBack(String callback, String params){
        // Only the literal "()" in the callback is replaced; for callback "show()" and params "x"
        // the result is "javascript:show(x)", and a callback without "()" is sent unchanged.
        return MessageFormat.format("javascript:{0}", callback.replace("()", "(" + params + ")"));
    }

    private void saveLog(String params){
        try {
            JSONObject obj = new JSONObject(params);
            // Every key/value pair is written as its own cache entry; if one fails, the pairs
            // written before it stay stored.
            Iterator<String> it = obj.keys();
            while (it.hasNext()) {
                String key = it.next();
                String value = obj.getString(key);
                ac.setDiskCache(key, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void getLog(String params, String callback){
        try {
            JSONObject obj = new JSONObject(params);
            Iterator<String> it = obj.keys();
            // Only the first key is read, and its value, not the key, is the cache key to look up.
            if (it.hasNext()) {
                String key = it.next();
                String value = obj.getString(key);
                String cache = "";
                try {
                    // If the read fails, cache stays "", so a callback "cb()" is invoked as
                    // "javascript:cb()".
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

    private void openBookInfo(String params){
        try {
            JSONObject obj = new JSONObject(params);
            String bookID = obj.optString("bookID");
            // No activity starts when bookID is absent or empty.
            if (!TextUtils.isEmpty(bookID)) {
                Intent intent = new Intent(getActivity(), BookDetail.class);
                Bundle bundle = new Bundle();
                bundle.putString("isbn", bookID);
                bundle.putInt("position", 0);
                bundle.putString("from", "dongtai");
                bundle.putString("readStatus", "动态");
                bundle.putString("bookVisible", "");
                bundle.putString("remark", "null");
                bundle.putString("category", "null");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "解析错误", Toast.LENGTH_SHORT).show();
        }
    }

    private void openNoteInfo(String params){
        try {
            JSONObject obj = new JSONObject(params);
            // optInt yields 0 when noteId is missing or not a number, so the detail screen then
            // receives "0".
            int noteID = obj.optInt("noteId");
            Intent itent = new Intent(getActivity(), NoteDetail.class);
            itent.putExtra("noteId", String.valueOf(noteID));
            startActivity(itent);
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "解析错误", Toast.LENGTH_SHORT).show();
        }
    }

    private void openUserInfo(String params){
        try {
            JSONObject obj = new JSONObject(params);
            // Absent fields become empty strings on the Member rather than failing.
            String memberId = obj.optString("memberId");
            String uid = obj.optString("uid");
            String sex = obj.optString("sex");
            String photo = obj.optString("photo");
            String name = obj.optString("name");
            MemberList.Member member = new MemberList.Member();
            member.setUid(uid);
            member.setSex(sex);
            member.setMemberid(memberId);
            member.setName(name);
            member.setPhoto(photo);
            Intent intent = new Intent(getActivity(), UserInfoActivity.class);
            intent.putExtra("member", member);
            startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "解析错误", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     *
     * js调用类
     *
     */
    class JSObject{
        /**
         * Latest parsed rule map from the page, keyed by URL.
         */
        JSONObject mActionObj;
        /**
         * Rule entry chosen for targetUrl from mActionObj.
         */
        JSONObject obj;
        @JavascriptInterface
        public void setAppRule(String json){
            try {
                mActionObj = new JSONObject(json);
                // An empty or null targetUrl means no navigation is pending, so the rule map is
                // parsed but nothing runs.
                if (!TextUtils.isEmpty(targetUrl)) {
                    obj = mActionObj.optJSONObject(targetUrl);
                    if (obj != null) {
                        doAction(obj);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Clearing here makes each navigation trigger at most one action, even when parsing
            // failed.
            targetUrl = null;
        }
    }

    /**
     * Web视图
     */
    String targetUrl = "";
    class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Recorded before loading so setAppRule, called back by the injected script, knows
            // which rule to use.
            targetUrl = url;
            // Web links load in place; any other scheme is never loaded and instead asks the page
            // for its rules.
            if (url != null && (url.startsWith("http") || url.startsWith("https"))) {
                mWebView.loadUrl(url);
            } else {
                mWebView.loadUrl("javascript:app.setAppRule(window.appRule())");
            }
            // Returning true stops the WebView from handling the navigation itself.
            return true;
        }
    }

    class MyWebChromeClient extends WebChromeClient{
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final  JsResult result) {
                // Returning true means the app shows the alert, and result.confirm() must be
                // called to let the page script continue.
                new AlertDialog.Builder(getActivity())
                        .setTitle("提示")
                        .setMessage(message)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        })
                        .show();
                return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message,final JsResult result) {
                // The positive button confirms and the negative button cancels, giving the page's
                // confirm() true or false respectively.
                new AlertDialog.Builder(getActivity())
                        .setTitle("提示")
                        .setMessage(message)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.cancel();
                            }
                        }).show();
                return true;
        }
    }

}
