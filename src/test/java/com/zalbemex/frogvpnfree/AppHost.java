package com.zalbemex.frogvpnfree;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.res.Configuration;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.google.android.gms.ads.MobileAds;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.zalbemex.frogvpnfree.f.ServerSetting;
import com.zalbemex.frogvpnfree.servic.ProxService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowApplication;

import backend.BackendServer;

import java.io.IOException;
import java.nio.file.Path;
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
    /** Every screen opened, in order. */
    public final List<String> screens = new ArrayList<>();
    public final ServiceController<ProxService> vpn;
    private final List<Screen> stack = new ArrayList<>();

    private static final class Screen {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final int requestCode;
        final Screen parent;
        /** Until it is first resumed, a screen is only created: it was never started. */
        boolean stopped = true;

        Screen(ActivityController<? extends Activity> controller, Intent intent, int requestCode, Screen parent) {
            this.controller = controller;
            this.intent = intent;
            this.requestCode = requestCode;
            this.parent = parent;
        }
    }

    public AppHost() {
        // A new process: the static state of the app and of the stand-ins starts at its defaults.
        AppObserver.setEnabled(false);
        AppObserver.setWasBackgrounded(false);
        ProxService.Companion.setLastStartTime(0);
        MobileAds.setLoadsFail(false);
        FirebaseRemoteConfig.setFetchFails(false);
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        // The system delivers broadcasts to the manifest's receivers.
        try {
            for (ActivityInfo receiver : app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_RECEIVERS).receivers) {
                app.registerReceiver((BroadcastReceiver) Class.forName(receiver.name).getDeclaredConstructor().newInstance(),
                        new IntentFilter());
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new AssertionError(e);
        }
        vpn = Robolectric.buildService(ProxService.class).create();
        // Only ProxService itself binds; an intent for another class connects to nothing.
        Intent bind = new Intent(app, ProxService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), vpn.get().onBind(bind));
    }

    /** Starts the backend replacement and points the server setting at it (before the App is made). */
    public static BackendServer backend() throws IOException {
        BackendServer server = BackendServer.start(0, Path.of("stubs/data"), Path.of("stubs/config/remote_config.properties"));
        System.setProperty(ServerSetting.PROPERTY, server.url());
        return server;
    }

    /** Runs the main looper, giving background threads real time, until the condition holds. */
    public static void await(BooleanSupplier condition) {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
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

    /** Waits the given app time, and at least 15 s of real time for replies from other threads. */
    public void runUntil(BooleanSupplier condition, long maxMillis) {
        long realEnd = System.nanoTime() + 15_000_000_000L;
        for (long t = 0; t <= maxMillis || System.nanoTime() < realEnd; t += 50) {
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

    public boolean visible(int id) {
        View view = top().findViewById(id);
        return view != null && view.isShown();
    }

    public String text(int id) {
        return ((TextView) top().findViewById(id)).getText().toString();
    }

    /** Taps the visible view that shows this text. */
    public void clickText(String text) {
        View view = find(top().getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("no [" + text + "] on " + describe());
        }
        view.performClick();
        run(100);
    }

    private static View find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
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
        hide(top0());
        run(1000);
    }

    /** The user turns the phone: the top screen is recreated for the other orientation. */
    public void turn() {
        Configuration config = new Configuration(top().getResources().getConfiguration());
        config.orientation = config.orientation == Configuration.ORIENTATION_PORTRAIT
                ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
        top0().controller.configurationChange(config);
        run(1000);
    }

    public void returnToApp() {
        show(top0());
        run(100);
    }

    /** Another app's screen opens over the app. */
    public Activity start(Intent intent) {
        start(intent, -1, stack.isEmpty() ? null : top0());
        run(100);
        return top();
    }

    /** Closes every screen, as when the process ends; screens asked for meanwhile never open. */
    public void close() {
        while (!stack.isEmpty()) {
            remove(top0(), false);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        while (shadowOf(app).getNextStartedActivityForResult() != null) {
            shadowOf(app).clearNextStartedActivities();
        }
    }

    private static void hide(Screen screen) {
        if (!screen.stopped) {
            screen.controller.pause().stop();
            screen.stopped = true;
        }
    }

    private static void show(Screen screen) {
        if (screen.stopped) {
            screen.controller.restart().resume();
            screen.stopped = false;
        }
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
            show(top0());
            return;
        }
        if (!stack.isEmpty() && !top().isFinishing()) {
            hide(top0());
        }
        Screen screen = new Screen(Robolectric.buildActivity(type, intent), intent, requestCode, parent);
        stack.add(screen);
        screens.add(type.getSimpleName());
        screen.controller.create();
        if (screen.controller.get().isFinishing()) {
            remove(screen, true);
            return;
        }
        screen.controller.start().postCreate(null).resume().visible();
        screen.stopped = false;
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
            // The other app's screen covers this one until it answers.
            hide(parent);
            run(1000);
            // The user finishes there (sets the wallpaper): OK.
            shadowOf(parent.controller.get()).receiveResult(intent, Activity.RESULT_OK, null);
            show(parent);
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
        hide(screen);
        screen.controller.destroy();
        stack.remove(screen);
        if (deliverResult && screen.requestCode >= 0 && stack.contains(screen.parent)) {
            shadowOf(screen.parent.controller.get()).receiveResult(screen.intent,
                    shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        }
        if (wasTop && !stack.isEmpty() && !top().isFinishing()) {
            show(top0());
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
