/*
 * Header view of the pull-to-refresh container. It hands the header layout and its content and
 * hint ids to LoadingLayout, and then redraws its arrow, spinner and hint text each time the base
 * class reports a new state.
 */
package com.renledex.app.pullrefresh;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.renledex.app.R;

/**
 * 下拉刷新的头部布局
 */
public class HeaderLoadingLayout extends LoadingLayout {

    public HeaderLoadingLayout(Context context) {
        super(context, R.layout.pull_to_refresh_header, R.id.pull_to_refresh_header_content,
                R.id.pull_to_refresh_header_hint_textview);
    }

    public void setLastUpdatedLabel(CharSequence label) {
        // An empty or null label hides the last-update view instead of showing a blank time beside
        // it.
        findViewById(R.id.pull_to_refresh_last_update_time_text).setVisibility(TextUtils.isEmpty(label) ? GONE : VISIBLE);
        ((TextView) findViewById(R.id.pull_to_refresh_header_time)).setText(label);
    }

    @Override
    protected void onStateChanged(State state) {
        View arrow = findViewById(R.id.pull_to_refresh_header_arrow);
        arrow.setVisibility(state == State.REFRESHING ? INVISIBLE : VISIBLE);
        // The arrow turns 180 degrees once the pull passes the release point and turns back
        // otherwise. While refreshing it is hidden and the progress bar is shown in its place.
        arrow.setRotation(state == State.RELEASE_TO_REFRESH ? 180 : 0);
        findViewById(R.id.pull_to_refresh_header_progressbar).setVisibility(state == State.REFRESHING ? VISIBLE : INVISIBLE);
        mHintView.setText(state == State.REFRESHING ? R.string.pull_to_refresh_header_hint_loading
                : state == State.RELEASE_TO_REFRESH ? R.string.pull_to_refresh_header_hint_ready
                : R.string.pull_to_refresh_header_hint_normal);
    }
}
