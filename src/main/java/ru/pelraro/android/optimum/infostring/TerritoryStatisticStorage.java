/*
 * Builds a per-client statistics line for a period and team. getStatistic runs three query
 * mappers, for visits, for orders with invoices, and for merchandising, then formats their totals
 * into the point_stat string resource. The mappers are inner classes, so each query reads the
 * outer period bounds and team list.
 */
package ru.pelraro.android.optimum.infostring;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Date;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.database.persistent.QueryMapper;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;

public class TerritoryStatisticStorage implements InputDataSupervisor.IAuditStorage {

	private Date _begin;
	private Date _end;
	private ArrayList<Integer> _team;
	private Context _ctx;

	public TerritoryStatisticStorage(Context ctx, Date begin, Date end,
			ArrayList<Integer> team) {
		_begin = begin;
		_end = end;
		_team = team;
		_ctx = ctx;
	}

	@Override
	public String getStatistic(Person client) {

		int clientId = client.id();
		// New mappers on each call keep totals from leaking between clients, since their counters
		// only ever grow.
		StatisticQueryMapper statQuery = new StatisticQueryMapper(clientId);
		PersistentFacade.getInstance().execQuery(statQuery);

		OrderMapper ordersCount = new OrderMapper(clientId);
		PersistentFacade.getInstance().execQuery(ordersCount);

		MerchMapper merch = new MerchMapper(clientId);
		PersistentFacade.getInstance().execQuery(merch);

		// Total visits counts both outcomes; when it is zero an empty string is returned, even if
		// order or merchandising rows exist.
		int total = statQuery.getSuccess() + statQuery.getFailed();

		if (total > 0) {
			return _ctx.getString(R.string.point_stat,
					total,
					statQuery.getSuccess(),
					ordersCount.getOrders(),
					ordersCount.getOrdersSum(),
					ordersCount.getInvoices(),
					ordersCount.getInvoicesSum(),
					merch.getMerch());
		} else {
			return "";
		}
	}

	/**
	 * Sums visit counts by type, with column 0 as the type and column 1 as the count. Example:
	 * rows (666, 3) and (1, 2) give 3 successful and 2 failed, total 5.
	 */
	private class StatisticQueryMapper extends QueryMapper {

		private int _clientId;
		private int _successVisits;
		private int _failVisits;

		public StatisticQueryMapper(int clientId) {
			_clientId = clientId;
		}

		@Override
		protected DbOperation getQuery() {
			return DbOperations.getPointStatVisits(_clientId, _begin, _end, _team);
		}

		@Override
		protected boolean handleRecord(Cursor cursor,
				SQLiteDatabase database) {

			int type = cursor.getInt(0);
			// Only type 666 counts as success; any other type is added to failures.
			if (type == 666) {
				_successVisits += cursor.getInt(1);
			} else {
				_failVisits += cursor.getInt(1);
			}

			return true;
		}

		public int getSuccess() {
			return _successVisits;
		}

		public int getFailed() {
			return _failVisits;
		}

	}

	/**
	 * Column 0 picks the bucket: 0 adds to orders, and any other value adds to invoices. Column 1
	 * is added to the count and column 2 to the sum.
	 */
	private class OrderMapper extends QueryMapper {

		private int _clientId;
		private int _invoices;
		private int _orders;
		private double _invoiceSum;
		private double _orderSum;

		public OrderMapper(int clientId) {
			_clientId = clientId;
		}

		@Override
		protected DbOperation getQuery() {
			return DbOperations.getPointStatOrders(_clientId, _begin, _end, _team);
		}

		@Override
		protected boolean handleRecord(Cursor cursor,
				SQLiteDatabase database) {

			int type = cursor.getInt(0);
			if (type == 0) {
				_orders += cursor.getInt(1);
				_orderSum += cursor.getDouble(2);
			} else {
				_invoices += cursor.getInt(1);
				_invoiceSum += cursor.getDouble(2);
			}

			return true;
		}

		public int getOrders() {
			return _orders;
		}

		public int getInvoices() {
			return _invoices;
		}

		public double getOrdersSum() {
			return _orderSum;
		}

		public double getInvoicesSum() {
			return _invoiceSum;
		}
	}

	/**
	 * Adds column 0 of every row to one merchandising total.
	 */
	private class MerchMapper extends QueryMapper {

		private int _clientId;
		private int _merchs;

		public MerchMapper(int clientId) {
			_clientId = clientId;
		}

		@Override
		protected DbOperation getQuery() {
			return DbOperations.getPointStatMerch(_clientId, _begin, _end, _team);
		}

		@Override
		protected boolean handleRecord(Cursor cursor,
				SQLiteDatabase database) {

			_merchs += cursor.getInt(0);

			return true;
		}

		public int getMerch() {
			return _merchs;
		}

	}
}
