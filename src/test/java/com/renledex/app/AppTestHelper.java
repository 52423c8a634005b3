/*
 * Test harness that drives the app under Robolectric and keeps a back stack by hand. Tests call
 * setUp first, then launchApp or startApp. After each click or server reply, follow opens whatever
 * the app started, and settle destroys finished activities, passes their results down and resumes
 * the new top. The stack and server are static and shared across calls, which is why each test
 * must begin with setUp. call, login and trade talk to the server over HTTP, as outside parties
 * would.
 */
package com.renledex.app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renledex.app.base.AppConstant;
import com.renledex.server.StubServer;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * Shared by every test and AppLaunch: starts the server stand-in, grants the manifest's
 * permissions, gives the GPS provider a fix, and keeps a stack of activities that follows the
 * started ones as Android would (launch modes, results, resume of the one below).
 */
public final class AppTestHelper {

    /**
     * The coordinates that setUp gives to the GPS provider.
     */
    public static final double LATITUDE = 30.2741;
    public static final double LONGITUDE = 120.1551;

    /**
     * One stack slot: the controller that drives the activity's lifecycle, the intent it was
     * started with, and its request code, which is -1 when no result is expected.
     */
    private static final class Entry {
        ActivityController<? extends Activity> controller;
        Intent intent;
        int requestCode;
    }

    /**
     * Kept bottom-first, so the last element is the top activity.
     */
    private static final List<Entry> stack = new ArrayList<>();

    public static StubServer server;

    private AppTestHelper() {
    }

    /** Fresh server state, permissions and a location fix; call first in each test. */
    public static void setUp() throws Exception {
        // Drops entries left from an earlier test; their activities are not destroyed here.
        stack.clear();
        server = StubServer.start();
        server.reset();
        Application app = RuntimeEnvironment.getApplication();
        // Grants exactly the permissions the manifest requests, so the app's permission checks
        // pass without any dialog.
        String[] permissions = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(app).grantPermissions(permissions);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(LATITUDE);
        location.setLongitude(LONGITUDE);
        location.setAccuracy(10);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    /** Starts the manifest's launcher activity as a phone would. */
    public static Activity launchApp(Intent extras) {
        Application app = RuntimeEnvironment.getApplication();
        // The launcher intent comes from the manifest, and extras are copied onto it the way a
        // start carrying data would have them.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (extras != null) {
            intent.putExtras(extras);
        }
        // -1 because the launcher activity returns a result to no one.
        return launch(intent, -1);
    }

    /** Starts the app and follows its start screen to the screen it opens. */
    public static Activity startApp(Intent extras) {
        Activity start = launchApp(extras);
        // The start screen is expected to finish itself once it hands over. This waits up to 10
        // seconds for that, then opens what it started.
        idleUntil("the start screen to move on", start::isFinishing);
        Activity next = follow();
        settle();
        return next;
    }

