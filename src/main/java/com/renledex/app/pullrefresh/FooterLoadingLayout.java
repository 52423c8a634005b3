/*
 * Footer for pull-to-load lists. It gives LoadingLayout its layout and the ids of the content and
 * hint views. onStateChanged shows the progress bar only while refreshing and picks the hint text
 * for each state.
 */
package com.renledex.app.pullrefresh;

import android.content.Context;

import com.renledex.app.R;

/**
 * 上拉加载的底部布局
 */
public class FooterLoadingLayout extends LoadingLayout {

    public FooterLoadingLayout(Context context) {
        super(context, R.layout.pull_to_load_footer, R.id.pull_to_load_footer_content,
                R.id.pull_to_load_footer_hint_textview);
    }

    @Override
    protected void onStateChanged(State state) {
        findViewById(R.id.pull_to_load_footer_progressbar).setVisibility(state == State.REFRESHING ? VISIBLE : GONE);
        // Any state other than REFRESHING or NO_MORE_DATA shows the ready hint.
        mHintView.setText(state == State.REFRESHING ? R.string.pull_to_refresh_header_hint_loading
                : state == State.NO_MORE_DATA ? R.string.pull_to_refresh_no_more_data
                : R.string.pull_to_refresh_footer_hint_ready);
    }
}
