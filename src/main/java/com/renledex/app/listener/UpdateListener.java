/*
 * Callback that UpdateDialog invokes when its confirm button is tapped.
 */
package com.renledex.app.listener;

public interface UpdateListener {
	public void ensureUpdate();
}
