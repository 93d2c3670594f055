package com.selrodor.live.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selrodor.live.repository.ScoreRepository.Results;
import com.selrodor.live.repository.ScoreRepository.ScoreData;
import com.selrodor.live.repository.ScoreRepository.SubmitBundle;
import com.selrodor.live.repository.ScoreRepository.SubmitConfig;
import com.selrodor.stubs.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import com.selrodor.live.ScreenTests;

/**
 * ScoreRepository's rules against the stub server: a refused repeat score (417) gives the timeout
 * rank, two failed submits or an unreachable server give null, and polling a leaderboard that
 * has no rank or cannot be reached stops with the timeout rank.
 */
@RunWith(RobolectricTestRunner.class)
public class ScoreRepositoryTest {
    private static final int GAME = 9001;
    private static final String DEVICE = "score-test-device";
    private static final long EDITION = 1000L;

    private BackendServer server;
    private ScoreRepository repository;
    private final List<Results> results = new ArrayList<>();

    @Before
    public void setUp() throws IOException {
        server = BackendServer.start(BackendServer.PORT, Files.createTempDirectory("scores").toFile());
        repository = new ScoreRepository(RuntimeEnvironment.getApplication());
        repository.start();
    }

    @After
    public void tearDown() {
        repository.stop();
        server.stop();
    }

    @Test
    public void refusedRepeatScoreGivesTimeoutRank() throws Exception {
        ScreenTests.postScore(GAME, DEVICE, 20, EDITION);

        submit(30000);
        ScreenTests.waitFor(() -> results.size() == 1, 0);

        assertEquals(ScoreRepository.Rank.Companion.createTimeoutRank(), results.get(0).getRank());
        assertFalse(results.get(0).isWinner());
        assertEquals(1, count("POST /trivia/score 417"));
        assertEquals(0, count("POST /trivia/leaderboard"));
    }

    @Test
    public void twoFailedSubmitsGiveNull() throws Exception {
        // A newer edition of the game makes the server refuse this one with 409.
        ScreenTests.postScore(GAME, "other-device", 20, EDITION + 1);

        submit(30000);
        ScreenTests.waitFor(() -> results.size() == 1, 0);

        assertNull(results.get(0));
        assertEquals(2, count("POST /trivia/score 409"));
        assertEquals(0, count("POST /trivia/leaderboard"));
    }

    @Test
    public void unreachableServerOnSubmitGivesNull() throws Exception {
        server.stop();

        submit(30000);
        ScreenTests.waitFor(() -> results.size() == 1, 0);

        assertNull(results.get(0));
    }

    @Test
    public void pollingStopsAtTimeout() throws Exception {
        submit(1500);
        ScreenTests.waitFor(() -> count("POST /trivia/score 200") == 1, 0);
        // A newer edition drops the submitted score, so the leaderboard has no rank for it.
        ScreenTests.postScore(GAME, "other-device", 20, EDITION + 1);

        ScreenTests.waitFor(() -> results.size() == 1, 200);
        assertEquals(ScoreRepository.Rank.Companion.createTimeoutRank(), results.get(0).getRank());
        final int polls = count("POST /trivia/leaderboard 404");
        assertTrue(polls > 0);

        for (int round = 0; round < 10; round++) {
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            Thread.sleep(30);
        }
        assertEquals(polls, count("POST /trivia/leaderboard"));
        assertEquals(1, results.size());
    }

    @Test
    public void unreachableServerWhilePollingGivesTimeoutRank() throws Exception {
        submit(30000);
        ScreenTests.waitFor(() -> count("POST /trivia/score 200") == 1, 0);
        Thread.sleep(500); // the score's answer reaches the app before the server goes
        server.stop();

        ScreenTests.waitFor(() -> results.size() == 1, 200);
        assertEquals(ScoreRepository.Rank.Companion.createTimeoutRank(), results.get(0).getRank());
    }

    /**
     * Submits DEVICE's score of EDITION: the rank is asked 2 s later (no random extra) and every
     * 200 ms after that.
     */
    private void submit(long timeout) {
        final SubmitConfig config = new SubmitConfig(false, "trivia", 3, 2000L, 200L, 1L, timeout);
        final ScoreData data = new ScoreData(GAME, DEVICE, 10, EDITION);
        repository.submitScore(new SubmitBundle(config, data)).observeForever(results::add);
    }

    private int count(String request) {
        int count = 0;
        for (String line : server.requests()) {
            if (line.startsWith(request)) {
                count++;
            }
        }
        return count;
    }
}
