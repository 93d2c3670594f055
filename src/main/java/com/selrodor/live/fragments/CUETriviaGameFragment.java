package com.selrodor.live.fragments;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.selrodor.live.CUEActivity;
import com.selrodor.live.LayoutIds;
import com.selrodor.live.R;
import com.selrodor.live.StringResources;
import com.selrodor.live.ViewIds;
import com.selrodor.live.model.CUEData;
import com.selrodor.live.model.CUEServices;
import com.selrodor.live.model.CUETone;
import com.selrodor.live.model.trivia.TriviaGame;
import com.selrodor.live.repository.ScoreRepository;
import com.selrodor.live.utils.LiveDataUtils;
import com.selrodor.live.utils.SupportFragmentUtils;
import com.selrodor.live.utils.helpers.AudioVolume;
import com.selrodor.live.utils.helpers.CueHelper;
import com.selrodor.live.utils.helpers.SoundPlayer;
import com.selrodor.live.viewmodel.ScoreViewModel;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The trivia game that follows the rules countdown: the questions of the tone's TriviaGame one by
 * one, each with its countdown, then the score submit, the rank and the prize form. The timers run
 * on the main looper.
 */
@Keep
public class CUETriviaGameFragment extends ToneFragment {

    /**
     * The question countdown ticks every 100 ms.
     */
    private static final long COUNT_DOWN_INTERVAL = 100;

    /**
     * The question countdown sound plays once when this much time is left.
     */
    private static final long ENDING_QUESTION_TIMEOUT = 5000;

    /**
     * Each loading message shows this long while the rank is awaited.
     */
    private static final long LOADING_MESSAGE_INTERVAL = 2000;

    private static final int CORRECT_COLOR = 0xFF43A047;
    private static final int INCORRECT_COLOR = 0xFFE53935;

    /**
     * Titles of questions 1 to 10; later questions use trivia_question_title_more.
     */
    private static final int[] QUESTION_TITLES = {
            StringResources.trivia_question_title_1,
            StringResources.trivia_question_title_2,
            StringResources.trivia_question_title_3,
            StringResources.trivia_question_title_4,
            StringResources.trivia_question_title_5,
            StringResources.trivia_question_title_6,
            StringResources.trivia_question_title_7,
            StringResources.trivia_question_title_8,
            StringResources.trivia_question_title_9,
            StringResources.trivia_question_title_10,
    };

    private static final int[] LOADING_MESSAGES = {
            StringResources.trivia_loading_message_01,
            StringResources.trivia_loading_message_02,
            StringResources.trivia_loading_message_03,
            StringResources.trivia_loading_message_04,
            StringResources.trivia_loading_message_05,
            StringResources.trivia_loading_message_06,
            StringResources.trivia_loading_message_07,
    };

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private ScoreViewModel mScoreViewModel;
    private CUEData mCueData;
    /**
     * Set once, by the first data that holds the tone's game; later data leaves the game running.
     */
    private TriviaGame mTriviaGame;
    private CountDownTimer mCountDownTimer;
    private int mQuestionIndex;
    /**
     * When the current question's countdown ends, on CountDownTimer's clock
     * (SystemClock.elapsedRealtime).
     */
    private long mQuestionEnd;
    private boolean mAnswered;
    private boolean mEnding;
    private int mScore;
    private int mLoadingIndex;
    private int mPreviousVolume = -1;

    private View mQuestionLayout;
    private TextView mQuestionTitle;
    private TextView mQuestionNumber;
    private TextView mQuestionText;
    private ViewGroup mAnswersLayout;
    private ProgressBar mProgressBar;
    private TextView mProgressText;
    private TextView mTotalText;
    private View mLoadingLayout;
    private TextView mLoadingText;
    private View mResultLayout;
    private TextView mResultTitle;
    private View mFormLayout;
    private TextView mFormTitle;
    private EditText mFullNameInput;
    private EditText mEmailInput;
    private EditText mPhoneInput;
    private Button mSendButton;
    private View mSubmittedText;

