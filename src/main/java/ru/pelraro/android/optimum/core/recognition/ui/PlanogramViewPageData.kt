/*
 * Loads a planogram passed in a Bundle and builds a rack, shelf and product tree for drawing it.
 * init reads the planogram, the agent settings for subtitle mode and default product size, and the
 * planogram image file, then builds a PlanogramMapper. The mapper's constructor runs the query,
 * fills racks row by row and then copies them into PlanogramContent in rack order. Each
 * ShelfProduct loads its icon through a companion bitmap cache keyed by item id and works out its
 * pixel size and subtitle when it is created. The companion also stores a display scale in shared
 * preferences.
 */
package ru.pelraro.android.optimum.core.recognition.ui

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.SparseArray

import java.io.File

import kotlin.jvm.JvmStatic
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

import ru.pelraro.android.optimum.baseui.loaders.InitableImpl
import ru.pelraro.android.optimum.core.R
import ru.pelraro.android.optimum.database.persistent.DbOperation
import ru.pelraro.android.optimum.database.persistent.PersistentFacade
import ru.pelraro.android.optimum.database.persistent.QueryMapper
import ru.pelraro.android.optimum.logic.AttributeValue
import ru.pelraro.android.optimum.logic.ObjectImagesCollection
import ru.pelraro.android.optimum.logic.Persons
import ru.pelraro.android.optimum.logic.recognition.PriceControlAction
import ru.pelraro.android.optimum.logic.recognition.RecognitionDbOperations
import ru.pelraro.android.optimum.logic.common.Attributes

class PlanogramViewPageData : InitableImpl() {
    private var planogram: AttributeValue? = null
    val title: String
        get() = planogram?.name() ?: ""

    var description: String? = null
        private set

    var planogramImagePath: String? = null
        private set
    var planogramContent: PlanogramContent? = null
        private set

    /**
     * Chooses ShelfProduct.subtitle: 1 shows the item id, 2 the text from getRealogramItemText, 3
     * the barcode, and any other value shows nothing.
     */
    var showItemCode = 0

    /**
     * Fallback product size, used by handleRecord when an item's own width or height attribute is
     * zero or less.
     */
    var globalWidth = 0
    var globalHeight = 0

    override fun init(args: Bundle) {
        // If the extra is missing, every field keeps its default and planogramContent stays null.
        val planogram = (args.getSerializable(EXTRA_ATTRIBUTE_VALUE_PLANOGRAM) as AttributeValue?) ?: return

        showItemCode = Persons.getAgentAttributeInteger(Attributes.ID.ATTR_REALOGRAM_SHOW_ITEM_CODE, 0)
        planogramImagePath = getFilePath(planogram.images)

        // Literal backslash-n pairs become <br>, and blank or missing text leaves description
        // null.
        description = planogram.attributes().getActualValue(484)?.text?.replace("\\n", "<br>").takeIf { it.isNullOrBlank().not() }
        // The current fields, zero at first, are passed as defaults.
        globalWidth = Persons.getAgentAttributeInteger(Attributes.ID.ATTR_PRODUCT_WIDTH, globalWidth)
        globalHeight = Persons.getAgentAttributeInteger(Attributes.ID.ATTR_PRODUCT_HEIGHT, globalHeight)

        this.planogram = planogram

        // The mapper must be built last, because handleRecord and ShelfProduct read showItemCode,
        // globalWidth and globalHeight while the query runs.
        val mapper = PlanogramMapper(planogram.id())
        planogramContent = mapper.planogramContent
    }

    private fun getFilePath(images: ObjectImagesCollection?): String? {
        // Returns null when there is no default image or its file is not on disk.
        val firstImagePath = images?.firstDefault?.fullFileName ?: return null

        return if (File(firstImagePath).exists()) firstImagePath else null
    }

    class PlanogramContent {
        val racks = ArrayList<Rack>()
        var maxShelf = 0
        private set
        var minShelf = 0
            private set

        fun addRack(rack: Rack?) {
            if (rack == null) return
            racks.add(rack)
            // Both bounds start at 0, so minShelf only drops below zero for negative shelf
            // indexes: racks with shelves 1..4 give minShelf 0 and maxShelf 4.
            maxShelf = max(maxShelf, rack.shelves.keys.maxOrNull() ?: 0)
            minShelf = min(minShelf, rack.shelves.keys.minOrNull() ?: 0)
        }
    }

