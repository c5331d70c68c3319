/*
 * Exercises the app's repository, proxy view model, settings store and feed view model against the
 * backend that HostedTest starts, checking what comes back from the stub data. Each asynchronous
 * call goes through a helper: load, download, loadProxy or feed. The helper hands a callback or
 * observer to the code under test, then uses AppHost.await to turn the main looper until a result,
 * a failure or a final status arrives. The settings store is the App's own, so values a test
 * writes there are what the models read.
 */
package com.zalbemex.frogvpnfree;

import static com.zalbemex.frogvpnfree.AppHost.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.paging.PagedList;

import com.google.android.gms.ads.nativead.NativeAd;
import com.zalbemex.frogvpnfree.data.model.AdStatus;
import com.zalbemex.frogvpnfree.data.model.Cot;
import com.zalbemex.frogvpnfree.data.model.Country;
import com.zalbemex.frogvpnfree.data.model.Prox;
import com.zalbemex.frogvpnfree.data.model.Status;
import com.zalbemex.frogvpnfree.data.model.Woll;
import com.zalbemex.frogvpnfree.feed.FeedViewModel;
import com.zalbemex.frogvpnfree.network.Callback;
import com.zalbemex.frogvpnfree.servers.SettingsStore;
import com.zalbemex.frogvpnfree.visual.prox.ProxViewModel;

import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import backend.BackendServer;
import kotlin.Pair;

/** The data layer through App's own objects, against the backend replacement. */
public class DataLayerTest extends HostedTest {
    /**
     * The current host's Application, cast to App so the tests reach its repository, network
     * service, files dir and resources.
     */
    private App app;

    @Before
    public void setUp() {
        // Runs after HostedTest.startHost, because JUnit runs a superclass's @Before methods
        // first, so host is already the fresh one for this test.
        app = (App) host.app;
    }

    /**
     * Runs one callback-style load and waits for its answer. A success stores the returned object
     * and a failure stores a marker string, so the wait ends either way. The final check then
     * fails unless a List came back.
     */
    private List<?> load(java.util.function.Consumer<Callback> call) {
        AtomicReference<Object> result = new AtomicReference<>();
        call.accept(new Callback() {
            @Override
            public void onSuccess(Object obj) {
                result.set(obj);
            }

            @Override
            public void onFailure() {
                // A non-null value that is not a List: it ends the wait and makes the instanceof
                // check fail with "load failed".
                result.set("failure");
            }
        });
        // await stops after about 1000 rounds of 10 ms and throws, so a callback that never fires
        // fails the test instead of hanging it.
        await(() -> result.get() != null);
        assertTrue("load failed", result.get() instanceof List);
        return (List<?>) result.get();
    }

    @Test
    public void catalogueGivesCategoriesWithPositions() {
        // The stub catalogue has three categories; the third, at index 2, carries position 2 and
        // the link of the space list.
        List<?> cots = load(cb -> app.repository.loadCots(cb));
        assertEquals(3, cots.size());
        assertEquals("Nature", ((Cot) cots.get(0)).getName());
        assertEquals("lists/space.json", ((Cot) cots.get(2)).getLink());
        assertEquals(2, ((Cot) cots.get(2)).getPosition());
    }

    @Test
    public void categoryListIsFetchedOnce() {
        // Counted before and after, because earlier tests in the class share this server and its
        // request log.
        int before = Collections.frequency(server.requests(), "lists/city.json");
        List<?> first = load(cb -> app.repository.loadWolls("lists/city.json", cb));
        List<?> second = load(cb -> app.repository.loadWolls("lists/city.json", cb));
        assertEquals(3, second.size());
        assertEquals(first, second);
        assertEquals("previews/city2.png", ((Woll) second.get(1)).getPreview());
        assertEquals(2, ((Woll) second.get(2)).getPosition());
        // Two loads but exactly one new request: the second answer must come without going back to
        // the server.
        assertEquals(1, Collections.frequency(server.requests(), "lists/city.json") - before);
    }

