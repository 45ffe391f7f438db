/*
 * Shows a member's home library screen. It fills in the library name with a star or diamond grade
 * based on the total book count, the motto, the avatar and header images, the counts for own,
 * reading, read and wish-list books, and a list of per-category counts. getAllData fills the
 * fields it can from the cached login and member data, then calls getCateStat. That method fetches
 * category stats on a worker thread and posts the result to a Handler, whose handleMessage updates
 * the views and then starts getReadStat for the reading-status counts. Pull-to-refresh, the
 * broadcasts registered in onAttach and choosing another member in the pop-up list all re-run
 * getAllData. Menu items open search or the scanner, or build share content for the WX and Weibo
 * helpers.
 */
package com.selsatec.ui.frame.nav;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selsatec.adapter.HomeListAdapter;
import com.selsatec.adapter.PopMemberListAdapter;
import com.selsatec.app.AppContext;
import com.selsatec.app.AppException;
import com.selsatec.app.R;
import com.selsatec.bean.LibStatList;
import com.selsatec.bean.LibStatList.LibStat;
import com.selsatec.bean.MemberList;
import com.selsatec.common.CyptoUtils;
import com.selsatec.common.StringUtils;
import com.selsatec.common.UIHelper;
import com.selsatec.ui.BookCategory;
import com.selsatec.ui.BookDetail;
import com.selsatec.ui.BookScan;
import com.selsatec.ui.Library;
import com.selsatec.ui.MemberManager;
import com.selsatec.ui.UpdateUserInfo;
import com.selsatec.widget.UnityList;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.umeng.analytics.MobclickAgent;
import com.zxing.activity.CaptureActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends Fragment implements OnClickListener {
	private TextView bookCountText, readText, readingText, wishText,libName;
	private AppContext ac;
	private ListView homeList;
	private ListView listPopWindow;
	private HomeListAdapter homeListAdapter;
	private RelativeLayout layoutInfo;
	/**
	 * Category stats from the last getCateStat call. The worker thread hands the fetched list to the
	 * main-thread handler, which puts it here and strips the summary labels from it, so its
	 * positions match the rows of homeList.
	 */
	private List<LibStat> cateStats = new ArrayList<LibStat>();
	/**
	 * Reading-status stats, replaced by the getReadStat worker and read by its handler to fill the
	 * reading, read and wish counts.
	 */
	private List<LibStat> readStats = new ArrayList<LibStat>();
	private ImageView imageView,headImage;
	private ScrollView scrollView;
	private LinearLayout bookCountLinear, readingLinear, wishLinear,
			readLinear,allCountLinear;
	private TextView tvInfo, bookAllCount, memberNameText, mottoText;
	private PopupWindow memberPopWindow;
	private SwipeRefreshLayout swipeLayout;
	/**
	 * options draws the member avatar with rounded corners (radius 100) and falls back to ic_user;
	 * options1 is for the library header image and falls back to friend_status_head_bg.
	 */
	private DisplayImageOptions options,options1;
	/**
	 * Total book count parsed from the category stats. It starts at 0, so the grade shown before
	 * the first result arrives is the lowest one (count ≤ 10).
	 */
	private int libBookCount = 0;
	private View rootView = null; 
	private View mView = null; 
	private Context context;
	
	private ReceiveBroadCast receiveBroadCast;
	
	/**
	 * Members loaded by getMembers; the pop-up list's item positions index into this list.
	 */
	private List<MemberList.Member> listMember = new ArrayList<MemberList.Member>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Lets this fragment add the R.menu.main items in onCreateOptionsMenu.
		setHasOptionsMenu(true);
		context = getActivity();
		rootView = inflater.inflate(R.layout.fragment_home, container, false);
		
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ic_user) 
		.showImageForEmptyUri(R.drawable.ic_user) 
		.showImageOnFail(R.drawable.ic_user) 
		.cacheInMemory(true) 
		.cacheOnDisk(true) 
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new RoundedBitmapDisplayer(100))
		.build();
		
		options1 = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.friend_status_head_bg) 
		.showImageForEmptyUri(R.drawable.friend_status_head_bg) 
		.showImageOnFail(R.drawable.friend_status_head_bg) 
		.cacheInMemory(true) 
		.cacheOnDisk(true) 
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();

		ac = (AppContext) getActivity().getApplication();
		scrollView = (ScrollView) rootView.findViewById(R.id.scrollview);
		homeList = (ListView) rootView.findViewById(R.id.home_list);
		layoutInfo = (RelativeLayout) rootView.findViewById(R.id.layoutInfo);
		// Stops the embedded list from taking focus, which keeps the surrounding ScrollView from
		// jumping to it.
		homeList.setFocusable(false);
		bookCountText = (TextView) rootView.findViewById(R.id.book_count_text);
		readText = (TextView) rootView.findViewById(R.id.read_text);
		readingText = (TextView) rootView.findViewById(R.id.reading_text);
		wishText = (TextView) rootView.findViewById(R.id.wish_text);
		imageView = (ImageView) rootView.findViewById(R.id.imageView1);
		tvInfo = (TextView) rootView.findViewById(R.id.tvInfo);
		tvInfo.setOnClickListener(this);
		imageView.setOnClickListener(this);
		libName = (TextView) rootView.findViewById(R.id.lib_name);
		libName.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				UIHelper.showUpdateUserInfo(getActivity(),ac.getLoginInfo());
			}
		});
		mottoText = (TextView) rootView.findViewById(R.id.motto_text);
		bookAllCount = (TextView) rootView.findViewById(R.id.all_count_text);
		memberNameText = (TextView) rootView.findViewById(R.id.member_name_text);
		headImage = (ImageView)rootView.findViewById(R.id.head_image);
		
		bookCountLinear = (LinearLayout) rootView
				.findViewById(R.id.book_count_linear);
		bookCountLinear.setOnClickListener(this);
		readingLinear = (LinearLayout) rootView
				.findViewById(R.id.reading_linear);
		readingLinear.setOnClickListener(this);
		wishLinear = (LinearLayout) rootView.findViewById(R.id.wish_linear);
		wishLinear.setOnClickListener(this);
		readLinear = (LinearLayout) rootView.findViewById(R.id.read_linear);
		readLinear.setOnClickListener(this);
		allCountLinear = (LinearLayout) rootView.findViewById(R.id.all_count_linear);
		allCountLinear.setOnClickListener(this);
		

		swipeLayout = (SwipeRefreshLayout) rootView
				.findViewById(R.id.swipe_container);
		swipeLayout
				.setColorScheme(android.R.color.holo_blue_bright,
						android.R.color.holo_green_light,
						android.R.color.holo_orange_light,
						android.R.color.holo_red_light);

		// A pull gesture runs the same full reload as the first display; getCateStat's handler
		// turns the spinner off again.
		swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				
				getAllData();
			}
		});
		homeList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// cateStats has already had the summary labels removed when the adapter was built,
				// so arg2 selects the same category the row shows.
				UIHelper.showLibrary(getActivity(),"藏书",ac.getCurMember().getUid(), ac
						.getCurMember().getMemberid(),
						ac.getCurMember().getName(),
						cateStats.get(arg2).getLabel());
			}

		});
	
		

		// The first load runs on every view creation, so coming back to this fragment refreshes
		// the data.
		getAllData();
		return rootView;
	}
	
	/**
	 * Registers for the six actions after which the home data may be stale. The receiver is
	 * created here, before onCreateView, and removed in onDetach.
	 */
	public void onAttach(Activity activity) {
		receiveBroadCast = new ReceiveBroadCast();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Library.LIBRARY);
		filter.addAction(BookScan.BOOKSCAN);
		filter.addAction(MemberManager.MEMBERMANAGER);
		filter.addAction(BookDetail.BOOKDETAIL);
		filter.addAction(BookCategory.BOOKCATEGORY);
		filter.addAction(UpdateUserInfo.UPDATEUSERINFO);
		activity.registerReceiver(receiveBroadCast, filter);
		super.onAttach(activity);
	}
	
	@Override
	public void onPause() {
		// Saves the login info and current member when the screen leaves the foreground, including
		// a member picked from the pop-up list.
		ac.saveLoginInfo(ac.getLoginInfo());
		ac.saveCurMember(ac.getCurMember());
		// Closes the analytics page session opened by onPageStart in onResume.
		MobclickAgent.onPageEnd("HomeFragment");
		super.onPause();
	}
	
	/**
	 * Shows the current member's photo in the avatar view and the library image in the header
	 * view, using their display options. All four loader callbacks are empty, so the placeholders
	 * from options and options1 cover the loading and failure cases.
	 */
	private void loadUserAvatar(){
		// An empty photo is passed as "", so the loader treats it as an empty URI and shows
		// ic_user.
		ImageLoader.getInstance().displayImage(StringUtils.isEmpty(ac.getCurMember().getPhoto())?"":ac.getCurMember().getPhoto(), imageView, options, new ImageLoadingListener() { 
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
		
		ImageLoader.getInstance().displayImage(StringUtils.isEmpty(ac.getLoginInfo().getLibImage())?"":ac.getLoginInfo().getLibImage(), headImage, options1, new ImageLoadingListener() { 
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
	 * Each stat block opens the library screen for the current member with a filter label; the
	 * avatar opens member management and tvInfo starts the scanner.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageView1:
			UIHelper.showMemberManager(context,"HomeFragment");
			break;
		case R.id.tvInfo:
			Intent openCameraIntent = new Intent(getActivity(),
					CaptureActivity.class);
			// Request code 0 is shared with the QR-code menu item, so both scans end in the same
			// branch of onActivityResult.
			startActivityForResult(openCameraIntent, 0);
			break;
		case R.id.book_count_linear:
			UIHelper.showLibrary(getActivity(),"藏书", ac.getCurMember().getUid(), ac
					.getCurMember().getMemberid(),
					ac.getCurMember().getName(), "藏书");
			break;
		case R.id.all_count_linear:
			UIHelper.showUserHome(getActivity());
			break;
		case R.id.reading_linear:
			UIHelper.showLibrary(getActivity(),"藏书", ac.getCurMember().getUid(), ac
					.getCurMember().getMemberid(),
					ac.getCurMember().getName(), "在读");
			break;
		case R.id.read_linear:
			UIHelper.showLibrary(getActivity(),"藏书", ac.getCurMember().getUid(), ac
					.getCurMember().getMemberid(),
					ac.getCurMember().getName(), "已读");
			break;
		case R.id.wish_linear:
			UIHelper.showLibrary(getActivity(),"藏书", ac.getCurMember().getUid(), ac
					.getCurMember().getMemberid(),
					ac.getCurMember().getName(), "心愿单");
			break;
		default:
			break;
		}

	}

	
	/**
	 * Fills text from cached login and member data right away, then starts the network load. The
	 * grade in libName uses the count from the previous load until getCateStat's handler rewrites
	 * it.
	 */
	private void getAllData() {
		mottoText.setText(ac.getLoginInfo().getLibMotto());
		libName.setText(ac.getLoginInfo().getLibName() + "(" + getLibGrade(libBookCount)+")");
		memberNameText.setText(ac.getCurMember().getName());
		loadUserAvatar();
		getCateStat(ac.getLoginUid(),ac.getCurMember().getMemberid(),true);            
		// Brings the page back to the top after each refresh.
		scrollView.smoothScrollTo(0, 0);
	}

	/**
	 * Maps a book count to a grade label in ranges closed on the upper end: ≤10, 11–40, 41–90,
	 * 91–150, 151–250 give the star grades, and 251–500 up to 5001–10000 give the diamond grades.
	 * For example, 45 falls in 41–90 and gives "三星", and 0 or a negative count gives "一星". Counts
	 * above 10000 match no branch, so the result is the empty string and libName shows "()".
	 */
	private String getLibGrade(int bookCount){
		String grade = "";
		if(bookCount<=10){
			grade ="一星";
		}else if(bookCount>10&&bookCount<=40){
			grade ="二星";
		}else if(bookCount>40&&bookCount<=90){
			grade ="三星";
		}else if(bookCount>90&&bookCount<=150){
			grade ="四星";
		}else if(bookCount>150&&bookCount<=250){
			grade ="五星";
		}else if(bookCount>250&&bookCount<=500){
			grade ="一钻";
		}else if(bookCount>500&&bookCount<=1000){
			grade ="二钻";
		}else if(bookCount>1000&&bookCount<=2000){
			grade ="三钻";
		}else if(bookCount>2000&&bookCount<=5000){
			grade ="四钻";
		}else if(bookCount>5000&&bookCount<=10000){
			grade ="五钻";
		}
		return grade;
	}
	
	/**
	 * Shows the refresh spinner, fetches category stats off the main thread, then updates the
	 * views in a Handler created here on the calling (main) thread. Message code 1 means stats
	 * were found, 0 means the result was empty and -1 means an AppException was thrown; only 1
	 * updates the views, and both other codes show a toast.
	 */
	private void getCateStat(final String userId,final String memberId,final boolean refresh) {
		swipeLayout.setRefreshing(true);
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// The page may have been left before the stats arrived.
				if (getActivity() == null) return;
				if (msg.what == 1) {
					cateStats = (List<LibStat>) msg.obj;
					// The reading-status fetch is chained here, so it only starts after category
					// stats arrive successfully.
					getReadStat(ac.getLoginUid(), ac.getCurMember().getMemberid(),true);
					for (LibStat libStat : cateStats) {
						if (libStat.getLabel().equals("我的藏书")) {
							bookCountText.setText(libStat.getValue());
						} else {
							if (libStat.getLabel().equals("藏书总量")) {
								bookAllCount.setText(libStat.getValue());
								// The total count read here drives both the grade and whether the
								// empty-library hint is shown below.
								libBookCount = Integer.parseInt(libStat.getValue());
							}
						}
					}
					
					
					// 统计项不在分类列表中显示
					for(int i = cateStats.size() - 1; i >= 0; i--)
					{
						// This is a substring test on a comma-joined string, so any label
						// contained in it is removed. That includes the five listed labels and
						// also shorter ones such as "藏书" on its own.
						String str = "藏书总量,在读,已读,心愿单,我的藏书";
						if(str.contains(cateStats.get(i).getLabel()))
						{
							cateStats.remove(i);
						}
					}
					
					
					// A new adapter is built on every load because cateStats is a different list
					// object after each fetch.
					homeListAdapter = new HomeListAdapter(getActivity(),
							cateStats);
					homeList.setAdapter(homeListAdapter);
					homeListAdapter.notifyDataSetChanged();
					// Sizes the ListView to all of its rows so that it can sit inside the
					// ScrollView.
					UnityList.setListViewHeight(homeList);
					if(!StringUtils.isEmpty(ac.getLoginInfo().getLibName())&&ac.getLoginInfo().getLibName()!=null){
						libName.setText(ac.getLoginInfo().getLibName() + "("+getLibGrade(libBookCount)+")");
					}else{
						libName.setText("藏书阁(" + getLibGrade(libBookCount)+")");
					}
					// Shows the layoutInfo panel when the total is 0, including when no "藏书总量"
					// label came back and the count kept its old value of 0.
					if(libBookCount<=0){
						layoutInfo.setVisibility(View.VISIBLE);
					}else{
						layoutInfo.setVisibility(View.GONE);
					}
					swipeLayout.setRefreshing(false);
				} else {
					swipeLayout.setRefreshing(false);
					UIHelper.ToastMessage(getActivity(), "没有获取到数据");
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				msg.what = 1;
				try {
					// The worker hands the list from this fetch over in the message; cateStats, which
					// the rows shown match, changes only in the handler.
					LibStatList list = ac.getCateStat(userId,memberId, refresh);
					if (list != null && list.getLibStats().size() > 0) {
						msg.obj = list.getLibStats();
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

	/**
	 * Fetches the reading, read and wish-list counts the same way getCateStat does, with the same
	 * message codes. It leaves the spinner alone, which getCateStat has already stopped.
	 */
	private void getReadStat(final String userId,final String memberId,final boolean refresh) {
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (getActivity() == null) return;
				if (msg.what == 1) {
					// Labels other than the three known ones are ignored, and a label that doesn't
					// come back leaves its text view unchanged.
					for (LibStat libStat : readStats) {
						if (libStat.getLabel().equals("在读")) {
							readingText.setText(libStat.getValue());
						} else {
							if (libStat.getLabel().equals("已读")) {
								readText.setText(libStat.getValue());
							} else if (libStat.getLabel().equals("心愿单")) {
								wishText.setText(libStat.getValue());
							}
						}
					}
				} else {
					UIHelper.ToastMessage(getActivity(), "没有获取到读书状态的统计数据");
				}
			}
		};

		new Thread() {
			public void run() {
				Message msg = new Message();
				msg.what = 1;
				try {
					LibStatList list = ac.getReadStat(userId,memberId, refresh);
					if (list != null && list.getLibStats().size() > 0) {
						readStats = list.getLibStats();
						msg.what = 1;
					} else {
						readStats = new ArrayList<LibStat>();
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
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Handles the scanner result (request code 0) by passing the "result" extra to the book
		// scan screen; a cancelled scan does nothing.
		if (requestCode == 0) {
			if (resultCode == Activity.RESULT_OK) {
				String scanResult = data.getStringExtra("result");
				UIHelper.showBookScan(getActivity(), scanResult);
			}
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.main, menu);
		
	}

	/**
	 * Builds and shows the member pop-up 35 px to the right of the avatar, level with its top
	 * edge, with a width of 350 px. It then loads the member list into it asynchronously. Picking
	 * a member makes it the current member and reloads the whole page.
	 */
	private void popWindow(){
		memberPopWindow = new PopupWindow(this.context);
	    //将布局文件转换为View对象
	    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    mView = inflater.inflate(R.layout.memberpopwindow, null);
	    listPopWindow = (ListView) mView.findViewById(R.id.listpopwindow);
	    //设置PopupWindow的View
	    memberPopWindow.setContentView(mView);
	  //设置PopupWindow的宽和高
	    memberPopWindow.setWidth(350);
	    memberPopWindow.setHeight(LayoutParams.WRAP_CONTENT);
	    //设置点击菜单以外其他地方以及返回键，PoPupWindow是否会消失，只有设置了背景后才能生效
	    memberPopWindow.setFocusable(true);
	    //实例化一个ColorDrawable颜色为半透明黑色
	    ColorDrawable dw = new ColorDrawable(0xb0000000);
	    //设置PopupWindow弹出窗体的背景
	    memberPopWindow.setBackgroundDrawable(dw);
	    memberPopWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.pop_bg));
	    // The alpha applies to the pop_bg drawable set just above: 150 of 255 makes it partly
	    // see-through.
	    memberPopWindow.getBackground().setAlpha(150);
	    //设置PopupWindow弹出窗体动画效果
	    memberPopWindow.setAnimationStyle(android.R.style.Animation_Toast);
	    
	     //获得头像在屏幕上的位置坐标
	    int[] location = new int[2]; 
	    imageView.getLocationOnScreen(location);    
	    memberPopWindow.showAtLocation(imageView, Gravity.NO_GRAVITY, location[0] + imageView.getWidth()+35,
	                     location[1]);  //显示PopupWindow 
	    
	    
	    // The window is shown before its members are loaded, so the list fills in once getMembers'
	    // handler sets the adapter.
	    getMembers(ac.getLoginUid());
	    
	    mView.setOnTouchListener(new OnTouchListener() {
	        public boolean onTouch(View v, MotionEvent event) {
	            //获得成员列表的顶部位置
	            int height = mView.findViewById(R.id.listpopwindow).getTop();
	            // The y value is relative to mView, which is the same frame of reference as the
	            // list's getTop, so the two can be compared directly.
	            int y=(int) event.getY();  //获得点击坐标数值
	            if(event.getAction()==MotionEvent.ACTION_UP){
	            if(y<height){   //点击位置在列表上方时关闭popWindow
	                memberPopWindow.dismiss();
	            }
	            }
	            // Returning true consumes every touch on the window's root view.
	            return true;
	        }
	    });
	    
	    listPopWindow.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				ac.saveCurMember(listMember.get(position));
				  // Clears the reading and read counts so that the previous member's numbers are
				  // not shown while the new member's stats load.
				  readingText.setText("0");
					readText.setText("0");
					getAllData();
				memberPopWindow.dismiss();

			}
	    	
	    });
	}
	
	/**
	 * Loads the account's members behind a progress dialog. Code 0 with a non-empty list sets the
	 * pop-up adapter, and code 1 and -1 (an AppException) show a toast; in every case the handler
	 * closes the dialog.
	 */
	private void getMembers(final String userid){
		UIHelper.startProgressDialog(context);
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 0){
					PopMemberListAdapter kAdapter = new PopMemberListAdapter(context,listMember);
					listPopWindow.setAdapter(kAdapter);
				}else if(msg.what==1){
					UIHelper.ToastMessage(context, "没成员");
				}else if(msg.what==-1){
					((AppException) msg.obj).makeToast(context);
				}
			    UIHelper.stopProgressDialog();
	        }
	    };
	    new Thread() {
	        public void run() {
	            Message msg = new Message();
	            try {
	            	// The account id comes from ac.getLoginUid() directly; the userid parameter is
	            	// not read.
	            	MemberList memberList = ac.getMembers(ac.getLoginUid(), "", "", true);
	            	if(memberList != null && memberList.getMemberList().size() >0){
	            		msg.what = 0;
	            		msg.obj = memberList;
	            		// listMember is set on the worker before the message is sent, so the
	            		// adapter and the item-click handler see the same list.
	            		listMember = memberList.getMemberList();
	            	}else{
	            		msg.what = 1;
	            	}
	            }catch (AppException e) {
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
		switch (item.getItemId()) {
        case R.id.action_search:
        	UIHelper.showSearch(context);
            break;
        case R.id.action_qrcode: 
       	    Intent openCameraIntent = new Intent(getActivity(),CaptureActivity.class);
			startActivityForResult(openCameraIntent, 0);
            break;
        case R.id.timeline: 
       	    // true selects the timeline share and false the chat share, in the WX share helper's
       	    // terms.
       	    wxShare(true);
            break;
        case R.id.weixin: 
       	    wxShare(false);
            break;
        case R.id.weibo: 
       	    // Text and image are built on demand from the current member and library. getImageObj
       	    // takes the library image that the header already shows.
       	    UIHelper.ShowWBShare(context,true, true, false, getTextObj(), getImageObj(), null);
            break;
       
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Builds a share page link from the current member id, AES-encrypted and then URL-encoded as
	 * UTF-8, plus a title of member and library name and the motto as the description. If the
	 * encoding fails, only the stack trace is printed and nothing is shared.
	 */
	private void wxShare(boolean WXSceneTimeline){
	    try {
			String webpageUrl= "http://library-share.example/library/?member="
					+ URLEncoder.encode(CyptoUtils.aesEncrypt("SHARE_AES_KEY_PLACEHOLDER",ac.getCurMember().getMemberid()),"utf-8");
			String title=ac.getCurMember().getName()+ "的家庭图书馆——"  + ac.getLoginInfo().getLibName() + "@尔雅家庭图书馆 (下载尔雅书香APP并关注我，分享阅读的乐趣)";
		    String desc = ac.getLoginInfo().getLibMotto();
		    
	    	UIHelper.showWXShare(context, WXSceneTimeline,  webpageUrl, title, desc, null);
	    } catch (UnsupportedEncodingException e) {
	        e.printStackTrace();
	    } 
	}

	/**
	 * Encodes the bitmap as PNG at quality 100 and, while the result is larger than maxBytes,
	 * re-encodes it as JPEG at 90, 80 and so on down to 0, then decodes the final bytes back into a
	 * new Bitmap. It returns null only if closing the stream throws.
	 */
	public static final Bitmap compressBitmap(Bitmap bitmap,long maxBytes){
	    try {
	        //Reusable stream for writing the bitmap
	         ByteArrayOutputStream baos = new ByteArrayOutputStream();

	        bitmap.compress(Bitmap.CompressFormat.PNG,100,baos);
	        int options = 90;
	        while(baos.toByteArray().length > maxBytes && options >= 0){
	            baos.reset();
	            bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
	            options = options-10;
	        }
	        byte[] bts = baos.toByteArray();

	        Bitmap bitmapToReturn = BitmapFactory.decodeByteArray(bts, 0, bts.length);

	        baos.close();

	        return bitmapToReturn;
	    } catch (IOException e) {
	        e.printStackTrace();
	    }
	    return null;
	}
	
	/**
	 * Produces the Weibo share text: member and library name, the same encrypted member link as
	 * wxShare, and a fixed tagline. If encoding fails, the text is left unset.
	 */
	private TextObject getTextObj() {
		TextObject textObject = new TextObject();
		try {
			textObject.text = ac.getCurMember().getName()+ "的家庭图书馆——"  + ac.getLoginInfo().getLibName() 
					+ " http://library-share.example/library/?member=" + URLEncoder.encode(CyptoUtils.aesEncrypt("SHARE_AES_KEY_PLACEHOLDER",ac.getCurMember().getMemberid()),"utf-8")
					+ " @尔雅家庭图书馆  (下载尔雅书香APP并关注我，分享阅读的乐趣)";
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return textObject;
	}
	
	/**
	 * Takes the library image as the header shows it (its placeholder until loaded).
	 */
	private ImageObject getImageObj() {
		ImageObject imageObject = new ImageObject();
		Bitmap bitmap = ((BitmapDrawable) headImage.getDrawable()).getBitmap();
		imageObject.setImageObject(bitmap);
		return imageObject;
	}

	@Override
	public void onDestroyView() {
		// Closes any progress dialog still open from getMembers.
		UIHelper.stopProgressDialog();
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		// Pairs with the registration in onAttach.
		getActivity().unregisterReceiver(receiveBroadCast);
		super.onDetach();
	}
	
	
	
	/**
	 * Every action in the onAttach filter leads to the same full reload; the separate branches
	 * only match the action strings.
	 */
	class ReceiveBroadCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Library.LIBRARY)) {
				getAllData();
			}else if (intent.getAction().equals(BookScan.BOOKSCAN)) {
				getAllData();
			}else if (intent.getAction().equals(MemberManager.MEMBERMANAGER)) {
				getAllData();
			}else if (intent.getAction().equals(BookDetail.BOOKDETAIL)) {
				getAllData();
			}else if (intent.getAction().equals(BookCategory.BOOKCATEGORY)) {
				getAllData();
			}else if (intent.getAction().equals(UpdateUserInfo.UPDATEUSERINFO)) {
				getAllData();
			}
		}
	}
	
	
	@Override
	public void onResume(){
		super.onResume();
		MobclickAgent.onPageStart("HomeFragment");
	}
}
