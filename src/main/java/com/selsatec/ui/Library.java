/*
 * Shows one member's or one household's books for a single category, loads them off the main
 * thread and lets the owner delete books or drop them from the wish list through a long-press
 * menu. initData reads the category, source and ids from the launching intent and calls
 * getBookList, whose worker thread picks a server query by category and hands the result to a
 * main-thread Handler. The fields isbn and position are set by the long-click listener before the
 * context menu runs, and the delete paths read them later. A broadcast receiver registered in
 * onCreate reloads the list whenever a remark, book detail or category elsewhere changes. The
 * options menu builds share links and text from the loaded list.
 */
package com.selsatec.ui;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.View.OnCreateContextMenuListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.selsatec.adapter.BookListAdapter;
import com.selsatec.app.AppContext;
import com.selsatec.app.AppException;
import com.selsatec.app.R;
import com.selsatec.bean.BookList;
import com.selsatec.bean.BookList.Book;
import com.selsatec.bean.FavoriteBookList;
import com.selsatec.bean.Result;
import com.selsatec.common.CyptoUtils;
import com.selsatec.common.StringUtils;
import com.selsatec.common.UIHelper;
import com.selsatec.ui.frame.BaseActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.social.UMPlatformData;
import com.umeng.analytics.social.UMPlatformData.GENDER;
import com.umeng.analytics.social.UMPlatformData.UMedia;
import com.zxing.activity.CaptureActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * The fields bookList and adapter are replaced on every reload, so anything holding an older list
 * or adapter goes stale after a refresh.
 */
public class Library extends BaseActivity{

	/**
	 * Action of the broadcast sent after a successful delete, so other screens can refresh.
	 */
	public static String LIBRARY = "com.metar.ui.Library";
	
	/**
	 * Filled on the loader thread and assigned by the main-thread Handler when its message
	 * arrives, together with the adapter, so clicks never see a list the rows do not show.
	 */
	private List<Book> bookList;
	private ListView bookListView;
	private BookListAdapter adapter;
	private String category;
	private String from;
	private String uid = "";
	private String isbn;
	private String memberId;
	private String memberName;
	private int position;
	private AppContext ac;
	private ReceiveBroadCast receiveBroadCast;
	private ActionBar actionBar;
	
	private SwipeRefreshLayout swipeLayout;
	private RelativeLayout layoutInfo;
	
	private static final int ITEM_1 = 1;
    private static final int ITEM_2 = 2;
    private static final int ITEM_3 = 3;
    