    /**
     * Starts a download and records every progress value the callback reports. The wait ends once
     * a saved path is set or a progress of -1 is reported, which is the error value these tests
     * expect.
     */
    private Woll download(String link) {
        Woll woll = new Woll();
        woll.setLink(link);
        List<Integer> progress = new ArrayList<>();
        app.repository.downloadWollImage(woll, new Callback() {
            @Override
            public void onSuccess(Object obj) {
                progress.add(((Woll) obj).getProgress());
            }

            @Override
            public void onFailure() {
            }
        });
        await(() -> !woll.getSavedImage().isEmpty() || progress.contains(-1));
        return woll;
    }

    @Test
    public void videoIsDownloadedIntoFilesDir() throws Exception {
        Woll woll = download("videos/space1.mp4");
        File saved = new File(woll.getSavedImage());
        assertEquals(new File(app.getFilesDir(), "videos/space1.mp4").getAbsolutePath(), saved.getAbsolutePath());
        assertArrayEquals(Files.readAllBytes(Path.of("stubs/data/videos/space1.mp4")), Files.readAllBytes(saved.toPath()));
        assertEquals(100, woll.getProgress());
    }

    @Test
    public void downloadErrorsEndInProgressMinusOne() {
        // A link that climbs out with ".." must end at -1 and must never reach the server as
        // escape.mp4.
        assertEquals(-1, download("../escape.mp4").getProgress());
        assertFalse(server.requests().contains("escape.mp4"));
        // A file the stubs lack also ends at -1, leaves the saved path empty and leaves no partial
        // file behind in the files dir.
        Woll missing = download("videos/city-missing.mp4");
        assertEquals(-1, missing.getProgress());
        assertEquals("", missing.getSavedImage());
        assertFalse(new File(app.getFilesDir(), "videos/city-missing.mp4").exists());
    }

    @Test
    public void countriesListCitiesAfterEachCountryAndAdSlots() {
        // Expected layout: one "all" entry first. Then, for each further country code, a country
        // row followed by seven city rows with the same locale. A null ad slot follows the first
        // and third countries.
        List<Object> list = app.repository.loadCountries();
        String[] codes = app.getResources().getStringArray(R.array.countries_code_array);
        Country first = (Country) list.get(0);
        assertEquals("all", first.getLocale());
        int i = 1;
        for (int c = 1; c < codes.length; c++) {
            Country country = (Country) list.get(i++);
            assertTrue(country.isCountry());
            assertEquals(codes[c], country.getLocale());
            for (int city = 0; city < 7; city++) {
                Country row = (Country) list.get(i++);
                assertFalse(row.isCountry());
                assertEquals(codes[c], row.getLocale());
            }
            if (c == 1 || c == 3) {
                assertNull(list.get(i++));
            }
        }
        // Nothing may follow the last country. With four codes, for example, the list holds 1 + 3
        // × 8 + 2 = 27 entries.
        assertEquals(i, list.size());
    }

    /**
     * Builds a proxy view model wired to this test's settings store and the app's network service,
     * then waits until its status settles at LOADED or ERROR.
     */
    private ProxViewModel loadProxy() {
        ProxViewModel model = new ProxViewModel();
        model.setSettings(settings);
        model.setApi(app.netService);
        model.loadProxy();
        await(() -> model.getStatus().getValue() == Status.LOADED || model.getStatus().getValue() == Status.ERROR);
        return model;
    }

    @Test
    public void proxyForSelectedCountryIsFetchedAndDecrypted() {
        Country germany = new Country();
        germany.setLocale("de");
        germany.setTitle("Germany");
        settings.setCountry(germany);
        // No stored secret yet: the model takes it from Remote Config first.
        ProxViewModel model = loadProxy();
        assertEquals(Status.LOADED, model.getStatus().getValue());
        Prox prox = model.getProx().getValue();
        assertEquals("127.0.0.1", prox.getIpProx());
        assertEquals(1082, prox.getPortProx());
        assertEquals("user-de", prox.getLoginProx());
        assertEquals("pass-de", prox.getPassProx());
        assertEquals("local-backend-secret", settings.getSecret());
    }

    @Test
    public void proxyUnderWrongSecretIsAnError() {
        // A stored secret is used as it is, so a wrong one makes the load end at ERROR, with no
        // proxy published.
        settings.setSecret("not-the-secret");
        ProxViewModel model = loadProxy();
        assertEquals(Status.ERROR, model.getStatus().getValue());
        assertNull(model.getProx().getValue());
    }

