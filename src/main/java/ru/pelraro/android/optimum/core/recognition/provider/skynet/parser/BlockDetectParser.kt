/*
 * Marks a merchandising document's recognition report READY and flags products that form
 * contiguous blocks on the shelf. parse handles every merch field whose attribute 16000272 holds
 * an integer. For each such field, parseAttr loads each product's text for that attribute and
 * groups faces by it, first per panorama and then per image left out of every panorama. Grouping
 * is done by processPanorama and the recursive flood fill in checkNeighbours. One GroupInfo per
 * text collects product IDs, and its isBlock flag stays true only if every occurrence is connected
 * to the first one. Products of the groups that remain blocks get a true merch value. The document
 * is updated again only if some field produced groups.
 */
package ru.pelraro.android.optimum.core.recognition.provider.skynet.parser

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.util.SparseArray
import com.syrodex.optimum.skynet.retail.model.out.OSEFaceReport
import com.syrodex.optimum.skynet.retail.model.out.OSERealogramReport
import com.syrodex.optimum.skynet.retail.model.out.OSEReport
import kotlin.jvm.JvmStatic
import ru.pelraro.android.optimum.common.token.ObjId
import ru.pelraro.android.optimum.core.log.Logger
import ru.pelraro.android.optimum.core.recognition.provider.RecognitionAbstractParser
import ru.pelraro.android.optimum.database.persistent.DbOperation
import ru.pelraro.android.optimum.database.persistent.PersistentFacade
import ru.pelraro.android.optimum.database.persistent.QueryMapper
import ru.pelraro.android.optimum.logic.AttributeValue
import ru.pelraro.android.optimum.logic.MerchFieldAttribute
import ru.pelraro.android.optimum.logic.ObjAttributeKey
import ru.pelraro.android.optimum.logic.docs.Document
import ru.pelraro.android.optimum.logic.docs.DocumentSessionID
import ru.pelraro.android.optimum.logic.docs.Merchandising
import ru.pelraro.android.optimum.logic.common.Attributes

object BlockDetectParser : RecognitionAbstractParser() {

    const val TAG = "WholeBlock"

    /**
     * Parses BlockDetect report.
     *
     *
     * 16 000 272 - Attribute for a merch field.
     *  This is the product attribute ID that the SkyNet should group by while detecting blocks. It must be an integer.
     *
     * @param ownerDistId document owner id.
     * @param doc         merchandising document.
     * @param sessionId   session id.
     * @param report      recognition report.
     * @param autoSave    indicates document must be saved in DB.
     * @param debug       enables debug logging.
     */
    @JvmStatic
    fun parse(
        ownerDistId: Int,
        doc: Merchandising,
        sessionId: DocumentSessionID,
        report: OSEReport,
        autoSave: Boolean,
        debug: Boolean
    ) {
        // The cast throws ClassCastException if the Merchandising instance is not a Document.
        val document = doc as Document

        setDocAttributeValue(
            document, Attributes.ID.ATTR_IC_REPORT_STATUS, AttributeValue(Attributes.Value.ATTR_IC_OBJECT_STATUS_READY, "READY")
        )
        doc.setState(7)

        // This first update always runs, whatever the merch fields yield. The second update at the
        // end runs only when some field wrote merch data.
        updateDoc(document, sessionId, autoSave)
        var dataModified = false
        doc.type().getAttributesToMerchandising(ownerDistId).forEach { merchField ->
            merchField.attributes().getActualValue(16000272)?.let {
                if (it.isEmpty) return@forEach
                // A null or non-numeric text such as "12a" makes toIntOrNull return null, so the
                // field is logged and skipped rather than failing the whole parse.
                if (it.text?.toIntOrNull() == null) {
                    Logger.error(
                        TAG, "Attribute 16000272 of merch field " +
                                merchField.id() + " must be an integer! " +
                                "(Now it's '" + it.text + "')"
                    )
                } else {
                    val attrModified = parseAttr(
                        ownerDistId,
                        doc,
                        report,
                        merchField,
                        it.text!!.toInt(),
                        debug
                    )
                    if (attrModified) {
                        dataModified = true
                    }
                }
            }
        }
        if (dataModified) {
            updateDoc(document, sessionId, autoSave)
        }
    }

