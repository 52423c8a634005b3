/*
 * Shows the user's recharge records as a paged list with pull-down refresh and
 * scroll-to-load-more. onCreate and the reload button fetch page one. Pulling down resets pageNum
 * to 1, and reaching the end of the list increments it; both then send the same GET request with
 * pageNum and PAGE_SIZE. handleDataBySelf replaces the list on page one and appends on later
 * pages, and turns load-more off once a page returns fewer than PAGE_SIZE rows. pageNum,
 * isCanLoadMore and arrayList are shared by the listeners and the response handlers, so a failed
 * page is undone by decrementing pageNum.
 */
package com.renledex.app.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.renledex.app.R;
import com.renledex.app.adapter.RechargeDetailAdapter;
import com.renledex.app.http.VolleyManager;
import com.renledex.app.mode.MetaMode;
import com.renledex.app.mode.RechargeData;
import com.renledex.app.pullrefresh.PullToRefreshBase;
import com.renledex.app.pullrefresh.PullToRefreshListView;
import com.renledex.app.utils.AppUtils;
import com.renledex.app.utils.DensityUtils;
import com.renledex.app.utils.NetWorkUtils;
import com.renledex.app.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 充值明细订单
 */
public class RechargeDetailActivity extends BaseActivity {
    /**
     * 下拉刷新、listView
     */
    PullToRefreshListView pullToRefreshListView;
    /**
     * 充值明细订单
     */
    ListView mListView;
    /**
     * 每页加载的数据
     */
    private static final int PAGE_SIZE = 20;
    /**
     * 当前页码
     */
    private int pageNum = 1;
    /**
     * 是否可以加载更多
     */
    private boolean isCanLoadMore = true;
    /**
     * 标题
     */
    TextView titleTextView;
    /**
     * 没有订单的布局
     */
    LinearLayout noTripLinearLayout;
    /**
     * 重新加载的布局
     */
    LinearLayout reLoadLinearLayout;
    /**
     * 没有数据提示
     */
    private TextView noDataTextView;

    /**
     * 充值明细订单
     */
    private RechargeDetailAdapter adapter;