    private final Runnable mLoadingMessages = new Runnable() {
        @Override
        public void run() {
            mLoadingText.setText(LOADING_MESSAGES[mLoadingIndex % LOADING_MESSAGES.length]);
            mLoadingIndex++;
            mMainHandler.postDelayed(this, LOADING_MESSAGE_INTERVAL);
        }
    };

    private final Observer<ScoreRepository.Results> mScoreObserver = this::showResult;

    private final Observer<Boolean> mFormObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(Boolean sent) {
            // False is an HTTP failure and null a network one; both leave the form to send again.
            if (Boolean.TRUE.equals(sent)) {
                mFormLayout.setVisibility(View.GONE);
                mSubmittedText.setVisibility(View.VISIBLE);
            } else {
                mSendButton.setEnabled(true);
                displayGenericErrorMessage();
            }
        }
    };

    /**
     * @param args the rules screen's arguments, which carry the tone under "cue:tone"
     */
    @Keep
    public static Fragment newInstance(Bundle args) {
        final CUETriviaGameFragment fragment = new CUETriviaGameFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean isRunning() {
        return true;
    }

    @Override
    protected boolean isToneRequired() {
        return true;
    }

    @Override
    public boolean onBackPressed() {
        goBack();
        return true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mScoreViewModel = ViewModelProviders.of(this).get(ScoreViewModel.class);
        mScoreViewModel.start();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.cue_fragment_trivia_game, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mQuestionLayout = view.findViewById(ViewIds.trivia_game_question_layout);
        mQuestionTitle = view.findViewById(ViewIds.trivia_game_question_title);
        mQuestionNumber = view.findViewById(ViewIds.trivia_game_question_number);
        mQuestionText = view.findViewById(ViewIds.trivia_game_question_text);
        mAnswersLayout = view.findViewById(ViewIds.trivia_game_answers);
        mProgressBar = view.findViewById(ViewIds.trivia_game_progress);
        mProgressText = view.findViewById(ViewIds.trivia_game_progress_text);
        mTotalText = view.findViewById(ViewIds.trivia_game_total);
        mLoadingLayout = view.findViewById(ViewIds.trivia_game_loading_layout);
        mLoadingText = view.findViewById(ViewIds.trivia_game_loading_message);
        mResultLayout = view.findViewById(ViewIds.trivia_game_result_layout);
        mResultTitle = view.findViewById(ViewIds.trivia_game_result_title);
        mFormLayout = view.findViewById(ViewIds.trivia_form_layout);
        mFormTitle = view.findViewById(ViewIds.trivia_form_title);
        mFullNameInput = view.findViewById(ViewIds.trivia_form_fullname);
        mEmailInput = view.findViewById(ViewIds.trivia_form_email);
        mPhoneInput = view.findViewById(ViewIds.trivia_form_phone);
        mSendButton = view.findViewById(ViewIds.trivia_form_send);
        mSubmittedText = view.findViewById(ViewIds.trivia_form_submitted);

        mTotalText.setText(getString(StringResources.trivia_game_total_template, mScore));
        mSendButton.setOnClickListener(v -> submitForm());
        view.findViewById(ViewIds.trivia_game_continue).setOnClickListener(v -> goBack());
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        LiveDataUtils.reObserve(mScoreViewModel.getScoreResult(), getViewLifecycleOwner(), mScoreObserver);
        LiveDataUtils.reObserve(mScoreViewModel.getFormResult(), getViewLifecycleOwner(), mFormObserver);
    }

    @Override
    protected void onCUEDataUpdate(CUEData data) {
        if (mTriviaGame != null) {
            return;
        }

        final CUEServices services = data.getServices();
        if (services == null || services.getTriviaGames() == null) {
            return;
        }

        // The first trivia game that matches the tone is played.
        final CUETone tone = getTone();
        for (TriviaGame triviaGame : services.getTriviaGames()) {
            if (CueHelper.instance.matchesTone(triviaGame, tone)) {
                mCueData = data;
                mTriviaGame = triviaGame;
                showQuestion(0);
                return;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mPreviousVolume = AudioVolume.adjust(requireContext());
    }

    @Override
    public void onPause() {
        mPreviousVolume = AudioVolume.restore(requireContext(), mPreviousVolume);
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // The timers touch the views, so they end with them.
        cancelCountDown();
        mMainHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        mScoreViewModel.stop();
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        SoundPlayer.stopAll();
        super.onDetach();
    }

    /**
     * Shows question index with its answers and starts its countdown; past the last question the
     * score is submitted.
     */
    private void showQuestion(int index) {
        final List<TriviaGame.Question> questions = mTriviaGame.getQuestions();
        if (index >= questions.size()) {
            submitScore();
            return;
        }

        mQuestionIndex = index;
        mAnswered = false;
        final TriviaGame.Question question = questions.get(index);

        mQuestionTitle.setText(index < QUESTION_TITLES.length
                ? QUESTION_TITLES[index] : StringResources.trivia_question_title_more);
        mQuestionNumber.setText(getString(StringResources.trivia_question_number_template,
                index + 1, questions.size()));
        mQuestionText.setText(question.getText());

        mAnswersLayout.removeAllViews();
        final LayoutInflater inflater = LayoutInflater.from(requireContext());
        final List<String> answers = question.getAnswers();
        for (int i = 0; i < answers.size(); i++) {
            final int answerIndex = i;
            final Button button = (Button) inflater.inflate(LayoutIds.cue_li_trivia_game_answer,
                    mAnswersLayout, false);
            button.setText(answers.get(i));
            button.setOnClickListener(v -> onAnswer(question, answerIndex, button));
            mAnswersLayout.addView(button);
        }

        startCountDown(mTriviaGame.getQuestionDuration());
    }

    /**
     * The first answer counts and locks the others. A correct one scores a point for each second
     * left on the countdown, rounded up, so faster answers score more. The countdown keeps
     * running: the next question comes when it ends.
     */
    private void onAnswer(TriviaGame.Question question, int answerIndex, Button button) {
        if (mAnswered) {
            return;
        }
        mAnswered = true;

        for (int i = 0; i < mAnswersLayout.getChildCount(); i++) {
            mAnswersLayout.getChildAt(i).setEnabled(false);
        }

        final boolean correct = answerIndex == question.getCorrectAnswerIndex();
        button.setTextColor(correct ? CORRECT_COLOR : INCORRECT_COLOR);
        if (correct) {
            final long millisLeft = Math.max(0, mQuestionEnd - SystemClock.elapsedRealtime());
            mScore += (int) ((millisLeft + 999) / 1000);
            mTotalText.setText(getString(StringResources.trivia_game_total_template, mScore));
            SoundPlayer.play(3, false);
        } else {
            SoundPlayer.play(4, false);
        }
    }

    private void startCountDown(final long duration) {
        cancelCountDown();

        mEnding = false;
        mQuestionEnd = SystemClock.elapsedRealtime() + duration;
        mProgressBar.setMax((int) duration);
        mProgressBar.setProgress(0);

        mCountDownTimer = new CountDownTimer(duration, COUNT_DOWN_INTERVAL) {
            @Override
            public void onTick(long millis) {
                // The bar fills with elapsed time; the text shows the whole seconds left.
                mProgressBar.setProgress((int) (duration - millis));
                mProgressText.setText(String.valueOf(TimeUnit.MILLISECONDS.toSeconds(millis)));

                if (millis <= ENDING_QUESTION_TIMEOUT && !mEnding) {
                    SoundPlayer.play(2, false);
                    mEnding = true;
                }
            }

            @Override
            public void onFinish() {
                mProgressBar.setProgress(mProgressBar.getMax());
                // A question left unanswered scores nothing and sounds as a wrong answer.
                if (!mAnswered) {
                    SoundPlayer.play(4, false);
                }
                showQuestion(mQuestionIndex + 1);
            }
        }.start();
    }

    private void cancelCountDown() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
    }

    private void submitScore() {
        mQuestionLayout.setVisibility(View.GONE);
        mLoadingLayout.setVisibility(View.VISIBLE);
        mLoadingIndex = 0;
        mMainHandler.post(mLoadingMessages);

        // The view model sends its fourth argument as the score and takes its fifth as the number
        // of winners (a rank up to it wins).
        mScoreViewModel.submitTriviaScore(mCueData, mTriviaGame.getService(), getTone().isDemo(),
                mScore, mTriviaGame.getWinners());
    }

    /**
     * Null results mean the submit failed; the timeout rank means no rank came in time. A rank
     * shows as a place for a winner and as a top percentage for the others, and the prize form
     * follows unless the activity's extra for that side says to ignore it.
     */
    private void showResult(ScoreRepository.Results results) {
        mMainHandler.removeCallbacks(mLoadingMessages);
        mLoadingLayout.setVisibility(View.GONE);
        mResultLayout.setVisibility(View.VISIBLE);

        if (results == null) {
            mResultTitle.setText(StringResources.trivia_form_result_title_error);
            return;
        }

        final ScoreRepository.Rank rank = results.getRank();
        if (rank.equals(ScoreRepository.Rank.Companion.createTimeoutRank())) {
            mResultTitle.setText(R.string.trivia_form_result_title_timeout);
            return;
        }

        final boolean winner = results.isWinner();
        if (winner) {
            mResultTitle.setText(getString(StringResources.trivia_form_result_title_template,
                    rank.getRank()));
        } else {
            // Rounded up, so rank 3 of 8 reads as the top 38 %.
            final int percent = (rank.getRank() * 100 + rank.getOf() - 1) / rank.getOf();
            mResultTitle.setText(getString(StringResources.trivia_form_result_title_percents_template,
                    percent));
        }

        final String ignoreExtra = winner
                ? CUEActivity.EXTRA_IGNORE_TRIVIA_WINNER_PRIZE
                : CUEActivity.EXTRA_IGNORE_TRIVIA_LOSER_PRIZE;
        final Bundle extras = SupportFragmentUtils.findExtraInBundle(this, ignoreExtra);
        if (extras != null && extras.getBoolean(ignoreExtra, false)) {
            return;
        }

        mFormTitle.setVisibility(winner ? View.VISIBLE : View.GONE);
        mSendButton.setText(winner
                ? StringResources.trivia_form_result_submit_and_claim
                : StringResources.trivia_form_result_submit);
        mFormLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Each field is checked: a failing one shows its error and a passing one clears it. The form
     * is sent only when all pass.
     */
    private void submitForm() {
        final String fullName = mFullNameInput.getText().toString().trim();
        final String email = mEmailInput.getText().toString().trim();
        final String phone = mPhoneInput.getText().toString().trim();

        final boolean fullNameValid = !TextUtils.isEmpty(fullName);
        final boolean emailValid = Patterns.EMAIL_ADDRESS.matcher(email).matches();
        final boolean phoneValid = Patterns.PHONE.matcher(phone).matches();
        mFullNameInput.setError(fullNameValid
                ? null : getString(StringResources.trivia_form_fullname_error));
        mEmailInput.setError(emailValid ? null : getString(StringResources.trivia_form_email_error));
        mPhoneInput.setError(phoneValid ? null : getString(StringResources.trivia_form_phone_error));
        if (!fullNameValid || !emailValid || !phoneValid) {
            return;
        }

        mSendButton.setEnabled(false);
        // The view model's parameters read (firstName, lastName, phone); it sends them as the
        // form's name, e-mail and phone.
        mScoreViewModel.submitForm(mTriviaGame.getService(), fullName, email, phone);
    }

    private void goBack() {
        // Pops everything back to and including the oldest back stack entry, the rules screen.
        final FragmentManager fragmentManager = requireFragmentManager();
        final FragmentManager.BackStackEntry entry = fragmentManager.getBackStackEntryAt(0);
        fragmentManager.popBackStack(entry.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        fragmentManager.executePendingTransactions();
    }
}