    private fun parseAttr(
        ownerDistId: Int,
        doc: Merchandising,
        report: OSEReport,
        merchField: MerchFieldAttribute,
        attrId: Int,
        debug: Boolean
    ): Boolean {
        // Building the mapper runs its database query immediately, so each qualifying merch field
        // costs one query.
        val productsAttrsMapper = ProductsAttrsMapper(attrId)
        // Keyed by attribute text and shared by all panoramas and single images. The same text
        // seen in two images therefore lands in one GroupInfo.
        val blocksHashMap = HashMap<String, GroupInfo>()
        // Collects image indices that belong to some panorama. Images whose index is absent are
        // then processed on their own.
        val blockProductsList = mutableListOf<Int>()

        val log = StringBuilder()
        log.append("Total images count: ${report.realogramReports.count()}. ")
        report.panoramas.forEachIndexed { index, panorama ->
            log.append("Detected panorama #$index with images ${panorama.imageIndices}. ")
            blockProductsList.addAll(panorama.imageIndices)
            processPanorama(panorama, attrId, productsAttrsMapper, blocksHashMap)
        }
        // Example: with 4 images and one panorama covering [0, 1], images 2 and 3 are each
        // processed as their own realogram.
        report.realogramReports.indices.filter { !blockProductsList.contains(it) }.toMutableList()
            .run {
                log.append("Images not in panoramas: $this")
                forEach { pos ->
                    processPanorama(
                        report.realogramReports[pos],
                        attrId,
                        productsAttrsMapper,
                        blocksHashMap
                    )
                }
            }

        logDebug(debug, log.toString())
        // Returns true whenever any group was found, even if none stayed a block, so the caller
        // repeats updateDoc.
        if (blocksHashMap.isNotEmpty()) {
            val merchData = doc.merch
            blocksHashMap.forEach {
                logDebug(
                    debug,
                    "Attribute $attrId: ${it.key} = ${it.value.isBlock} (${it.value.list.size} products)"
                )
                if (it.value.isBlock) {
                    // Only block members are written, always with true. Non-block groups write
                    // nothing, so no value is reset to false here.
                    it.value.list.forEach { iid ->
                        merchData.setValue(
                            ObjAttributeKey(merchField.id(), ObjId(1, iid), ownerDistId, true),
                            AttributeValue(true)
                        )
                    }
                }
            }
            return true
        } else {
            logDebug(debug, "Attribute $attrId: no results")
        }
        return false
    }

