/*
 * Wraps one AdapterView or ScrollView between a header inflated above it, hidden by a negative top
 * margin, and a footer appended below, and reveals them by scrolling the whole layout: negative
 * scrollY shows the header, positive the footer. dispatchTouchEvent takes every touch, uses
 * isOnTargetTop and isOnTargetBottom to decide whether a move becomes a pull, scrolls by half the
 * finger travel and forwards the events of a non-pull gesture to the target. On release
 * completeTouch springs back or parks the header or footer fully open and calls the listener;
 * onHeaderRefreshComplete or onFooterRefreshComplete later scroll back through the Scroller and
 * computeScroll.
 */
package com.selsatec.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Scroller;
import android.widget.TextView;

import com.selsatec.app.R;

public class PullToRefreshView extends LinearLayout {
    /**
     * 注释：当前ScrollView滑动的状态
     */
    private static final int PULL_UP_STATE = 0;
    private static final int PULL_DOWN_STATE = 1;

    /**
     * 注释：ScrollView中头部的状态
     */
    private static final int HEADER_PULL_TO_REFRESH = 11;
    private static final int HEADER_RELEASE_TO_REFRESH = 12;
    private static final int HEADER_REFRESHING = 13;
    private static final int HEADER_REFRESH_CLOSE = 14;

    /**
     * 注释：ScrollView中尾部的状态
     */
    private static final int FOOTER_PULL_TO_REFRESH = 21;
    private static final int FOOTER_RELEASE_TO_REFRESH = 22;
    private static final int FOOTER_REFRESHING = 23;
    private static final int FOOTER_REFRESH_CLOSE = 24;

    /**
     * 注释：当前context对象
     */
    private Context mContext;
    /**
     * 注释：需要处理的目标View
     */
    private ViewGroup mTargetView;
    /**
     * 注释：目标view中的scrollView
     */
    private ScrollView mScrollView;
    /**
     * 注释：目标view中的ListView
     */
    private AdapterView<?> mAdapterView;
    /**
     * 注释：当前下拉状态
     */
    private int mHeaderState = HEADER_REFRESH_CLOSE;
    /**
     * Both states start closed and return to CLOSE whenever a pull is abandoned or a refresh
     * completes.
     */
    private int mFooterState = FOOTER_REFRESH_CLOSE;

    /**
     * 注释：上一次的y轴坐标
     */
    private int mLastMotionY;

    private OnHeaderRefreshListener mOnHeaderRefreshListener;
    private OnFooterRefreshListener mOnFooterRefreshListener;
    private View mHeaderView;
    private ImageView mHeaderImageView;
    private TextView mHeaderTextView;
    private TextView mHeaderUpdateTextView;
    private ProgressBar mHeaderProgressBar;
    private View mFooterView;
    private ImageView mFooterImageView;
    private TextView mFooterTextView;
    private ProgressBar mFooterProgressBar;

    /**
     * 注释：动画标示
     */
    private boolean isHeaderPlayAnim = false;
    private boolean isFooterPlayAnim = false;

    private RotateAnimation mFlipAnimation;
    private RotateAnimation mReverseFlipAnimation;

    private RotateAnimation mFooterFlipAnim;
    private RotateAnimation mFooterReverseFlipAnim;

    private LayoutInflater mInflater;
    private Scroller mScroller;
    /**
     * Milliseconds, shared by every arrow rotation and every Scroller spring-back or park.
     */
    private final int ANIM_DERATION_TIME = 250;
    /**
     * PULL_DOWN_STATE, PULL_UP_STATE, or -1 after ACTION_DOWN before any pull; completeTouch acts
     * only on the first two.
     */
    private int mPullState;

    /**
     * 注释：是否不再把触摸事件分发给目标View
     */
    private boolean mCancelSended = false;

    /**
     * 注释：头部局的高度
     */
    private int mHeaderViewHeight;
    /**
     * Measured once in addFooterView; completeTouch and footerPrepareToRefresh compare the upward
     * scroll against it as the load threshold.
     */
    private int mFooterViewHeight;
    /**
     * 注释：是否禁止上拉加载
     */
	private boolean isPullUpBanned;