    /** Starts an activity directly, on top of the stack. */
    public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        // setClass replaces any component already set on the intent.
        intent.setClass(RuntimeEnvironment.getApplication(), cls);
        return cls.cast(launch(intent, -1));
    }

    private static Activity launch(Intent intent, int requestCode) {
        Entry entry = new Entry();
        entry.intent = intent;
        entry.requestCode = requestCode;
        Activity below = top();
        // setup() takes the new activity all the way to resumed before the one below is paused and
        // stopped.
        entry.controller = Robolectric.buildActivity(activityClass(intent), intent).setup();
        stack.add(entry);
        // A lower activity that is already finishing is left for settleFinished to destroy.
        if (below != null && !below.isFinishing()) {
            controllerOf(below).pause().stop();
        }
        idle();
        return entry.controller.get();
    }

    /** Opens the next activity the app started, honouring singleTask and singleTop. */
    public static Activity follow() {
        idle();
        // Reads the next started intent together with its request code.
        ShadowActivity.IntentForResult started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivityForResult();
        assertNotNull("no activity was started", started);
        // Each start is recorded in both queues, so the plain one is drained too; otherwise a
        // later read of it would return this start again.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent intent = started.intent;
        Class<? extends Activity> cls = activityClass(intent);
        int launchMode = launchMode(cls);
        for (int i = stack.size() - 1; i >= 0; i--) {
            Entry entry = stack.get(i);
            // An existing instance is reused for singleTask wherever it sits, and for singleTop
            // only when it is the top. Otherwise a new one is pushed.
            boolean reuse = entry.controller.get().getClass() == cls && !entry.controller.get().isFinishing()
                    && (launchMode == ActivityInfo.LAUNCH_SINGLE_TASK || (launchMode == ActivityInfo.LAUNCH_SINGLE_TOP && i == stack.size() - 1));
            if (reuse) {
                while (stack.size() > i + 1) {
                    // Every entry above the reused one is finished and torn down first, as
                    // singleTask clears the part of the task above it.
                    stack.remove(stack.size() - 1).controller.get().finish();
                    settleFinished();
                }
                entry.controller.newIntent(intent);
                // After the clearing, the reused entry is the top, so it is restarted and resumed
                // unless it is finishing.
                if (top() != null && !top().isFinishing()) {
                    entry.controller.restart().resume();
                }
                idle();
                return entry.controller.get();
            }
        }
        // With no reusable instance, the activity is pushed with the caller's request code, so
        // that settleFinished can hand its result back.
        return launch(intent, started.requestCode);
    }

    /** Destroys finished activities, hands their results back and resumes the one below. */
    public static Activity settle() {
        // Idling before lets finish calls that were posted to the looper take effect. Idling after
        // runs the work the newly resumed activity posts.
        idle();
        settleFinished();
        idle();
        return top();
    }

    private static void settleFinished() {
        // Walks from the top down, so each removal shifts only entries that have already been
        // visited.
        for (int i = stack.size() - 1; i >= 0; i--) {
            Entry entry = stack.get(i);
            Activity activity = entry.controller.get();
            if (!activity.isFinishing()) {
                continue;
            }
            boolean wasTop = i == stack.size() - 1;
            stack.remove(i);
            entry.controller.pause().stop().destroy();
            // A result goes only to the entry directly below, and only for starts made with a
            // request code. The bottom entry has no one to receive it.
            if (entry.requestCode >= 0 && i > 0) {
                ShadowActivity result = shadowOf(activity);
                shadowOf(stack.get(i - 1).controller.get()).receiveResult(entry.intent, result.getResultCode(), result.getResultIntent());
            }
            // Only removing the top resumes the entry below. A finished entry in the middle just
            // disappears.
            if (wasTop && !stack.isEmpty() && !top().isFinishing()) {
                controllerOf(top()).restart().resume();
            }
        }
    }

    public static Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    private static ActivityController<? extends Activity> controllerOf(Activity activity) {
        for (Entry entry : stack) {
            if (entry.controller.get() == activity) {
                return entry.controller;
            }
        }
        // Thrown for an activity that was never pushed through this helper.
        throw new IllegalStateException("not on the stack: " + activity);
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // Needs an intent with an explicit component; one without fails here with a
            // NullPointerException.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static int launchMode(Class<?> cls) {
        try {
            Application app = RuntimeEnvironment.getApplication();
            // Reads the launchMode the manifest declares. Standard mode is 0 and matches neither
            // reuse case in follow.
            return app.getPackageManager().getActivityInfo(new android.content.ComponentName(app, cls), 0).launchMode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper's due tasks. */
    public static void idle() {
        // Runs only the tasks already due. It does not wait for work still on other threads, which
        // is what idleUntil is for.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds; server replies arrive on other threads. */
    public static void idleUntil(String what, BooleanSupplier condition) {
        // Polls every 20 ms for at most 10 seconds, idling the looper before each check so that
        // callbacks posted from network threads get to run.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // fail throws, so the caller never continues after a timeout.
        fail("timed out waiting for " + what);
    }

    /** Waits until the screen shows the text. */
    public static void waitForText(Activity activity, String text) {
        idleUntil("\"" + text + "\" on " + activity.getClass().getSimpleName(), () -> visibleTexts(activity).contains(text));
    }

    public static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static void waitForToast(String text) {
        // Compares only the latest toast, so a matching toast is missed if another one replaces it
        // between checks.
        idleUntil("toast \"" + text + "\"", () -> text.equals(lastToast()));
    }

    /** The texts of the visible TextViews of the activity's window, top to bottom. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collectTexts(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    public static void collectTexts(View view, List<String> texts) {
        // An invisible or gone view skips its whole subtree. The depth-first walk collects
        // non-empty texts in view-tree order.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Clicks a view of the activity by id. */
    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull("no view " + id + " on " + activity.getClass().getSimpleName(), view);
        view.performClick();
        // Idles so that work the click posted to the main looper runs before the test goes on.
        idle();
    }

    /** Logs a user in on the server as the login screen would, and stores the token and number. */
    public static String login(String mobile) throws Exception {
        // The GET makes the server issue a code for the number, and lastCode then reads that code
        // back from the server object.
        call("GET", "/login/sms?mobile=" + mobile, null);
        String token = call("POST", "/login/sms", "mobile=" + mobile + "&code=" + server.lastCode(mobile)).getString("token");
        // Writes to the same preference file that SharedPreferenceUtils uses; commit writes before
        // returning.
        RuntimeEnvironment.getApplication().getSharedPreferences("share_data", Context.MODE_PRIVATE).edit()
                .putString("user_token", token).putString("user_name", mobile).putBoolean("is_first", false).commit();
        return token;
    }

    /** Opens a trade on the server (deposit, top-up or bill) and has the payment provider confirm it. */
    public static void trade(String path, String form) throws Exception {
        // The inner call opens the trade and returns its outTradNo, which the outer call passes to
        // /stub/notify.
        call("POST", "/stub/notify?trade=" + call("POST", path, form).getString("outTradNo"), null);
    }

    public static void payDeposit() throws Exception {
        trade("/service/bail/app", "amount=99&type=100&body=x");
    }

    /** A finger dragged on the view from one y to another, then lifted. */
    public static void drag(View view, int from, int to) {
        long t = SystemClock.uptimeMillis();
        // Example: a drag from 100 to 500 moves in 20 steps of 20px, 100 ms apart, then lifts 300
        // ms after the last step. The multiplication comes before the division, so the last step
        // lands exactly on the target.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, from, 0));
        for (int i = 1; i <= 20; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t += 100, MotionEvent.ACTION_MOVE, 50, from + (to - from) * i / 20, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 50, to, 0));
        idle();
    }

    /** Calls the server stand-in as the world outside the app would (docks, payment providers). */
    public static JSONObject call(String method, String pathAndQuery, String form) throws Exception {
        // Goes straight to AppConstant.SERVER_URL, not through the app's request code, and sends
        // the stored user token as a header when one exists.
        HttpURLConnection connection = (HttpURLConnection) new URL(AppConstant.SERVER_URL + pathAndQuery).openConnection();
        connection.setRequestMethod(method);
        String token = RuntimeEnvironment.getApplication().getSharedPreferences("share_data", Context.MODE_PRIVATE).getString("user_token", null);
        if (token != null) {
            connection.setRequestProperty("token", token);
        }
        if (form != null) {
            connection.setDoOutput(true);
            // The form is written unchanged as UTF-8 bytes, so callers pass values that are
            // already encoded.
            connection.getOutputStream().write(form.getBytes("UTF-8"));
        }
        // The \A delimiter makes next() return the whole body at once. A reply with an error
        // status throws from getInputStream instead of being parsed, and an empty body throws from
        // next().
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(scanner.next());
        }
    }
}
