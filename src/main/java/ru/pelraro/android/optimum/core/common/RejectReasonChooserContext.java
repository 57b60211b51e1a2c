/*
 * Chooser for why a client visit was rejected. Creating it builds a visit for the current agent
 * and the given client at the present time and loads the reject reason list. Choosing an index
 * stores that reason on the visit, saves the visit through Routes, then runs the callback.
 */
package ru.pelraro.android.optimum.core.common;

import java.util.ArrayList;

import ru.pelraro.android.optimum.common.util.CollectionUtil;
import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.RejectReason;
import ru.pelraro.android.optimum.logic.Routes;
import ru.pelraro.android.optimum.logic.Visit;
import ru.pelraro.android.optimum.logic.states.ISimpleCallback;

public class RejectReasonChooserContext implements IChooserContext<RejectReason> {

    private final Visit _visit;
    private final ArrayList<RejectReason> _reasons; 
    private final ISimpleCallback _callback;
    
    /**
     * The callback is checked up front because choose(int) calls it without a check.
     */
    public RejectReasonChooserContext(Person client, ISimpleCallback c) {
        if (c == null) {
            throw new IllegalArgumentException("Callback must be not null");
        }
        _visit = Routes.makeVisitFor(Persons.getAgent(), client, DateUtils.now());
        _reasons = Routes.getRejectReasons();   
        _callback = c;
    }
    
    @Override
    public ArrayList<RejectReason> items() {
        return _reasons;
    }

    @Override
    public int selection() {
        // The preselected index is where the visit's current reason sits in the reason list.
        return CollectionUtil.indexOf(_reasons, _visit.getRejectReason());
    }

    @Override
    public String caption() {
        return null;
    }

    @Override
    public void choose(int which) {
        // The index must be within the reason list; ArrayList.get throws otherwise, before
        // anything is saved.
        _visit.setRejectReason(_reasons.get(which));
        Routes.updateVisit(_visit);
        _callback.callback();
    }

    @Override
    public void choose(RejectReason value) {
    }
}
