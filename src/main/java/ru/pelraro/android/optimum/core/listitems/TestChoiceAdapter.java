/*
 * Shows a question's answer choices as checkable text rows. In WITH_ANSWERS mode, each row is
 * colored by comparing its answer key with the question's sets of correct answers and user-chosen
 * answers. setData copies the adapter's strings from the choice pairs, while getColorAnswer looks
 * up the pair at the same position, so both must follow the same order.
 */
package ru.pelraro.android.optimum.core.listitems;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import java.util.List;
import java.util.Set;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.util.ThemeResources;
import ru.pelraro.android.optimum.logic.edu.Question;

public class TestChoiceAdapter extends ArrayAdapter<String>
{
    public static enum DisplayMode
    {
        WITH_ANSWERS, 
        WITHOUT_ANSWERS
    }
    
    protected LayoutInflater _inflater;

    protected Question _question;
    protected DisplayMode _displayMode;
    
    protected int _correctColor;
    protected int _errorColor;
    
    /**
     * Text is bound into R.id.checktext inside the given row layout. The list is filled before the
     * mode is set, and the mode starts as WITHOUT_ANSWERS.
     */
    TestChoiceAdapter(Context c, int resourceID, Question q)
    {
        super(c, resourceID, R.id.checktext);
        _correctColor = c.getResources().getColor(R.color.green);
        _errorColor = c.getResources().getColor(R.color.red_dark);
        _question = q;
        _inflater = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setData();
        _displayMode = DisplayMode.WITHOUT_ANSWERS;
    }

    protected void setData()
    {
        // Clearing first makes a repeated call replace the rows instead of appending a second
        // copy.
        clear();
        for (Pair<Integer, String> i : _question.getAnswerChoice())
        {
            add(i.second);
        }
    }
    
    public List<Pair<Integer, String>> getItems()
    {
        return _question.getAnswerChoice();
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View v = super.getView(position, convertView, parent);
    
        if (_displayMode == DisplayMode.WITH_ANSWERS)
        {
            // Only WITH_ANSWERS recolors the row; its text comes from ArrayAdapter's default
            // binding above.
            final int color = getColorAnswer(position);
            CheckedTextView ctv = (CheckedTextView)v.findViewById(R.id.checktext);
            ctv.setTextColor(color);
        }
        return v;
    }
    
    protected int getColorAnswer(int position)
    {
        int answer = _question.getAnswerChoice().get(position).first;
        final Set<Integer> correct = _question.getSetCorrectAnswer();
        final Set<Integer> user = _question.getSetUserAnswer();

        boolean isCorrect = correct.contains(answer);
        boolean isChecked = user.contains(answer);

        int defaultColor = ThemeResources.getColor(getContext(), android.R.attr.textColorPrimary);
        // A correct answer is green whether or not the user picked it. A wrong answer the user
        // picked turns red_dark, and a wrong answer left unpicked keeps the theme's primary text
        // color. For example, with correct {2} and user {3}, key 2 is green, key 3 is red and key
        // 4 is default.
        int result = isCorrect ? _correctColor : defaultColor;

        if (!isCorrect)
        {
            if (isChecked)
            {
                result = _errorColor;
            }
        }

        return result;
    }
    
    @Override
    public boolean hasStableIds()
    { 
        return true;
    }
}
