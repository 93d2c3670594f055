/*
 * Shows the trivia instructions screen and counts down to the trivia game. Each label takes its
 * text from incoming CUE data and falls back to a string resource when that value is null.
 * onCUEDataUpdate looks for the trivia game that matches the tone and works out how much time
 * remains, then hands that to startCountDown. startCountDown logs an analytics event and drives
 * the progress bar and label. It plays a sound once near the end, starts one camera strobe, and on
 * finish swaps this fragment for CUETriviaGameFragment in the same container. Volume is adjusted
 * on resume and restored on pause.
 */
package com.selrodor.live.fragments

import android.content.Context
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.Keep
import com.selrodor.live.LayoutIds
import com.selrodor.live.StringResources
import com.selrodor.live.ViewIds
import com.selrodor.live.analytics.Analytics
import com.selrodor.live.analytics.AnalyticsEvent
import com.selrodor.live.model.CUEData
import com.selrodor.live.model.CUEServices
import com.selrodor.live.model.CUETone
import com.selrodor.live.model.trivia.TriviaGame
import com.selrodor.live.utils.SupportFragmentUtils
import com.selrodor.live.utils.helpers.AudioVolume
import com.selrodor.live.utils.helpers.CueHelper
import com.selrodor.live.utils.helpers.SoundPlayer
import java.util.concurrent.TimeUnit

@Keep
class CUETriviaInstructionsFragment : CueCameraFragment() {

    override fun getCameraType() = -1
    override fun isToneRequired() = true

    /**
     * Holds the value AudioVolume.adjust returned in onResume, passes it to AudioVolume.restore in
     * onPause, then stores what restore returns; it is -1 before the first resume.
     */
    private var previousVolume: Int = -1

    private lateinit var titleLabel: TextView
    private lateinit var bodyRightFirstLabel: TextView
    private lateinit var bodyRightSecondLabel: TextView
    private lateinit var bodyRightThirdLabel: TextView
    private lateinit var bodyLeftFirstLabel: TextView
    private lateinit var bodyLeftSecondLabel: TextView
    private lateinit var bodyLeftThirdLabel: TextView

    private lateinit var countDownProgressBar: ProgressBar
    private lateinit var countDownProgressText: TextView

    /**
     * At most one timer runs at a time, because resetCountDown cancels any earlier one first, so
     * repeated CUE updates restart the countdown instead of stacking timers.
     */
    private var countDownTimer: CountDownTimer? = null
    override fun isRunning(): Boolean = true

    // In order for the strobe and trivia sounds to happen only once
    private var isStrobing = false
    /**
     * Neither flag is ever reset, so the ending sound and the strobe fire at most once per
     * fragment instance, even if the countdown restarts.
     */
    private var isEnding = false

    companion object {
        private const val TAG = "CUETriviaInstructionsFr"

        /**
         * Tick interval in milliseconds.
         */
        private const val COUNT_DOWN_INTERVAL = 5

        /**
         * Both thresholds are measured in remaining milliseconds; the strobe timeout is also
         * passed as the strobe's duration.
         */
        private const val ENDING_STROBE_TIMEOUT: Long = 3000
        private const val ENDING_TRIVIA_TIMEOUT: Long = 5000

        /**
         * Create a new instance of this CUETriviaInstructionsFragment.
         *
         * @param tone Tone Object
         * @return A new instance of fragment CUETriviaInstructionsFragment.
         */
        fun create(tone: CUETone): CUETriviaInstructionsFragment {
            val fragment = CUETriviaInstructionsFragment()

            val args = Bundle(1)
            args.putParcelable(BUNDLE_ARG_TONE, tone)
            // The game fragment later receives this same bundle in onFinish.
            fragment.arguments = args

            return fragment
        }

        @JvmStatic
        fun newInstance(tone: CUETone): CUETriviaInstructionsFragment {
            return create(tone)
        }
    }

    override fun onCUEDataUpdate(cueData: CUEData) {
        titleLabel.text = cueData.instructionalViewTitle ?: getString(StringResources.trivia_game_instruction_title)

        bodyRightFirstLabel.text = cueData.instructionalViewBodyRight1 ?: getString(StringResources.trivia_game_instruction_01)
        bodyRightSecondLabel.text = cueData.instructionalViewBodyRight2 ?: getString(StringResources.trivia_game_instruction_02)
        bodyRightThirdLabel.text = cueData.instructionalViewBodyRight3 ?: getString(StringResources.trivia_game_instruction_03)

        bodyLeftFirstLabel.text = cueData.instructionalViewBodyLeft1 ?: getString(StringResources.InstructionalViewBodyLeft1)
        bodyLeftSecondLabel.text = cueData.instructionalViewBodyLeft2 ?: getString(StringResources.InstructionalViewBodyLeft2)
        bodyLeftThirdLabel.text = cueData.instructionalViewBodyLeft3 ?: getString(StringResources.InstructionalViewBodyLeft3)

        // With no services or no matching trivia game, the labels are still filled but no
        // countdown starts.
        val services: CUEServices = cueData.services ?: return
        val triviaGame: TriviaGame = services.triviaGames?.firstOrNull { CueHelper.instance.matchesTone(it, tone) } ?: return

        val audioLatency = CueHelper.getTriggerTime(triviaGame, tone.trigger, tone.detectionLatency)
        // Remaining time is the tone timestamp minus now, minus the trigger time; for example, a
        // tone 2000 ms in the past with 500 ms latency and a 15000 ms rules duration gives -2000 -
        // 500 + 15000 = 12500 ms.
        val timestamp =  tone.timestamp - System.currentTimeMillis() - audioLatency
        startCountDown(timestamp + triviaGame.rulesDisplayDuration)
    }

