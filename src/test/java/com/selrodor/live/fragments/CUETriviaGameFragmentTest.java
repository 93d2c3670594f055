/*
 * Plays the first trivia game of the bundled configuration end to end through CUEActivity against
 * a stub backend started for each test, then checks the shown total, the scores the server holds,
 * the rank title and the prize form. setUp seeds the device id, the onboarding flag and the
 * permissions before any activity starts. Each test must set the game field before calling
 * playGame, because playGame and liveTrigger both read it. playGame also stores the controller and
 * activity, which screen() and tearDown depend on. One test posts a higher rival score so this
 * device ranks second and fills the form; the other turns the prize off and checks that the form
 * stays hidden.
 */
package com.selrodor.live.fragments;

import static com.selrodor.live.ScreenTests.waitFor;
import static com.selrodor.live.ScreenTests.postScore;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;

import com.google.gson.JsonObject;
import com.selrodor.live.CUEActivity;
import com.selrodor.live.CUEFragment;
import com.selrodor.live.StringResources;
import com.selrodor.live.ViewIds;
import com.selrodor.live.model.CUEData;
import com.selrodor.live.model.CUETrigger;
import com.selrodor.live.model.trivia.TriviaGame;
import com.selrodor.live.repository.CueDataRepository;
import com.selrodor.stubs.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * A trivia tone of the bundled configuration, routed through CUEActivity, runs the rules countdown,
 * the game, the score submit to the stub server, the rank and the prize form.
 */
@RunWith(RobolectricTestRunner.class)
public class CUETriviaGameFragmentTest {
    /**
     * Written as ANDROID_ID in setUp and compared with the deviceId field of both the score and
     * the form records the server keeps.
     */
    private static final String DEVICE_ID = "trivia-test-device";