    public PullToRefreshView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    /**
     * When inflated from XML, init adds the header before the XML children are added, so the
     * header becomes the first child and sits above the content.
     */
    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    /**
     * 注释：初始化数据
     */
    private void init() {
        // Runs the animated scrolls started in completeTouch and the refresh-complete methods;
        // computeScroll applies each step.
        mScroller = new Scroller(mContext);
        //创建头部局上箭头的动画
        mFlipAnimation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        mFlipAnimation.setInterpolator(new LinearInterpolator());
        mFlipAnimation.setDuration(ANIM_DERATION_TIME);
        // Keeping the end angle lets mReverseFlipAnimation start at -180, exactly where this one
        // leaves the arrow.
        mFlipAnimation.setFillAfter(true);
        //创建头部局下箭头的动画
        mReverseFlipAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        mReverseFlipAnimation.setInterpolator(new LinearInterpolator());
        mReverseFlipAnimation.setDuration(ANIM_DERATION_TIME);
        mReverseFlipAnimation.setFillAfter(true);
        //创建底部局 上拉 加载 的动画
        mFooterFlipAnim = new RotateAnimation(0, 180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        mFooterFlipAnim.setInterpolator(new LinearInterpolator());
        mFooterFlipAnim.setDuration(ANIM_DERATION_TIME);
        mFooterFlipAnim.setFillAfter(true);
        //创建底部局 下拉 加载 的动画
        mFooterReverseFlipAnim = new RotateAnimation(180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        mFooterReverseFlipAnim.setInterpolator(new LinearInterpolator());
        mFooterReverseFlipAnim.setDuration(ANIM_DERATION_TIME);
        mFooterReverseFlipAnim.setFillAfter(true);
        mInflater = LayoutInflater.from(getContext());
        //添加并设置头部局
        addHeaderView();
    }

    /**
     * 注释：添加并设置头部局
     */
    private void addHeaderView() {
        // Inflating against this layout without attaching gives the header layout params from its
        // XML, which measureView reads.
        mHeaderView = mInflater.inflate(R.layout.refresh_header, this, false);
        mHeaderImageView = (ImageView) mHeaderView.findViewById(R.id.pull_to_refresh_image);
        mHeaderTextView = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_text);
        mHeaderTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mHeaderUpdateTextView = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_updated_at);
        mHeaderUpdateTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mHeaderProgressBar = (ProgressBar) mHeaderView.findViewById(R.id.pull_to_refresh_progress);

        // Measured before any layout pass, because the hiding offset must be known when the header
        // is added.
        measureView(mHeaderView);
        //注释：获取头部局的高度
        mHeaderViewHeight = mHeaderView.getMeasuredHeight();
        // The height is fixed to the measured value so the negative top margin hides exactly the
        // whole header; e.g. a 120-px header gets topMargin -120 and shows only as scrollY goes
        // below 0.
        LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, mHeaderViewHeight);

