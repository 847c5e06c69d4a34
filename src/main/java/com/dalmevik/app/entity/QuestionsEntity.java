/*
 * Plain Serializable pair of question text and answer text, both null until set, so a list of them
 * can be parsed and cached whole.
 */
package com.dalmevik.app.entity;

import java.io.Serializable;

/**
 * A frequently asked question with its answer.
 */
public class QuestionsEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private String question;
    private String answer;

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }
}
