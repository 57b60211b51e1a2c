package ru.pelraro.android.optimum.core.states;

import android.content.Context;

import java.util.ArrayList;

import ru.pelraro.android.optimum.core.logic.DayManager;
import ru.pelraro.android.optimum.core.logic.DayResults;
import ru.pelraro.android.optimum.logic.exception.AttributeNotAssignedException;
import ru.pelraro.android.optimum.logic.exception.BusinessLogicException;

/**
 * Проверка итогов дня перед закрытием <br>
 */
public class CloseDayValidator
{
    //контекст приложения
    private Context _context;
    //список недозаполненных атрибутов
    private ArrayList<Integer> _missedAttrIDs;

    public CloseDayValidator(Context context)
    {
        _context = context;
        _missedAttrIDs = new ArrayList<Integer>();
    }

    /**
     * Обертка над {@link DayResults#checkDayResult} для проверки
     * обязательных итогов дня <br>
     * Проверка выполняется только если работа не заблокирована <br>
     * Если обязательный атрибут не заполнен, его идентификатор запоминается,
     * а <code>AttributeNotAssignedException</code> пробрасывается дальше
     *
     * @throws BusinessLogicException
     */
    public void check() throws  BusinessLogicException
    {
        DayManager manager = DayManager.getInstance();
        // Only a day in the NotBlocked status is checked; any other status returns without
        // checking and without touching the collected ids.
        if (manager.getStatus() == DayManager.Status.NotBlocked)
        {
            try
            {
                // The same list is handed over on every call, so ids collected by earlier failed
                // checks are visible to the day-results check.
                DayResults.checkDayResult(_context, _missedAttrIDs);
            }
            catch (AttributeNotAssignedException e)
            {
                // The missing attribute id is kept across calls before rethrowing, so repeated
                // checks accumulate ids, including duplicates.
                int id = e.getDocumentAttribute().id();
                _missedAttrIDs.add(id);
                throw e;
            }
            catch (BusinessLogicException e)
            {
                // Other business errors pass through unchanged and record nothing.
                throw  e;
            }
        }
    }
}
