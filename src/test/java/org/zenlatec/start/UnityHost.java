/*
 * Drives the app from a line script. main runs the play test through JUnitCore so that Robolectric
 * builds its sandbox; play splits each input line with tokens and hands it to call. call handles
 * the built-in commands itself and passes "Target.method" lines to invoke, which picks a public
 * method by reflection. After every line, settle drives the main looper. Through followActivities,
 * settle keeps a stack of activity controllers in step with the activities the app starts and
 * finishes, and it keeps the one pending permission request that answerPermissions later answers.
 */
package org.zenlatec.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.CalendarContract;
import android.view.KeyEvent;
import android.view.View;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.zenlatec.AlexUnityPlayerActivity;
import org.zenlatec.ad.manager.ExpressAdManager;
import org.zenlatec.ads.AdManagers;
import org.zenlatec.support.NativeAPI;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

import calendarstandin.CalendarProvider;
import localserver.LocalServers;

/**
 * The start: hosts the app under Robolectric and plays Unity's part. It starts the local servers,
 * creates AlexApplication from the manifest, launches AlexUnityPlayerActivity, then reads Unity's
 * calls from standard input, one a line, makes them on the main looper and lets it run. The Unity
 * stand-in prints every UnitySendMessage; this prints return values, toasts and errors.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UnityHost {
    /** The request code of the permission requests the start makes for Unity. */
    private static final int UNITY_PERMISSIONS_REQUEST = 1;

    /**
     * Controllers of the live activities; the head is the foreground one, and the first one pushed
     * stays at the bottom until input ends.
     */
    private final Deque<ActivityController<? extends Activity>> activities = new ArrayDeque<>();
    /**
     * How many toasts have been printed; if two toasts appear between checks, only the latest text
     * is printed.
     */
    private int toastsShown;
    /** The permission request the person has not answered yet. */
    private Intent permissionRequest;

    /**
     * The property is set before the runner starts. The exit code is 0 when play succeeds and 1
     * otherwise, after each failure's stack trace is printed.
     */
    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = new JUnitCore().run(Request.method(UnityHost.class, "play"));
        for (Failure failure : result.getFailures()) {
            failure.getException().printStackTrace();
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Runs in the sandbox before the application is created, so its start-up reaches the servers. */
    @BeforeClass
    public static void startServers() {
        LocalServers.start();
    }

    @Test
    public void play() throws Exception {
        // With -Dconsent=ask, both static flags are cleared before the activity is built, so it
        // starts with them false.
        if ("ask".equals(System.getProperty("consent"))) {
            AlexUnityPlayerActivity.allowUnityStart = false;
            AlexUnityPlayerActivity.skipPrivacyCheck = false;
        }
        // The calendar provider is registered before the activity exists, so calendar calls made
        // during start-up find it.
        Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlexUnityPlayerActivity.class);
        activities.push(Robolectric.buildActivity(AlexUnityPlayerActivity.class, intent).setup());
        System.out.println("started " + top().getClass().getName());
        // Gives start-up up to 5 s, ending earlier once the looper has been quiet for 800 ms.
        settle(5000);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            // Blank lines and lines starting with # are skipped and not echoed.
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            // After a failed call the default of 5000 ms still applies, so work the call queued
            // before failing still runs.
            long wait = 5000;
            try {
                wait = call(tokens(line));
            } catch (Throwable t) {
                // Reflection wraps the called method's exception in InvocationTargetException;
                // unwrapping prints the app's own exception. An error is printed and the script
                // goes on.
                Throwable cause = t instanceof InvocationTargetException ? t.getCause() : t;
                System.out.println("error: " + cause);
            }
            settle(wait);
        }
        // At end of input, each activity is paused, stopped and destroyed, from the top down.
        while (!activities.isEmpty()) {
            activities.pop().pause().stop().destroy();
        }
    }

    private Activity top() {
        return activities.peek().get();
    }

    /** Makes one call; returns how long to let the looper run afterwards. */
    private long call(List<String> words) throws Exception {
        // Never empty: the line is trimmed and non-empty, so its first character starts a word.
        String head = words.get(0);
        List<String> args = words.subList(1, words.size());
        switch (head) {
            case "wait":
                // Seconds may be fractional: "wait 1.5" runs the looper for the full 1500 ms
                // without stopping early. The return of 0 then makes play's settle end at once.
                settle((long) (Double.parseDouble(args.get(0)) * 1000), false);
                return 0;
            case "click":
                View root = top().getWindow().getDecorView();
                // getIdentifier returns 0 for a name that is no id resource of the app, and such a
                // name is tried as a view tag instead, such as a creative's close tag.
                int id = top().getResources().getIdentifier(args.get(0), "id", top().getPackageName());
                View view = id != 0 ? root.findViewById(id) : root.findViewWithTag(args.get(0));
                if (view == null) {
                    throw new IllegalArgumentException("no view " + args.get(0) + " on " + top().getClass().getSimpleName());
                }
                view.performClick();
                return 5000;
            case "permissions":
                // "permissions request A B" asks for A and B from the top activity; the request
                // intent it starts is picked up by followActivities. "permissions allow" grants
                // the pending request, and any other word denies it.
                if ("request".equals(args.get(0))) {
                    top().requestPermissions(args.subList(1, args.size()).toArray(new String[0]),
                            UNITY_PERMISSIONS_REQUEST);
                } else {
                    answerPermissions("allow".equals(args.get(0)));
                }
                return 5000;
            case "back":
                // Down then up, as one press of the back key.
                top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                return 5000;
            case "screenshot":
                screenshot(args.get(0));
                return 0;
            default:
                // Splits at the first dot: "RewardAd.show RW" calls show on the reward manager
                // with the word RW.
                int dot = head.indexOf('.');
                if (dot < 0) {
                    throw new IllegalArgumentException("unknown call " + head);
                }
                invoke(head.substring(0, dot), head.substring(dot + 1), args);
                return 5000;
        }
    }

    /**
     * A Class receiver matches only static methods and an instance matches only instance methods.
     * Methods are matched by name and by the number of words they take. The first match in
     * getMethods order is called, and its return value is printed after "= " unless it is void.
     */
    private void invoke(String target, String name, List<String> args) throws Exception {
        Object receiver;
        switch (target) {
            case "NativeAPI":
                receiver = NativeAPI.class;
                break;
            case "RewardAd":
                receiver = AdManagers.getInstance().getRewardAdManager();
                break;
            case "InterstitialAd":
                receiver = AdManagers.getInstance().getInterstitialAdManager();
                break;
            case "ExpressAd":
                receiver = ExpressAdManager.instance;
                break;
            default:
                throw new IllegalArgumentException("unknown target " + target);
        }
        Class<?> type = receiver instanceof Class ? (Class<?>) receiver : receiver.getClass();
        for (Method method : type.getMethods()) {
            if (!method.getName().equals(name) || words(method) != args.size()
                    || (receiver instanceof Class) != Modifier.isStatic(method.getModifiers())) {
                continue;
            }
            Object[] values = new Object[method.getParameterCount()];
            int next = 0;
            for (int i = 0; i < values.length; i++) {
                Class<?> p = method.getParameterTypes()[i];
                // Activity parameters take the top activity and use up no word, so words fill the
                // other parameters in order: for (Activity, String) with one word W, the values
                // are top() and W.
                values[i] = Activity.class.isAssignableFrom(p) ? top() : value(p, args.get(next++));
            }
            Object result = method.invoke(receiver instanceof Class ? null : receiver, values);
            if (method.getReturnType() != void.class) {
                System.out.println("= " + result);
            }
            return;
        }
        throw new IllegalArgumentException("no method " + target + "." + name + " with " + args.size() + " arguments");
    }

    /**
     * The number of script words a method takes: one per parameter that is not an Activity.
     */
    private static int words(Method method) {
        int count = 0;
        for (Class<?> p : method.getParameterTypes()) {
            count += Activity.class.isAssignableFrom(p) ? 0 : 1;
        }
        return count;
    }

    /**
     * Numbers are parsed by their wrapper's parse method, and a bad number throws
     * NumberFormatException, which play prints. Boolean.parseBoolean gives false for any word but
     * a case-insensitive "true". Every other type gets the raw string.
     */
    private static Object value(Class<?> type, String word) {
        if (type == int.class || type == Integer.class) {
            return Integer.parseInt(word);
        } else if (type == long.class || type == Long.class) {
            return Long.parseLong(word);
        } else if (type == float.class || type == Float.class) {
            return Float.parseFloat(word);
        } else if (type == double.class || type == Double.class) {
            return Double.parseDouble(word);
        } else if (type == boolean.class || type == Boolean.class) {
            return Boolean.parseBoolean(word);
        }
        return word;
    }

    /** Splits a line on spaces; "double quotes" keep spaces in one word, and \" is a quote in it. */
    private static List<String> tokens(String line) {
        List<String> words = new ArrayList<>();
        StringBuilder word = new StringBuilder();
        boolean quoted = false;
        // Marks that a word was started, so "" yields an empty word while runs of spaces yield
        // none. For example, a "b c" "" gives [a, b c, ""], and a quote inside a word only toggles
        // quoting: a"b c" gives one word, ab c.
        boolean any = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            // A backslash escapes only a following quote; any other backslash is kept as is.
            if (c == '\\' && i + 1 < line.length() && line.charAt(i + 1) == '"') {
                word.append('"');
                any = true;
                i++;
            } else if (c == '"') {
                quoted = !quoted;
                any = true;
            } else if (c == ' ' && !quoted) {
                if (any) {
                    words.add(word.toString());
                }
                word.setLength(0);
                any = false;
            } else {
                word.append(c);
                any = true;
            }
        }
        if (any) {
            words.add(word.toString());
        }
        return words;
    }

    /** Runs the main looper in step with real time until it stays quiet, or for at most maxMs. */
    private void settle(long maxMs) throws InterruptedException {
        settle(maxMs, true);
    }

    /**
     * Each round notes whether the looper had pending work, advances its clock 20 ms, follows
     * activities, prints new toasts and sleeps 20 ms of real time, so looper time keeps pace with
     * real time. Quiet means 800 ms of real time with no busy round. With untilQuiet false, it
     * always runs the full maxMs.
     */
    private void settle(long maxMs, boolean untilQuiet) throws InterruptedException {
        long end = System.currentTimeMillis() + maxMs;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < end) {
            // Checked before idleFor runs the work, so a round that found work counts as busy.
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            busy |= followActivities();
            reportToasts();
            Thread.sleep(20);
            if (busy) {
                quietSince = System.currentTimeMillis();
            } else if (untilQuiet && System.currentTimeMillis() - quietSince > 800) {
                break;
            }
        }
    }

    /** Launches the activities the app started and drops the ones that finished. */
    private boolean followActivities() {
        boolean changed = false;
        Intent started;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                || (started = shadowOf(top()).getNextStartedActivity()) != null) {
            changed = true;
            // Activity.requestPermissions starts an activity with this action, and Robolectric
            // records it like any started activity.
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(started.getAction())) {
                permissionRequest = started;
                System.out.println("permissions requested: " + Arrays.toString(
                        started.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)));
                continue;
            }
            if (started.getComponent() == null) {
                System.out.println("intent: " + started);
                continue;
            }
            try {
                Class<? extends Activity> type = Class.forName(started.getComponent().getClassName())
                        .asSubclass(Activity.class);
                activities.peek().pause();
                activities.push(Robolectric.buildActivity(type, started).setup());
                System.out.println("activity: " + type.getSimpleName());
            } catch (ClassNotFoundException e) {
                System.out.println("intent: " + started);
            }
        }
        // Pops finishing activities and resumes the one below each; the size check keeps the
        // bottom activity even when it is finishing.
        while (activities.size() > 1 && top().isFinishing()) {
            System.out.println("finished: " + top().getClass().getSimpleName());
            activities.pop().pause().stop().destroy();
            activities.peek().resume();
            changed = true;
        }
        return changed;
    }

    /**
     * Answers the last permission request, as the person at the dialog would: the answer reaches
     * the top activity as the dialog's result, so the activity may ask again later.
     */
    private void answerPermissions(boolean allow) {
        if (permissionRequest == null) {
            throw new IllegalStateException("no permission request");
        }
        String[] names = permissionRequest.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        // Every requested name gets the same answer.
        int[] results = new int[names.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (allow) {
            // Only an allow grants the permissions, so later permission checks see them; a deny
            // leaves the permission state unchanged.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        }
        Intent answer = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        // The answer goes to the top activity as the result of the stored request intent.
        shadowOf(top()).receiveResult(permissionRequest, Activity.RESULT_OK, answer);
        // Cleared, so answering again throws until a new request arrives.
        permissionRequest = null;
    }

    private void reportToasts() {
        int shown = ShadowToast.shownToastCount();
        if (shown > toastsShown) {
            toastsShown = shown;
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private void screenshot(String file) throws Exception {
        View root = top().getWindow().getDecorView();
        // Width and height are at least 1 because createBitmap rejects a zero size, for example
        // before the first layout. The class's NATIVE graphics mode makes draw produce real
        // pixels.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect; the file path is taken
            // relative to the working directory.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file);
    }
}
