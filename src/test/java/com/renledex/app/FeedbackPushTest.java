/*
 * Robolectric tests, run after logging in as one mobile number, cover two flows. First, the push
 * client id must reach the server, and the feedback form must refuse empty text and send filled
 * text. Second, push messages must become notifications whose content intents open the page the
 * payload code names. push builds a JSON payload, broadcasts it on the push SDK's message action,
 * drains the looper and returns the content intent of notification 0. pushMessages inspects those
 * intents twice: once with MainActivity listed as a running task, and once with no running tasks.
 */
package com.renledex.app;

import static com.renledex.app.AppTestHelper.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.EditText;

import com.igexin.sdk.PushManager;
import com.renledex.app.activity.FeedbackActivity;
import com.renledex.app.activity.MainActivity;
import com.renledex.app.activity.MyBondActivity;
import com.renledex.app.activity.OrderDetailActivity;
import com.renledex.app.activity.RentDetailActivity;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FeedbackPushTest {

    /**
     * The application Robolectric creates for each test; pushes are broadcast through it, and the
     * notification, activity and broadcast shadows are read from it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        AppTestHelper.setUp();
        // Logging in before any activity starts means the first startApp already sees a logged-in
        // user, and the client id is checked against this same number.
        login("13900000010");
    }

    /** A logged-in start posts the client id; feedback: empty is refused unsent, a text is sent with position, model and system. */
    @Test
    public void clientIdAndFeedback() throws Exception {
        Activity main = startApp(null);
        String clientId = PushManager.getInstance().getClientid(app);
        assertNotNull(clientId);
        // The client id is posted asynchronously, so the looper is idled until the server's record
        // for this number matches, rather than checked once.
        idleUntil("client id kept", () -> clientId.equals(server.clientId("13900000010")));
        click(main, R.id.back_imageView);
        click(main, R.id.feedback_layout);
        Activity feedback = follow();
        assertTrue(feedback instanceof FeedbackActivity);
        click(feedback, R.id.submit_button);
        assertEquals("请输入您要反馈的内容", lastToast());
        // The refused submit must leave no dialog behind: getLatestDialog stays null after the
        // empty-text toast.
        assertNull("empty feedback was sent", ShadowDialog.getLatestDialog());
        ((EditText) feedback.findViewById(R.id.feedback_editText)).setText("车座松了");
        // The sent fields are checked through what is printed during the submit. System.out is
        // swapped for a UTF-8 buffer and restored in finally even if the success toast never
        // comes, and the buffer is decoded with the same charset.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            click(feedback, R.id.submit_button);
            waitForToast("意见提交成功!");
        } finally {
            System.setOut(out);
        }
        assertTrue(feedback.isFinishing());
        String kept = printed.toString("UTF-8");
        // Each part must appear somewhere in the printed text: the number and the text as one
        // string, the helper's test location, Build.MODEL, and the SDK level and release joined by
        // a comma.
        for (String part : new String[] {"13900000010: 车座松了", "latitude=" + LATITUDE, "longitude=" + LONGITUDE,
                "phoneType=" + Build.MODEL, "systemType=" + Build.VERSION.SDK_INT + "," + Build.VERSION.RELEASE}) {
            assertTrue(kept, kept.contains(part));
        }
        // After the feedback page finishes, settle must land on the same main activity instance,
        // not a new one.
        assertSame(main, settle());
    }

    /**
     * Sends one push with the given code, orderId "7" and title "T" plus the code, so code 400
     * gives "T400". Because every call reads notification id 0, the title check is what confirms
     * that this push's notification is the one returned.
     */
    private PendingIntent push(int code) throws Exception {
        String payload = new JSONObject().put("code", code).put("orderId", "7").put("title", "T" + code).put("text", "X").toString();
        // The payload travels as UTF-8 bytes under "payload", with "action" 10001 beside it, on
        // the push SDK's PUSH_MESSAGE action.
        app.sendBroadcast(new Intent("com.igexin.sdk.action.PUSH_MESSAGE").putExtra("action", 10001).putExtra("payload", payload.getBytes("UTF-8")));
        idle();
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        assertEquals("T" + code, shadowOf(notification).getContentTitle().toString());
        return notification.contentIntent;
    }

    /** Push: the notification opens the page the code names, via the start page when not running; codes 0 and 200 broadcast. */
    @Test
    public void pushMessages() throws Exception {
        // A running task whose base activity is MainActivity makes the app count as running, so
        // each content intent names the target page directly.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(app, MainActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        // codes and pages are parallel: 0 goes to MainActivity, 100 to RentDetailActivity, 200 and
        // 300 to OrderDetailActivity, and 400 to MyBondActivity.
        int[] codes = {0, 100, 200, 300, 400};
        Class<?>[] pages = {MainActivity.class, RentDetailActivity.class, OrderDetailActivity.class, OrderDetailActivity.class, MyBondActivity.class};
        for (int i = 0; i < codes.length; i++) {
            Intent intent = shadowOf(push(codes[i])).getSavedIntent();
            assertEquals(pages[i].getName(), intent.getComponent().getClassName());
            // Only indices 1 to 3 (codes 100, 200 and 300) carry order_id "7"; for codes 0 and 400
            // the extra must be absent.
            assertEquals(i > 0 && i < 4 ? "7" : null, intent.getStringExtra("order_id"));
        }
        List<Integer> broadcast = new ArrayList<>();
        // Only broadcasts on the app's own action are collected, in sending order. Of the five
        // pushes, only codes 0 and 200 may produce one, each carrying its code as an int extra.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("com.dingda.app.broadcast".equals(sent.getAction())) {
                broadcast.add(sent.getIntExtra("code", -1));
            }
        }
        assertEquals(Arrays.asList(0, 200), broadcast);
        // With no running tasks, the same code 400 push must go through the start page. Its intent
        // then carries intent_flag "MyBondActivity" and order_id "7" for the start page to act on.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.emptyList());
        PendingIntent open = push(400);
        Intent intent = shadowOf(open).getSavedIntent();
        assertEquals("MyBondActivity 7", intent.getStringExtra("intent_flag") + " " + intent.getStringExtra("order_id"));
        // Sending the intent starts the start page, which must finish itself. follow then returns
        // the activities started next, in order: MainActivity, then MyBondActivity.
        open.send();
        Activity start = follow();
        idleUntil("start page to finish", start::isFinishing);
        assertTrue(follow() instanceof MainActivity);
        assertTrue(follow() instanceof MyBondActivity);
    }
}