    /**
     * 充值明细订单集合
     */
    private ArrayList<RechargeData> arrayList = new ArrayList<RechargeData>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_trip);
        // initView must run right after setContentView, because every view field is looked up in
        // this layout and the code below uses them.
        initView();
        // Without a network the list and empty view are hidden and only the reload layout shows;
        // its button retries through onClick.
        if (NetWorkUtils.isConnected(getBaseContext())) {
            startProgressDialog("");
            loadDataFromNetwork();
        } else {
            pullToRefreshListView.setVisibility(View.GONE);
            noTripLinearLayout.setVisibility(View.GONE);
            reLoadLinearLayout.setVisibility(View.VISIBLE);
            ToastUtils.show(this, getResources().getString(R.string.no_internet));
        }

    }

    @Override
    public void initView() {
        titleTextView = (TextView) findViewById(R.id.title_textView);
        titleTextView.setText("充值明细");
        noDataTextView = (TextView) findViewById(R.id.no_data_view);
        noDataTextView.setText("暂无充值记录");
        reLoadLinearLayout = (LinearLayout) findViewById(R.id.reload_layout_view);
        noTripLinearLayout = (LinearLayout) findViewById(R.id.no_data_layout_view);
        findViewById(R.id.reload_button).setOnClickListener(this);
        findViewById(R.id.back_imageView).setOnClickListener(this);
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
        mListView = pullToRefreshListView.getRefreshableView();
        // The pull-up gesture is off, so later pages load only by scrolling to the end;
        // handleDataBySelf turns this off again once the last page arrives.
        pullToRefreshListView.setPullLoadEnabled(false);
        pullToRefreshListView.setScrollLoadEnabled(true);
        mListView.setCacheColorHint(Color.TRANSPARENT);
        mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mListView.setDivider(null);
        mListView.setDividerHeight(DensityUtils.dp2px(this, 10));
        mListView.setVerticalScrollBarEnabled(false);
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (NetWorkUtils.isConnected(getBaseContext())) {
                    // Page one makes the response replace arrayList instead of appending. Scroll
                    // loading is paused during the refresh and turned back on by handleDataBySelf
                    // when a full page arrives.
                    pageNum = 1;
                    pullToRefreshListView.setScrollLoadEnabled(false);
                    loadDataFromNetwork();
                    pullToRefreshListView.setLastUpdatedLabel(formatter.format(new Date(System.currentTimeMillis())));
                } else {
                    ToastUtils.show(RechargeDetailActivity.this, getResources().getString(R.string.no_internet));
                    // No request was sent, so the refresh indicator has to be closed here; no
                    // response handler will close it.
                    pullToRefreshListView.onPullDownRefreshComplete();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // isCanLoadMore is false after a short or empty page, so no request asks for pages
                // past the last one.
                if (isCanLoadMore) {
                    loadMoreData();
                }
            }
        });
        // The adapter holds this same arrayList instance, so the handlers change it in place and
        // call notifyDataSetChanged instead of building a new adapter.
        adapter = new RechargeDetailAdapter(this, arrayList);
        mListView.setAdapter(adapter);
    }

    @Override
    public void handleDataBySelf(MetaMode meta, JSONObject result, String url) {
        if (meta.getCode() == 200) {
            JSONArray array = result.optJSONArray("rechargeList");
            int size = array.length();
            if (size > 0) {
                noTripLinearLayout.setVisibility(View.GONE);
                reLoadLinearLayout.setVisibility(View.GONE);
                pullToRefreshListView.setVisibility(View.VISIBLE);
                // Only page one clears the list. For example, page 2 with 20 rows grows 20
                // existing rows to 40.
                if (pageNum == 1) {
                    arrayList.clear();
                }
                for (int i = 0; i < size; i++) {
                    arrayList.add(new RechargeData(array.optJSONObject(i)));
                }
                adapter.notifyDataSetChanged();
                // With PAGE_SIZE 20, a page of 20 rows keeps load-more on. A page of 7 rows marks
                // the last page, so both the flag and scroll loading are turned off.
                if (size < PAGE_SIZE) {
                    isCanLoadMore = false;
                    pullToRefreshListView.setScrollLoadEnabled(false);
                } else {
                    isCanLoadMore = true;
                    pullToRefreshListView.setScrollLoadEnabled(true);
                }
            } else {
                // An empty first page means there are no records at all, so the empty view with
                // its no-records text is shown. An empty later page only ends paging.
                if (pageNum == 1) {
                    noTripLinearLayout.setVisibility(View.VISIBLE);
                    reLoadLinearLayout.setVisibility(View.GONE);
                    pullToRefreshListView.setVisibility(View.GONE);
                } else {
                    isCanLoadMore = false;
                    pullToRefreshListView.setScrollLoadEnabled(false);
                }
            }
        } else if (pageNum > 1) {
            pageNum--;
        }
        // Both indicators are completed, because the handler cannot tell whether a pull-down or a
        // scroll started the request.
        pullToRefreshListView.onPullUpRefreshComplete();
        pullToRefreshListView.onPullDownRefreshComplete();
    }

    @Override
    public void handleErrorBySelf(String error, String url) {
        if (pageNum > 1) {
            pageNum--;//加载失败的页下次重新加载
        }
        pullToRefreshListView.onPullUpRefreshComplete();
        pullToRefreshListView.onPullDownRefreshComplete();
        ToastUtils.show(this, error);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reload_button:
                if (NetWorkUtils.isConnected(getBaseContext())) {
                    startProgressDialog("");
                    // Starting again from page one makes the response replace the list, even if an
                    // earlier load had left pageNum higher.
                    pageNum = 1;
                    loadDataFromNetwork();
                } else {
                    pullToRefreshListView.setVisibility(View.GONE);
                    noTripLinearLayout.setVisibility(View.GONE);
                    reLoadLinearLayout.setVisibility(View.VISIBLE);
                    ToastUtils.show(this, getResources().getString(R.string.no_internet));
                }
                break;
            case R.id.back_imageView:
                finish();
                break;
        }
    }

    private void loadDataFromNetwork() {
        // pageNum is read at send time, so callers set or increment it before calling. The reply
        // comes back to handleDataBySelf or handleErrorBySelf, because this activity is passed as
        // the listener.
        baseParam = AppUtils.getBaseHashMap();
        baseParam.put("pageNum",String.valueOf(pageNum));
        baseParam.put("pageSize",String.valueOf(PAGE_SIZE));
        VolleyManager.getInstance().getNetWorkData(Request.Method.GET, AppUtils.getFinanceRequestMapUrl("/service/balances", baseParam), null, RechargeDetailActivity.this);

    }

    private void loadMoreData() {
        // The increment happens before the request; both handlers decrement it again if this page
        // fails.
        pageNum++;
        loadDataFromNetwork();
    }


}
