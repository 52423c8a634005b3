/*
 * Callback that OrderPayDialog invokes when its confirm button is tapped.
 */
package com.renledex.app.listener;

public interface OrderEnsureListener {
	public void ensureAction();
}
