package com.zalbemex.frogvpnfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Intent;

import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.ads.MobileAds;
import com.zalbemex.frogvpnfree.visual.fin.FinActivity;
import com.zalbemex.frogvpnfree.visual.inter_blocker.InterBlockerActivity;
import com.zalbemex.frogvpnfree.visual.inter_blocker.InterLauncherActivity;
import com.zalbemex.frogvpnfree.visual.main.MainActivity;
import com.zalbemex.frogvpnfree.visual.open_again.OpenAgainActivity;
import com.zalbemex.frogvpnfree.visual.prox.ProxActivity;
import com.zalbemex.frogvpnfree.visual.splash.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

/** The ad screens between the others. */
public class AdScreensTest extends HostedTest {
    private void mainInBackground() {
        host.start(new Intent(host.app, MainActivity.class));
        host.home();
        assertTrue(AppObserver.isWasBackgrounded());
    }

    @Test
    public void returnFromBackgroundShowsOpenAgainWhoseCloseShowsTheInterstitial() {
        storeAds(1, 1);
        mainInBackground();
        host.returnToApp();
        host.runUntilTop(OpenAgainActivity.class, 2000);
        host.runUntil(() -> host.visible(R.id.sv), 3000);
        assertTrue(host.visible(R.id.rlAd));
        host.clickText(host.app.getString(R.string.close));
        assertTrue(host.screens.contains(AdActivity.class.getSimpleName()));
        host.runUntilTop(MainActivity.class, 2000);
    }

    @Test
    public void openAgainClosesWithoutANativeAd() {
        storeAds(1, 1);
        MobileAds.setLoadsFail(true);
        mainInBackground();
        host.returnToApp();
        host.runUntilTop(MainActivity.class, 3000);
        assertTrue(host.screens.contains(OpenAgainActivity.class.getSimpleName()));
        storeAds(1, 0);
        host.screens.clear();
        host.home();
        host.returnToApp();
        // With native ads off it closes at once.
        assertTrue(host.screens.contains(OpenAgainActivity.class.getSimpleName()));
        host.top(MainActivity.class);
    }

    @Test
    public void hourlyAlarmOpensOpenAgainOnlyInTheBackground() throws Exception {
        storeAds(1, 1);
        host.start(new Intent(host.app, MainActivity.class));
        AlarmManager alarms = host.app.getSystemService(AlarmManager.class);
        shadowOf(alarms).peekNextScheduledAlarm().operation.send();
        host.run(500);
        host.top(MainActivity.class);
        host.home();
        shadowOf(alarms).peekNextScheduledAlarm().operation.send();
        host.runUntilTop(OpenAgainActivity.class, 2000);
    }

    @Test
    public void interBlockerRoutesItsCloseByType() {
        Map<String, Class<? extends Activity>> routes = Map.of("fin", FinActivity.class,
                "inter_launcher", InterLauncherActivity.class, "open_again", OpenAgainActivity.class,
                "proxy", ProxActivity.class, "splash", SplashActivity.class, "other", MainActivity.class);
        for (Map.Entry<String, Class<? extends Activity>> route : routes.entrySet()) {
            Intent intent = InterBlockerActivity.companion.newIntent(host.app, route.getKey());
            ActivityController<InterBlockerActivity> blocker = Robolectric.buildActivity(InterBlockerActivity.class, intent).setup();
            blocker.get().onBackPressed();
            Intent next = shadowOf(host.app).getNextStartedActivity();
            assertEquals(route.getValue().getName(), next.getComponent().getClassName());
            assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, next.getFlags());
            assertTrue(blocker.get().isFinishing());
            blocker.pause().stop().destroy();
        }
        Intent fast = InterBlockerActivity.companion.newIntent(host.app, "fast_closer");
        assertTrue(Robolectric.buildActivity(InterBlockerActivity.class, fast).create().get().isFinishing());
    }

    private boolean interLauncherStays(int interLevel) {
        storeAds(interLevel, 0);
        host.start(new Intent(host.app, MainActivity.class));
        ((App) host.app).showInterstitial(host.top());
        host.runUntil(((App) host.app)::isAdReady, 2000);
        host.start(new Intent(host.app, InterLauncherActivity.class));
        boolean shown = host.screens.contains(AdActivity.class.getSimpleName());
        boolean stays = host.top() instanceof InterLauncherActivity;
        host.close();
        return shown && stays;
    }

    @Test
    public void interLauncherStaysOnlyAfterShowingAtLevelTwo() {
        assertTrue(interLauncherStays(2));
        assertFalse(interLauncherStays(1));
        host.start(new Intent(host.app, MainActivity.class));
        host.start(new Intent(host.app, InterLauncherActivity.class));
        host.top(MainActivity.class);
    }
}
