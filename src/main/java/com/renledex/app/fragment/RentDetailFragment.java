/*
 * Shows one rental's start station, start time and ride minutes from an order JSON, and hands the
 * return button to RentDetailActivity.returnBicycleAction. The JSON travels as a string in the
 * fragment arguments, since a Bundle has no JSONObject type, and onCreateView parses it again.
 */
package com.renledex.app.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renledex.app.R;
import com.renledex.app.activity.RentDetailActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 租车详情：起始站点、租车时间、骑行时间，还车按钮
 */
public class RentDetailFragment extends Fragment {

    public static RentDetailFragment newInstance(JSONObject orderDetail) {
        RentDetailFragment fragment = new RentDetailFragment();
        Bundle args = new Bundle();
        args.putString("order_detail", orderDetail.toString());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rent_detail, container, false);
        JSONObject orderDetail;
        try {
            orderDetail = new JSONObject(getArguments().getString("order_detail"));
        } catch (JSONException e) {
            // A string that does not parse gives an empty object, so the opt calls below show
            // empty text and 0分钟 instead of throwing. A rideTime of 15 shows as 15分钟.
            orderDetail = new JSONObject();
        }
        ((TextView) view.findViewById(R.id.station_textView)).setText(orderDetail.optString("startStation"));
        ((TextView) view.findViewById(R.id.time_textView)).setText(orderDetail.optString("startTime"));
        ((TextView) view.findViewById(R.id.down_time_value_textView)).setText(orderDetail.optInt("rideTime") + "分钟");
        // The cast needs the host to be RentDetailActivity, which carries out the return.
        view.findViewById(R.id.return_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((RentDetailActivity) getActivity()).returnBicycleAction();
            }
        });
        return view;
    }
}