    /**
     * Checks blocks in panorama.
     */
    private fun processPanorama(
        panorama: OSERealogramReport,
        attrId: Int,
        attributesMap: ProductsAttrsMapper,
        blocksHashMap: HashMap<String, GroupInfo>
    ) {
        // Created anew for each panorama, so the neighbour checks below only recognise faces
        // processed in this same panorama.
        val processedProducts = mutableSetOf<OSEFaceReport>()

        panorama.faces.forEach { sezam ->
            if (!processedProducts.contains(sezam)) {
                processedProducts.add(sezam)
                val iid = getIid(sezam)
                val attrText = attributesMap.get(iid)
                // An empty text, whether stored or returned for a product without a value, means
                // the face takes no part in grouping.
                if (attrText.isNotEmpty()) {
                    val groupInfo = blocksHashMap[attrText]
                    if (groupInfo == null) {
                        val newGroupInfo = GroupInfo()
                        newGroupInfo.addProduct(iid)
                        blocksHashMap[attrText] = newGroupInfo
                        checkNeighbours(
                            sezam,
                            processedProducts,
                            attrId,
                            attributesMap,
                            attrText,
                            newGroupInfo
                        )
                    } else {
                        groupInfo.addProduct(iid)
                        if (groupInfo.isBlock) {
                            // True if at least one neighbour in any direction has the same text
                            // and was already processed. Example: faces A and B share text x and
                            // touch, and C also has x but stands apart. A starts the group and the
                            // fill adds B. C is then added, finds no such neighbour and clears
                            // isBlock.
                            val isStillBlock = OSEFaceReport.Neighbor.values().mapNotNull {
                                sezam.getNeighbor(it)?.let { neighbor ->
                                    val neighboirIid = getIid(neighbor)
                                    val neighboirAttrName =
                                        attributesMap.get(neighboirIid)
                                    if (attrText == neighboirAttrName && processedProducts.contains(
                                            neighbor
                                        )
                                    ) neighbor else null
                                }
                            }.any()
                            if (!isStillBlock) {
                                groupInfo.isBlock = false
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Checks all neighbours of product.
     */
    private fun checkNeighbours(
        currentSezam: OSEFaceReport,
        processedProducts: MutableSet<OSEFaceReport>,
        attrId: Int,
        attributesMap: ProductsAttrsMapper,
        currentAttr: String,
        groupInfo: GroupInfo
    ) {
        // Depth-first recursion over all neighbour directions. Marking each face processed before
        // recursing stops cycles, and recursion depth grows with the size of the connected group.
        OSEFaceReport.Neighbor.values().mapNotNull {
            currentSezam.getNeighbor(it)
        }.forEach {
            val iid = getIid(it)
            val attrText = attributesMap.get(iid)
            // A same-text neighbour joins the group only once. Because the caller filters out
            // empty texts, currentAttr is never empty here.
            if (currentAttr == attrText && !processedProducts.contains(it)) {
                processedProducts.add(it)
                groupInfo.addProduct(iid)
                checkNeighbours(
                    it,
                    processedProducts,
                    attrId,
                    attributesMap,
                    currentAttr,
                    groupInfo
                )
            }
        }
    }

    /**
     * Adds log message.
     */
    private fun logDebug(debug: Boolean, log: String) {
        if (debug) {
            Logger.debug(TAG, log)
        }
    }

    /**
     * Gets IID of report sezam.
     */
    private fun getIid(sezam: OSEFaceReport) = getIIDBySkuId(sezam.sku.exID)

    /**
     * isBlock is the only constructor property, so the generated equals and hashCode ignore the
     * product list.
     */
    data class GroupInfo(
        var isBlock: Boolean = true
    ) {

        // Product IDs are appended in visiting order, and an ID appears again for each face of the
        // same product.
        private val _list: MutableList<Int> = ArrayList()

        val list: List<Int>
            get() = _list

        fun addProduct(iid: Int) {
            _list.add(iid)
        }
    }

    class ProductsAttrsMapper(private val attrId: Int) : QueryMapper() {

        /**
         * Declared before init so it is already created when execQuery feeds rows into
         * handleRecord. Moving init above it would leave it null at that point.
         */
        private val values = SparseArray<String>()

        init {
            PersistentFacade.getInstance().execQuery(this)
        }

        override fun getQuery(): DbOperation {
            // Parameters bind in order: 1 to DictId and attrId to AttrID.
            return DbOperation(
                "SELECT ID, AttrText FROM DS_ObjectsAttributes WHERE " +
                        "DictId = ? AND AttrID = ?",
                1, attrId
            )
        }

        override fun handleRecord(
            c: Cursor,
            db: SQLiteDatabase?
        ): Boolean {
            // A product with several rows keeps the text of the last row read.
            values.put(c.getInt(0), c.getString(1))
            return true
        }

        /**
         * A null iid or an iid with no loaded row both yield an empty string.
         */
        operator fun get(iid: Int?) = iid?.run { values.get(this, "") } ?: ""
    }

}
