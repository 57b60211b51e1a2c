/*
 * Question row of the statistics report: the question text, the user's answer strings, the correct
 * answer strings, and whether the user answered correctly.
 */
package ru.pelraro.android.optimum.core.reports.mo.stat;

import java.util.ArrayList;

public class StatisticQuestion extends IStatisticItem {

    private String _question;
    private ArrayList<String> _answer;
    private ArrayList<String> _correct;
    /**
     * Stored as given and not recomputed from the two lists; the report view uses it to colour the
     * answer columns red.
     */
    private boolean _isCorrect;

    public StatisticQuestion(String question,
                             ArrayList<String> answer,
                             ArrayList<String> correct, boolean isCorrect){
        _question = question;
        _answer = answer;
        _correct = correct;
        this._isCorrect = isCorrect;
    }

    public String getQuestion() {
        return _question;
    }

    public ArrayList<String> getAnswer() {
        return _answer;
    }

    public ArrayList<String> getCorrectAnswer() {
        return _correct;
    }

    public boolean isCorrect() {
        return _isCorrect;
    }

}
