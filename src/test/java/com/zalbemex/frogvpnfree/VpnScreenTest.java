/*
 * Robolectric tests that drive the app through the shared host object from HostedTest: they start
 * activities, click views or visible text, and poll the looper with runUntil until a condition
 * holds within a bound. Intents that leave the app collect in host.outside in the order they were
 * sent, which is how outsideText and the empty-list check read them. setUp stores a secret before
 * each test, and one test overwrites it before anything starts. Connection state is read only from
 * the tvState text, and the running helper compares it with the connected string.
 */
package com.zalbemex.frogvpnfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.makeramen.roundedimageview.RoundedDrawable;
import com.zalbemex.frogvpnfree.data.model.Country;
import com.zalbemex.frogvpnfree.visual.countries.CountriesActivity;
import com.zalbemex.frogvpnfree.visual.main.MainActivity;
import com.zalbemex.frogvpnfree.visual.prox.ProxActivity;
import com.zalbemex.frogvpnfree.visual.sett.PrivacyActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The settings tab, the VPN screen and the country choice. */
public class VpnScreenTest extends HostedTest {
    @Before
    public void setUp() {
        // The tests that expect a connection rely on this value;
        // wrongSecretShowsTheErrorAndStartsNothing replaces it with a different one.
        settings.setSecret("local-backend-secret");
    }

    private void settingsTab() {
        // A fresh MainActivity is started, and the bottom navigation is then moved to the settings
        // item. The 500 run lets the settings content attach before any text on it is clicked.
        host.start(new Intent(host.app, MainActivity.class));
        ((BottomNavigationView) host.top().findViewById(R.id.bottomNavigation)).setSelectedItemId(R.id.item_settings);
        host.run(500);
    }

