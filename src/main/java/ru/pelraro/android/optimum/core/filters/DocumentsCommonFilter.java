/*
 * Builds the common document list filters: type, status and shipped order. Each is an
 * EnumerableFilter over an allValues list, added in that order under "type", "status" and
 * "shipped_order". Status ids come from Documents and get their labels from string resources,
 * while shipped-order ids are positions in a string array. DocumentsForClientFilter, and
 * DocumentsFilter through it, add more keys after calling this createFilters.
 */
package ru.pelraro.android.optimum.core.filters;

import android.content.Context;
import android.os.Bundle;
import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.filters.base.CompositeFilter;
import ru.pelraro.android.optimum.core.filters.base.EnumerablesList;
import ru.pelraro.android.optimum.core.filters.simple.EnumerableFilter;
import ru.pelraro.android.optimum.logic.docs.Documents;
import ru.pelraro.android.optimum.logic.filters.EnumerableValue;

public class DocumentsCommonFilter extends CompositeFilter {

	public DocumentsCommonFilter(Context context, Bundle b) {
		init(context, b);
	}

	@Override
	protected void createFilters(Context context) {
		// Tип
		String typesFilterCaption = context.getString(R.string.type);
		EnumerablesList types = EnumerablesList.allValues(context, Documents.getDocumentTypesReadOnly());
		EnumerableFilter typeFilter = new EnumerableFilter(typesFilterCaption, types);
		// Статус
		String statusFilterCaption = context.getString(R.string.document_status);
		EnumerablesList statuses = EnumerablesList.allValues(context, getStatus(context));
		EnumerableFilter statusFilter = new EnumerableFilter(statusFilterCaption, statuses);
		// Выдача
		String shippedOrderFilterCaption = context.getString(R.string.document_shipped_order);
		EnumerablesList shippedOrders = EnumerablesList.allValues(context, getShippedOrder(context));
		EnumerableFilter shippedOrderFilter = new EnumerableFilter(shippedOrderFilterCaption, shippedOrders);

		addFilter("type", typeFilter);
		addFilter("status", statusFilter);
		addFilter("shipped_order", shippedOrderFilter);
	}

	/**
	 * Получить коллекцию для фильтра "Статус"
	 *
	 * @param context контекст
	 *
	 * @return коллекция
	 */
	private static List<EnumerableValue> getStatus(Context context) {
		// Keeps the order and count of the ids from Documents, one value for each id.
		List<Integer> status = Documents.getDocumentStatus();
		List<EnumerableValue> values = new ArrayList<EnumerableValue>(status.size());
		for (int id : status) {
			values.add(createValueById(context, id));
		}
		return values;
	}

	/**
	 * Получить значение фильтра по id значения
	 *
	 * @param context контекст
	 * @param id      id значения
	 *
	 * @return значение
	 */
	private static EnumerableValue createValueById(@NonNull Context context, int id) {
		String value;
		// Ids 5 and 21 share the document_status_sended label, so two entries can show the same
		// text yet filter by different ids. An id not listed here keeps its id but gets an empty
		// caption.
		switch (id) {
			case 2:
				value = context.getString(R.string.document_status_not_accepted);
				break;
			case 7:
				value = context.getString(R.string.document_status_accepted);
				break;
			case 5:
			case 21:
				value = context.getString(R.string.document_status_sended);
				break;
			case 15:
				value = context.getString(R.string.document_status_received);
				break;
			case 19:
				value = context.getString(R.string.document_status_confirmed);
				break;
			case 20:
				value = context.getString(R.string.document_status_received_confirmed);
				break;
			default:
				value = "";
				break;

		}
		return new EnumerableValue(id, value);
	}

	/**
	 * Получить коллекцию значений для фильтра "Выдача".
	 *
	 * @param context контекст.
	 *
	 * @return коллекция значений.
	 */
	private List<EnumerableValue> getShippedOrder(Context context) {
		// Ids are array positions: the first string has id 0 and the second has id 1. Reordering
		// the array therefore changes which entry each id stands for.
		String[] orders = context.getResources().getStringArray(R.array.filter_document_shipped_order);
		List<EnumerableValue> result = new ArrayList<EnumerableValue>(orders.length);
		for (int i = 0; i < orders.length; i++) {
			result.add(new EnumerableValue(i, orders[i]));
		}
		return result;
	}
}
