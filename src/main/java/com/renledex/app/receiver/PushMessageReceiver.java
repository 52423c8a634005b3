/*
 * Turns push payloads into a system notification and, for some result codes, into an in-app
 * broadcast. onReceive parses the JSON payload and stores its orderId in a field. It then asks
 * getIntent to choose the screen that a tap should open. getIntent reads that field, so it must
 * run after the parse. If the app is not running, the tap goes through StartActivity, with the
 * target screen name passed as an extra instead of the screen being opened directly.
 */
package com.renledex.app.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.renledex.app.R;
import com.renledex.app.activity.MainActivity;
import com.renledex.app.activity.MyBondActivity;
import com.renledex.app.activity.OrderDetailActivity;
import com.renledex.app.activity.RentDetailActivity;
import com.renledex.app.activity.StartActivity;
import com.renledex.app.utils.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageReceiver extends BroadcastReceiver{
	
	/**
	 * Set from each payload in onReceive and read by getIntent; it is an empty string when the
	 * payload has no orderId.
	 */
	private String orderId;

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		
		 // A missing action key yields 0, which matches no case, so such broadcasts are ignored.
		 int action = bundle.getInt("action");
		 switch(action) {
		
		// 透传消息数据
		case 10001:
            byte[] payload = bundle.getByteArray("payload");
            if (payload != null) {
                // The bytes are decoded with the platform default charset; a body that is not a
                // JSON object ends in the catch, and no notification is shown.
                String data = new String(payload);
                try {
					JSONObject object = new JSONObject(data);
					System.out.println("daa:"+data);
					int code = object.optInt("code");
					orderId = object.optString("orderId");
					//code为0或200时发送广播刷新
					if (code==0 || code==200) {
						Intent intentBroadcast = new Intent("com.dingda.app.broadcast");
						intentBroadcast.putExtra("code",code);
						context.sendBroadcast(intentBroadcast);
					}
					// Runs for every parsed payload, not only those that sent the broadcast; a
					// missing title or text becomes an empty string.
					showNotification(context, getIntent(context,code), object.optString("title"), object.optString("text"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
            }
            break;
		}
	}
	
	/**
	 * Every notification uses id 0, so a new push replaces the previous one instead of stacking;
	 * FLAG_AUTO_CANCEL removes it once it is tapped.
	 */
	private void showNotification(Context context,Intent intent,String title, String content) {
		
		NotificationManager mNotificationManager = (NotificationManager)context.
				getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder mBuilder=new NotificationCompat.Builder(context);
		mBuilder.setContentText(content).setContentTitle(title).setContentIntent(getDefaultIntent(
				context,intent,PendingIntent.FLAG_UPDATE_CURRENT)).setTicker(title)
		.setWhen(System.currentTimeMillis()).setPriority(Notification.PRIORITY_DEFAULT)
		.setOngoing(false).setDefaults(Notification.DEFAULT_ALL)
		.setSmallIcon(R.mipmap.icon);
    
        Notification notify = mBuilder.build();
        notify.flags |= Notification.FLAG_AUTO_CANCEL;
        mNotificationManager.notify(0,notify);
	}
	
	private PendingIntent getDefaultIntent(Context context,Intent intent,int flags) {
		
		// The request code is fixed at 1 and callers pass FLAG_UPDATE_CURRENT, so the same pending
		// intent is reused and its extras are overwritten by the latest push.
		return PendingIntent.getActivity(context, 1,intent, flags);
	}

	/**
	 * Maps the code to a target screen name, then builds the tap intent. moveToActivity stays null
	 * for any code other than 100, 200, 300 and 400; for example, code 0 opens MainActivity when
	 * the app is running. The result is never null, because the name can only be null or one of
	 * the three strings handled below.
	 */
	private Intent getIntent(Context context,int code) {
		
		Intent intent = null;

		String moveToActivity = null;
		
		switch (code) {
		//跳转到租车详情页面
		case 100:
			moveToActivity = "RentDetailActivity";
			System.out.println("RentDetailActivity:"+code);
			break;
			
		//跳转到订单详情页面
		case 200:
			moveToActivity = "OrderDetailActivity";
			System.out.println("OrderDetailActivity:"+code);
			break;

		//跳转到订单详情页面
		case 300:
			moveToActivity = "OrderDetailActivity";
			System.out.println("OrderDetailActivity:"+code);
			break;
		//跳转到我的保证金页面
		case 400:
			moveToActivity = "MyBondActivity";
			break;
		}

		if (AppUtils.isRunningApp(context,context.getPackageName())) {
			if (null == moveToActivity) {
				intent = new Intent(context, MainActivity.class);

			} else if (moveToActivity.equals("RentDetailActivity")) {
				
				intent = new Intent(context, RentDetailActivity.class);
				intent.putExtra("order_id",orderId);
				intent.putExtra("from_notification",true);
				System.out.println("RentDetailActivity"+"_orderId:"+orderId);

			} else if (moveToActivity.equals("OrderDetailActivity")) {
				
				intent = new Intent(context, OrderDetailActivity.class);
				intent.putExtra("order_id",orderId);
				System.out.println("OrderDetailActivity"+"_orderId:"+orderId);
				
			} else if (moveToActivity.equals("MyBondActivity")) {
				
				intent = new Intent(context, MyBondActivity.class);
				
			} 
		} else {

			// Starts StartActivity the way the launcher would, with flags that start the app's
			// task or bring it forward.
			intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.setClass(context, StartActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
			// Only known codes forward the screen name and order id; for example, code 300 passes
			// intent_flag "OrderDetailActivity". Other codes just open the app.
			if (null != moveToActivity) {
				intent.putExtra("intent_flag", moveToActivity);
				intent.putExtra("order_id", orderId);
			}
		}
		return intent;
		
	}

}
