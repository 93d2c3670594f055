/*
 * Exercises the configuration flows against a BackendServer that serves a temporary directory,
 * created fresh for each test, under /data/. Files put there by write are what the app downloads,
 * and count matches whole request lines from server.requests(). Each test builds CUEDataViewModel,
 * CueHelper or AssetCountRepository and collects their LiveData into plain lists through
 * observeForever. It then calls idleUntil, which advances Robolectric's main looper while the disk
 * and network work on other threads finishes. bundledJson and parse derive the expected values
 * from the app's bundled asset.
 */
package com.selrodor.live.repository;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.net.Uri;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.gson.GsonBuilder;
import com.selrodor.live.StringResources;
import com.selrodor.live.model.CUEData;
import com.selrodor.live.model.lightshow.Flash;
import com.selrodor.live.repository.ResourceRepository.ResourceInfo;
import com.selrodor.live.source.StringPair;
import com.selrodor.live.utils.FileUtils;
import com.selrodor.live.utils.helpers.CueHelper;
import com.selrodor.live.utils.helpers.LightShowUtils;
import com.selrodor.live.utils.helpers.adapters.FlashTypeAdapter;
import com.selrodor.live.viewmodel.CUEDataViewModel;
import com.selrodor.stubs.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The configuration's jobs against the stub server: load the bundled file, update it by the job
 * that the app scheduled at start, download by the public calls, and prefetch and count assets.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigurationDataTest {
    /**
     * Base URL of the served directory, so a file written as name is fetched at DATA + name.
     */
    private static final String DATA = "http://127.0.0.1:" + BackendServer.PORT + "/data/";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Created anew in setUp, so the files one test serves are never seen by another.
     */
    private File dataDir;
    private BackendServer server;

    @Before
    public void setUp() throws IOException {
        dataDir = Files.createTempDirectory("backend").toFile();
        // The server has to be listening before any test starts a download or lets the scheduled
        // job run.
        server = BackendServer.start(BackendServer.PORT, dataDir);
    }

    @After
    public void tearDown() {
        // PORT is fixed, so the server must be stopped for the next test to bind it again.
        server.stop();
    }

    @Test
    public void freshAppDeliversBundledConfigurationAndPrefetchesItsDemoTrack() throws IOException {
        // Distinct bytes, so the final comparison shows the cached file is exactly this download.
        byte[] track = {1, 2, 3};
        write("demo_track.mp3", track);
        CUEDataViewModel model = new CUEDataViewModel(app);
        List<CUEData> seen = new ArrayList<>();
        // Each emission is appended to a list, so the number of deliveries can be asserted as well
        // as their values.
        model.getCueData().observeForever(seen::add);
        List<ResourceInfo> tracks = new ArrayList<>();
        model.getPrefetchResource().observeForever(tracks::add);

        model.fetch(false);
        // Waits for both the configuration and the prefetch request, at 50 ms of looper time per
        // round.
        idleUntil(() -> !seen.isEmpty() && !tracks.isEmpty(), 50);

        assertEquals(1, seen.size());
        // Titles are compared, not whole objects: the expected value is the bundled asset parsed
        // here.
        assertEquals(parse(bundledJson()).getTitle(), seen.get(0).getTitle());
        String url = seen.get(0).getDemoTrackUrl();
        // The first prefetch request names the demo track's URL together with "raw" and true.
        assertEquals(new ResourceInfo(url, "raw", true), tracks.get(0));
        // The file that getFilePath maps the URL to holds the served bytes, so the prefetch stored
        // the download there.
        assertArrayEquals(track, Files.readAllBytes(Paths.get(LightShowUtils.getFilePath(app, url))));
    }

    @Test
    public void updateJobReplacesTheFileAndTheBroadcastReloadsTheData() throws Exception {
        String key = app.getString(StringResources.cue_client_api_key);
        // The rename depends on the bundled file holding the quoted "Sample Stadium"; without it
        // changed equals the bundled text and the title wait below cannot succeed.
        String changed = bundledJson().replace("\"Sample Stadium\"", "\"Updated Stadium\"");
        write(key + ".json", changed.getBytes(StandardCharsets.UTF_8));
        CUEDataViewModel model = new CUEDataViewModel(app);
        List<CUEData> seen = new ArrayList<>();
        model.getCueData().observeForever(seen::add);
        model.fetch(false);
        // Waiting for the first load means any later emission comes from the update.
        idleUntil(() -> !seen.isEmpty(), 50);

        // The app scheduled the job at start; it runs when its window opens, within a day.
        String get = "GET /data/" + key + ".json 200";
        // Ten minutes of looper time per round lets the job's window come round. Stopping at
        // exactly one successful GET leaves the second run for the final check.
        idleUntil(() -> count(get) == 1, TimeUnit.MINUTES.toMillis(10));
        // The reload follows the file update, so the newest emission is checked, not the first.
        idleUntil(() -> "Updated Stadium".equals(seen.get(seen.size() - 1).getTitle()), 50);

        // The saved file equals the served body character for character.
        assertEquals(changed, FileUtils.readFile(app, app.getString(StringResources.cue_data_json_file)));
        // It re-armed itself for its next window and asked for no retry (due after 30 s).
        ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES);
        Thread.sleep(200);
        // A minute of looper time plus 200 ms of wall time would cover a retry due after 30 s, so
        // a count still at 1 shows none ran.
        assertEquals(1, count(get));
        // Only the next scheduled window brings a second request.
        idleUntil(() -> count(get) == 2, TimeUnit.MINUTES.toMillis(10));
    }

    @Test
    public void downloadsSaveOnlyANonEmptyObject() throws IOException {
        String key = app.getString(StringResources.cue_client_api_key);
        // An empty object and a keyed object with a title cover the two non-missing cases.
        write("empty.json", "{}".getBytes(StandardCharsets.UTF_8));
        write(key + ".json", "{\"title\":\"Keyed\"}".getBytes(StandardCharsets.UTF_8));
        CUEDataViewModel model = new CUEDataViewModel(app);
        List<Boolean> results = new ArrayList<>();
        model.getDownloadDataResult().observeForever(results::add);

        // Three cases in order: a 404, an empty object and a non-empty one.
        for (String name : new String[]{"missing.json", "empty.json", key + ".json"}) {
            model.downloadJSONToFile(new StringPair(DATA + name, "saved.json"));
            // Taken before waiting, so the lambda sees a fixed target. Each download must report
            // exactly one result before the next starts, which keeps results aligned with names.
            int expected = results.size() + 1;
            idleUntil(() -> results.size() == expected, 50);
        }

        assertEquals(Arrays.asList(false, false, true), results);
        // saved.json ends up holding the body of the one successful download.
        assertEquals("{\"title\":\"Keyed\"}", FileUtils.readFile(app, "saved.json"));

        // CueHelper.loadCueData downloads the key's configuration into cue_data_json_file and reads it.
        List<CUEData> loaded = new ArrayList<>();
        CueHelper.loadCueData(app).observeForever(loaded::add);
        idleUntil(() -> !loaded.isEmpty(), 50);
        assertEquals("Keyed", loaded.get(0).getTitle());
    }

    @Test
    public void lightShowAssetsArePrefetchedAndCounted() throws IOException {
        byte[] horn1 = {1, 2, 3, 4};
        byte[] horn2 = {5, 6};
        write("horn1.mp3", horn1);
        write("horn2.mp3", horn2);
        // The Base64 text is decoded before writing, so the server returns raw image bytes for
        // ls_logo.png.
        write("ls_logo.png", Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk"
                + "YPhfDwAChwGA60e6kgAAAABJRU5ErkJggg=="));
        // A light show with a missing file and a bundled one (not fetched), and no demo trigger.
        CUEData data = parse(("{'services':{'lightShows':[{'service':{'id':1,'triggers':[{'symbol':'2.4.6'}]},"
                + "'sequence':[{'url':'@horn1.mp3'},{'url':'@horn2.mp3'},{'url':'@ls_logo.png'},{'url':'@missing.mp3'},"
                + "{'url':'@bundle/a.png'}]}]}}").replace('\'', '"').replace("@", DATA));
        AssetCountRepository repository = new AssetCountRepository(app);
        List<Integer> counts = new ArrayList<>();

        repository.countUniqueAssets(data).observeForever(counts::add);
        idleUntil(() -> !counts.isEmpty(), 50);

        // Of the five URLs in the sequence, the count matches the three files the server has:
        // horn1, horn2 and ls_logo.
        assertEquals(Integer.valueOf(3), counts.get(0));
        // Sounds whose URLs differ only in digits are kept apart.
        assertArrayEquals(horn1, Files.readAllBytes(Paths.get(LightShowUtils.getFilePath(app, DATA + "horn1.mp3"))));
        // Each horn has its own file with its own bytes, so the two did not share a cache path.
        assertArrayEquals(horn2, Files.readAllBytes(Paths.get(LightShowUtils.getFilePath(app, DATA + "horn2.mp3"))));
        // Images go to Fresco's disk cache instead of a file path, so that cache is queried.
        assertTrue(Fresco.getImagePipeline().isInDiskCacheSync(Uri.parse(DATA + "ls_logo.png")));
        // The exact line match shows missing.mp3 was requested once and not retried.
        assertEquals(1, count("GET /data/missing.mp3 404"));
        // No request line contains "bundle", so the bundled URL was never fetched.
        assertFalse(server.requests().toString().contains("bundle"));

        // With the placeholder key only services that carry a demo trigger are prefetched.
        CueHelper.saveApiKey(app, "YOUR_API_KEY");
        // Appends to the same list, so the second result is counts.get(1). This data sets no demo
        // trigger, so nothing qualifies and the result is 0.
        repository.countUniqueAssets(data).observeForever(counts::add);
        idleUntil(() -> counts.size() == 2, 50);
        assertEquals(Integer.valueOf(0), counts.get(1));
    }

    private static String bundledJson() throws IOException {
        // The path is relative to the working directory, so the test must run from the module
        // directory.
        return new String(Files.readAllBytes(Paths.get("src/main/assets/cue_data.json")), StandardCharsets.UTF_8);
    }

    private static CUEData parse(String json) {
        // FlashTypeAdapter is registered for Flash values, both for the bundled file and for the
        // light show built in the test.
        return new GsonBuilder().registerTypeAdapter(Flash.class, new FlashTypeAdapter()).create()
                .fromJson(json, CUEData.class);
    }

    private void write(String name, byte[] content) throws IOException {
        // An existing file of that name is overwritten.
        Files.write(new File(dataDir, name).toPath(), content);
    }

    private int count(String request) {
        int count = 0;
        for (String line : server.requests()) {
            // The whole line must match, so a status other than the one given, such as 404 instead
            // of 200, is not counted.
            if (line.equals(request)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Runs the main looper, moving its clock on by stepMillis each round, while background work
     * (disk, network) goes on, until done holds (3000 rounds at most).
     */
    private static void idleUntil(BooleanSupplier done, long stepMillis) {
        // The condition is checked before each step, so nothing is idled once it already holds.
        // With 3000 rounds, 50 ms steps allow 150 s of looper time.
        for (int round = 0; !done.getAsBoolean(); round++) {
            if (round >= 3000) {
                fail("condition not reached");
            }
            ShadowLooper.idleMainLooper(stepMillis, TimeUnit.MILLISECONDS);
            try {
                // Idling the looper does not run the disk and network threads, so the short sleep
                // gives them wall time between rounds.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being ignored.
                throw new AssertionError(e);
            }
        }
    }
}
