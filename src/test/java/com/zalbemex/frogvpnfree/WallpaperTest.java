/*
 * Robolectric tests for the wallpaper side, run on a fixed 360 by 900 dp screen: the category feed
 * on the main screen, the pager viewer that downloads and plays a video, setting the live
 * wallpaper, and the thanks screen. Every test reaches the viewer the same way: mainOnCategory
 * starts MainActivity and picks a tab, feed waits for that page's list, openPoster taps a poster,
 * and page finds the pager's current fragment. Tests read the backend field server to count
 * requests or restart it, and they inspect the intents and screen names that host records.
 */
package com.zalbemex.frogvpnfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.view.SurfaceView;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;
import com.zalbemex.frogvpnfree.data.model.Status;
import com.zalbemex.frogvpnfree.live.LiveWallpaperService;
import com.zalbemex.frogvpnfree.visual.fin.FinActivity;
import com.zalbemex.frogvpnfree.visual.inter_blocker.InterLauncherActivity;
import com.zalbemex.frogvpnfree.visual.main.MainActivity;
import com.zalbemex.frogvpnfree.visual.wolls.WollDetailFragment;
import com.zalbemex.frogvpnfree.visual.wolls.WollsActivity;
import com.zalbemex.frogvpnfree.wollslist.WollAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Set;

import backend.BackendServer;

/** The wallpaper feed, the viewer, setting a live wallpaper and the thanks screen. */
@Config(qualifiers = "w360dp-h900dp")
public class WallpaperTest extends HostedTest {
    /** The feed list of the category page at this position on the main screen. */
    private RecyclerView feed(int page) {
        // Category pages are child fragments of the fragment in R.id.container, tagged "f" plus
        // the page position, as ViewPager2's FragmentStateAdapter tags them. The method waits
        // first for the fragment and then for its list to show more than one row.
        MainActivity main = host.top(MainActivity.class);
        Fragment cots = main.getSupportFragmentManager().findFragmentById(R.id.container);
        host.runUntil(() -> cots.getChildFragmentManager().findFragmentByTag("f" + page) != null, 5000);
        RecyclerView list = cots.getChildFragmentManager().findFragmentByTag("f" + page).requireView().findViewById(R.id.rv);
        host.runUntil(() -> list.isShown() && list.getChildCount() > 1, 5000);
        return list;
    }

    private RecyclerView mainOnCategory(int page) {
        // Each call starts a new MainActivity, waits until all three tabs exist, and only then
        // selects one, since getTabAt on a missing tab would give null.
        host.start(new Intent(host.app, MainActivity.class));
        TabLayout tabs = host.top().findViewById(R.id.tabs);
        host.runUntil(() -> tabs.getTabCount() == 3, 5000);
        tabs.getTabAt(page).select();
        return feed(page);
    }

    /** Taps a poster: the viewer opens on it and its page appears. */
    private WollDetailFragment openPoster(RecyclerView list, int row, int poster) {
        // The click goes to the poster view inside the row rather than to the row itself. The
        // method then waits for WollsActivity, the pager and the current page, in that order.
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(poster).performClick();
        host.run(100);
        host.runUntilTop(WollsActivity.class, 3000);
        host.runUntil(() -> host.visible(R.id.viewPager) && page() != null, 5000);
        return page();
    }

    private WollDetailFragment page() {
        WollsActivity viewer = host.top(WollsActivity.class);
        int current = ((ViewPager2) viewer.findViewById(R.id.viewPager)).getCurrentItem();
        // Returns null until the pager has created the fragment for its current item, which is why
        // callers poll for it.
        return (WollDetailFragment) viewer.getSupportFragmentManager().findFragmentByTag("f" + current);
    }