    inner class PlanogramMapper(private val planogramId: Int) : QueryMapper() {
        private val racks = HashMap<Int, Rack>()
        val planogramContent = PlanogramContent()

        init {
            PersistentFacade.getInstance().execQuery(this)

            // HashMap keys have no order, so rack numbers are sorted first: racks 3, 1, 2 are
            // added as 1, 2, 3.
            for (rackNumber in racks.keys.sorted()) planogramContent.addRack(racks[rackNumber])
        }

        override fun getQuery(): DbOperation {
            // Parameters bind in order: the first pair goes to the width join, the second to the
            // height join, and the last is the planogram id. A missing attribute becomes 0, and
            // product_index keeps the product order within each shelf.
            return DbOperation("SELECT pi.iid, Items.iName, rack_index, shelf_index, facing_x, facing_y " +
                    ", CAST(IFNULL(oaWidth.AttrText, 0) AS INTEGER) \n" +
                    ", CAST(IFNULL(oaHeight.AttrText, 0) AS INTEGER) \n" +
                    "FROM DS_PlanogramItems pi\n" +
                    "INNER JOIN DS_Items AS Items\n" +
                    " ON Items.iID = pi.Iid\n" +
                    "LEFT JOIN DS_ObjectsAttributes oaWidth ON oaWidth.AttrID = ? AND oaWidth.DictId = ? AND oaWidth.id = pi.iid \n" +
                    "LEFT JOIN DS_ObjectsAttributes oaHeight ON oaHeight.AttrID = ? AND oaHeight.DictId = ? AND oaHeight.id = pi.iid \n" +
                    "WHERE pi.PlanogramId = ?\n" +
                    "ORDER BY rack_index, shelf_index, pi.product_index",
                16000018, 1, 16000017, 1, planogramId)
        }

        override fun handleRecord(c: Cursor, database: SQLiteDatabase?): Boolean {
            val iid = c.getInt(0)
            val name = c.getString(1)
            val rackNumber = c.getInt(2)
            // Racks and shelves are created the first time a row names them.
            var rack = racks[rackNumber]

            if (rack == null) {
                rack = Rack()
                racks[rackNumber] = rack
            }

            val shelfNumber = c.getInt(3)
            var shelf = rack.shelves[shelfNumber]

            if (shelf == null) {
                shelf = Shelf()
                rack.addShelf(shelfNumber, shelf)
            }

            val xFacing = c.getInt(4)
            val yFacing = c.getInt(5)
            // A value of zero or less falls back to the agent default: width 0 with globalWidth 50
            // gives 50.
            val w = c.getInt(6).let { itemWidth -> if (itemWidth <= 0) globalWidth else itemWidth }
            val h = c.getInt(7).let { itemHeight -> if (itemHeight <= 0) globalHeight else itemHeight }

            shelf.addProduct(ShelfProduct(iid, name, xFacing, yFacing, w, h))

            return true
        }
    }

    class Rack {
        val shelves = HashMap<Int, Shelf>()

        fun addShelf(shelfNumber: Int, shelf: Shelf) {
            shelves[shelfNumber] = shelf
        }
    }

    class Shelf {
        val products = ArrayList<ShelfProduct>()

        fun addProduct(shelfProduct: ShelfProduct) {
            products.add(shelfProduct)
        }
    }

    inner class ShelfProduct(val iid: Int, val name: String, val xFacing: Int, val yFacing: Int, val w: Int, val h: Int) {
        /**
         * The icon is loaded when the product is created, before width and height need it.
         */
        val image = loadBitmap()
        /**
         * A positive w is converted with the display density, so 40 at density 2.0 gives 80 px.
         * Otherwise the icon's own width is used.
         */
        val width: Int by lazy { if (w > 0) getDp(w) else image.width }
        val height: Int by lazy { if (h > 0) getDp(h) else image.height }
        /**
         * This is worked out once per product, and modes 2 and 3 run a database query for each
         * one.
         */
        val subtitle: String = when (showItemCode) {
            1 -> {
                iid.toString()
            }
            2 -> PersistentFacade.getInstance().getSingle(String::class.java, RecognitionDbOperations.getRealogramItemText(iid))
                    ?: ""
            3 -> PersistentFacade.getInstance().getSingle(String::class.java, RecognitionDbOperations.getProductBarcode(1, iid))
                    ?: ""
            else -> ""
        }

        private fun loadBitmap(): Bitmap {
            // The cache is shared by all pages and keyed only by iid, so the first bitmap loaded
            // for an item is reused.
            var image = cacheBitmap[iid]

            if (image != null) return image

            val bitmap = PriceControlAction.loadProductIcon(1, iid)
            // Falls back to the empty drawable when there is no icon file or it cannot be decoded.
            image = scaleBitmap(bitmap?.fullFileName) ?: BitmapFactory.decodeResource(context.resources, R.drawable.empty)
            cacheBitmap.put(iid, image)

            return image
        }

        fun getDp(dp: Int): Int {
            val scale = context.resources.displayMetrics.density
            // Truncates: 33 at density 1.5 gives 49.
            return (dp * scale).toInt()
        }

        private fun scaleBitmap(filename: String?): Bitmap? {
            if (filename == null) return null

            val options = BitmapFactory.Options()
            // This pass only reads the image size and does not decode pixels.
            options.inJustDecodeBounds = true
            BitmapFactory.decodeFile(filename, options)

            if (options.outHeight < 0 || options.outWidth < 0) return null

            // Subsample so the larger side roughly fits the packshot dimension
            val targetDimension = context.resources.getDimension(R.dimen.planogram_packshot).roundToInt().toDouble()
            val wFactor = options.outWidth / targetDimension
            val hFactor = options.outHeight / targetDimension
            // The larger ratio, rounded up, is the sample size: a 600x400 file with a target of
            // 100 gives factors 6 and 4, so 6.
            val scaleFactor = ceil(if (hFactor > wFactor) hFactor else wFactor).toInt()

            return BitmapFactory.Options().run {
                inTempStorage = ByteArray(16 * 1024)
                inSampleSize = scaleFactor

                return@run BitmapFactory.decodeFile(filename, this)
            }
        }
    }

    companion object {
        const val EXTRA_ATTRIBUTE_VALUE_PLANOGRAM = "extra_attr_value_planogram"

        private const val SCALE = "Scale"
        private const val SP_NAME = "Planogram"
        /**
         * Lives as long as the process, and nothing here removes entries.
         */
        private val cacheBitmap = SparseArray<Bitmap>()

        @JvmStatic
        fun getScale(context: Context): Float {
            // Returns 1 when no scale has been saved.
            return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getFloat(SCALE, 1f)
        }

        @JvmStatic
        fun saveScale(context: Context, scale: Float) {
            // apply writes in the background, so a read straight after sees the new value in
            // memory.
            context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putFloat(SCALE, scale).apply()
        }
    }
}
