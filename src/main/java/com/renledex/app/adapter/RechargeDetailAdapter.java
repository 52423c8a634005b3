/*
 * Adapts a list of RechargeData to rows of time, a plus-signed amount and a payment icon,
 * inflating each row once and reusing it through convertView. The list is held by reference, so
 * the caller adds items to it and calls notifyDataSetChanged to refresh.
 */
package com.renledex.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renledex.app.R;
import com.renledex.app.mode.RechargeData;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 充值明细列表
 */
public class RechargeDetailAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<RechargeData> list;
    private DecimalFormat df = new DecimalFormat("0.00");

    public RechargeDetailAdapter(Context context, ArrayList<RechargeData> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.recharge_detail_item_view, parent, false);
        }
        // Every view is set on each call, so a recycled row keeps nothing from its old item. An
        // amount of 50 shows as +50.00元. Only type "101" picks the WeChat icon; any other value,
        // null included, shows Alipay.
        RechargeData data = list.get(position);
        ((TextView) convertView.findViewById(R.id.time_textView)).setText(data.getRechargeTime());
        ((TextView) convertView.findViewById(R.id.amount_textView)).setText("+" + df.format(data.getAmount()) + "元");
        // 100支付宝，101微信
        ((ImageView) convertView.findViewById(R.id.type_imageView)).setImageResource(
                "101".equals(data.getType()) ? R.mipmap.wechat_icon : R.mipmap.alipay_icon);
        return convertView;
    }
}
