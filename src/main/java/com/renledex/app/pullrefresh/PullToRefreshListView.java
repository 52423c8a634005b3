/*
 * ListView version of the pull-to-refresh container that also loads more when the list reaches its
 * end. It registers itself as the list's scroll listener. When scroll load is on, a scroll that
 * goes idle or flings with the last item visible puts the extra footer into REFRESHING and calls
 * onPullUpToRefresh. onPullUpRefreshComplete resets the footer so that the next load can fire.
 */
package com.renledex.app.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

import com.renledex.app.pullrefresh.ILoadingLayout.State;

/**
 * 支持下拉刷新和滑动到底部自动加载更多的ListView
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> implements AbsListView.OnScrollListener {
    private FooterLoadingLayout mLoadMoreFooter;
    private boolean mScrollLoadEnabled;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Created after super returns, because createRefreshableView already ran inside the super
        // constructor.
        mLoadMoreFooter = new FooterLoadingLayout(context);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context);
        listView.setOnScrollListener(this);
        return listView;
    }

    @Override
    protected boolean isReadyForPullDown() {
        ListView listView = getRefreshableView();
        // An empty list counts as being at the top. Otherwise the first visible row must be item
        // 0, with its top not above the list's top padding.
        return listView.getChildCount() == 0
                || listView.getFirstVisiblePosition() == 0 && listView.getChildAt(0).getTop() >= listView.getPaddingTop();
    }

    public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
        // The flag check stops the footer from being added twice or removed when absent. The false
        // argument makes the footer row not selectable.
        if (scrollLoadEnabled && !mScrollLoadEnabled) {
            getRefreshableView().addFooterView(mLoadMoreFooter, null, false);
        } else if (!scrollLoadEnabled && mScrollLoadEnabled) {
            getRefreshableView().removeFooterView(mLoadMoreFooter);
        }
        mScrollLoadEnabled = scrollLoadEnabled;
    }

    @Override
    public void onPullUpRefreshComplete() {
        super.onPullUpRefreshComplete();
        mLoadMoreFooter.setState(State.RESET);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mScrollLoadEnabled && mLoadMoreFooter.getState() != State.REFRESHING
                && (scrollState == SCROLL_STATE_IDLE || scrollState == SCROLL_STATE_FLING)
                && view.getLastVisiblePosition() >= view.getCount() - 1) {
            mLoadMoreFooter.setState(State.REFRESHING);
            if (mRefreshListener != null) {
                mRefreshListener.onPullUpToRefresh(this);
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