    @Test
    public void feedShowsCategoriesAndPairsWithAnAdRowAcrossTabsAndEndsItsThreads() throws InterruptedException {
        // Takes a snapshot of the living threads so that the end of the test checks only threads
        // this test created.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        storeAds(0, 1);
        RecyclerView nature = mainOnCategory(0);
        String titles = AppHost.texts(host.top().findViewById(R.id.tabs));
        assertEquals("[Nature] [City] [Space]", titles);
        assertTrue(nature.findViewHolderForAdapterPosition(0) instanceof WollAdapter.WollViewHolder);
        // Row 0 is a wallpaper row, while row 2 has view type 3 from the same adapter.
        assertEquals(3, nature.getAdapter().getItemViewType(2));
        // While a page loads, its loading row follows the items, and goes when it has loaded.
        WollAdapter adapter = (WollAdapter) nature.getAdapter();
        int items = adapter.getCurrentList().size();
        // With n items in the list, LOADING adds one extra row at index n of type 0, giving n + 1
        // rows; LOADED removes it and leaves n again.
        adapter.setStatus(Status.LOADING);
        host.run(100);
        assertEquals(items + 1, adapter.getItemCount());
        assertEquals(0, adapter.getItemViewType(items));
        adapter.setStatus(Status.LOADED);
        host.run(100);
        assertEquals(items, adapter.getItemCount());
        RecyclerView city = mainOnCategory(1);
        host.runUntil(() -> city.findViewHolderForAdapterPosition(1) != null, 3000);
        View second = city.findViewHolderForAdapterPosition(1).itemView;
        // The second row on City shows its first poster slot but not the second.
        assertTrue(second.findViewById(R.id.riv1).isShown());
        assertFalse(second.findViewById(R.id.riv2).isShown());
        // Back from the settings tab, the page's feed shows again.
        BottomNavigationView navigation = host.top().findViewById(R.id.bottomNavigation);
        // Leaving for the settings tab and coming back must rebuild page 1's list, and feed(1)
        // waits for it again.
        navigation.setSelectedItemId(R.id.item_settings);
        host.run(500);
        navigation.setSelectedItemId(R.id.item_wallpapers);
        host.run(500);
        feed(1);
        // Leaving the app ends the feeds' threads.
        host.close();
        // Threads named with the "pool-" prefix, the default name from Executors' thread factory,
        // must end within three seconds once the app closes. PRDownloader's threads are named
        // differently, so they are not checked here.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread) && thread.getName().startsWith("pool-")) {
                thread.join(3000);
                assertFalse(thread.getName(), thread.isAlive());
            }
        }
    }

    @Test
    public void catalogueFailureShowsRetry() throws Exception {
        // The port is kept so that the backend can restart on the same address the app already
        // uses. Between the stop and the restart, the catalogue load must fail and show llError.
        int port = server.port();
        server.stop();
        host.start(new Intent(host.app, MainActivity.class));
        host.runUntil(() -> host.visible(R.id.llError), 5000);
        // Restarted from the same data and config folders, the backend lets Retry load page 0.
        server = BackendServer.start(port, Path.of("stubs/data"), Path.of("stubs/config/remote_config.properties"));
        host.clickText(host.app.getString(R.string.retry));
        feed(0);
    }

    @Test
    public void viewerDownloadsPlaysAndTogglesControlsThenReturnsToMain() {
        WollDetailFragment page = openPoster(mainOnCategory(2), 0, R.id.riv2);
        host.runUntil(() -> page.getPlayer() != null, 5000);
        View view = page.requireView();
        // Opening the second Space poster stores its video under the app's files directory.
        assertTrue(new File(host.app.getFilesDir(), "videos/space2.mp4").exists());
        assertEquals(View.VISIBLE, view.findViewById(R.id.playerView).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.lavDownload).getVisibility());
        // Each tap on ivEye switches the download button between INVISIBLE and VISIBLE.
        view.findViewById(R.id.ivEye).performClick();
        assertEquals(View.INVISIBLE, view.findViewById(R.id.lavDownload).getVisibility());
        view.findViewById(R.id.ivEye).performClick();
        assertEquals(View.VISIBLE, view.findViewById(R.id.lavDownload).getVisibility());
        // Going home must release the page's player.
        host.home();
        assertNull(page.getPlayer());
        host.returnToApp();
        // Screens are cleared after returning, so that only screens opened by the back press are
        // counted.
        host.screens.clear();
        host.back();
        host.runUntilTop(MainActivity.class, 2000);
        host.run(200);
        assertTrue(host.screens.contains(InterLauncherActivity.class.getSimpleName()));
    }

    @Test
    public void missingVideoShowsErrorAndRetryAsksAgain() {
        WollDetailFragment page = openPoster(mainOnCategory(1), 1, R.id.riv1);
        host.runUntil(() -> page.requireView().findViewById(R.id.llError).isShown(), 5000);
        // Counts the requests for the missing video before the tap, so that a rise in the count
        // proves Retry asked again. After the retry the error view must still show.
        int asked = Collections.frequency(server.requests(), "videos/city-missing.mp4");
        page.requireView().findViewById(R.id.tvRetry).performClick();
        host.runUntil(() -> Collections.frequency(server.requests(), "videos/city-missing.mp4") > asked, 3000);
        host.run(500);
        assertTrue(page.requireView().findViewById(R.id.llError).isShown());
    }

    @Test
    public void everyFifthPageChangeOpensTheInterLauncherOnceAnInterstitialIsReady() {
        storeAds(1, 1);
        openPoster(mainOnCategory(0), 0, R.id.riv1);
        WollsActivity viewer = host.top(WollsActivity.class);
        ViewPager2 pager = viewer.findViewById(R.id.viewPager);
        // Page moves count only once an interstitial is ready, so the test waits for that before
        // moving.
        host.runUntil(((App) host.app)::isAdReady, 3000);
        host.screens.clear();
        // Moves one page at a time until the swipe count leaves remainder 4 when divided by 5; the
        // next move is the one expected to open InterLauncherActivity.
        while (viewer.getSwipeCount() % 5 != 4) {
            pager.setCurrentItem(pager.getCurrentItem() + 1, false);
            host.run(100);
        }
        assertFalse(host.screens.contains(InterLauncherActivity.class.getSimpleName()));
        pager.setCurrentItem(pager.getCurrentItem() + 1, false);
        host.run(200);
        assertTrue(host.screens.contains(InterLauncherActivity.class.getSimpleName()));
    }

    @Test
    public void downloadButtonSetsTheLiveWallpaperThenThanks() {
        WollDetailFragment page = openPoster(mainOnCategory(2), 0, R.id.riv1);
        host.runUntil(() -> page.getPlayer() != null, 5000);
        // The tap must send the live-wallpaper chooser for LiveWallpaperService and store the
        // played file's path in settings. Then it must move on to FinActivity and raise the set
        // count to 1.
        page.requireView().findViewById(R.id.lavDownload).performClick();
        host.run(200);
        Intent chooser = host.outside.get(host.outside.size() - 1);
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, chooser.getAction());
        assertEquals(new ComponentName(host.app, LiveWallpaperService.class),
                chooser.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        assertEquals(new File(host.app.getFilesDir(), "videos/space1.mp4").getPath(), settings.getLive());
        host.runUntilTop(FinActivity.class, 2000);
        assertEquals(1, settings.getCountSetImages());
        // Back from the chooser opened no return-from-background screen.
        assertFalse(AppObserver.isWasBackgrounded());
    }

    @Test
    public void chooserMissingShowsTheToast() {
        WollDetailFragment page = openPoster(mainOnCategory(2), 0, R.id.riv1);
        host.runUntil(() -> page.getPlayer() != null, 5000);
        // Activity checking makes the chooser intent unresolvable, and the test expects the
        // wallpaper_not_support toast.
        org.robolectric.Shadows.shadowOf(host.app).checkActivities(true);
        page.requireView().findViewById(R.id.lavDownload).performClick();
        assertEquals(host.app.getString(R.string.wallpaper_not_support), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void liveWallpaperPlaysTheStoredFileWhileVisible() throws Exception {
        // Points the stored live path at the video file in the test data, so the engine has a real
        // file to play.
        settings.setLive(new File("stubs/data/videos/space1.mp4").getAbsolutePath());
        LiveWallpaperService service = Robolectric.buildService(LiveWallpaperService.class).create().get();
        android.service.wallpaper.WallpaperService.Engine engine = service.onCreateEngine();
        engine.onSurfaceCreated(new SurfaceView(host.app).getHolder());
        // The engine keeps its player in a private field, so reflection reads it here. The same
        // field must be null after onDestroy.
        Field field = engine.getClass().getDeclaredField("player");
        field.setAccessible(true);
        SimpleExoPlayer player = (SimpleExoPlayer) field.get(engine);
        assertEquals(com.google.android.exoplayer2.Player.REPEAT_MODE_ALL, player.getRepeatMode());
        assertNotNull(player.getCurrentMediaItem());
        // Visibility drives play-when-ready: it must be true while the wallpaper is shown and
        // false when it is hidden.
        engine.onVisibilityChanged(true);
        assertTrue(player.getPlayWhenReady());
        engine.onVisibilityChanged(false);
        assertFalse(player.getPlayWhenReady());
        engine.onDestroy();
        assertNull(field.get(engine));
    }

    @Test
    public void thanksScreenWaitsForBothAdsThenBackShowsTheNativeAd() {
        storeAds(1, 1);
        host.start(new Intent(host.app, FinActivity.class));
        host.runUntil(() -> host.visible(R.id.llThanks), 3000);
        assertEquals(1, settings.getCountSetImages());
        // The full-screen ad screen must have opened before the thanks view showed. Back then
        // reveals the native ad panel with its title, and closing it leaves FinActivity.
        assertTrue(host.screens.contains("AdActivity"));
        host.back();
        assertTrue(host.visible(R.id.llAd));
        assertEquals("Stand-in ad", host.text(R.id.title));
        host.click(R.id.ivClose);
        assertTrue(host.top() == null || !(host.top() instanceof FinActivity));
    }

    @Test
    public void thanksScreenClosesOnShowAdWhenNoNativeAdCame() {
        storeAds(0, 1);
        // Makes every ad load fail, so no native ad arrives and tvShowAd must close the screen.
        com.google.android.gms.ads.MobileAds.setLoadsFail(true);
        host.start(new Intent(host.app, FinActivity.class));
        host.runUntil(() -> host.visible(R.id.llThanks), 3000);
        host.click(R.id.tvShowAd);
        assertTrue(host.top() == null);
    }
}