    private Application app;
    private BackendServer server;
    /**
     * Null until a test assigns it; playGame and liveTrigger dereference it, so it has to be set
     * first.
     */
    private TriviaGame game;
    private CUEActivity activity;
    /**
     * Null in a test that never reaches playGame, which is why tearDown checks it.
     */
    private ActivityController<CUEActivity> controller;

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        // A new temporary directory for each test, on the fixed BackendServer.PORT; tearDown has
        // to stop the server so the next setUp can bind that port again.
        server = BackendServer.start(BackendServer.PORT, Files.createTempDirectory("trivia").toFile());
        // The score and the form are sent with the device id.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
        // Onboarding done and every permission granted: the Live screen listens from the start.
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putBoolean("pref:terms", true).commit();
        shadowOf(app).grantPermissions(RECORD_AUDIO, CAMERA, WRITE_EXTERNAL_STORAGE, ACCESS_FINE_LOCATION);
    }

    @After
    public void tearDown() {
        // Its timers stop with the screen, so none runs on in the next test.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // Runs after the activity is destroyed, and it must run every time, or the next test
        // cannot start a server on the same port.
        server.stop();
    }

    @Test
    public void playsSubmitsShowsRankAndSendsPrizeForm() throws Exception {
        final CUEData data = loadBundledData();
        game = data.getServices().getTriviaGames().get(0);
        // Keys both the server's score list and the serviceId expected in the form record.
        final int serviceId = game.getService().getId();
        assertTrue("the bundled game has at least two winners", game.getWinners() >= 2);
        // Another player scored higher, so the server ranks this device second.
        postScore(serviceId, "other-device", 1000, game.getService().getModifiedDate());

        // false lets the prize form show, since rank two is still within the winner count asserted
        // above.
        final CUETriviaGameFragment screen = playGame(data, false);
        // Each question, answered at once, is expected to score its duration in whole seconds
        // rounded up: 10500 ms gives (10500 + 999) / 1000 = 11, so five such questions give 55.
        final int expectedScore = game.getQuestions().size() * (int) ((game.getQuestionDuration() + 999) / 1000);
        final View view = screen.requireView();
        assertEquals(app.getString(StringResources.trivia_game_total_template, expectedScore),
                text(view, ViewIds.trivia_game_total));

        // The rival's score was posted first, so this device's record is expected at index 1.
        List<JsonObject> scores = server.scores(serviceId);
        assertEquals(2, scores.size());
        assertEquals(DEVICE_ID, scores.get(1).get("deviceId").getAsString());
        assertEquals(expectedScore, scores.get(1).get("score").getAsInt());
        assertEquals(app.getString(StringResources.trivia_form_result_title_template, 2),
                text(view, ViewIds.trivia_game_result_title));
        // Shown because the rank (2) is within the game's winners and the ignore-prize extra is
        // false.
        assertEquals(View.VISIBLE, view.findViewById(ViewIds.trivia_form_layout).getVisibility());

        // An invalid e-mail is refused with its error and nothing is sent.
        final EditText email = view.findViewById(ViewIds.trivia_form_email);
        ((EditText) view.findViewById(ViewIds.trivia_form_fullname)).setText("Jane Doe");
        // Has no '@', so it must fail the e-mail check while the name and phone are valid.
        email.setText("jane.example.com");
        ((EditText) view.findViewById(ViewIds.trivia_form_phone)).setText("+1 555 0100");
        view.findViewById(ViewIds.trivia_form_send).performClick();
        // Lets the click's validation finish on the main looper before the error is read.
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(StringResources.trivia_form_email_error), String.valueOf(email.getError()));
        assertTrue(server.userDetails().isEmpty());

        email.setText("jane@example.com");
        view.findViewById(ViewIds.trivia_form_send).performClick();
        // The submitted view turning visible marks the end of the send; only then are the server
        // records read.
        waitFor(() -> view.findViewById(ViewIds.trivia_form_submitted).getVisibility() == View.VISIBLE, 0);
        assertNull(email.getError());
        final List<JsonObject> details = server.userDetails();
        // Exactly one record shows that the refused attempt sent nothing and the valid one was
        // sent once.
        assertEquals(1, details.size());
        assertEquals("Jane Doe", details.get(0).get("name").getAsString());
        assertEquals("jane@example.com", details.get(0).get("email").getAsString());
        assertEquals("+1 555 0100", details.get(0).get("phone").getAsString());
        assertEquals(DEVICE_ID, details.get(0).get("deviceId").getAsString());
        assertEquals(serviceId, details.get(0).get("serviceId").getAsInt());
    }

    @Test
    public void winnerPrizeFormNotOfferedWhenIgnored() throws Exception {
        final CUEData data = loadBundledData();
        game = data.getServices().getTriviaGames().get(0);

        // No rival score is posted, so this device's score is the only one and ranks first.
        final View view = playGame(data, true).requireView();

        // The only score is the first, a winner's rank.
        assertEquals(1, server.scores(game.getService().getId()).size());
        assertEquals(app.getString(StringResources.trivia_form_result_title_template, 1),
                text(view, ViewIds.trivia_game_result_title));
        // Hidden even at a winning rank, because the ignore-prize extra is true.
        assertEquals(View.GONE, view.findViewById(ViewIds.trivia_form_layout).getVisibility());
    }

    /**
     * Starts CUEActivity with the game's trigger, lets the rules countdown run out, answers every
     * question right at once and waits for the result.
     */
    private CUETriviaGameFragment playGame(CUEData data, boolean ignoreWinnerPrize) throws Exception {
        final Intent intent = new Intent(app, CUEActivity.class)
                .putExtra(CUEActivity.EXTRA_CUE_TRIGGER, liveTrigger(data))
                .putExtra(CUEActivity.EXTRA_IGNORE_TRIVIA_WINNER_PRIZE, ignoreWinnerPrize);
        // setup() takes the activity through create, start and resume; the controller is kept so
        // tearDown can wind it down.
        controller = Robolectric.buildActivity(CUEActivity.class, intent).setup();
        activity = controller.get();

        // The instructions screen comes first; the game screen replaces it once the rules
        // countdown ends.
        waitFor(() -> screen() instanceof CUETriviaInstructionsFragment, 0);
        waitFor(() -> screen() instanceof CUETriviaGameFragment, 100);
        final CUETriviaGameFragment screen = (CUETriviaGameFragment) screen();
        final View view = screen.requireView();

        // Questions are taken in the game's order, so the test expects the screen to show them in
        // that same order.
        for (TriviaGame.Question question : game.getQuestions()) {
            waitFor(() -> question.getText().equals(text(view, ViewIds.trivia_game_question_text)), 0);
            final ViewGroup answers = view.findViewById(ViewIds.trivia_game_answers);
            assertEquals(question.getAnswers().size(), answers.getChildCount());
            // getCorrectAnswerIndex is used as a child index, so the answer buttons must be laid
            // out in the question's answer order.
            answers.getChildAt(question.getCorrectAnswerIndex()).performClick();
            // Moves the clock by a full question duration so that question's timer ends and the
            // next one, or the loading view, appears.
            ShadowLooper.idleMainLooper(game.getQuestionDuration(), TimeUnit.MILLISECONDS);
        }

        // After the last question the loading view covers the wait for the submit and the rank.
        assertEquals(View.VISIBLE, view.findViewById(ViewIds.trivia_game_loading_layout).getVisibility());
        // The submit and the rank polls run on the score thread by the clock that this moves on.
        waitFor(() -> view.findViewById(ViewIds.trivia_game_result_layout).getVisibility() == View.VISIBLE, 250);
        return screen;
    }

    private Fragment screen() {
        // The current screen sits in CUEFragment's child container, not in the activity's own
        // fragment manager; this returns null while the container is empty, which the instanceof
        // waits treat as not ready yet.
        final CUEFragment host = (CUEFragment) activity.getSupportFragmentManager().findFragmentById(ViewIds.cue_fragment);
        return host.getChildFragmentManager().findFragmentById(ViewIds.cue_fragment_container);
    }

    /**
     * A trigger of the game that is not its demo trigger, so the tone is a live one.
     */
    private String liveTrigger(CUEData data) {
        // The first trigger whose symbol differs from the demo trivia trigger is returned.
        for (CUETrigger trigger : game.getService().getTriggers()) {
            if (!trigger.getSymbol().equals(data.getDemoTriggerTrivia())) {
                return trigger.getSymbol();
            }
        }
        throw new AssertionError("the bundled trivia game has no live trigger");
    }

    private CUEData loadBundledData() throws InterruptedException {
        final LiveData<CUEData> data = new CueDataRepository(app).loadCueData();
        // The empty observer makes the LiveData active; a LiveData that starts loading only once
        // it is observed would otherwise never get a value.
        data.observeForever(value -> { });
        waitFor(() -> data.getValue() != null, 0);
        // Fails here, rather than with a null pointer later, when the configuration has no trivia
        // list.
        assertNotNull(data.getValue().getServices().getTriviaGames());
        return data.getValue();
    }

    private static String text(View root, int id) {
        return String.valueOf(((TextView) root.findViewById(id)).getText());
    }
}