    private fun resetCountDown() {
        countDownTimer?.cancel()
        countDownTimer = null
    }

    private fun startCountDown(durationMillis: Long) {
        val context: Context = requireContext()
        val name = if (tone.isDemo) "trivia_demo" else "trivia"
        val builder = AnalyticsEvent.Builder(name)
        builder.put("trigger", tone.trigger)
        Analytics.trackEvent(context, builder.build())

        resetCountDown()

        // The bar works in milliseconds, and toInt truncates the Long duration; the secondary
        // progress is set to the full duration.
        countDownProgressBar.max = durationMillis.toInt()
        countDownProgressBar.secondaryProgress = durationMillis.toInt()

        countDownTimer = object : CountDownTimer(durationMillis, COUNT_DOWN_INTERVAL.toLong()) {
            override fun onTick(millis: Long) {
                // Progress is the elapsed time; for example, with a 12500 ms duration and 4000 ms
                // remaining, the bar shows 8500.
                val progress = (durationMillis - millis).toInt()
                countDownProgressBar.progress = progress

                // toSeconds truncates, so 4999 ms remaining shows as 4.
                val seconds = TimeUnit.MILLISECONDS.toSeconds(millis)
                countDownProgressText.text = getString(StringResources.trivia_game_instruction_countdown, seconds)

                if (millis <= ENDING_TRIVIA_TIMEOUT) {
                    if (!isEnding) {
                        SoundPlayer.play(1, false)
                        isEnding = true
                    }
                }

                if (millis <= ENDING_STROBE_TIMEOUT) {
                    if (!isStrobing) {
                        // Starts once, when 3000 ms or less remain.
                        cameraController.strobe(0, ENDING_STROBE_TIMEOUT, 50)
                        isStrobing = true
                    }
                }
            }

            override fun onFinish() {
                countDownProgressBar.progress = countDownProgressBar.max

                // Nothing is replaced if the arguments or view are gone or the fragment is no
                // longer added; the view's parent id serves as the container for the replacement.
                val arguments = arguments ?: return
                val view = view ?: return
                val parent = view.parent as ViewGroup

                if (!isAdded) {
                    return
                }

                // The game fragment reuses this fragment's tag and is built from the same
                // arguments bundle that holds the tone.
                SupportFragmentUtils.replaceFragment(requireFragmentManager(),
                    parent.id, CUETriviaGameFragment.newInstance(arguments), tag, true)
            }
        }.apply { start() }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        titleLabel = view.findViewById(ViewIds.instructionalview_title)

        bodyRightFirstLabel = view.findViewById(ViewIds.instructionalview_bodyright1)
        bodyRightSecondLabel = view.findViewById(ViewIds.instructionalview_bodyright2)
        bodyRightThirdLabel = view.findViewById(ViewIds.instructionalview_bodyright3)

        bodyLeftFirstLabel = view.findViewById(ViewIds.instructionalview_bodyleft1)
        bodyLeftSecondLabel = view.findViewById(ViewIds.instructionalview_bodyleft2)
        bodyLeftThirdLabel = view.findViewById(ViewIds.instructionalview_bodyleft3)

        countDownProgressBar = view.findViewById(ViewIds.instructionalview_progress)
        countDownProgressText = view.findViewById(ViewIds.instructionalview_progress_text)

        // The progress container is made visible explicitly here so the countdown shows.
        val progressContainer = view.findViewById<View>(ViewIds.instructionalview_progress_container)
        progressContainer.visibility = View.VISIBLE
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(LayoutIds.cue_fragment_trivia_instructions, container, false)
    }

    override fun onDetach() {
        // Cancelling here keeps onFinish from trying to replace the fragment after detach, and
        // every sound started by this screen is stopped.
        resetCountDown()
        SoundPlayer.stopAll()
        super.onDetach()
    }

    override fun onPause() {
        // Gives back the volume saved in onResume and keeps whatever restore returns for the next
        // resume.
        previousVolume = AudioVolume.restore(requireContext(), previousVolume)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        previousVolume = AudioVolume.adjust(requireContext())
    }
}
