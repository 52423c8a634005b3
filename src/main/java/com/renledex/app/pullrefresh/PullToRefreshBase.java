/*
 * Vertical container of header, refreshable child and footer that turns a downward drag into a
 * refresh. The header is hidden by a top padding of minus its height. onInterceptTouchEvent takes
 * the gesture once the child is at its top, and onTouchEvent then reveals the header by half the
 * finger travel and sets its state. A lift past the header height calls the listener, which must
 * later call onPullDownRefreshComplete to hide the header again.
 */
package com.renledex.app.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.renledex.app.pullrefresh.ILoadingLayout.State;

/**
 * 下拉刷新的基类：头部 + 可刷新的View + 底部，头部由负的顶部padding隐藏，下拉时逐渐露出
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * Finger travel is divided by this, so a 200px drag reveals 100px of header.
     */
    private static final float OFFSET_RADIO = 2.0f;//拉动距离的阻尼系数
    private HeaderLoadingLayout mHeaderLayout;
    private FooterLoadingLayout mFooterLayout;
    private T mRefreshableView;
    private int mHeaderHeight;
    private int mTouchSlop;
    private float mDownY;
    /**
     * Package-private so that PullToRefreshListView can fire the pull-up callback from its scroll
     * listener.
     */
    OnRefreshListener<T> mRefreshListener;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeaderLayout = new HeaderLoadingLayout(context);
        mFooterLayout = new FooterLoadingLayout(context);
        // Called from this constructor, so the subclass's own fields are not yet initialized when
        // it runs.
        mRefreshableView = createRefreshableView(context, attrs);
        addView(mHeaderLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Height 0 with weight 1 lets the child take all the space that the header and footer
        // leave.
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addView(mFooterLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mFooterLayout.setVisibility(GONE);
        // Measuring with 0 specs (unspecified) gives the header's natural height before any layout
        // pass, so the negative padding can be set right away.
        mHeaderLayout.measure(0, 0);
        mHeaderHeight = mHeaderLayout.getContentSize();
        setPadding(0, -mHeaderHeight, 0, 0);
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullDown();

    public T getRefreshableView() {
        return mRefreshableView;
    }

    public void setPullLoadEnabled(boolean pullLoadEnabled) {
        mFooterLayout.setVisibility(pullLoadEnabled ? VISIBLE : GONE);
    }

    public void setOnRefreshListener(OnRefreshListener<T> refreshListener) {
        mRefreshListener = refreshListener;
    }

    public void setLastUpdatedLabel(CharSequence label) {
        mHeaderLayout.setLastUpdatedLabel(label);
    }

    public void onPullDownRefreshComplete() {
        mHeaderLayout.setState(State.RESET);
        setPadding(0, -mHeaderHeight, 0, 0);
    }

    public void onPullUpRefreshComplete() {
        mFooterLayout.setState(State.RESET);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            // Takes the gesture only for a downward move beyond the touch slop, only while no
            // refresh is running, and only while the child reports it is at its top. Upward moves
            // stay with the child.
            return mHeaderLayout.getState() != State.REFRESHING && ev.getY() - mDownY > mTouchSlop && isReadyForPullDown();
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mHeaderLayout.getState() != State.REFRESHING) {
                    // Example with a header 120px high: a finger 300px below mDownY gives pulled
                    // 150, padding +30 and RELEASE_TO_REFRESH. A finger 200px below gives pulled
                    // 100, padding -20 and PULL_TO_REFRESH. Upward travel clamps to 0, so the
                    // header never moves above its hidden position.
                    int pulled = Math.max(0, (int) ((ev.getY() - mDownY) / OFFSET_RADIO));
                    setPadding(0, pulled - mHeaderHeight, 0, 0);
                    mHeaderLayout.setState(pulled > mHeaderHeight ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only a lift in the ready state starts a refresh. A cancel, or a lift before the
                // release point, hides the header again. A touch that ends while a refresh is
                // running leaves the header as it is.
                if (ev.getAction() == MotionEvent.ACTION_UP && mHeaderLayout.getState() == State.RELEASE_TO_REFRESH) {
                    mHeaderLayout.setState(State.REFRESHING);
                    // Zero padding keeps the whole header showing while the refresh runs.
                    setPadding(0, 0, 0, 0);
                    if (mRefreshListener != null) {
                        mRefreshListener.onPullDownToRefresh(this);
                    }
                } else if (mHeaderLayout.getState() != State.REFRESHING) {
                    onPullDownRefreshComplete();
                }
                return true;
        }
        return false;
    }
}
