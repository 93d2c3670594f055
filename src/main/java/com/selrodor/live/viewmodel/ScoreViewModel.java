/*
 * Sends game scores and contact forms through ScoreRepository. Both score methods build a
 * ScoreData from the service id, this device's Android id, the score and the service's modified
 * date. They pair it with a SubmitConfig holding rank-query timings copied from the CUE data, then
 * push it into the score request chain. submitForm does the same for name, email and phone. start
 * and stop pass straight to the repository, and results come back through getScoreResult and
 * getFormResult while observed.
 */
package com.selrodor.live.viewmodel;

import android.app.Application;

import androidx.arch.core.util.Function;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.selrodor.live.model.CUEData;
import com.selrodor.live.model.CUEService;
import com.selrodor.live.repository.ScoreRepository;
import com.selrodor.live.repository.ScoreRepository.FormData;
import com.selrodor.live.repository.ScoreRepository.ScoreData;
import com.selrodor.live.repository.ScoreRepository.SubmitBundle;
import com.selrodor.live.repository.ScoreRepository.SubmitConfig;
import com.selrodor.live.utils.helpers.CueHelper;

import java.util.Random;

public class ScoreViewModel extends AndroidViewModel {

    private final MutableLiveData<ScoreRepository.SubmitBundle> scoreRequest;
    private final LiveData<ScoreRepository.Results> scoreResult;
    private final MutableLiveData<ScoreRepository.FormData> formRequest;
    private final LiveData<Boolean> formResult;
    /**
     * Read once at construction and attached to every score and form sent.
     */
    private final String deviceId;
    private final Random random;
    private ScoreRepository repository;

    public ScoreViewModel(Application application) {
        super(application);

        scoreRequest = new MutableLiveData<>();
        // switchMap keeps only the latest submission's LiveData, so a score sent before the
        // previous one finished drops the earlier result stream.
        scoreResult = Transformations.switchMap(scoreRequest,
                new Function<SubmitBundle, LiveData<ScoreRepository.Results>>() {
            @Override
            public LiveData<ScoreRepository.Results> apply(SubmitBundle input) {
                return repository.submitScore(input);
            }
        });

        formRequest = new MutableLiveData<>();
        formResult = Transformations.switchMap(formRequest, new Function<ScoreRepository.FormData, LiveData<Boolean>>() {
            @Override
            public LiveData<Boolean> apply(FormData input) {
                return repository.submitUserInfo(input);
            }
        });

        deviceId = CueHelper.getAndroidId(application);
        // Assigned after the switchMaps are built; their apply runs only after a request is set,
        // by which time this field is in place.
        repository = new ScoreRepository(application);
        // Seeded from the clock and used only for light show scores.
        random = new Random(System.currentTimeMillis());
    }

    public LiveData<ScoreRepository.Results> getScoreResult() {
        return scoreResult;
    }

    public void start() {
        repository.start();
    }

    public void stop() {
        repository.stop();
    }

    public LiveData<Boolean> getFormResult() {
        return formResult;
    }

    public void submitLightShowScore(CUEData data, CUEService service, boolean isDemo,
                                     int winners) {
        // Light shows have no score, so a random one in [0, Integer.MAX_VALUE) is sent.
        enqueueScore(data, service, isDemo, "lightshow",
                random.nextInt(Integer.MAX_VALUE), winners);
    }

    public void submitTriviaScore(CUEData data, CUEService service, boolean isDemo,
                                  int score, int winners) {
        // The caller's score is sent unchanged; unlike light shows, no random value is drawn.
        enqueueScore(data, service, isDemo, "trivia", score, winners);
    }

    private void enqueueScore(CUEData data, CUEService service, boolean isDemo,
                              String gameKind, int score, int winners) {
        ScoreData scoreData = new ScoreData(service.getId(), deviceId, score,
                service.getModifiedDate());

        // These four timings come from the CUE data as they are and go into SubmitConfig in this
        // order, after isDemo, game kind and winner count.
        long rankQueryDelayTime = data.getRankQueryDelayTime();
        long rankQueryRetryInterval = data.getRankQueryRetryInterval();
        long triviaMaxDelayTime = data.getTriviaMaxDelayTime();
        long rankerQueryTimeout = data.getRankerQueryTimeout();

        SubmitConfig config = new SubmitConfig(isDemo, gameKind, winners,
                rankQueryDelayTime, rankQueryRetryInterval, triviaMaxDelayTime, rankerQueryTimeout);

        // setValue must run on the main thread, and the same holds for submitForm.
        scoreRequest.setValue(new SubmitBundle(config, scoreData));
    }

    public void submitForm(CUEService service, String fullName, String email, String phone) {
        FormData formData = new FormData(fullName, email, phone, deviceId, service.getId());
        formRequest.setValue(formData);
    }

}
