package com.zalbemex.frogvpnfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.MobileAds;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.zalbemex.frogvpnfree.alarm.BootReceiver;
import com.zalbemex.frogvpnfree.cots.CotsFragment;
import com.zalbemex.frogvpnfree.servic.ProxService;
import com.zalbemex.frogvpnfree.visual.est_us.EstUsActivity;
import com.zalbemex.frogvpnfree.visual.main.MainActivity;
import com.zalbemex.frogvpnfree.visual.sett.SettingsFragment;
import com.zalbemex.frogvpnfree.visual.splash.SplashActivity;

import org.junit.Test;

import java.util.Collections;

/** Startup from the launcher, the main screen and the rating screen. */
public class StartupTest extends HostedTest {
    @Test
    public void startupStartsTheVpnThenShowsTheAdCountdownAndMain() {
        host.launch();
        // Allows up to 20 s of app time for the splash to connect and show its ad countdown.
        host.runUntil(() -> host.visible(R.id.tvTimer), 20000);
        // Remote Config values were stored and the proxy for the default location was set.
        assertEquals("local-backend-secret", settings.getSecret());
        assertTrue(settings.isInterEnabled() && settings.isNativeEnabled());
        assertEquals(1080, settings.getProx().getPortProx());
        assertEquals("user-all", settings.getProx().getLoginProx());
        // The first posted notification must carry the connected title, so the VPN service ran
        // during startup.
        NotificationManager notifications = host.app.getSystemService(NotificationManager.class);
        assertEquals(host.app.getString(R.string.notification_pr_title_connected),
                shadowOf(notifications).getAllNotifications().get(0).extras.getString("android.title"));
        // The countdown shows a single digit from 1 to 5.
        assertTrue(host.text(R.id.tvTimer).matches("[1-5]"));
        // Back during the countdown leaves the splash in place.
        host.back();
        host.top(SplashActivity.class);
        host.runUntil(() -> host.visible(R.id.ivClose), 8000);
        // The status text must reach start_3 before Back takes the user on to MainActivity.
        host.runUntil(() -> host.text(R.id.tvStatus).equals(host.app.getString(R.string.start_3)), 10000);
        host.back();
        host.runUntilTop(MainActivity.class, 5000);
    }

    @Test
    public void failedFetchUsesTheStoredSettings() {
        // With the fetch failing, the ad levels and the secret stored below are all the splash has
        // to go on.
        FirebaseRemoteConfig.setFetchFails(true);
        storeAds(0, 1);
        settings.setSecret("local-backend-secret");
        // Proxy requests are counted from here, because the shared server keeps earlier tests'
        // requests; the launch must add exactly one.
        int asked = Collections.frequency(server.requests(), "proxy2");
        host.launch();
        host.runUntil(() -> host.visible(R.id.llAd), 20000);
        assertEquals(1080, settings.getProx().getPortProx());
        assertEquals(asked + 1, Collections.frequency(server.requests(), "proxy2"));
        // Without splash_native the ad has no countdown: Back waits, the close button goes on.
        assertFalse(host.visible(R.id.tvTimer));
        host.back();
        host.top(SplashActivity.class);
        host.click(R.id.ivClose);
        host.runUntilTop(MainActivity.class, 5000);
    }

    @Test
    public void adsOffStillReachMainOnceAfterComingBack() throws InterruptedException {
        FirebaseRemoteConfig.setFetchFails(true);
        host.launch();
        // Home stops the splash, and 8 s of app time pass while it is hidden.
        host.home();
        host.run(8000);
        // The splash measures its minimum time on the wall clock.
        Thread.sleep(2500);
        host.returnToApp();
        host.runUntilTop(MainActivity.class, 15000);
        host.run(500);
        // MainActivity must have been opened exactly once over the whole run.
        assertEquals(1, Collections.frequency(host.screens, "MainActivity"));
    }

    @Test
    public void startupLeavesARunningVpnAlone() {
        FirebaseRemoteConfig.setFetchFails(true);
        settings.setSecret("local-backend-secret");
        // The service is started by hand before launch, and its recorded start time is reset to 0
        // afterwards.
        host.vpn.startCommand(0, 1);
        ProxService.Companion.setLastStartTime(0);
        host.launch();
        host.runUntilTop(MainActivity.class, 15000);
        // A port of 0 shows that startup stored no proxy over the running service.
        assertEquals(0, settings.getProx().getPortProx());
    }

    @Test
    public void failedAdsStillReachMain() {
        // Every ad load fails; the app must still reach MainActivity within 25 s, and the native
        // level stays enabled.
        MobileAds.setLoadsFail(true);
        host.launch();
        host.runUntilTop(MainActivity.class, 25000);
        assertTrue(settings.isNativeEnabled());
    }

    /**
     * Opens MainActivity directly, skipping the splash.
     */
    private void main() {
        host.start(new Intent(host.app, MainActivity.class));
    }

    @Test
    public void mainScreenSwitchesTabsSchedulesTheAlarmAndIgnoresBack() {
        main();
        MainActivity main = host.top(MainActivity.class);
        host.run(1000);
        Fragment wallpapers = main.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(wallpapers instanceof CotsFragment);
        BottomNavigationView navigation = main.findViewById(R.id.bottomNavigation);
        // Switching to settings and back must give the same wallpapers fragment instance, not a
        // new one.
        navigation.setSelectedItemId(R.id.item_settings);
        host.run(500);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof SettingsFragment);
        navigation.setSelectedItemId(R.id.item_wallpapers);
        host.run(500);
        assertSame(wallpapers, main.getSupportFragmentManager().findFragmentById(R.id.container));

        AlarmManager alarms = host.app.getSystemService(AlarmManager.class);
        // Opening the main screen schedules an hourly repeating alarm and leaves the boot receiver
        // disabled.
        assertEquals(AlarmManager.INTERVAL_HOUR, shadowOf(alarms).getNextScheduledAlarm().interval);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, host.app.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(host.app, BootReceiver.class)));

        // Back on the main screen is swallowed: the same activity stays on top and is not
        // finishing.
        host.back();
        assertSame(main, host.top());
        assertFalse(main.isFinishing());
    }

    @Test
    public void ratingOpensOnceImagesWereSetAndClosesForGood() {
        // One set image is enough for MainActivity to open the rating screen straight away.
        settings.setCountSetImages(1);
        main();
        host.top(EstUsActivity.class);
        // Only showing the rating screen does not mark the app as rated.
        assertFalse(settings.isEstimate());
        host.clickText(host.app.getString(R.string.close));
        host.top(MainActivity.class);
        // Half a second after closing, the rating screen has not come back.
        host.run(500);
        host.top(MainActivity.class);
    }

    @Test
    public void ratingOpensTheStoreOrItsWebPage() {
        settings.setCountSetImages(1);
        main();
        // The first tap sends a market: intent, recorded as outside because no activity of the app
        // handles it.
        host.clickText(host.app.getString(R.string.est_us_rate));
        assertEquals("market", host.outside.get(0).getData().getScheme());
        // Without a store app, the web page opens instead.
        shadowOf(host.app).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + host.app.getPackageName()));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Registers a browser for exactly the store's web address, so that intent resolves and is
        // recorded.
        shadowOf(host.app.getPackageManager()).addResolveInfoForIntent(web, browser);
        host.clickText(host.app.getString(R.string.est_us_rate));
        assertNotNull(host.outside.get(1).getData());
        assertEquals("https", host.outside.get(1).getData().getScheme());
    }
}