    private String outsideText(int index) {
        // A view intent carries its target as data, while a share intent carries it as EXTRA_TEXT.
        // Data is therefore used first, and the extra only when data is null; String.valueOf turns
        // a Uri into its text and a missing extra into "null".
        return String.valueOf(host.outside.get(index).getData() != null ? host.outside.get(index).getData()
                : host.outside.get(index).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void settingsTabOpensPrivacyShareStoreMailAndTheVpnScreen() {
        storeAds(0, 1);
        settingsTab();
        // Waits for the ad area to be visible, so every later click happens on a settled tab.
        host.runUntil(() -> host.visible(R.id.rlAd), 2000);
        host.clickText(host.app.getString(R.string.privacy));
        host.top(PrivacyActivity.class);
        assertEquals(host.app.getString(R.string.privacy), host.text(R.id.titleText));
        WebView web = host.top().findViewById(R.id.webView);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://docs.google.com/"));
        host.click(R.id.backButton);
        host.top(MainActivity.class);
        host.clickText(host.app.getString(R.string.settings_share));
        // Indexes 0, 1 and 2 follow the click order: share, rate, mail. The mail target is
        // percent-encoded, with @ as %40 and the space as %20.
        assertEquals("Live wallpapers and a free VPN with Frog VPN: https://play.google.com/store/apps/details?id="
                + host.app.getPackageName(), outsideText(0));
        host.clickText(host.app.getString(R.string.settings_rate));
        assertEquals("market://details?id=" + host.app.getPackageName(), outsideText(1));
        host.clickText(host.app.getString(R.string.settings_mail));
        assertEquals("mailto:support%40example.com?subject=Frog%20VPN", outsideText(2));
        host.clickText(host.app.getString(R.string.settings_vpn));
        host.top(ProxActivity.class);
    }

    @Test
    public void mailWithoutAMailAppShowsTheToast() {
        settingsTab();
        // With activity checking on, Robolectric throws ActivityNotFoundException for an intent
        // that no activity resolves, and the test expects the app to turn that into the toast.
        shadowOf(host.app).checkActivities(true);
        host.clickText(host.app.getString(R.string.settings_mail));
        assertEquals(host.app.getString(R.string.settings_email_app_not_found), ShadowToast.getTextOfLatestToast());
    }

    private boolean running() {
        return host.text(R.id.tvState).equals(host.app.getString(R.string.prox_connected));
    }

    @Test
    public void pickedCountryConnectsThenDisconnectStopsTheVpnAndTurnsKeepTheState() {
        storeAds(0, 1);
        host.start(new Intent(host.app, ProxActivity.class));
        // Before any country is picked, the line shows this default text.
        assertEquals("Fastest location", host.text(R.id.tvCountry));
        host.click(R.id.llCountry);
        CountriesActivity countries = host.top(CountriesActivity.class);
        RecyclerView list = countries.findViewById(R.id.rv);
        // Polls until position 9 reports view type 3 before any row is touched. The wallpaper feed
        // checks the same type number at position 2.
        host.runUntil(() -> list.getAdapter().getItemViewType(9) == 3, 3000);
        ImageView selected = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.selectionImage);
        // The ImageView holds a RoundedDrawable, and the Robolectric shadow of its source bitmap
        // records the resource it was decoded from. That proves row 0 carries the selected mark.
        assertEquals(R.drawable.ic_selected, shadowOf(((RoundedDrawable) selected.getDrawable()).getSourceBitmap()).getCreatedFromResId());
        List<Object> rows = ((App) host.app).repository.loadCountries();
        // loadCountries mixes Country rows with other entries, so Germany's index is found by its
        // "de" locale rather than fixed. The test assumes the adapter shows rows in this same
        // order.
        int germany = rows.indexOf(rows.stream().filter(r -> r instanceof Country && ((Country) r).getLocale().equals("de")).findFirst().get());
        // Scrolling first binds the row, because findViewHolderForAdapterPosition gives null for a
        // position that has no bound holder.
        list.scrollToPosition(germany);
        host.run(100);
        list.findViewHolderForAdapterPosition(germany).itemView.performClick();
        host.runUntilTop(ProxActivity.class, 2000);
        assertEquals("Germany", host.text(R.id.tvCountry));
        host.runUntil(this::running, 3000);
        // After Germany connects, the stored proxy uses port 1082.
        assertEquals(1082, settings.getProx().getPortProx());
        assertEquals(host.app.getString(R.string.prox_disconnect), host.text(R.id.btnConnect));
        // After the turn the screen must still read connected, and a single click on btnConnect
        // must then drop that state.
        host.turn();
        assertTrue(running());
        host.click(R.id.btnConnect);
        assertFalse(running());
        // The recreated screen hands on the last status but starts nothing by itself.
        host.turn();
        assertEquals(host.app.getString(R.string.prox_not_connected), host.text(R.id.tvState));
        NotificationManager notifications = host.app.getSystemService(NotificationManager.class);
        // The first posted notification must carry the not-connected title, and its content intent
        // must open ProxActivity.
        android.app.Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(host.app.getString(R.string.notification_pr_title_not_connected), notification.extras.getString("android.title"));
        assertEquals(ProxActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntents()[0].getComponent().getClassName());
    }

    @Test
    public void wrongSecretShowsTheErrorAndStartsNothing() {
        settings.setSecret("not-the-secret");
        host.start(new Intent(host.app, ProxActivity.class));
        host.click(R.id.btnConnect);
        host.runUntil(() -> host.text(R.id.tvState).equals(host.app.getString(R.string.prox_error)), 3000);
        // No intent left the app, so the error path started nothing outside it.
        assertTrue(host.outside.isEmpty());
    }

    @Test
    public void freeTimeRunsOutThenConnectStartsNothing() {
        // With three seconds of allowance, the state must pass through connected and then reach
        // time over within 5000. The stored amount must then be 0, and a second connect must leave
        // the time-over text in place.
        settings.setAmountSeconds(3);
        host.start(new Intent(host.app, ProxActivity.class));
        host.click(R.id.btnConnect);
        host.runUntil(this::running, 3000);
        host.runUntil(() -> host.text(R.id.tvState).equals(host.app.getString(R.string.prox_time_over)), 5000);
        assertEquals(0, settings.getAmountSeconds());
        host.click(R.id.btnConnect);
        host.run(1000);
        assertEquals(host.app.getString(R.string.prox_time_over), host.text(R.id.tvState));
    }
}
