package com.zalbemex.frogvpnfree;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.zalbemex.frogvpnfree.servic.ProxService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Plays Android's part around the app, as a device would: starts the activities the app starts
 * (from the manifest, with its launch modes and the CLEAR_TOP / SINGLE_TOP flags), pauses the one
 * below, finishes and delivers results, runs ProxService when the SOCKS library starts it, answers
 * the VPN consent dialog with OK as a user would, and lets time pass. Intents for other apps (store,
 * mail, share, wallpaper chooser) are recorded in {@link #outside}.
 */
public final class AppHost {
    public final Application app = RuntimeEnvironment.getApplication();
    public final List<Intent> outside = new ArrayList<>();
    public final List<String> screens = new ArrayList<>();
    public final ServiceController<ProxService> vpn;
    /** The result a chooser started for a result answers with; a user setting the wallpaper gives OK. */
    public int outsideResult = Activity.RESULT_OK;
    private final List<Screen> stack = new ArrayList<>();

    private static final class Screen {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final int requestCode;
        final Screen parent;

        Screen(ActivityController<? extends Activity> controller, Intent intent, int requestCode, Screen parent) {
            this.controller = controller;
            this.intent = intent;
            this.requestCode = requestCode;
            this.parent = parent;
        }
    }

    public AppHost() {
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        vpn = Robolectric.buildService(ProxService.class).create();
        ComponentName name = new ComponentName(app, ProxService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(name, vpn.get().onBind(new Intent(app, ProxService.class)));
    }

    /** Taps the app's launcher icon. */
    public Activity launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        start(intent, -1, null);
        run(100);
        return top();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T top(Class<T> type) {
        Activity top = top();
        if (!type.isInstance(top)) {
            throw new AssertionError("expected " + type.getSimpleName() + " on top, found " + describe());
        }
        return (T) top;
    }

    public String describe() {
        Activity top = top();
        return top == null ? "no screen" : top.getClass().getSimpleName() + " " + texts(top.getWindow().getDecorView());
    }

    /** Lets the given time pass in small steps, doing the system's work after each. */
    public void run(long millis) {
        for (long t = 0; t < millis; t += 50) {
            step();
        }
    }

    public void runUntil(BooleanSupplier condition, long maxMillis) {
        for (long t = 0; t <= maxMillis; t += 50) {
            if (condition.getAsBoolean()) {
                return;
            }
            step();
        }
        throw new AssertionError("timed out; now " + describe());
    }

    public void runUntilTop(Class<? extends Activity> type, long maxMillis) {
        runUntil(() -> type.isInstance(top()), maxMillis);
    }

    public void click(int id) {
        View view = top().findViewById(id);
        if (view == null) {
            throw new AssertionError("no view " + id + " on " + describe());
        }
        view.performClick();
        run(100);
    }

    public void back() {
        top().onBackPressed();
        run(100);
    }

    /** The user leaves the app with Home; ProcessLifecycleOwner sees the stop after its delay. */
    public void home() {
        top0().controller.pause().stop();
        run(1000);
    }

    public void returnToApp() {
        top0().controller.restart().resume();
        run(100);
    }

    private Screen top0() {
        return stack.get(stack.size() - 1);
    }

    private void step() {
        try {
            Thread.sleep(2);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        ShadowApplication shadowApp = shadowOf(app);
        List<IntentForResult> started = new ArrayList<>();
        for (IntentForResult next; (next = shadowApp.getNextStartedActivityForResult()) != null; ) {
            started.add(0, next);
        }
        shadowApp.clearNextStartedActivities();
        for (IntentForResult next : started) {
            start(next.intent, next.requestCode, stack.isEmpty() ? null : top0());
        }
        finishFinished();
    }

    private void start(Intent intent, int requestCode, Screen parent) {
        ActivityInfo info = intent.getComponent() == null ? null : activityInfo(intent.getComponent());
        if (info == null) {
            outside(intent, requestCode, parent);
            return;
        }
        Class<? extends Activity> type = activityClass(info.name);
        boolean clearTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
        boolean singleTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0
                || info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP;
        if (clearTop) {
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (type.isInstance(stack.get(i).controller.get())) {
                    while (stack.size() > i + 1) {
                        remove(top0(), false);
                    }
                    break;
                }
            }
        }
        if (!stack.isEmpty() && type.isInstance(top()) && (singleTop || clearTop)) {
            top0().controller.newIntent(intent);
            if (clearTop) {
                top0().controller.resume();
            }
            return;
        }
        if (!stack.isEmpty() && !top().isFinishing()) {
            top0().controller.pause().stop();
        }
        Screen screen = new Screen(Robolectric.buildActivity(type, intent), intent, requestCode, parent);
        stack.add(screen);
        screen.controller.create();
        if (screen.controller.get().isFinishing()) {
            remove(screen, true);
            return;
        }
        screen.controller.start().postCreate(null).resume().visible();
        screens.add(type.getSimpleName());
    }

    private void outside(Intent intent, int requestCode, Screen parent) {
        Intent consent = VpnService.prepare(app);
        if (consent != null && consent.filterEquals(intent)) {
            // The user taps OK in the system's VPN dialog; the app then starts the VPN with a.d.
            shadowOf(app).clearStartedServices();
            shadowOf(parent.controller.get()).receiveResult(intent, Activity.RESULT_OK, null);
            if (shadowOf(app).getNextStartedService() != null) {
                vpn.startCommand(0, 1);
            }
            shadowOf(app).clearStartedServices();
            return;
        }
        outside.add(intent);
        if (requestCode >= 0 && parent != null) {
            shadowOf(parent.controller.get()).receiveResult(intent, outsideResult, null);
        }
    }

    private void finishFinished() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (i < stack.size() && stack.get(i).controller.get().isFinishing()) {
                remove(stack.get(i), true);
            }
        }
    }

    private void remove(Screen screen, boolean deliverResult) {
        boolean wasTop = screen == top0();
        Activity activity = screen.controller.get();
        if (wasTop && !activity.isFinishing()) {
            activity.finish();
        }
        screen.controller.pause().stop().destroy();
        stack.remove(screen);
        if (deliverResult && screen.requestCode >= 0 && stack.contains(screen.parent)) {
            shadowOf(screen.parent.controller.get()).receiveResult(screen.intent,
                    shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        }
        if (wasTop && !stack.isEmpty() && !top().isFinishing()) {
            top0().controller.restart().resume();
        }
    }

    private ActivityInfo activityInfo(ComponentName component) {
        try {
            return app.getPackageManager().getActivityInfo(component, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(String name) {
        try {
            return (Class<? extends Activity>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The texts the user sees on a view tree, in order. */
    public static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString().trim();
    }

    private static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append('[').append(((TextView) view).getText()).append("] ");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), sb);
            }
        }
    }
}
