/*
 * Shows an error message with one button whose text and action depend on an int flag. The click is
 * passed to RentDetailActivity.handleErrorMessage with the same flag, so the cast there needs that
 * activity as host.
 */
package com.renledex.app.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.renledex.app.R;
import com.renledex.app.activity.RentDetailActivity;

/**
 * 租车异常提示：显示错误信息，按钮按 flag 处理（1 缴纳保证金，3 登录，其他返回）
 */
public class ErrorFragment extends Fragment {

    /**
     * Flag and message go into arguments instead of fields, because the system rebuilds fragments
     * with the no-argument constructor and only keeps the arguments.
     */
    public static ErrorFragment newInstance(int flag, String message) {
        ErrorFragment fragment = new ErrorFragment();
        Bundle args = new Bundle();
        args.putInt("flag", flag);
        args.putString("message", message);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_error, container, false);
        // Final so the click listener can capture it; a missing key reads as 0, which gives the 返回
        // button.
        final int flag = getArguments().getInt("flag");
        ((TextView) view.findViewById(R.id.error_textView)).setText(getArguments().getString("message"));
        Button errorButton = (Button) view.findViewById(R.id.error_button);
        errorButton.setText(flag == 1 ? "立即缴纳保证金" : flag == 3 ? "立即登录" : "返回");
        errorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((RentDetailActivity) getActivity()).handleErrorMessage(flag);
            }
        });
        return view;
    }
}
