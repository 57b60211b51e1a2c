/*
 * Builds the product list for the realogram merchandising view and keeps the requested product
 * iid. init marks the arguments as a realogram, runs the base initialization, then reads the iid:
 * with -1 it sets no product list, otherwise it builds a list rooted at that product's node in the
 * product hierarchy. The stored iid lets the fragment request the same product again.
 */
package ru.pelraro.android.optimum.core.recognition.ui.realogram

import android.content.Context
import android.os.Bundle
import ru.pelraro.android.optimum.common.token.ObjId
import ru.pelraro.android.optimum.core.data.DocumentContentListData
import ru.pelraro.android.optimum.logic.Products
import ru.pelraro.android.optimum.logic.filters.ProductList
import ru.pelraro.android.optimum.logic.productfilter.IProductFilter
import ru.pelraro.android.optimum.logic.producttree.ProductTreeNode
import ru.pelraro.android.optimum.logic.producttree.TreePath

/**
 * Хранит в себе инициализированные данные для последующей их передачи в адаптер.
 *
 * @param context контекст
 */
class RealogramMerchContentListData(context: Context) : DocumentContentListData(context, null) {

    /**
     * iid продукта из номенклатуры
     */
    var iid = -1
        private set

    /**
     * Заполняет лист отображаемыми продуктами
     *
     * @param args аргументы
     */
    override fun init(args: Bundle) {
        // The flag is put into args before super.init, so it is already in the Bundle the base
        // class receives.
        args.putBoolean(EXTRA_IS_REALOGRAM, true)
        super.init(args)
        // Bundle.getInt returns 0 when the key is absent, so a missing key means a lookup of id 0,
        // not the -1 "no product" case.
        val i = args.getInt(EXTRA_IID)
        this.iid = i

        if (i == -1) {
            setProductList(null, null)
        } else {
            // If no node has this iid, init returns without changing the product list, but iid
            // already holds the new value.
            val root: ProductTreeNode = Products.getProductHierarchy().find(ObjId(1, i)) ?: return

            // The second argument holds only the root product's data.
            setProductList(ProductList(root, TreePath(root, root), productFilter), listOf(root.data))
        }
    }

    companion object {

        /**
         * Ключ аргумента с iid продукта.
         */
        const val EXTRA_IID = "extra_iid"
        const val EXTRA_IS_REALOGRAM = "extra_is_realogram"

        /**
         * Accepts every node, so the list includes all of the root's subtree without further
         * filtering.
         */
        private val productFilter = IProductFilter { true }
    }
}
