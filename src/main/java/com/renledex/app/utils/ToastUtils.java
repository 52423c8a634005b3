/*
 * Shows short toasts centred on the screen.
 */
package com.renledex.app.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtils {

	/**
	 * 居中显示toast
	 * 
	 * @param mContext
	 * @param content
	 */
	public static void show(Context mContext, String content) {
		
		// A null context, or a null or empty message, shows nothing, so callers need no checks.
		if (mContext != null && !TextUtils.isEmpty(content)) {
			Toast toast = Toast.makeText(mContext, content, Toast.LENGTH_SHORT);
			// 设置toast显示的位置
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}
}