        //注释：设置top为负数这时候头部就不会被显示出来（在顶部由于隐藏了）
        params.topMargin = -(mHeaderViewHeight);
        addView(mHeaderView, params);
    }

    /**
     * 注释：添加并设置底部局
     */
    private void addFooterView() {
        mFooterView = mInflater.inflate(R.layout.refresh_footer, this, false);
        mFooterImageView = (ImageView) mFooterView.findViewById(R.id.pull_to_load_image);
        mFooterTextView = (TextView) mFooterView.findViewById(R.id.pull_to_load_text);
        mFooterTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mFooterProgressBar = (ProgressBar) mFooterView.findViewById(R.id.pull_to_load_progress);

        measureView(mFooterView);
        mFooterViewHeight = mFooterView.getMeasuredHeight();
        LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, mFooterViewHeight);

        // Appended after the XML content because this runs from onFinishInflate, so it lies below
        // the content and shows as scrollY turns positive.
        addView(mFooterView, params);
    }

    /**
     * 注释：在View完成XML布局的加载时候调用它
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The footer must be added before the count check in initContentAdapterView, which counts
        // it among the three children.
        addFooterView();
        //初始化Adapter
        initContentAdapterView();
    }

    /**
     * 注释：初始化ListView或者Adapter
     */
    private void initContentAdapterView() {
        int count = getChildCount();
        // Header and footer are two of the children, so at least one child must come from the XML.
        if (count < 3) {
            throw new IllegalArgumentException("this layout must contain 3 child views,and AdapterView or ScrollView must in the second position!");
        }
        View view;
        // Every child is checked; if several match, the last AdapterView or ScrollView found wins.
        for (int i = 0; i < count; ++i) {
            view = getChildAt(i);
            if (view instanceof AdapterView<?>) {
                mAdapterView = (AdapterView<?>) view;
            }
            if (view instanceof ScrollView) {
                mScrollView = (ScrollView) view;
            }
        }
        // An AdapterView is the touch target when both kinds are present; the top and bottom
        // checks still consult both.
        if (mAdapterView != null) {
            mTargetView = mAdapterView;
        } else {
            mTargetView = mScrollView;
        }
        if (mAdapterView == null && mScrollView == null) {
            throw new IllegalArgumentException("must contain a AdapterView or ScrollView in this layout!");
        }
    }

    /**
     * 注释：测量View的宽高
     */
    private void measureView(View child) {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        // A view with no params is measured as fill-width, wrap-height.
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // A parent spec of 0 is UNSPECIFIED with size 0, so the width is unconstrained unless the
        // params give a fixed width.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        // A fixed positive height is used exactly; MATCH_PARENT and WRAP_CONTENT are negative and
        // fall to UNSPECIFIED, so the view reports its natural height.
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    /**
     * 注释：判断View是否处于顶部
     */
    private boolean isOnTargetTop() {
        boolean ret = false;
        // While the header is refreshing this reports false, which blocks a second pull-down until
        // onHeaderRefreshComplete resets the state.
        if (mHeaderState != HEADER_REFRESHING) {
            if (mAdapterView != null) {
                View topView = mAdapterView.getChildAt(0);
                // An empty adapter view has no child, so it never counts as being at the top.
                if (topView == null) {
                    return ret;
                }
                if (mAdapterView.getFirstVisiblePosition() == 0 && topView.getTop() == 0) {
                    return true;
                }
                int top = topView.getTop();
                int padding = mAdapterView.getPaddingTop();
                // Allows up to 8 px between the first child's top and the top padding; e.g.
                // padding 10 and top 16 gives 6, still at the top.
                if (mAdapterView.getFirstVisiblePosition() == 0 && Math.abs(top - padding) <= 8) {
                    return true;
                }
            }
            // Checked even when an AdapterView was found, so either kind at its start allows a
            // pull.
            if (mScrollView != null) {
                if (mScrollView.getScrollY() == 0) {
                    return true;
                }
            }
        }
        return ret;
    }

    /**
     * 注释：判断View是否处于底部
     */
    private boolean isOnTargetBottom() {
        boolean ret = false;
        
        // A refreshing footer or a banned pull-up makes this false, so no new pull-up can start.
        if(mFooterState != FOOTER_REFRESHING && !isPullUpBanned){
	        if (mAdapterView != null) {
	            View bottomView = mAdapterView.getChildAt(mAdapterView.getChildCount() - 1);
	            if (bottomView == null) {
	                return ret;
	            }
	            // The last child must end within this layout's height and be the adapter's last
	            // item; a short list that fits entirely passes both tests.
	            if (bottomView.getBottom() <= getHeight() &&
	                    mAdapterView.getLastVisiblePosition() == mAdapterView.getCount() - 1) {
	                return true;
	            }
	        }
	        if (mScrollView != null) {
	            View scroller_child = mScrollView.getChildAt(0);
	            // True once content height is at most the visible height plus the scroll offset;
	            // e.g. content 1500, height 800 and scrollY 700 gives 1500 <= 1500.
	            if (scroller_child.getMeasuredHeight() <= getHeight() + mScrollView.getScrollY()) {
	                return true;
	            }
	        }
        }
        return ret;
    }

    /**
     * 注释：拉动事件处理完成。控制弹回或执行刷新过程
     */
    private void completeTouch() {
        // Negative means the header is out, positive the footer.
        int curScrollY = getScrollY();
        //头部局刷新动画
        if (mPullState == PULL_DOWN_STATE) {
            //升高到一定高度则进行刷新
            if (Math.abs(curScrollY) >= mHeaderViewHeight) {
                // Parks at -mHeaderViewHeight so the header stays fully open while refreshing:
                // with height 100 and scrollY -150, dy = -(100 - 150) = 50, ending at -100.
                mScroller.startScroll(0, curScrollY, 0, -(mHeaderViewHeight + curScrollY), ANIM_DERATION_TIME);
                headerRefreshing();
            } else {
                // Short of the threshold it springs back to 0 and the header returns to CLOSE.
                mScroller.startScroll(0, curScrollY, 0, -curScrollY, ANIM_DERATION_TIME);
                mHeaderState = HEADER_REFRESH_CLOSE;
                updateHeaderView();
            }
        }
        //底部局刷新动画
        else if (mPullState == PULL_UP_STATE) {
            if (Math.abs(curScrollY) >= mFooterViewHeight) {
                // Parks at +mFooterViewHeight: with height 100 and scrollY 150, dy = -(150 - 100)
                // = -50, ending at 100.
                mScroller.startScroll(0, curScrollY, 0, -(curScrollY - mFooterViewHeight), ANIM_DERATION_TIME);
                footerRefreshing();
            } else {
                mScroller.startScroll(0, curScrollY, 0, -curScrollY, ANIM_DERATION_TIME);
                mFooterState = FOOTER_REFRESH_CLOSE;
                updateFooterView();
            }
        }
        // Triggers the redraw that makes computeScroll step the Scroller.
        invalidate();
    }

    /**
     * 注释：分发触摸事件
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        //顶部和底部点击事件
        boolean isOnTop = isOnTargetTop();
        // Both checks run on every event, so the decision follows the target's current scroll
        // position.
        boolean isOnBottom = isOnTargetBottom();
        //获取点击坐标（这里指的是RawY）
        int eventY = (int) e.getRawY();
        int scrollY = getScrollY();
        // The flag's value before this event, so the forwarding step below can spot the move on
        // which a pull first takes over.
        boolean cancelSended = mCancelSended;
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastMotionY = eventY;
                mCancelSended = false;
                // No pull yet in this gesture, so a tap during a refresh does not start another.
                mPullState = -1;
                break;
            case MotionEvent.ACTION_MOVE:
                // Finger travel since the previous event, positive when moving down.
                int offset = eventY - mLastMotionY;
                //注释：顶部下拉
                // A pull-down starts only by moving down from rest, so content that is at the top
                // and the bottom at once can still be pulled up.
                if (isOnTop && Math.abs(offset) > 0 && (scrollY < 0 || scrollY == 0 && offset > 0)) {
                    mPullState = PULL_DOWN_STATE;
                    // The header follows half the finger travel with truncating division: from
                    // rest, 20 px down gives -10, while a 1-px move gives 0 and falls to the else
                    // branch.
                    int toScrollY = scrollY - offset / 2;
                    //注释:按一半的移动距离拉出头部
                    if (toScrollY < 0) {
                        // From here the target stops receiving events, since the pull owns the
                        // gesture.
                        mCancelSended = true;
                        scrollTo(0, toScrollY);
                        //设置头部提示局的状态
                        headerPrepareToRefresh();
                    }
                    //注释:已推回原位，恢复到顶部
                    else {
                        // Pushed back past the start: snap to 0 and let the target receive events
                        // again.
                        mCancelSended = false;
                        scrollTo(0, 0);
                    }
                }
                //注释：底部上拉
                else if (isOnBottom && Math.abs(offset) > 0) {
                    Log.e("eee","底部移动了.........");
                    mPullState = PULL_UP_STATE;
                    // Moving up makes offset negative, so toScrollY grows: 20 px up from rest
                    // gives 10 and reveals 10 px of footer.
                    int toScrollY = scrollY - offset / 2;
                    if (toScrollY > 0) {
                        mCancelSended = true;
                        scrollTo(0, toScrollY);

                        footerPrepareToRefresh();
                    } else {
                        mCancelSended = false;
                        scrollTo(0, 0);
                    }
                }
                // Updated on every move, so each offset is measured from the previous event, not
                // from the down point.
                mLastMotionY = eventY;

                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                //拉动事件处理完成。控制弹回或执行刷新过程
                completeTouch();
                break;
        }
        // The target sees the full event stream, including down and up, unless a pull is in
        // progress; when a pull takes over, the target gets a cancel so a pressed item is released.
        if (!mCancelSended) {
            mTargetView.dispatchTouchEvent(e);
        } else if (!cancelSended) {
            // A copy keeps the current event's coordinates and time, and it is recycled after
            // dispatch.
            MotionEvent cancel = MotionEvent.obtain(e);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            mTargetView.dispatchTouchEvent(cancel);
            cancel.recycle();
        }
        // Always consumed here, so this layout receives the whole gesture and passes events on
        // itself.
        return true;
    }

    /**
     * 注释：头文件是否准备好刷新的状态
     */
    private void headerPrepareToRefresh() {
        int newScrollY = getScrollY();
        // Moves one state per call: CLOSE to PULL within the header height, PULL to RELEASE beyond
        // it, RELEASE back to PULL within it. With height 100, scrollY -60 gives PULL, -120 gives
        // RELEASE, and -80 afterwards gives PULL again with the reverse arrow turn. A first move
        // that jumps straight past the height leaves it CLOSE.
        if (Math.abs(newScrollY) <= mHeaderViewHeight && mHeaderState == HEADER_REFRESH_CLOSE) {
            mHeaderState = HEADER_PULL_TO_REFRESH;
            updateHeaderView();
        } else if (Math.abs(newScrollY) > mHeaderViewHeight && mHeaderState == HEADER_PULL_TO_REFRESH) {
            mHeaderState = HEADER_RELEASE_TO_REFRESH;
            updateHeaderView();
        } else if (Math.abs(newScrollY) <= mHeaderViewHeight && mHeaderState == HEADER_RELEASE_TO_REFRESH) {
            mHeaderState = HEADER_PULL_TO_REFRESH;
            // Marks the return from RELEASE so updateHeaderView turns the arrow back; a first pull
            // from CLOSE shows no rotation.
            isHeaderPlayAnim = true;
            updateHeaderView();
        }
    }

    /**
     * 注释：底部文件是否准备好刷新的状态
     */
    private void footerPrepareToRefresh() {
        int newScrollY = getScrollY();
        // Same one-step transitions as the header, measured against mFooterViewHeight on the
        // positive side.
        if (Math.abs(newScrollY) <= mFooterViewHeight && mFooterState == FOOTER_REFRESH_CLOSE) {
            mFooterState = FOOTER_PULL_TO_REFRESH;
            updateFooterView();
        } else if (Math.abs(newScrollY) > mFooterViewHeight && mFooterState == FOOTER_PULL_TO_REFRESH) {
            mFooterState = FOOTER_RELEASE_TO_REFRESH;
            updateFooterView();
        } else if (Math.abs(newScrollY) <= mFooterViewHeight && mFooterState == FOOTER_RELEASE_TO_REFRESH) {
            isFooterPlayAnim = true;
            mFooterState = FOOTER_PULL_TO_REFRESH;
            updateFooterView();
        }
    }

    /**
     * 注释：更新头文件内容
     */
    private void updateHeaderView() {
        switch (mHeaderState) {
            case HEADER_PULL_TO_REFRESH: {
                // Rotates only after a RELEASE, because the arrow then rests at -180 from the
                // fill-after flip.
                if (isHeaderPlayAnim) {
                    mHeaderImageView.startAnimation(mReverseFlipAnimation);
                }
                mHeaderTextView.setText("下拉可以刷新");
            }
            break;
            case HEADER_RELEASE_TO_REFRESH: {
                // Each entry into RELEASE flips the arrow to -180 and holds it there.
                mHeaderImageView.startAnimation(mFlipAnimation);
                mHeaderTextView.setText("松开即可刷新");
            }
            break;
            case HEADER_REFRESHING: {
                // Clearing the animation drops the held rotation, so the arrow is upright again
                // when it reappears.
                mHeaderImageView.clearAnimation();
                mHeaderImageView.setVisibility(View.INVISIBLE);
                mHeaderTextView.setText("加载中...");
                mHeaderProgressBar.setVisibility(View.VISIBLE);
            }
            break;
            case HEADER_REFRESH_CLOSE: {
                // Reset here so the next pull starts without the reverse animation.
                isHeaderPlayAnim = false;
                mHeaderImageView.setVisibility(View.VISIBLE);

                mHeaderTextView.setText("下拉可以刷新");
                mHeaderProgressBar.setVisibility(View.INVISIBLE);
            }
            break;
            default:

                break;
        }
    }

    /**
     * 注释：更新底部文件内容
     */
    private void updateFooterView() {
        switch (mFooterState) {
            case FOOTER_PULL_TO_REFRESH: {
                if (isFooterPlayAnim) {
                    // Plays only after a FOOTER_RELEASE_TO_REFRESH, when the arrow is held at 180.
                    mFooterImageView.startAnimation(mFooterReverseFlipAnim);
                }
                mFooterTextView.setText("上拉加载全部");
            }
            break;
            case FOOTER_RELEASE_TO_REFRESH: {
                mFooterImageView.startAnimation(mFooterFlipAnim);
                mFooterTextView.setText("松开即可加载");
            }
            break;
            case FOOTER_REFRESHING: {
                // Clearing drops the held 180-degree rotation before the arrow is hidden.
                mFooterImageView.clearAnimation();
                mFooterImageView.setVisibility(View.INVISIBLE);
                mFooterTextView.setText("加载中...");
                mFooterProgressBar.setVisibility(View.VISIBLE);
            }
            break;
            case FOOTER_REFRESH_CLOSE: {
                isFooterPlayAnim = false;
                mFooterImageView.setVisibility(View.VISIBLE);
                mFooterTextView.setText("上拉加载全部");
                mFooterProgressBar.setVisibility(View.INVISIBLE);
            }
            break;

            default:
                break;
        }
    }

    /**
     * 注释：开启头文件刷新
     */
    private void headerRefreshing() {
        mHeaderState = HEADER_REFRESHING;
        updateHeaderView();
        // Called during the release event while the header is parked open; it stays open until
        // onHeaderRefreshComplete is called.
        if (mOnHeaderRefreshListener != null) {
            mOnHeaderRefreshListener.onHeaderRefresh(this);
        }
    }

    /**
     * 注释：开启底部文件刷新
     */
    private void footerRefreshing() {
        mFooterState = FOOTER_REFRESHING;
        updateFooterView();
        // The footer stays parked open until onFooterRefreshComplete is called.
        if (mOnFooterRefreshListener != null) {
            mOnFooterRefreshListener.onFooterRefresh(this);
        }
    }

    /**
     * 注释：头文件刷新完成
     */
    public void onHeaderRefreshComplete() {
        int curScrollY = getScrollY();
        // Scrolls from the current position back to 0, whichever side is open.
        mScroller.startScroll(0, curScrollY, 0, -curScrollY, ANIM_DERATION_TIME);
        mHeaderState = HEADER_REFRESH_CLOSE;
        updateHeaderView();
    }

    /**
     * 注释：底部文件刷新完成
     */
    public void onFooterRefreshComplete() {
        int curScrollY = getScrollY();
        mScroller.startScroll(0, curScrollY, 0, -curScrollY, ANIM_DERATION_TIME);
        mFooterState = FOOTER_REFRESH_CLOSE;
        updateFooterView();
    }

    /**
     * 注释：头文件刷新和设置 刷新时间
     */
    public void onHeaderRefreshComplete(CharSequence lastUpdated) {
        // The time text is set before the header closes.
        setLastUpdated(lastUpdated);
        onHeaderRefreshComplete();
    }

    /**
     * 注释：刷新更新当前时间
     */
    public void setLastUpdated(CharSequence lastUpdated) {
        // Null hides the line with GONE, which also removes its space from the header.
        if (lastUpdated != null) {
            mHeaderUpdateTextView.setVisibility(View.VISIBLE);
            mHeaderUpdateTextView.setText(lastUpdated);
        } else {
            mHeaderUpdateTextView.setVisibility(View.GONE);
        }
    }

    /**
     * 注释：是否禁止上拉加载
     */
	public void isBanPullUpRefresh(boolean isPullUpBanned) {
		// Acts only on a change, so repeated calls with the same value do nothing.
		if (this.isPullUpBanned != isPullUpBanned) {
			this.isPullUpBanned = isPullUpBanned;
			if (isPullUpBanned) {
				// Banning first closes any footer refresh and starts the scroll back to 0 before
				// hiding the footer.
				onFooterRefreshComplete();
				mFooterView.setVisibility(View.GONE);
			} else {
				mFooterView.setVisibility(View.VISIBLE);
			}
		}
	}

    /**
     * 注释：执行计算滚动会先调用这个函数
     */
    @Override
    public void computeScroll() {
        // computeScrollOffset is true while a scroll is still running; each step moves the layout
        // and posts another frame until it ends.
        if (mScroller.computeScrollOffset()) {
            scrollTo(0, mScroller.getCurrY());
            postInvalidate();
        }
        super.computeScroll();
    }

    /**
     * 注释：刷新头文件监听
     */
    public interface OnHeaderRefreshListener {
        /**
         * Called once for each pull released past the header height; the header stays open until
         * onHeaderRefreshComplete runs.
         */
        void onHeaderRefresh(PullToRefreshView view);
    }

    /**
     * 注释：刷新底部文件监听
     */
    public interface OnFooterRefreshListener {
        void onFooterRefresh(PullToRefreshView view);
    }

    /**
     * 注释：设置监听事件
     */
    public void setOnHeaderRefreshListener(OnHeaderRefreshListener headerRefreshListener) {
        // Null is allowed; headerRefreshing checks for it before calling.
        mOnHeaderRefreshListener = headerRefreshListener;
    }

    public void setOnFooterRefreshListener(OnFooterRefreshListener footerRefreshListener) {
        mOnFooterRefreshListener = footerRefreshListener;
    }
}
