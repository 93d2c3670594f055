package com.selrodor.live.model.trivia;

import com.selrodor.live.model.CUEService;
import com.selrodor.live.model.CUETriggerable;

import java.util.List;

/**
 * Gson model of a trivia game: its "service" and "length" (ms), the rules countdown
 * "rulesDisplayDuration" (ms), the "questions" with "questionDuration" (ms to answer each one),
 * the number of "winners" (a rank up to it wins) and a sponsor image.
 */
public class TriviaGame implements CUETriggerable {
    private CUEService service;
    private long length;
    private long rulesDisplayDuration;
    private long questionDuration;
    private List<Question> questions;
    private int winners;
    private String sponsorImageURL;

    @Override
    public CUEService getService() {
        return service;
    }

    @Override
    public long getLength() {
        return length;
    }

    @Override
    public int getType() {
        return TYPE_TRIVIA;
    }

    public long getRulesDisplayDuration() {
        return rulesDisplayDuration;
    }

    public long getQuestionDuration() {
        return questionDuration;
    }

    public List<Question> getQuestions() {
        return questions;
    }

    public int getWinners() {
        return winners;
    }

    public String getSponsorImageURL() {
        return sponsorImageURL;
    }

    /**
     * One question: its "text", the "answers" in display order and "correctAnswerIndex" into them.
     */
    public static class Question {
        private String text;
        private List<String> answers;
        private int correctAnswerIndex;

        public String getText() {
            return text;
        }

        public List<String> getAnswers() {
            return answers;
        }

        public int getCorrectAnswerIndex() {
            return correctAnswerIndex;
        }
    }
}
