/*
 * Reuses the choice list for ordering questions. The user reorders rows by dragging, and in
 * WITH_ANSWERS mode each row is colored by whether it sits at its place in the question's correct
 * order.
 */
package ru.pelraro.android.optimum.core.listitems;

import android.content.Context;
import android.util.Pair;

import java.util.List;

import ru.pelraro.android.optimum.core.common.DragNDropListView;
import ru.pelraro.android.optimum.logic.edu.Question;

public class TestOrderAdapter extends TestChoiceAdapter implements DragNDropListView.OnDropListener
{
    TestOrderAdapter(Context c, int resourceID, Question q)
    {
        super(c,resourceID, q);
    }
    
    @Override
    protected int getColorAnswer(int pos)
    {
        Pair<Integer, String> item = _question.getAnswerChoice().get(pos);
        
        int correct = getCorrectNumber(item);
        if (correct != -1)
        {
            if (correct == pos + 1)
                return _correctColor;
        }
        
        return _errorColor;
    }
    
    private int getCorrectNumber(Pair<Integer, String> item)
    {
        for (int i = 0; i < _question.getAnswerCorrect().size(); i++)
        {
            Pair<Integer, String> correctItem = _question.getAnswerCorrect().get(i);
            // Keys are compared null-safely with equals, not by Integer reference.
            if (correctItem.first == null ? item.first == null : correctItem.first.equals(item.first))
                return i + 1;
        }
        return -1;
    }

    @Override
    public void onDrop(int oldPosition, int newPosition)
    {
        List<Pair<Integer, String>> items = getItems();
        // newPosition indexes the list after the removal: moving 0 to 2 in [A, B, C] gives [B, C,
        // A].
        Pair<Integer, String> itemToMove = items.get(oldPosition);
        items.remove(oldPosition);
        items.add(newPosition, itemToMove);
  
        // need to rebuild adapter
        setData();
    }
}