    @Test
    public void settingsStoreRoundTrips() {
        // A fresh store has interstitials off. Interstitial level 2 then reads as full, and native
        // level 1 as enabled but not full.
        assertFalse(settings.isInterEnabled());
        AdStatus status = new AdStatus();
        status.setInter(2);
        status.setNative(1);
        settings.setAdStatus(status);
        assertTrue(settings.isInterFull());
        assertTrue(settings.isNativeEnabled());
        assertFalse(settings.isNativeFull());
        // With no country chosen, the store answers with its default entry, "Fastest location"
        // under locale "all".
        Country country = settings.getCountry();
        assertEquals("Fastest location", country.getTitle());
        assertEquals("all", country.getLocale());
        settings.setSecret("s3cret");
        // A new SettingsStore on the same context reads the secret back, so stored values outlive
        // the instance that wrote them.
        assertEquals("s3cret", new SettingsStore(app).getSecret());
        assertEquals(3600, settings.getAmountSeconds());
    }

    /**
     * Wires a feed view model to this test's settings and the app repository and starts the given
     * list. It then observes the paged list until a non-empty page arrives; observeForever needs
     * no lifecycle owner.
     */
    private PagedList<Object> feed(String url) {
        FeedViewModel model = new FeedViewModel();
        model.keyRepository = settings;
        model.repository = app.repository;
        model.loadFeed(url);
        AtomicReference<PagedList<Object>> list = new AtomicReference<>();
        model.getFeedLiveData().observeForever(list::set);
        await(() -> list.get() != null && !list.get().isEmpty());
        return list.get();
    }

    @Test
    public void feedPagesFourPairsWithAnAdSlotThenTheRest() {
        AdStatus status = new AdStatus();
        // Native level 1 turns on ad slots in the feed.
        status.setNative(1);
        settings.setAdStatus(status);
        PagedList<Object> list = feed("lists/nature.json");
        // First page: four pairs of wallpapers with the native ad inserted at index 2, five items
        // in all. The pair at index 0 has nature2 as its second item.
        assertEquals(5, list.size());
        assertTrue(list.get(2) instanceof NativeAd);
        Pair<?, ?> pair = (Pair<?, ?>) list.get(0);
        assertEquals("videos/nature2.mp4", ((Woll) pair.getSecond()).getLink());
        // Touching index 4, the last loaded one, makes the paged list load its next page, so the
        // size grows from 5 to 7.
        list.loadAround(4);
        await(() -> list.size() == 7);
        // The ninth item stands alone, and the short last page ends with an empty ad slot.
        Pair<?, ?> last = (Pair<?, ?>) list.get(5);
        assertEquals("videos/nature9.mp4", ((Woll) last.getFirst()).getLink());
        assertNull(last.getSecond());
        assertNull(list.get(6));
    }

    @Test
    public void feedRetriesAfterAFailure() throws Exception {
        // The port is kept so the restarted server answers at the address the app already uses.
        int port = server.port();
        // Stopping the shared server makes the first load fail. The restart below reassigns the
        // static field, so stopBackend later stops the new server.
        server.stop();
        FeedViewModel model = new FeedViewModel();
        model.keyRepository = settings;
        model.repository = app.repository;
        model.loadFeed("lists/space.json");
        AtomicReference<PagedList<Object>> list = new AtomicReference<>();
        model.getFeedLiveData().observeForever(list::set);
        AtomicReference<Status> state = new AtomicReference<>();
        model.getInitialStateLiveData().observeForever(state::set);
        // The initial state must reach ERROR while nothing answers.
        await(() -> state.get() == Status.ERROR);
        server = BackendServer.start(port, Path.of("stubs/data"), Path.of("stubs/config/remote_config.properties"));
        // Invalidating reloads the feed from the start. The space list then gives two entries,
        // content at index 0 and a null ad slot at index 1, and the state moves to LOADED.
        model.invalidateFeed();
        await(() -> list.get() != null && list.get().size() == 2);
        assertEquals(Status.LOADED, state.get());
        assertNull(list.get().get(1));
    }
}
