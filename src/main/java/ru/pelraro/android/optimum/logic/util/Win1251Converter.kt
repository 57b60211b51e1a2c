/*
 * Turns each byte into exactly one char, in three ranges. Bytes below 0x80 keep their code, 0x80
 * to 0xBF go through the 64-entry table, and 0xC0 to 0xFF map to a contiguous block starting at
 * 0x0410. The output therefore always has as many chars as the input has bytes.
 */
package ru.pelraro.android.optimum.logic.util

/**
 * Decodes windows-1251 bytes by table, for systems whose Java runtime has no windows-1251 charset.
 */
object Win1251Converter {

    /** Characters of bytes 0x80..0xBF; 0x98 has no character. */
    private val HIGH = charArrayOf(
        '\u0402', '\u0403', '\u201A', '\u0453', '\u201E', '\u2026', '\u2020', '\u2021',
        '\u20AC', '\u2030', '\u0409', '\u2039', '\u040A', '\u040C', '\u040B', '\u040F',
        '\u0452', '\u2018', '\u2019', '\u201C', '\u201D', '\u2022', '\u2013', '\u2014',
        '\uFFFD', '\u2122', '\u0459', '\u203A', '\u045A', '\u045C', '\u045B', '\u045F',
        '\u00A0', '\u040E', '\u045E', '\u0408', '\u00A4', '\u0490', '\u00A6', '\u00A7',
        '\u0401', '\u00A9', '\u0404', '\u00AB', '\u00AC', '\u00AD', '\u00AE', '\u0407',
        '\u00B0', '\u00B1', '\u0406', '\u0456', '\u0491', '\u00B5', '\u00B6', '\u00B7',
        '\u0451', '\u2116', '\u0454', '\u00BB', '\u0458', '\u0405', '\u0455', '\u0457'
    )

    @JvmStatic
    fun win1251BytesToString(bytes: ByteArray): String {
        val sb = StringBuilder(bytes.size)
        for (b in bytes) {
            // Kotlin bytes are signed, so without the mask 0xFF would be -1 and fall into the
            // first branch. Masked, it is 255 and gives 0x0410 + 63 = 0x044F.
            val code = b.toInt() and 0xFF
            sb.append(
                when {
                    code < 0x80 -> code.toChar()
                    // The index code - 0x80 runs from 0 to 63, within the table's 64 entries.
                    code < 0xC0 -> HIGH[code - 0x80]
                    else -> (0x0410 + code - 0xC0).toChar()
                }
            )
        }
        return sb.toString()
    }
}