 // 分享菜单项
    private final int FRIEND_SHARE_ITEM = 6;
	/**
	 * Item ids for the share submenu, chosen so they do not clash with ITEM_1 to ITEM_3 or
	 * android.R.id.home.
	 */
	private final int WEIXIN_SHARE_ITEM = 7;
	private final int XINLANG_SHARE_ITEM = 8;
	/**
	 * initView must run before initData, because initData sets the action bar title and
	 * swipeLayout listener, and getBookList calls swipeLayout.setRefreshing right away.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_library);
		initView();
		initData();
		// The tap opens BookDetail with request code 0, which is the same code the scanner uses,
		// so onActivityResult tells them apart only by resultCode.
		bookListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				Intent intent = new Intent(Library.this, BookDetail.class);
				Bundle bundle = new Bundle();
				bundle.putString("isbn", bookList.get(position).getIsbn());
				bundle.putInt("position", position);
				bundle.putString("from", "local");
				bundle.putString("readStatus", bookList.get(position).getReadStatus());
				bundle.putString("bookVisible",bookList.get(position).getVisible());
				bundle.putString("remark", bookList.get(position).getRemark());
				bundle.putString("category", category);
				bundle.putString("uid", uid);
				intent.putExtras(bundle);
				startActivityForResult(intent, 0);
			}
			
		});
		// Saves the pressed row's ISBN and index for the context menu actions. It returns false so
		// the long press is not consumed and the list still opens its context menu.
		bookListView.setOnItemLongClickListener(new OnItemLongClickListener(){
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				isbn = bookList.get(position).getIsbn();
				Library.this.position = position;
				return false;
			}
			
		});
		bookListView.setOnCreateContextMenuListener(new OnCreateContextMenuListener(){
			@Override
			public void onCreateContextMenu(ContextMenu menu, View view, ContextMenuInfo menuInfo) {
				// Menu entries appear only when the shown member is the logged-in current member.
				// The entry depends on category: "心愿单" offers removal, "在读" or "已读" offer adding
				// to the wish list, and any other category offers delete only if uid also matches
				// the login uid.
				if(memberId.equals(ac.getCurMember().getMemberid())){
					menu.setHeaderTitle("选择进行的操作");
					if(category.equals("心愿单")){
						menu.add(3, ITEM_3, 3, "从心愿单移除");
					}else if (category.equals("在读") | category.equals("已读")){
						menu.add(1, ITEM_2, 1, "添加至心愿单");
					}else if(ac.getLoginUid().equals(uid) && ac.getCurMember().getMemberid().equals(memberId)){
						menu.add(0, ITEM_1, 0, "删除");
					}
				}
				
			}
		});
		// The receiver stays registered for the activity's whole life and is removed in onDestroy.
		receiveBroadCast = new ReceiveBroadCast();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(UpdateRemark.UPDATEREMARK);
		intentFilter.addAction(BookDetail.BOOKDETAIL);
		intentFilter.addAction(BookCategory.BOOKCATEGORY);
		super.registerReceiver(receiveBroadCast, intentFilter);
	}
	
	/**
	 * Handles the long-press menu entries. ITEM_1 asks for confirmation before deleting, ITEM_2
	 * adds the book to the wish list, and ITEM_3 removes the book at once.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch(item.getItemId()){
			case ITEM_1:
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("当前图书将被删除,是否确认？");
				builder.setTitle("提示");
				builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						deleteBook(uid, isbn, position);
						dialog.dismiss();
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
				break;
			// Adds the long-pressed book to the current member's wish list.
			case ITEM_2:
				addFavoriteBook(bookList.get(position));
				break;
			// Uses the isbn saved by the long-click listener. The list row removed on success is
			// chosen by the position field.
			case ITEM_3:
				deleteFavoriteBook(uid, memberId, isbn);
				break;
			default:
				return super.onContextItemSelected(item);
		}
		return true;
		
	}
	
	@Override
	protected void onStart() {
		
		super.onStart();
	}
	private void initView(){
		actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		bookListView = (ListView) findViewById(R.id.librarybooklist);
		swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		layoutInfo = (RelativeLayout)findViewById(R.id.layoutInfo);
		
	}
	
	/**
	 * Expects the intent to carry "from", "category", "uid", "memberId" and "memberName". The
	 * title joins the member name or the library name with the category, and it is set only when
	 * from is "藏书" or "总藏书".
	 */
	private void initData(){
		
		ac = (AppContext) getApplication();
		Intent intent = getIntent();
		category = intent.getStringExtra("category");
		from = intent.getStringExtra("from");
		uid = intent.getStringExtra("uid");
		memberId = intent.getStringExtra("memberId");
		memberName = intent.getStringExtra("memberName");
		if(from.equals("藏书")){
			actionBar.setTitle(memberName+"—"+category);
		}
		else if(from.equals("总藏书")){
			actionBar.setTitle(ac.getLoginInfo().getLibName()+"—"+category);
		}
		
        // A pull to refresh repeats the same query with the values taken from the intent.
        swipeLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
            	getBookList(uid,memberId,category);
            }
        });
        // Scheme colors for animation
        swipeLayout.setColorScheme(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
		// First load. It runs after the listener is set, so the spinner and the Handler are
		// already wired up.
		getBookList(uid,memberId,category);
	}
	
	/**
	 * Starts a load: the spinner starts here and is stopped by the Handler in every outcome. The
	 * worker thread sets msg.what to 1 for a non-empty list, 0 for no data, or -1 with the
	 * exception in msg.obj.
	 */
	private void getBookList(final String uid, final String memberId, final String category ){
		swipeLayout.setRefreshing(true);
		// The Handler is created on the main thread, so handleMessage runs there and may touch the
		// views.
		final Handler handler = new Handler(){
			public void handleMessage(Message msg){
				super.handleMessage(msg);
				// A load that answered hands over its list, empty or not.
				if(msg.what != -1){
					bookList = (List<Book>) msg.obj;
				}
				// Both an empty result and a failure show layoutInfo and no rows. On success a new
				// adapter wraps the freshly assigned bookList and layoutInfo is hidden.
				if(msg.what != 1){
					layoutInfo.setVisibility(View.VISIBLE);
					bookListView.setAdapter(null);
				}else{
					layoutInfo.setVisibility(View.GONE);
					adapter = new BookListAdapter(Library.this,bookList);
					bookListView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}
				swipeLayout.setRefreshing(false);
			}
		};
		
		// The network calls run on a separate thread so the UI stays responsive.
		new Thread(){
			public void run(){
				Message msg = new Message();
				msg.what = 1;
				BookList list = null;
				try{
					// Category names choose the query in order. Read states pass "0" or "1,2". The
					// monthly, yearly and overall read lists differ only in the period flag "0",
					// "1" or "2". Stock-in lists use "0" for this month and "1" for this year. Any
					// other category is treated as a shelf category, filtered per "member" or per
					// "uid" according to from.
					if (category.equals("在读")) {
						list = ac.getBooksByReadStatus(uid, memberId, "0", true);
		            } else if (category.equals("已读")) {
		                list = ac.getBooksByReadStatus(uid, memberId, "1,2", true);
		            } else if (category.equals("月已读")) {
                        list = ac.getBooksByStatisticsStatus(uid, memberId, "1,2", "0", true);
                    } else if (category.equals("年已读")) {
                        list = ac.getBooksByStatisticsStatus(uid, memberId, "1,2", "1", true);
                    } else if (category.equals("全部已读")) {
                        list = ac.getBooksByStatisticsStatus(uid, memberId, "1,2", "2", true);
                    } else if (category.equals("心愿单")) {
                        list = ac.getFavoriteBooks(uid, memberId, true);
                    } else if (category.equals("本月入库")) {
                        list = ac.getBookBuyedList(uid, memberId, "0", true);
                    } else if (category.equals("本年入库")) {
                        list = ac.getBookBuyedList(uid, memberId, "1", true);
                    } else if (from.equals("藏书")) {
                        list = ac.getBooksByCate(uid, memberId, category, "member", true);
                    } else if (from.equals("总藏书")) {
                        list = ac.getBooksByCate(uid, memberId, category, "uid", true);
                    } 
					
					// An empty list is handled like a null result. bookList still becomes an
					// empty list, so the share checks and the adapter see a list that is not null.
					if(list != null && list.getBookList().size()>0){
						msg.obj = list.getBookList();
						msg.what = 1;
					}else{
						msg.obj = new ArrayList<BookList.Book>();
						msg.what = 0;
					}
				}catch(AppException e){
					// The exception is kept in msg.obj, but the Handler uses only msg.what.
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				// The message is sent on every path, so the spinner is always stopped.
				handler.sendMessage(msg);
			}
		}.start();
		
	}
	
	/**
	 * Deletes a book from the server. On success it removes row position from the list, tells
	 * other screens through LIBRARY, and shows a toast. Any other outcome, including an exception,
	 * shows the failure toast.
	 */
	private void deleteBook(final String uid,final String isbn,final int position){
		UIHelper.startProgressDialog(Library.this);
		final Handler handler = new Handler(){
			public void handleMessage(Message msg){
				super.handleMessage(msg);
				// If ac.deleteBook threw, msg.obj stays null and this takes the failure branch.
				Result res = (Result)msg.obj;
				if(res != null && res.OK()){
					bookList.remove(position);
					adapter.notifyDataSetChanged();
					Intent dataIntent = new Intent();
					dataIntent.setAction(LIBRARY);
					sendBroadcast(dataIntent);
					UIHelper.ToastMessage(Library.this, "删除成功");
				}else{
					UIHelper.ToastMessage(Library.this, "删除失败");
				}
				UIHelper.stopProgressDialog();
			}
		};
		new Thread(){
			public void run(){
				Result result = new Result();
				Message msg = new Message();
				try{
					result = ac.deleteBook(uid, isbn);
					msg.obj = result;
				}catch(AppException e){
					e.printStackTrace();
				}
				// The message is sent even after an exception, so the progress dialog started
				// above is always closed.
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * Removes a book from the member's wish list. On success it removes the row at the position
	 * field saved by the long press. On failure it toasts the server's message, and it shows no
	 * toast when the call threw and res is null.
	 */
	private void deleteFavoriteBook(final String uid, final String memberId, final String isbn){
		UIHelper.startProgressDialog(Library.this);
		final Handler handler = new Handler(){
			public void handleMessage(Message msg){
				super.handleMessage(msg);
				Result res = (Result)msg.obj;
				if(res != null && res.OK()){
					bookList.remove(position);
					adapter.notifyDataSetChanged();
					Intent dataIntent = new Intent();
					dataIntent.setAction(LIBRARY);
					sendBroadcast(dataIntent);
					UIHelper.ToastMessage(Library.this, res.getErrorMessage());
				}else if(res != null){
					UIHelper.ToastMessage(Library.this, res.getErrorMessage());
				}
				UIHelper.stopProgressDialog();
			}
		};
		new Thread(){
			public void run(){
				Result result = new Result();
				Message msg = new Message();
				try{
					result = ac.deleteFavoriteBook(uid, memberId, isbn);
					msg.obj = result;
				}catch(AppException e){
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * Adds a book to the current member's wish list, stamped with the current user, member and
	 * time, and toasts the server's message as BookDetail does; success also broadcasts
	 * BOOKDETAIL.
	 */
	private void addFavoriteBook(final Book book){
		final FavoriteBookList.FavoriteBook favoriteBook = new FavoriteBookList.FavoriteBook();
		favoriteBook.setUserId(ac.getLoginUid());
		favoriteBook.setMemberId(ac.getCurMember().getMemberid());
		favoriteBook.setBookIsbn(book.getIsbn());
		favoriteBook.setInsertTime(StringUtils.getCurrentDateTime());
		favoriteBook.setRemark("");
		UIHelper.startProgressDialog(Library.this);
		final Handler handler = new Handler(){
			public void handleMessage(Message msg){
				super.handleMessage(msg);
				Result res = (Result)msg.obj;
				if(res != null && res.OK()){
					Intent dataIntent = new Intent();
					dataIntent.setAction(BookDetail.BOOKDETAIL);
					sendBroadcast(dataIntent);
				}
				if(res != null){
					UIHelper.ToastMessage(Library.this, res.getErrorMessage());
				}
				UIHelper.stopProgressDialog();
			}
		};
		new Thread(){
			public void run(){
				Message msg = new Message();
				try{
					msg.obj = ac.addFavoriteBook(book, favoriteBook);
				}catch(AppException e){
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Request code 0 is shared by BookDetail and the scanner. Only RESULT_OK with a "result" extra
	 * is handed to the scan display, and result code 10 is deliberately ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 0) {
			if (resultCode == 10) {
			} else if (resultCode == RESULT_OK) {
				String scanResult = data.getStringExtra("result");
				UIHelper.showBookScan(Library.this, scanResult);
			}
		}
	}

	/**
	 * All three watched actions trigger the same full reload with the current uid, memberId and
	 * category.
	 */
	class ReceiveBroadCast extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(UpdateRemark.UPDATEREMARK)){
				getBookList(uid, memberId, category);
			}else if(intent.getAction().equals(BookDetail.BOOKDETAIL)){
				getBookList(uid, memberId, category);
			}else if(intent.getAction().equals(BookCategory.BOOKCATEGORY)){
				getBookList(uid, memberId, category);
			}
		}
	}
	
	/**
	 * Adds a share submenu that is always shown in the action bar, with three targets ordered 0 to
	 * 2.
	 */
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        SubMenu shareMenu= menu.addSubMenu("分享");
		shareMenu.setIcon(R.drawable.ic_action_share);
        shareMenu.add(0, FRIEND_SHARE_ITEM , 0, "微信朋友圈").setIcon(R.drawable.share_to_wx_friend_icon);
		shareMenu.add(0, WEIXIN_SHARE_ITEM , 1, "微信好友").setIcon(R.drawable.icon64_appwx_logo);
		shareMenu.add(0, XINLANG_SHARE_ITEM , 2, "新浪微博").setIcon(R.drawable.weibo_logo);
        MenuItem shareItem = shareMenu.getItem();
        shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        
        return true;
    }
	
	/**
	 * The share entries first check that bookList is not empty, since the share text and image are
	 * built from it. Every path then still returns the superclass result.
	 */
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
			case android.R.id.home:
				finish();
				break;
			// Opens the scanner with request code 0. Its result arrives in onActivityResult.
			case R.id.action_qrcode:
				Intent openCameraIntent = new Intent(this, CaptureActivity.class);
				startActivityForResult(openCameraIntent, 0);
				break;
            // WEIXIN_SHARE_ITEM calls wxShare(false) and FRIEND_SHARE_ITEM calls wxShare(true).
            // The flag is passed to UIHelper.showWXShare unchanged.
            case WEIXIN_SHARE_ITEM:
            	if (bookList!=null && bookList.size()>0) {
				    wxShare(false);
				} else {
				    UIHelper.ToastMessage(Library.this, "没有可以分享的书籍");
				}
                break;
            case FRIEND_SHARE_ITEM:
            	if (bookList!=null && bookList.size()>0) {
            	    wxShare(true);
            	} else {
            	    UIHelper.ToastMessage(Library.this, "没有可以分享的书籍");
            	}
                break;
            case XINLANG_SHARE_ITEM:
            	if (bookList!=null && bookList.size()>0) {
				    // Logs a social event through MobclickAgent before sharing, keyed by login uid
				    // plus "_" plus member name. A sex of "男" maps to MALE, and any other value
				    // maps to FEMALE.
				    UMPlatformData plat = new UMPlatformData(UMedia.SINA_WEIBO, ac.getLoginUid()+"_"+ ac.getCurMember().getName());
					plat.setGender(ac.getCurMember().getSex().equals("男")?GENDER.MALE:GENDER.FEMALE);
					plat.setWeiboId("weiboId");
					MobclickAgent.onSocialEvent(Library.this, plat);
					UIHelper.ShowWBShare(Library.this, true, true, false, getTextObj(),getImageObj(), null);
				} else {
				    UIHelper.ToastMessage(Library.this, "没有可以分享的书籍");
				}
                break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Builds the share link from the encrypted, URL-encoded current member id and a type code
	 * chosen by category. "在读" gives 0, "已读" 1, "心愿单" 2, "藏书" 3 and "总藏书" 4. Any other category
	 * gives type 5 plus the URL-encoded category.
	 */
	private void wxShare(boolean WXSceneTimeline) {
		if (bookList!=null && bookList.size()>0) {
			String memberEncode = "";
	 		try {
				// If UTF-8 encoding throws, memberEncode stays empty and the link is built without
				// a member value.
				memberEncode = URLEncoder.encode(CyptoUtils.aesEncrypt("AES_KEY_PLACEHOLDER",ac.getCurMember().getMemberid()),"utf-8");
			} catch (UnsupportedEncodingException e) {
			}
			String url = "";
			String title = "";
			if (category.equals("在读")) {
            	url = "http://share.example/booklist/?member="+memberEncode+"&type=0";
            	title = ac.getCurMember().getName()+"的书单  @示例账号 (下载示例APP并关注我，分享阅读的乐趣)";
  	  		} else if (category.equals("已读")) {
  	  			url = "http://share.example/booklist/?member="+memberEncode+"&type=1";
  	  			title = ac.getCurMember().getName()+"的书单  @示例账号 (下载示例APP并关注我，分享阅读的乐趣)";
  	  		} else if (category.equals("心愿单")) {
  	  			url = "http://share.example/booklist/?member="+memberEncode+"&type=2";
  	  			title = ac.getCurMember().getName()+"的书单  @示例账号 (下载示例APP并关注我，分享阅读的乐趣)";
  	  		} else if (category.equals("藏书")) {
  	  		    url = "http://share.example/booklist/?member="+memberEncode+"&type=3";
  	  		    title = ac.getCurMember().getName()+"的藏书   @示例账号 (下载示例APP并关注我，分享阅读的乐趣)";
  	  		} else if (category.equals("总藏书")) {
  	  			url = "http://share.example/booklist/?member="+memberEncode+"&type=4";
  	  			title = ac.getCurMember().getName()+"家的藏书 的书单  @示例账号 (下载示例APP并关注我，分享阅读的乐趣)";
            } else {
            	// For example, a category of "小说" gives "...&type=5&category=" followed by its
            	// UTF-8 percent-encoding, and a title ending in "的小说类藏书".
            	try {
					url = "http://share.example/booklist/?member="+memberEncode+"&type=5&category="+URLEncoder.encode(category, "utf-8");
				} catch (UnsupportedEncodingException e) {
				}
            	title = ac.getCurMember().getName()+"的"+category+"类藏书";
            }
			
			// The message text lists up to five book names, and the thumbnail is the first book's
			// cover as the rows have already loaded it; none when it is not in memory yet.
			String text = getBookNames(bookList);
			List<Bitmap> covers = MemoryCacheUtils.findCachedBitmapsForImageUri(bookList.get(0).getImgUrl(), ImageLoader.getInstance().getMemoryCache());
			Bitmap imgData = covers.isEmpty() ? null : covers.get(0);
			UIHelper.showWXShare(Library.this, WXSceneTimeline, url, title, text, imgData);
		}  
	}
	
	/**
	 * Builds the same link and title as wxShare for the same categories. The title, book names,
	 * link and promo suffix are joined into one text body.
	 */
	private TextObject getTextObj() {
    	String memberEncode = "";
 		try {
			memberEncode = URLEncoder.encode(CyptoUtils.aesEncrypt("AES_KEY_PLACEHOLDER",ac.getCurMember().getMemberid()),"utf-8");
		} catch (UnsupportedEncodingException e) {
		}
		String url = "";
		String title = "";
		if (category.equals("在读")) {
        	url = "http://share.example/booklist/?member="+memberEncode+"&type=0";
        	title = ac.getCurMember().getName()+"的书单 ";
  	  		} else if (category.equals("已读")) {
  	  			url = "http://share.example/booklist/?member="+memberEncode+"&type=1";
  	  			title = ac.getCurMember().getName()+"的书单 ";
  	  		} else if (category.equals("心愿单")) {
  	  			url = "http://share.example/booklist/?member="+memberEncode+"&type=2";
  	  			title = ac.getCurMember().getName()+"的书单 ";
  	  		} else if (category.equals("藏书")) {
  	  		    url = "http://share.example/booklist/?member="+memberEncode+"&type=3";
  	  		    title = ac.getCurMember().getName()+"的藏书  ";
  	  		} else if (category.equals("总藏书")) {
  	  			url = "http://share.example/booklist/?member="+memberEncode+"&type=4";
  	  			title = ac.getCurMember().getName()+"家的总藏书  ";
        } else {
        	try {
				url = "http://share.example/booklist/?member="+memberEncode+"&type=5&category="+URLEncoder.encode(category, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
        	title = ac.getCurMember().getName()+"的"+category+"类藏书";
        }
        TextObject textObject = new TextObject();
        textObject.text = title+getBookNames(bookList)+url+"  @示例账号 (下载示例APP并关注我，分享阅读的乐趣)";
    	
        return textObject;
    }
    
    /**
     * Caller must have checked that bookList is not empty, since the image comes from element 0.
     */
    private ImageObject getImageObj() {
        ImageObject imageObject = new ImageObject();
        // The cover the rows have already loaded, none when it is not in memory yet.
        List<Bitmap> covers = MemoryCacheUtils.findCachedBitmapsForImageUri(bookList.get(0).getImgUrl(), ImageLoader.getInstance().getMemoryCache());
        Bitmap imgData = covers.isEmpty() ? null : covers.get(0);
        imageObject.setImageObject(imgData);
        return imageObject;
    }
	
	/**
	 * Joins book names as ",《name》" pieces, then drops the leading comma with substring(1).
	 */
	private String getBookNames(List<BookList.Book> bookList){
		String result = "";
		if(bookList != null){
        	for (int i=0; i<bookList.size(); i++) {
        		result = result+",《"+bookList.get(i).getName()+"》";
        		// The check runs after appending, so at most five names are kept. For seven books,
        		// indices 0 to 4 are appended and the loop stops at i=4, giving
        		// "《A》,《B》,《C》,《D》,《E》".
        		if (i>3) {
        			break;
        		}
        	}
        	result = result.substring(1);
        	return result;
        }else{
        	return result;
        }
	}

    
    
	/**
	 * Closes any progress dialog that is still open when the screen leaves view, so it does not
	 * outlive a pending delete.
	 */
	@Override
	public void onStop() {
		
		super.onStop();
		UIHelper.stopProgressDialog();
	}

	/**
	 * Unregisters before calling super.onDestroy, to match the registration done in onCreate.
	 */
	@Override
	public void onDestroy() {
		unregisterReceiver(receiveBroadCast);
		super.onDestroy();
	}
	/**
	 * onResume and onPause call onPageStart and onPageEnd in pairs under the same "Library" page
	 * name, so MobclickAgent can time the visit.
	 */
	@Override
	public void onResume() {
		
		super.onResume();
		MobclickAgent.onPageStart("Library");
		MobclickAgent.onResume(this);
		
	}
	@Override
	public void onPause() {
		
		super.onPause();
		MobclickAgent.onPageEnd("Library");
		MobclickAgent.onPause(this);
	}


}
