/*
 * Lets the user pick a reject reason for a client's visit. The constructor builds a visit for the
 * client at the current time and loads the list of reasons. Choosing by index stores the reason on
 * the visit, saves the visit through Routes, then calls the callback. Choosing by item does
 * nothing.
 */
package ru.pelraro.android.optimum.ui.common;

import java.util.ArrayList;

import ru.pelraro.android.optimum.common.CollectionUtil;
import ru.pelraro.android.optimum.db.utils.DateUtil;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.RejectReason;
import ru.pelraro.android.optimum.logic.Routes;
import ru.pelraro.android.optimum.logic.Visit;

/**
 * Chooser context for selecting reasons to reject current client visit.
 */
public class RejectReasonChooserContext implements IChooserContext<RejectReason>
{
	private final Visit _visit;
	private final ArrayList<RejectReason> _reasons;
	private final ISimpleCallback _callback;
	
	/**
	 * @param client Client to reject visit for
	 * @param c Callback to call when passed reject reason accepted.
	 */
	public RejectReasonChooserContext(Person client, ISimpleCallback c){
		// Checked at once, because choose(int) calls the callback without checking it.
		if(c == null){
			throw new IllegalArgumentException("Callback must be not null");
		}
		_visit = Routes.makeVisitFor(client, DateUtil.now());
		_reasons = Routes.getRejectReasons();
		_callback = c;
	}
	@Override
	public String caption()
	{
		return null;
	}

	@Override
	public ArrayList<RejectReason> items()
	{
		return _reasons;
	}

	@Override
	public int selection()
	{
		// Marks whichever reason the visit already carries as the current selection.
		return CollectionUtil.indexOf(_reasons, _visit.getRejectReason());
	}

	@Override
	public void choose(int index)
	{
		_visit.setRejectReason(_reasons.get(index));
		Routes.updateVisit(_visit);
		_callback.callback();
	}

	@Override
	public void choose(RejectReason item)
	{
	}
}
