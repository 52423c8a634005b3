/*
 * Base for the header and footer views. It inflates the given layout into itself, keeps the
 * current State, and calls the subclass's onStateChanged only when the state really changes.
 */
package com.renledex.app.pullrefresh;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 头部和底部加载布局的基类：填充布局并保存当前状态
 */
public abstract class LoadingLayout extends FrameLayout implements ILoadingLayout {
    private State mCurState = State.RESET;
    private View mContainer;
    protected TextView mHintView;

    public LoadingLayout(Context context, int layoutId, int contentId, int hintId) {
        super(context);
        LayoutInflater.from(context).inflate(layoutId, this);
        mContainer = findViewById(contentId);
        mHintView = (TextView) findViewById(hintId);
        // Draws the initial RESET state. This runs inside the super constructor, before any
        // subclass field initializers, so onStateChanged may rely only on inflated views and
        // mHintView.
        onStateChanged(mCurState);
    }

    @Override
    public int getContentSize() {
        // This is the measured height, so it is zero until the view has been measured.
        return mContainer.getMeasuredHeight();
    }

    @Override
    public void onPull(float scaleOfLayout) {
    }

    @Override
    public State getState() {
        return mCurState;
    }

    @Override
    public void setState(State state) {
        if (mCurState != state) {
            mCurState = state;
            onStateChanged(state);
        }
    }

    protected abstract void onStateChanged(State state);
}
