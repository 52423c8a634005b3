/*
 * Adapts a list of HistoryTripInfo to rows showing the route, start time, fee and an unfinished
 * tag. Rows are inflated once and reused through convertView. The list is held by reference, so
 * changes the caller makes to it show after notifyDataSetChanged.
 */
package com.renledex.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renledex.app.R;
import com.renledex.app.mode.HistoryTripInfo;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 行程记录列表
 */
public class HistoryTripAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<HistoryTripInfo> list;
    /**
     * Fees always get two decimals: 3.5 shows as 3.50 and 12 as 12.00.
     */
    private DecimalFormat df = new DecimalFormat("0.00");

    public HistoryTripAdapter(Context context, ArrayList<HistoryTripInfo> list) {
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
            // Inflated against parent for its layout params but not attached, since the ListView
            // adds the row itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.trip_history_item_view, parent, false);
        }
        HistoryTripInfo info = list.get(position);
        ((TextView) convertView.findViewById(R.id.trip_line_textView)).setText(info.getStartStation() + " → " + info.getEndStation());
        ((TextView) convertView.findViewById(R.id.time_textView)).setText(info.getStartTime());
        ((TextView) convertView.findViewById(R.id.amount_textView)).setText(df.format(info.getTotalFee()) + "元");
        // A status below 300 shows the unfinished tag: 200 shows it and 300 hides it. The GONE
        // branch matters because a reused row may still have the tag visible.
        convertView.findViewById(R.id.unfinish_textView).setVisibility(info.getStatus() < 300 ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
