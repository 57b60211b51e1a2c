/*
 * Gathers what a dashboard card shows about the agent's next visit today. init finds today's route
 * and picks the point with the earliest start after the current time of day. For that point's
 * client it loads the latest visit, sums the payable debts and queries a profit summary for that
 * visit. Last, it reads which fields the card should show. Each getter returns a formatted string
 * or null, where null means the field is hidden or has no data. isEmpty is true only when all six
 * getters return null.
 */
package ru.pelraro.android.optimum.core.dashboard.data;

import android.os.Bundle;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Date;

import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.common.util.ToString;
import ru.pelraro.android.optimum.core.loaders.InitableImpl;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.Debts;
import ru.pelraro.android.optimum.logic.DocumentDebt;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.Route;
import ru.pelraro.android.optimum.logic.RoutePoint;
import ru.pelraro.android.optimum.logic.Routes;
import ru.pelraro.android.optimum.logic.Visit;
import ru.pelraro.android.optimum.logic.dashboard.DashboardCardPrefs;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;

public class NextRouteWidgetData extends InitableImpl {
	private RoutePoint _point;
	private Visit _lastVisit;
	private Double _debt;
	private Double _sum;
	private boolean _isShowingDebt;
	private boolean _isShowingSum;
	private boolean _isShowingTimeOfNextVisit;
	private boolean _isShowingResultPrevVisit;
	private boolean _isShowingDatePrevVisit;

	@Override
	public void init(Bundle args) {
		int agentId = Persons.getAgentId();

		Route route = Routes.getRouteAtDate(DateUtils.nowDate(), agentId);
		// On a fresh instance, returning here leaves _point null, so every getter returns null.
		if (route == null) {
			return;
		}

		// now is the number of seconds since today's midnight, as computed by getSecondsNow.
		int now = getSecondsNow();
		// The point with the earliest start later than now is kept, whatever its place in the
		// list; a point kept by an earlier load that has passed since is replaced.
		for (RoutePoint point : route.getPoints()) {
			if (now < point.getStart() && (_point == null || now > _point.getStart()
					|| point.getStart() < _point.getStart())) {
				_point = point;
			}
		}

		if (_point == null) {
			return;
		}

		// The visit and the debts are looked up for the chosen point's client.
		_lastVisit = Routes.getLatestVisit(_point.getClient());
		ArrayList<DocumentDebt> debtList = Debts.getDebtValue(_point.getClient());

		// Only documents whose canPay is true count toward the total; with none, the debt is 0.
		_debt = 0d;
		for (DocumentDebt doc : debtList) {
			if (doc.canPay()) {
				_debt += doc.debt();
			}
		}

		// With no last visit, _sum stays null, and getSum also checks _lastVisit before formatting
		// it.
		if (_lastVisit != null) {
			_sum = PersistentFacade.getInstance().get(
					Double.class,
					DbOperations.getClientsProfitSummary(agentId,
					_lastVisit.getDateBegin(), _lastVisit.getDateEnd(),
					_lastVisit.getClientId()));
			// A null query result becomes 0, so formatMoney receives a number when the value is
			// unboxed.
			_sum = _sum != null ? _sum : 0;
		}
		
		DashboardCardPrefs prefs = new DashboardCardPrefs(5005);
		// Every show flag defaults to true, so a card with no stored settings shows all fields.
		_isShowingDebt = prefs.getBoolean("show_debt", true);
		_isShowingSum = prefs.getBoolean("show_sum", true);
		_isShowingDatePrevVisit = prefs.getBoolean("show_date_prev_visit", true);
		_isShowingResultPrevVisit = prefs.getBoolean("show_result_prev_visit", true);
		_isShowingTimeOfNextVisit = prefs.getBoolean("show_time_next_visit", true);
	}
	
	public Integer getClientId() {
		return _point == null ? null : _point.getClient().id();
	}
	
	public String getClientName() {
		return _point == null ? null : _point.name();
	}
	
	public String getClientAddress() {
		return  (_point == null || _point.getClient() == null) ? null : _point.getClient().getAddress();
	}
	
	public String getTimeOfNextVisit() {
		if (_point != null && _isShowingTimeOfNextVisit) {
			return ToString.hourMinute(_point.getStart());
		} else {
			return null;
		}
	}

	public String getLastVisit() {
		// Returns null unless the date part or the result part is enabled. With only the date
		// enabled, the text ends in a space.
		if (_point != null && _lastVisit != null 
				&& (_isShowingResultPrevVisit || _isShowingDatePrevVisit)) {
			StringBuilder visit = new StringBuilder();
			
			if(_isShowingDatePrevVisit) {
				visit.append(ToString.date(_lastVisit.getDate())).append(" ");
			}
			if(_isShowingResultPrevVisit) {
				visit.append(_lastVisit.result());
			}
			return visit.toString();
		} else {
			return null;
		}
	}
	
	public String getDebt() {
		// The debt is computed even without a last visit, but it is shown only when one exists.
		if (_point != null && _lastVisit != null && _isShowingDebt) {
			return formatMoney(_debt);
		} else {
			return null;
		}
	}

	public String getSum() {
		if (_point != null && _lastVisit != null && _isShowingSum) {
			return formatMoney(_sum);
		} else {
			return null;
		}
	}

	private static int getSecondsNow() {
		Date now = DateUtils.now();
		Date midnight = DateUtils.nowDate();
		// The long difference is cast to int before the division; a day's milliseconds fit in an
		// int. At 09:30 this is 34,200,000 ms, which gives 34200 seconds.
		return (int) (now.getTime() - midnight.getTime()) / 1000;
	}
	
	private static String formatMoney(double sum) {
		DecimalFormatSymbols formatSymbols = DecimalFormatSymbols.getInstance();
		formatSymbols.setGroupingSeparator(' ');
		// The pattern groups thousands with a space and keeps up to two decimals, dropping
		// trailing zeros: 1234567.5 becomes 1 234 567.5. The decimal mark comes from the default
		// locale's symbols.
		DecimalFormat formatter = new DecimalFormat("###,###.##", formatSymbols);

		return formatter.format(sum);
	}
	
	public boolean isEmpty() {
		return getClientName() == null && getClientAddress() == null
				&& getLastVisit() == null && getTimeOfNextVisit() == null
				&& getDebt() == null && getSum() == null;
	}
}
