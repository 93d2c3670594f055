package com.selrodor.live.utils.triggers.matchers;

import com.selrodor.live.model.CUEServices;
import com.selrodor.live.model.trivia.TriviaGame;

import java.util.List;

/**
 * Maps each trigger symbol to one of the data's trivia games.
 */
public final class TriviaMatcher extends TriggerMatcher<TriviaGame> {
    @Override
    List<TriviaGame> getItems(CUEServices services) {
        return services.getTriviaGames();
    }
}
