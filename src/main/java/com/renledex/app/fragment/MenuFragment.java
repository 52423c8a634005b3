/*
 * Fills the drawer of MainActivity: the stored user name is refreshed in onResume, and seven rows
 * each open a screen or the contacts link, or log out. Five rows start activities, one opens the
 * contacts link through ACTION_VIEW, and one asks MainActivity to log out. Every click reaches one
 * onClick that switches on the view id. A new row therefore needs both a listener in onCreateView
 * and a case there.
 */
package com.renledex.app.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renledex.app.R;
import com.renledex.app.activity.FeedbackActivity;
import com.renledex.app.activity.FundDetailActivity;
import com.renledex.app.activity.MainActivity;
import com.renledex.app.activity.MyBondActivity;
import com.renledex.app.activity.MyTripActivity;
import com.renledex.app.activity.MyWalletActivity;
import com.renledex.app.utils.ConfigUtils;
import com.renledex.app.utils.SharedPreferenceUtils;

/**
 * Left drawer of MainActivity: the user's name and the menu entries.
 */
public class MenuFragment extends Fragment implements View.OnClickListener {

    /**
     * Kept so onResume can update the name without looking the view up again.
     */
    private TextView userNameTextView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_menu, container, false);
        userNameTextView = (TextView) view.findViewById(R.id.userName_textView);
        // Each row uses this fragment as its listener, and the view id decides the action in
        // onClick.
        view.findViewById(R.id.trip_history_layout).setOnClickListener(this);
        view.findViewById(R.id.check_detail_layout).setOnClickListener(this);
        view.findViewById(R.id.my_wallet_layout).setOnClickListener(this);
        view.findViewById(R.id.my_bond_layout).setOnClickListener(this);
        view.findViewById(R.id.feedback_layout).setOnClickListener(this);
        view.findViewById(R.id.contact_us_layout).setOnClickListener(this);
        view.findViewById(R.id.exit_login_layout).setOnClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        // The name is read from preferences on every resume and shows as empty text when none is
        // stored.
        super.onResume();
        // The name only changes on the login screen, so MainActivity resumes before the drawer
        // can be opened again.
        userNameTextView.setText((String) SharedPreferenceUtils.get(getActivity(), "user_name", ""));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.trip_history_layout:
                startActivity(new Intent(getActivity(), MyTripActivity.class));
                break;
            case R.id.check_detail_layout:
                startActivity(new Intent(getActivity(), FundDetailActivity.class));
                break;
            case R.id.my_wallet_layout:
                startActivity(new Intent(getActivity(), MyWalletActivity.class));
                break;
            case R.id.my_bond_layout:
                startActivity(new Intent(getActivity(), MyBondActivity.class));
                break;
            case R.id.feedback_layout:
                startActivity(new Intent(getActivity(), FeedbackActivity.class));
                break;
            case R.id.contact_us_layout:
                // The URL comes from ConfigUtils, which StartActivity fills from the config reply;
                // the system picks the app that handles ACTION_VIEW for it.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ConfigUtils.getInstance().getContactsUrl())));
                break;
            // Logout is left to MainActivity, so the cast needs the drawer to be hosted there.
            case R.id.exit_login_layout:
                ((MainActivity) getActivity()).loginOutAction();
                break;
        }
    }
}
