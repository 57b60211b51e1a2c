/*
 * Computes recommended quantities per product for an order and records which document each
 * quantity came from. First, the most recent preorder for the order's agent and client gives
 * amounts for products with positive stock in the order's storage. Then producer merchandising
 * reports add PZP amount values, which are mapped to products through a per-report query on the
 * order's store. Results are fixed once create returns, and the order reads them through
 * getValueFor and getDependDocument.
 */
package ru.pelraro.android.optimum.logic.docs;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.database.persistent.QueryMapper;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.ObjAttributeKey;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.logic.common.Attributes;

/**
 * Класс содержит информацию о рекомендованном количестве предзаказанных
 * товаров. Содержит методы для расчета и использования рекомендованного
 * количества при создании нового заказа
 */
class OosValuesManager {
	/**
	 * Recommended quantity per product id. Both arrays are keyed by product id and always updated
	 * together.
	 */
	private final SparseArray<Double> _results;
	private final SparseArray<Document> _itemDependDocuments;

	private OosValuesManager(SparseArray<Double> results,
			SparseArray<Document> preOrderItemsMerchendisings) {
		_results = results;
		_itemDependDocuments = preOrderItemsMerchendisings;
	}

	/**
	 * Возвращает рекомендованное количество по идентификатору товара
	 */
	double getValueFor(int itemId) {
		// A product with no recommendation gives 0, not null.
		return (_results.size() == 0 || _results.get(itemId) == null) ? 0
				: _results.get(itemId);
	}

	/**
	 * Возвращает документ, из которого было взято рекомендованное количество
	 * товара: предзаказ или мерчендайзинг от производителя.
	 * Возвращает null, если товар не был взят ни из одного отчета.
	 */
	Document getDependDocument(int itemId) {
		// Null when neither the preorder nor a producer report supplied this product.
		return _itemDependDocuments.get(itemId);
	}

	/**
	 * Фабричный метод. Создает новый объект - менеджер рекомендованного
	 * количества.
	 */
	static OosValuesManager create(Order order) {
		SparseArray<Double> results = new SparseArray<Double>();
		SparseArray<Document> preOrederMerchendisings = new SparseArray<Document>();
		// предзаказ
		PreOrder preOrder = getLastPreorder(order);
		// Preorder amounts come first, so producer reports below only override them with larger
		// values.
		if (preOrder != null) {
			for (DocumentItem item : preOrder.getItems()) {
				if (order.storage().amount(item.getItemId()) > 0) { // Учитываем
																	// только
																	// позиции,
																	// присутствующие
																	// на складе
					results.put(item.getItemId(), item.getAmount());
					preOrederMerchendisings.put(item.getItemId(), preOrder);
				}
			}
		}

		// предзаказ по Мерчендайзингу от производителя
		for (Merchandising preOrderProducerReport : getLastProducerPreorders(order)) {
			ProductsByMrcQueryMapper qm = new ProductsByMrcQueryMapper(
					preOrderProducerReport.getId(), order.getStoreId());
			PersistentFacade.getInstance().execQuery(qm);
			SparseArray<ArrayList<Integer>> prodsByMrc = qm.result();

			for (Map.Entry<ObjAttributeKey, AttributeValue> merItem : preOrderProducerReport
					.getItems()) {
				// Only the first product on the object whose current value is missing or smaller
				// gets the amount, and then the loop stops. For example, with value 5 and products
				// [40, 41]: if 40 has nothing, 40 gets 5 and 41 is left alone; if 40 already has 6
				// and 41 has 3, 41 gets 5.
				if (merItem.getKey().getAttrId() == Attributes.ID.ATTR_PZP_AMOUNT) {
					// одно из складских мест может быть свободно при
					// предыдущем удачном предзаказе.
					// по ним мы рекомендуем 0.
					double oosValue = merItem.getValue().getDouble();
					ArrayList<Integer> productIds = prodsByMrc.get(merItem
							.getKey().getObjId().getId());

					if (productIds != null)
						for (int prodId : productIds) {
							Double recommendedQuantity = results.get(prodId);
							if (recommendedQuantity == null
									|| recommendedQuantity < oosValue) {
								results.put(prodId, oosValue);
								preOrederMerchendisings.put(prodId,
										preOrderProducerReport);
								break; // выходим --> переходим к следущему
										// элементу из мерчендайзинга
							}
						}
				}
			}
		}

		return new OosValuesManager(results, preOrederMerchendisings);
	}

	// Возвращает последний по дате предзаказ
	private static PreOrder getLastPreorder(Order order) {
		// Only the first id returned by the query is used, and it is cast to PreOrder; an empty
		// result gives no preorder.
		DbOperation preOrder = DbOperations.getLastDocumentsByTypeForOOS(
				15, order.getAgent().id(),
				order.getClient().id(), null);

		ArrayList<Document.ID> docIds = PersistentFacade.getInstance()
				.getCollection(Document.ID.class, preOrder);

		return (docIds.size() > 0) ? (PreOrder) Documents
				.createDocument(docIds.get(0)) : null;

	}

	// Возвращает все мерчендайзинги от производителей
	private static List<Merchandising> getLastProducerPreorders(Order order) {
		// Every id returned is loaded and cast to Merchandising, in query order, and later reports
		// can raise values set by earlier ones.
		DbOperation producerPreOrder = DbOperations
				.getLastDocumentsByTypeAndAttrForOOS(603,
						order.getAgent().id(), order.getClient().id(), null,
						new int[] { 2101, 2102, 2103 });

		ArrayList<Document.ID> docIds = PersistentFacade.getInstance()
				.getCollection(Document.ID.class, producerPreOrder);

		ArrayList<Merchandising> result = new ArrayList<Merchandising>(
				docIds.size());

		for (Document.ID id : docIds) {
			result.add((Merchandising) Documents.createDocument(id));
		}

		return result;
	}

	/**
	 * Groups the values of the second column under the first column's value for one report and
	 * store.
	 */
	private static class ProductsByMrcQueryMapper extends QueryMapper {

		private DbOperation _dbo;
		private SparseArray<ArrayList<Integer>> _list = null;

		public ProductsByMrcQueryMapper(Document.ID mrcId, int storeId) {
			_dbo = DbOperations.getItemsInPZP(mrcId, storeId);
		}

		public SparseArray<ArrayList<Integer>> result() {
			// Returns an empty array when the query produced no rows, so callers need no null
			// check.
			return _list == null ? new SparseArray<ArrayList<Integer>>(0)
					: _list;
		}

		@Override
		protected DbOperation getQuery() {
			return _dbo;
		}

		@Override
		protected boolean handleRecord(Cursor cursor, SQLiteDatabase db) {
			if (_list == null) {
				_list = new SparseArray<ArrayList<Integer>>();
			}

			int planogramItemId = cursor.getInt(0);
			int placeId = cursor.getInt(1);

			ArrayList<Integer> placeProducts = _list.get(planogramItemId);

			if (placeProducts == null) {
				// A new list is sized by the cursor's total row count, not by the size of this
				// group.
				placeProducts = new ArrayList<Integer>(cursor.getCount());
			}

			placeProducts.add(placeId);
			_list.put(planogramItemId, placeProducts);

			return true;
		}
	};
}
