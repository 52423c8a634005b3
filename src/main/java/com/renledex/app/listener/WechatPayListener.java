/*
 * Callback interface with one method, onSuccessPay, which takes no arguments and returns nothing.
 */
package com.renledex.app.listener;

public interface WechatPayListener {
	public void onSuccessPay();
}
