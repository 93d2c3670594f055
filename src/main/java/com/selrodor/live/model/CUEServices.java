package com.selrodor.live.model;

import com.selrodor.live.model.lightshow.LightShow;
import com.selrodor.live.model.selfiecam.SelfieCam;
import com.selrodor.live.model.trivia.TriviaGame;
import com.selrodor.live.model.upn.CUEUpnContainer;

import java.util.List;

/**
 * Gson model of the per-kind service lists. A kind missing from the JSON reads as null.
 */
public class CUEServices {
    private List<LightShow> lightShows;
    private List<SelfieCam> selfieCams;
    private List<TriviaGame> triviaGames;
    private List<CUEUpnContainer> upns;

    public List<LightShow> getLightShows() {
        return lightShows;
    }

    public List<SelfieCam> getSelfieCams() {
        return selfieCams;
    }

    public List<TriviaGame> getTriviaGames() {
        return triviaGames;
    }

    public List<CUEUpnContainer> getUpns() {
        return upns;
    }
}
