/*
 * Works out which product ids and realogram GUIDs a realogram document should show, from the
 * filter choices in a Bundle. For a Merchandising document it takes the document's products from
 * the product hierarchy, adds the products of their packs from the database, and intersects them
 * with the chosen SKUs. If the document also has product filters, it reads the products found in
 * the realogram and keeps only those matching every filter. The final ids, or [-1] when filtering
 * removed everything, go to the GUID query, and both results are packed into
 * FilteredRealogramData.
 */
package ru.pelraro.android.optimum.core.recognition.ui.helper

import android.os.Bundle
import kotlin.jvm.JvmStatic
import ru.pelraro.android.optimum.common.token.ObjId
import ru.pelraro.android.optimum.core.filters.creator.DocumentFilterCreator
import ru.pelraro.android.optimum.database.persistent.PersistentFacade
import ru.pelraro.android.optimum.logic.Products
import ru.pelraro.android.optimum.logic.docs.BaseMerchandising
import ru.pelraro.android.optimum.logic.docs.ComplexDocument
import ru.pelraro.android.optimum.logic.docs.Document
import ru.pelraro.android.optimum.logic.docs.Merchandising
import ru.pelraro.android.optimum.logic.filters.ProductList
import ru.pelraro.android.optimum.logic.productfilter.IProductFilter
import ru.pelraro.android.optimum.logic.producttree.TreePath
import ru.pelraro.android.optimum.logic.recognition.RecognitionDbOperations
import ru.pelraro.android.optimum.logic.recognition.RecognitionHelper

/**
 * Хелпер для записи параметров фильтрации в класс [FilteredRealogramData].
 */
object RealogramFilterHelper {

    /**
     * @param document реалограмма
     * @param args аргументы фильтрации
     * @param autoSave флаг, передаваемый в запросы данных реалограммы
     * @return данные фильтрации реалограммы
     */
    @JvmStatic
    fun getFilteredData(document: Document, args: Bundle, autoSave: Boolean): FilteredRealogramData {
        val docId = document.id
        // The same flag and autoSave value are passed to both database queries below, so the
        // product check and the GUID lookup use the same conditions.
        val writeOldPricetags = args.getBoolean("KEY_FILTER_NO_PRICETAG", false)
        val creator = DocumentFilterCreator(document)

        // Only Merchandising documents get document filters and the product-tree restriction; for
        // any other document the chosen SKU list is used unchanged and productFilters stays empty.
        val merch = document is Merchandising
        val productFilters: List<IProductFilter> = if (merch) {
            creator.getFiltersCheckers(document as BaseMerchandising, args)
        } else {
            emptyList()
        }
        // A missing key gives an empty list, which later means "no SKU filter chosen".
        val productList: ArrayList<Int> =
            args.getIntegerArrayList("KEY_FILTER_PRODUCT") ?: ArrayList()

        // Для мерчандайзинга выбранные продукты ограничиваются продуктами документа,
        // дополненными продуктами из их пачек.
        val filter = if (!merch) {
            productList
        } else {
            val hierarchy = Products.getProductHierarchy()
            val filter = RecognitionHelper.getDocumentFilters(document as ComplexDocument)
            val productTreeItems = ProductList(
                document,
                hierarchy.getRootElement(),
                TreePath(hierarchy.getRootElement(), hierarchy.getRootElement()),
                filter,
                null
            ).products
            // A mutable set, so ids added from packs that are already present are not counted
            // twice.
            val productItemsIds = productTreeItems.map { it.id() }.toMutableSet()
            // The pack query runs only when the document has products to look up.
            if (productItemsIds.isNotEmpty()) {
                val productIds = PersistentFacade.getInstance().getCollection(
                    Int::class.javaObjectType,
                    RecognitionDbOperations.getProductsOfPacks(productItemsIds)
                )
                // getCollection may return null here, which is treated as no pack products.
                productItemsIds.addAll(productIds ?: emptyList())
            }
            // Example: chosen [1, 2, 5] and document products {2, 5, 7} give [2, 5]; chosen []
            // gives all of {2, 5, 7}; chosen [1, 2, 5] with no document products keeps [1, 2, 5].
            if (productList.isEmpty()) {
                ArrayList(productItemsIds)
            } else {
                if (productItemsIds.isNotEmpty()) {
                    val union = productList.toSet() intersect productItemsIds
                    ArrayList(union)
                } else {
                    ArrayList(productList)
                }
            }
        }

        // продукты реалограммы из полученного списка дополнительно проверяются всеми фильтрами документа
        val idsForGettingRealogram: List<Int> = if (productFilters.isEmpty() || filter.isEmpty()) {
            // With no document filters, or nothing to check, the list from the previous step is
            // used without another query.
            filter
        } else {
            // Only products that actually appear in this document's realogram and are in filter
            // come back; each is then turned into a tree node to be matched.
            val productIds = PersistentFacade.getInstance().getCollection(
                Int::class.javaObjectType,
                RecognitionDbOperations.getRealogramProducts(docId, autoSave, writeOldPricetags, filter)
            )
            val hierarchy = Products.getProductHierarchy()
            // One ObjId is changed with setId before every find call instead of making a new id
            // for each product.
            val id = ObjId(1, -1)
            productIds.map { id.setId(it); hierarchy.find(id) }
                .filter { node -> productFilters.all { it.match(node) } }
                .map { it.data.id() }
        }
        // если после фильтрации список пуст, но был задан фильтр sku или фильтры документа,
        // то возвращается null и список заменяется на [-1];
        // если фильтров не было, возвращается пустая коллекция
        val resultSkuIds: List<Int>? = if (idsForGettingRealogram.isNotEmpty()) {
            idsForGettingRealogram
        } else if (productList.isEmpty() && productFilters.isEmpty()) {
            // возвращаем пустую коллекцию
            emptyList()
        } else {
            // Null marks the case where a SKU choice or document filters existed but nothing
            // passed them.
            null
        }

        // Example: filters given and no match gives ids [-1]; no filters at all gives an empty
        // list. The same list is returned as productsIds, so callers get [-1] rather than an empty
        // list in the first case.
        val ids: List<Int> = resultSkuIds ?: listOf(-1)
        // A null result from the GUID query becomes an empty ArrayList.
        val data = PersistentFacade.getInstance().getCollection(
            String::class.java,
            RecognitionDbOperations.getRealogramGuids(docId, autoSave, writeOldPricetags, ids)
        ) ?: ArrayList()

        return FilteredRealogramData(data, ids)
    }
}
