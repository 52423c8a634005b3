/*
 * Static helpers for the app: request URLs built for four base addresses by one shared
 * query-string builder, hiding the soft keyboard, registering the push client id with the server,
 * and checking for a running task. The URL getters differ only in the AppConstant base they
 * prepend. Callers fill a map from getBaseHashMap so that the query keeps insertion order.
 */
package com.renledex.app.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.net.Uri;
import android.view.inputmethod.InputMethodManager;

import com.android.volley.Request;
import com.igexin.sdk.PushManager;
import com.renledex.app.base.AppConstant;
import com.renledex.app.base.BaseApplication;
import com.renledex.app.http.VolleyManager;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class AppUtils {

	/**
	 * A parameter map that keeps the order in which values are put, so a URL built from it is
	 * the same each time.
	 */
	public static HashMap<String, String> getBaseHashMap() {
		return new LinkedHashMap<String, String>();
	}

	public static String getRequestMapUrl(String path, Map<String, String> params) {
		return buildUrl(AppConstant.REQUEST_URL, path, params);
	}

	public static String getLoginRequestMapUrl(String path, Map<String, String> params) {
		return buildUrl(AppConstant.LOGIN_REQUEST_URL, path, params);
	}

	public static String getFinanceRequestMapUrl(String path, Map<String, String> params) {
		return buildUrl(AppConstant.FINANCE_REQUEST_URL, path, params);
	}

	public static String getFeedBackRequestMapUrl(String path, Map<String, String> params) {
		return buildUrl(AppConstant.FEEDBACK_REQUEST_URL, path, params);
	}

	private static String buildUrl(String address, String path, Map<String, String> params) {
		StringBuilder url = new StringBuilder(address).append(path);
		if (params != null && !params.isEmpty()) {
			char separator = '?';
			for (Map.Entry<String, String> entry : params.entrySet()) {
				// Only values are escaped with Uri.encode; keys are appended as given. Example:
				// path /a with {x=1 2, y=b} gives base + /a?x=1%202&y=b. A null or empty map adds
				// no question mark at all.
				url.append(separator).append(entry.getKey()).append('=').append(Uri.encode(entry.getValue()));
				separator = '&';
			}
		}
		return url.toString();
	}

	public static void closeKeyboard(Activity activity) {
		// With nothing focused there is no window token to hide the keyboard from, so the call is
		// skipped.
		if (activity.getCurrentFocus() != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
		}
	}

	/**
	 * Sends the push client id of a logged-in user to the server; the reply goes to no screen.
	 */
	public static void putClientIdToServer(Context context) {
		String clientId = PushManager.getInstance().getClientid(context);
		// Skipped until a login token exists and the push SDK has produced a client id. The id
		// goes in the POST parameters, and the URL itself carries no query.
		if (BaseApplication.getInstance().getToken() != null && clientId != null) {
			HashMap<String, String> params = getBaseHashMap();
			params.put("clientId", clientId);
			VolleyManager.getInstance().getNetWorkData(Request.Method.POST, getRequestMapUrl("/service/clientid", null), params, null);
		}
	}

	/**
	 * Whether a task of the given package is running.
	 */
	public static boolean isRunningApp(Context context, String packageName) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Looks at no more than 100 tasks and matches each one on its base activity's package.
		for (ActivityManager.RunningTaskInfo info : am.getRunningTasks(100)) {
			if (info.baseActivity != null && info.baseActivity.getPackageName().equals(packageName)) {
				return true;
			}
		}
		return false;
	}
}
