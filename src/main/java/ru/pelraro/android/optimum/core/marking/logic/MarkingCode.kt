/*
 * Turns a scanned marking string into a MarkingCode holding the product code, serial and price
 * block. validate first tries GS1 element-string parsing, then a fixed 29-character layout, and
 * returns null when neither yields a code. Each instance keeps the raw full code plus a logic
 * flag. The flag decides whether getFullCode returns that raw code or only the product code, and
 * whether isSTINLogic holds.
 */
package ru.pelraro.android.optimum.core.marking.logic

import ru.pelraro.android.optimum.core.log.Logger
import ru.pelraro.android.optimum.core.marking.gs1Utils.ApplicationIdentifier
import ru.pelraro.android.optimum.core.marking.gs1Utils.ElementStrings
import ru.pelraro.android.optimum.core.util.MrpDecoder

class MarkingCode(val type: CodeType, fullCode: String, val code: String, val serial: String? = null, val mpr: String) {

    enum class CodeType(val attrId: Int) {
        STIN(1984),
        NGTIN(1983);
    }

    private val fullCodeField: String = fullCode

    /**
     * Starts false, and resetLogic sets it back to false. While it is false, getFullCode returns
     * the raw scan and isSTINLogic depends on type alone.
     */
    private var isNGTINLogic: Boolean = false

    fun getFullCode(): String = if (isNGTINLogic) code else fullCodeField

    fun resetLogic() {
        isNGTINLogic = false
    }

    init {
        Logger.get().info(String.format("MarkingCode: type = %s code = %s fullCode = %s", type.name, code, fullCodeField))
        if (serial != null) {
            Logger.get().info("MarkingCode: serial = {}", serial)
        }
        if (mpr != null) {
            Logger.get().info("MarkingCode: mrp = {}", mpr)
        }
    }

    fun isSTINLogic(): Boolean = !isNGTINLogic && type == CodeType.STIN

    companion object {
        val TAG = MarkingCode::class.java.simpleName

        const val MRP_START = 21
        const val MRP_END = 25

        const val NGTIN_LEN = 14
        const val BLOCK_CODE_LEN = 29

        fun validate(scanCode: String): MarkingCode? {
            Logger.get().debug(TAG, String.format("Start validate marking code = %s", scanCode))
            if (scanCode.isEmpty()) return null
            val code = scanCode.replaceFirst("^\u001D".toRegex(), "")
            val parsedElements = ElementStrings.parse(code)
            if (!parsedElements.isEmpty) {
                val ngtin = parsedElements.getString(ApplicationIdentifier.GTIN)
                val serial = parsedElements.getString(ApplicationIdentifier.SERIAL_NUMBER)
                val mrp = MrpDecoder.getMrpBlock(parsedElements.getString(ApplicationIdentifier.PRICE_PER_UNIT))
                // A GS1 result needs both a GTIN and a serial. If either is missing or empty,
                // control falls through to the fixed-length check instead of returning null.
                if (!ngtin.isNullOrEmpty() && !serial.isNullOrEmpty())
                    return generateMarkingCode(CodeType.STIN, code, ngtin, mrp, serial)
            }
            // Fallback: fixed-length block code without application identifiers
            if (code.length == BLOCK_CODE_LEN) {
                // For a 29-character code, characters 0–13 give the 14-character GTIN, 14–20 the
                // 7-character serial, and 21–24 the 4-character price part. Characters 25–28
                // survive only in the full code.
                val ngtin = code.substring(0, NGTIN_LEN)
                val serial = code.substring(NGTIN_LEN, MRP_START)
                val mrpStr = code.substring(MRP_START, MRP_END)
                val mrp = MrpDecoder.getMrpPack(mrpStr)
                return generateMarkingCode(CodeType.STIN, code, ngtin, mrp, serial)
            }
            return null
        }

        private fun generateMarkingCode(type: CodeType, fullCode: String, code: String, mrp: String, serial: String? = null): MarkingCode? {
            // The full code and product code are trimmed before construction. Any exception from
            // the constructor becomes null, the same result validate gives for unrecognised input.
            return try {
                MarkingCode(type, fullCode.trim(), code.trim(), serial, mrp)
            } catch (e: Exception) {
                null
            }
        }
    }
}
