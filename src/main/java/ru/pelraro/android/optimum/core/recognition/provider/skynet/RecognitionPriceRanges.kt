/*
 * Gives each recognition SKU a min/max price window and an actual price, built from an agent
 * percentage and per-SKU price bounds read from the database. `init` reads the percentage and
 * stops when it is not positive. Otherwise `initRanges` runs `RangesMapper`, which fills a map
 * keyed by exID with `PriceRange` objects. Every `OSESKU` is then matched against that map and
 * given a widened range plus an actual price. The debug flag only controls extra logging through
 * `log`.
 */
package ru.pelraro.android.optimum.core.recognition.provider.skynet

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

import com.syrodex.optimum.skynet.retail.model.`in`.OSESKU

import ru.pelraro.android.optimum.core.log.Logger
import ru.pelraro.android.optimum.core.recognition.provider.RecognitionAbstractParser
import ru.pelraro.android.optimum.database.persistent.DbOperation
import ru.pelraro.android.optimum.database.persistent.PersistentFacade
import ru.pelraro.android.optimum.database.persistent.QueryMapper
import ru.pelraro.android.optimum.logic.Persons
import ru.pelraro.android.optimum.logic.Products
import ru.pelraro.android.optimum.logic.persistent.DbOperations
import ru.pelraro.android.optimum.logic.recognition.RecognitionHelper

internal object RecognitionPriceRanges {
    private const val TAG = "RecognitionPriceRanges"

    fun init(debug: Boolean) {
        // Agent attribute 16000170: allowed price deviation, in percent
        val priceRange = Persons.getAgentAttributeDouble(16000170, 0.0)

        // A zero or negative value, including the 0.0 default, skips everything, so no SKU's
        // prices are touched.
        if (priceRange <= 0) {
            Logger.info(
                TAG, "No prices limit range applied: %d is %.2f", 16000170, priceRange
            )
            return
        }

        initRanges(priceRange, debug)
    }

    private fun initRanges(priceRange: Double, debug: Boolean) {
        Logger.info(
            TAG,
            "Prices limit range applying: %d is %.2f percent about their pricelist's min and max price",
            16000170,
            priceRange
        )
        // Converts percent to a fraction, e.g. 10.0 becomes 0.1f, which `PriceRange` multiplies by
        // each bound.
        val mapper = RangesMapper((priceRange / 100).toFloat(), debug)

        // The mapper's `handleRecord` fills `ranges` while this query runs, so the map is read
        // only afterwards.
        PersistentFacade.getInstance().execQuery(mapper)

        val ranges = mapper.ranges
        // Agent attribute 16000175: code of the price list used for actual prices
        val agentAddressCode = Persons.getAgentAttributeString(16000175)

        // Without the price-list code attribute there is no price list, and every matched SKU
        // falls back to the midpoint.
        val priceListId: Int? = if (agentAddressCode != null) PersistentFacade
            .getInstance()
            .getSingle<Int>(Int::class.javaObjectType, DbOperations.getPriceListId(agentAddressCode))
        else null

        val priceList = if (priceListId != null) Products.getPriceList(priceListId) else null

        // Each SKU is visited; those without a database row get all three prices set to null.
        OSESKU.getAll().forEach {
            val range = ranges[it.exID]

            if (range == null) {
                log(debug, "Set price for sku ${it.exID}: min = null , max = null, actualPrice = null")
                it.setPrices(null, null, null)
            } else {
                val iid = RecognitionAbstractParser.getIIDBySkuId(it.exID)
                // Without a known price the middle of the original range is used
                val actual = if (iid == null || priceList == null || priceList.getProductPrice(iid) == 0.0)
                    (range.originalMin + range.originalMax) / 2
                else
                    priceList.getProductPrice(iid).toFloat()

                log(
                    debug,
                    String.format(
                        "Set price for sku %s: min = %.2f, max = %.2f, actualPrice = %.2f",
                        it.exID, range.min, range.max, actual
                    )
                )

                it.setPrices(range.min, range.max, actual)
            }
        }

        if (debug) {
            Logger.debug(TAG, "Price range appliance done, count: " + ranges.size)

            // Debug-only dump of every widened range after the SKUs have been updated.
            var range: PriceRange?
            for (exId in ranges.keys) {
                range = ranges[exId]
                if (range != null) Logger.debug(
                    TAG,
                    "Exid [%s] price range: %.2f - %.2f",
                    exId,
                    range.min,
                    range.max
                )
            }
        }
    }

    private fun log(debug: Boolean, message: String) {
        if (!debug) return

        Logger.debug(TAG, message)
    }

    /**
     * Query mapper that collects per-exID bounds; `debug` only decides whether the built query is
     * logged.
     */
    private class RangesMapper(private val rangePercent: Float, debug: Boolean) : QueryMapper() {
        private val dbo: DbOperation = DbOperations.getRecognitionPriceRanges(RecognitionHelper.getCodeAttributeId()).apply {
            log(debug, "getRecognitionPriceRange: " + this.toStringQuery())
        }

        val ranges = HashMap<String, PriceRange>()

        override fun getQuery(): DbOperation = dbo

        /**
         * Column 0 is the exID, 1 the min and 2 the max; a repeated exID overwrites the earlier
         * row.
         */
        override fun handleRecord(c: Cursor, sqLiteDatabase: SQLiteDatabase): Boolean {
            val exID = c.getString(0)
            ranges[exID] = PriceRange(c.getFloat(1), c.getFloat(2), rangePercent)
            return true
        }
    }

    /**
     * Widens each bound by a share of itself, e.g. 80 and 120 with 0.1 give min 72 and max 132;
     * the originals stay for the midpoint fallback.
     */
    private class PriceRange(val originalMin: Float, val originalMax: Float, rangePercent: Float) {
        var min: Float = originalMin - rangePercent * originalMin
        var max: Float = originalMax + rangePercent * originalMax
    }
}
