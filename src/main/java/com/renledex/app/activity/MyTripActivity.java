/*
 * Lists the user's past trips page by page, PAGE_SIZE orders at a time, and opens an order's
 * detail on tap. Every load GETs the orders endpoint with the current pageNum; page 1 replaces the
 * list and later pages append to it. Pull-down, the reload button and a new intent reset pageNum
 * to 1, while scrolling to the bottom raises it through loadMoreData. handleDataBySelf uses the
 * reply's size to decide whether more pages exist. It rolls pageNum back when a later page fails,
 * so the next scroll asks for the same page again. A 401 opens LoginActivity, and a successful
 * login repeats the load.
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

public class MyTripActivity extends BaseActivity implements AdapterView.OnItemClickListener
{
    private final static String TAG = "MyTripActivity";
    /**
     * Declaring this field hides the inherited titleTextView of the same name, so initView sets
     * this one.
     */
    TextView titleTextView;
    LinearLayout reLoadLinearLayout, noTripLinearLayout;
    PullToRefreshListView pullToRefreshListView;//支持上拉加载的listView
    ListView mListView;
    /**
     * Backing list shared with the adapter. It is changed in place and the adapter is then
     * notified, so it must stay the same list object.
     */
    ArrayList<HistoryTripInfo> arrayList = new ArrayList<HistoryTripInfo>();
    HistoryTripAdapter adapter;
    private final static int PAGE_SIZE = 20;//默认每页20个
    /**
     * Page requested by the next load, starting at 1. It is raised before a load-more request,
     * lowered back on failure, and reset to 1 by every full reload.
     */
    private int pageNum = 1;//表示第一页
    /**
     * Cleared when a page returns fewer than PAGE_SIZE orders or none; it is checked before any
     * load-more request.
     */
    private boolean isCanLoadMore = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_trip);
        initView();
        // The progress dialog is shown only for this first load and for the reload button, not for
        // pull-down or scroll loads.
        if (NetWorkUtils.isConnected(getBaseContext())){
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
    public void initView()
    {
        titleTextView = (TextView) findViewById(R.id.title_textView);
        titleTextView.setText(getResources().getString(R.string.trip_history));
        reLoadLinearLayout = (LinearLayout) findViewById(R.id.reload_layout_view);
        noTripLinearLayout = (LinearLayout) findViewById(R.id.no_data_layout_view);
        findViewById(R.id.reload_button).setOnClickListener(this);
        findViewById(R.id.back_imageView).setOnClickListener(this);
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
        mListView = pullToRefreshListView.getRefreshableView();
        pullToRefreshListView.setPullLoadEnabled(false);//关闭底部加载
        pullToRefreshListView.setScrollLoadEnabled(true);//开启滑动加载
        mListView.setCacheColorHint(Color.TRANSPARENT);
        mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mListView.setDivider(null);//去掉分割线
        mListView.setDividerHeight(DensityUtils.dp2px(this, 10));
        mListView.setVerticalScrollBarEnabled(false);
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
        {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
            {
                if (NetWorkUtils.isConnected(getBaseContext())) {
                    pageNum = 1;//重置页数
                    // Scroll loading is switched off while page 1 reloads; handleDataBySelf turns
                    // it back on when the reply holds a full page.
                    pullToRefreshListView.setScrollLoadEnabled(false);//关闭滑动加载
                    loadDataFromNetwork();
                    // The label is set when the request is sent, not when its reply arrives.
                    pullToRefreshListView.setLastUpdatedLabel(formatter.format(new Date(System.currentTimeMillis())));
                } else {
                    ToastUtils.show(MyTripActivity.this, getResources().getString(R.string.no_internet));
                    // Ends the pull gesture at once, since no request will reach the completion
                    // calls in the reply handlers.
                    pullToRefreshListView.onPullDownRefreshComplete();
                }
            }
            //上拉加载
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (isCanLoadMore) {
                    loadMoreData();
                }
            }
        });
        adapter = new HistoryTripAdapter(this, arrayList);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(this);
    }

    private void loadDataFromNetwork()
    {
        baseParam = AppUtils.getBaseHashMap();
        // pageNum and PAGE_SIZE are sent as strings; for example, the third scroll page sends
        // pageNum=3 and pageSize=20.
        baseParam.put("pageNum", String.valueOf(pageNum));
        baseParam.put("pageSize", String.valueOf(PAGE_SIZE));
        VolleyManager.getInstance().getNetWorkData(
                Request.Method.GET, AppUtils.getRequestMapUrl("/service/bicycle/orders", baseParam), null, this);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.reload_button:
                if (NetWorkUtils.isConnected(getBaseContext())){
                    startProgressDialog("");
                    // A reload always starts over from page 1, so its reply clears the list.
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

    @Override
    public void handleDataBySelf(MetaMode meta, JSONObject result, String url) 
    {
        if (meta.getCode() == 200){
            JSONArray array = result.optJSONArray("orders");
            int size = array.length();
            if (size > 0) {
                noTripLinearLayout.setVisibility(View.GONE);
                reLoadLinearLayout.setVisibility(View.GONE);
                pullToRefreshListView.setVisibility(View.VISIBLE);
                // Only page 1 clears the list, so pull-down, reload and new-intent loads replace
                // it while scroll pages append.
                if (pageNum == 1){//表示刷新数据，需要把原有数据清除
                    arrayList.clear();
                }
                for (int i = 0; i < size; i++) {
                    arrayList.add(new HistoryTripInfo(array.optJSONObject(i)));
                }
                adapter.notifyDataSetChanged();
                // A short page marks the end. With 20 per page, a reply of 7 orders on page 3
                // stops scroll loading. Exactly 20 keeps it on, even if the next page turns out
                // empty.
                if (size < PAGE_SIZE) {
                    isCanLoadMore = false;
                    pullToRefreshListView.setScrollLoadEnabled(false);
                } else {
                    isCanLoadMore = true;
                    pullToRefreshListView.setScrollLoadEnabled(true);
                }
            } else if (pageNum == 1) {//表示第一页没有数据
                noTripLinearLayout.setVisibility(View.VISIBLE);
                reLoadLinearLayout.setVisibility(View.GONE);
                pullToRefreshListView.setVisibility(View.GONE);
            } else {
                isCanLoadMore = false;
                pullToRefreshListView.setScrollLoadEnabled(false);
            }
        } else if (meta.getCode() == 401){
            ToastUtils.show(this, "请重新登录");
            Intent intent = new Intent(this, LoginActivity.class);
            startActivityForResult(intent, 200);
        } else if (pageNum > 1) {
            pageNum--;
        }
        // Both indicators are finished on every reply, whichever gesture started the request.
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
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // The detail screen receives the order id and "MyTripActivity" as the screen it came from.
        HistoryTripInfo info = arrayList.get(position);
        Intent intent = new Intent(MyTripActivity.this, OrderDetailActivity.class);
        intent.putExtra("order_id", info.getId());
        intent.putExtra("from_activity", "MyTripActivity");
        if (intent != null) {
            startActivity(intent);
        }
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // A new intent reloads from page 1 and scrolls back to the top. Scroll loading stays off
        // until the reply shows a full page.
        if (NetWorkUtils.isConnected(getBaseContext())) {
            pageNum = 1;
            mListView.setSelectionAfterHeaderView();//滑到头部
            pullToRefreshListView.setScrollLoadEnabled(false);
            loadDataFromNetwork();
        } else {
            ToastUtils.show(this, "数据刷新失败");
        }
    }
    //加载更多数据
    private void loadMoreData()
    {
        // The page counter rises before the request; a failed or refused request takes it back.
        pageNum++;
        loadDataFromNetwork();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 200 && resultCode == RESULT_OK) {
            // After login, the same pageNum is requested again, since the 401 branch left it
            // unchanged. No progress dialog is shown for this load.
            loadDataFromNetwork();
        }
    }
}
