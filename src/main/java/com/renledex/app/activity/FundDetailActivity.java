/*
 * Shows a paged list of orders fetched from the server, twenty per page, with pull-down to reload
 * and scroll-to-end to load more. pageNum is the shared cursor: onClick, the pull-down listener
 * and loadMoreData set it before loadDataFromNetwork, handleDataBySelf reads it to replace or
 * append, and both reply handlers step it back when a later page fails. Three views swap
 * visibility: the list, an empty-state layout and a reload layout shown when there is no
 * connection at start. A 401 reply opens LoginActivity, and a successful login triggers another
 * fetch.
 */
package com.renledex.app.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.renledex.app.R;
import com.renledex.app.adapter.HistoryTripAdapter;
import com.renledex.app.http.VolleyManager;
import com.renledex.app.mode.HistoryTripInfo;
import com.renledex.app.mode.MetaMode;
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

public class FundDetailActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private static final String TAG = FundDetailActivity.class.getSimpleName();
    PullToRefreshListView pullToRefreshListView;
    ListView mListView;
    LinearLayout reLoadLinearLayout;
    LinearLayout noTripLinearLayout;
    TextView titleTextView;
    /**
     * Backs the adapter directly, so items added or cleared here appear after
     * notifyDataSetChanged; onItemClick indexes it by row position.
     */
    ArrayList<HistoryTripInfo> arrayList = new ArrayList<HistoryTripInfo>();
    HistoryTripAdapter adapter;

    /**
     * One-based page requested next; loadMoreData raises it, and reload or pull-down resets it to
     * 1.
     */
    private int pageNum = 1;
    private static final int PAGE_SIZE = 20;//每页显示的条数
    /**
     * Set from the size of the last non-empty page and checked by onPullUpToRefresh, so no further
     * page is requested after a short or empty one.
     */
    private boolean isCanLoadMore = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_trip);
        initView();
        if (NetWorkUtils
                .isConnected(getBaseContext())) {
            startProgressDialog("");
            loadDataFromNetwork();// 如果网络连接成功，则加载数据
        } else {
            // Offline at start: the list and empty state are hidden and the reload layout is
            // shown, whose button retries through onClick.
            pullToRefreshListView.setVisibility(View.GONE);
            noTripLinearLayout.setVisibility(View.GONE);
            reLoadLinearLayout.setVisibility(View.VISIBLE);
            ToastUtils.show(FundDetailActivity.this,getResources().getString(R.string.no_internet));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_imageView:
                finish();
                break;
            case R.id.reload_button:
                if (NetWorkUtils.isConnected(getBaseContext())) {
                    startProgressDialog("");
                    // Back to the first page, so the reply clears the list instead of appending to
                    // it.
                    pageNum = 1;
                    loadDataFromNetwork();
                } else {
                    ToastUtils.show(this, getResources().getString(R.string.no_internet));
                }
                break;
        }
    }

    @Override
    public void initView() {
        titleTextView= (TextView) findViewById(R.id.title_textView);
        titleTextView.setText("账单");
        reLoadLinearLayout = (LinearLayout) findViewById(R.id.reload_layout_view);
        noTripLinearLayout = (LinearLayout) findViewById(R.id.no_data_layout_view);
        findViewById(R.id.reload_button).setOnClickListener(this);
        findViewById(R.id.back_imageView).setOnClickListener(this);
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
        mListView = pullToRefreshListView.getRefreshableView();
        // The pull-up gesture is off; more pages load when the list is scrolled to its end, which
        // calls onPullUpToRefresh.
        pullToRefreshListView.setPullLoadEnabled(false);
        pullToRefreshListView.setScrollLoadEnabled(true);
        // 防止ListView背景全黑
        mListView.setCacheColorHint(Color.TRANSPARENT);
        mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mListView.setDivider(null);
        mListView.setDividerHeight(DensityUtils.dp2px(this,10));
        mListView.setVerticalScrollBarEnabled(false);
        pullToRefreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        if (NetWorkUtils.isConnected(getBaseContext())) {
                            pageNum = 1;
                            // Scroll loading is switched off during the refresh so reaching the
                            // end cannot ask for page 2 while page 1 is loading; handleDataBySelf
                            // may switch it back on from the size of the reply.
                            pullToRefreshListView.setScrollLoadEnabled(false);
                            loadDataFromNetwork();
                            pullToRefreshListView.setLastUpdatedLabel(formatter.format(new Date(System.currentTimeMillis())));
                        } else {
                            ToastUtils.show(FundDetailActivity.this,getResources().getString(R.string.no_internet));
                            // Ends the pull-down indicator at once, because no request was sent
                            // and neither handler will run.
                            pullToRefreshListView.onPullDownRefreshComplete();
                        }
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        if (isCanLoadMore)
                            loadMoreData();
                    }
                });
        adapter = new HistoryTripAdapter(this, arrayList);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(this);

    }

    private void loadDataFromNetwork() {
        baseParam = AppUtils.getBaseHashMap();
        baseParam.put("pageNum", String.valueOf(pageNum));
        baseParam.put("pageSize", String.valueOf(PAGE_SIZE));
        // Paging values travel in the query string through getRequestMapUrl, with a GET and no
        // body.
        VolleyManager.getInstance().getNetWorkData(Request.Method.GET,AppUtils.getRequestMapUrl("/service/bicycle/orders", baseParam),null,this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Intent intent = new Intent(this, OrderDetailActivity.class);
        // The clicked row's order id is passed to OrderDetailActivity under "order_id".
        intent.putExtra("order_id", arrayList.get(position).getId());
        intent.putExtra("from_activity", "MyTripActivity");
        startActivity(intent);
    }
    @Override
    public void handleDataBySelf(MetaMode metaMode, JSONObject result, String url) {
        if (metaMode.getCode() == 200) {
            JSONArray array = result.optJSONArray("orders");
            int size = array.length();
            if (size > 0) {
                noTripLinearLayout.setVisibility(View.GONE);
                reLoadLinearLayout.setVisibility(View.GONE);
                pullToRefreshListView.setVisibility(View.VISIBLE);
                // Page 1 replaces the list; later pages append to it.
                if (pageNum == 1) {
                    arrayList.clear();
                }
                for (int i = 0; i < size; i++) {
                    arrayList.add(new HistoryTripInfo(array.optJSONObject(i)));
                }
                adapter.notifyDataSetChanged();
                // A full page means more may follow: 20 items keep scroll loading on, while 7
                // items turn it off.
                isCanLoadMore = size >= PAGE_SIZE;
                pullToRefreshListView.setScrollLoadEnabled(isCanLoadMore);
            } else if (pageNum == 1) {
                noTripLinearLayout.setVisibility(View.VISIBLE);
                reLoadLinearLayout.setVisibility(View.GONE);
                pullToRefreshListView.setVisibility(View.GONE);
            } else {
                isCanLoadMore = false;
                pullToRefreshListView.setScrollLoadEnabled(false);
            }
        } else if (metaMode.getCode() == 401) {
            ToastUtils.show(this, "请重新登录");
            // Request code 200 is matched in onActivityResult, which fetches again once
            // LoginActivity returns RESULT_OK.
            startActivityForResult(new Intent(this, LoginActivity.class), 200);
        } else if (pageNum > 1) {
            pageNum--;
        }
        // Both indicators are ended on every reply, because either gesture could have started this
        // request.
        pullToRefreshListView.onPullUpRefreshComplete();
        pullToRefreshListView.onPullDownRefreshComplete();
    }

    @Override
    public void handleErrorBySelf(String error, String url) {
        // Page 1 is never rolled back, so a failed first load or reload asks for page 1 again next
        // time.
        if (pageNum > 1) {
            pageNum--;//加载失败的页下次重新加载
        }
        pullToRefreshListView.onPullUpRefreshComplete();
        pullToRefreshListView.onPullDownRefreshComplete();
        ToastUtils.show(this, error);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 200 && resultCode == RESULT_OK) {
            // The reload uses whatever pageNum currently holds.
            loadDataFromNetwork();
        }
    }

    private void loadMoreData() {
        // The page is advanced before the fetch, and the reply handlers undo it on failure.
        pageNum++;
        loadDataFromNetwork();
    }
}
