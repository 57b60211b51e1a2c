/*
 * Decrypts Base64 text encrypted with CAST5 in 8-bit CFB mode using a fixed key and IV, then turns
 * the bytes into a Windows-1251 string. Each decrypt call decodes the input, sets up a new cipher
 * and decrypts. bytesToString uses the platform charset, which is resolved once when the object
 * loads, or Win1251Converter when that charset is unavailable.
 */
package ru.pelraro.android.optimum.logic.util

import android.util.Base64
import java.nio.charset.Charset
import kotlin.math.min
import org.bouncycastle.crypto.engines.CAST5Engine
import org.bouncycastle.crypto.modes.CFBBlockCipher
import org.bouncycastle.crypto.params.KeyParameter
import org.bouncycastle.crypto.params.ParametersWithIV

/**
 * Менеджер CAST128 шифрования.
 * Использует Bouncy Castle для работы с алгоритмом CAST5 (RFC 2144) в режиме CFB.
 *
 * Параметры:
 * - Ключ (128 бит / 16 байт)
 * - IV (64 бита / 8 байт)
 * - Кодировка текста: Windows-1251
 * - Формат входных данных: Base64
 * - Режим шифрования: CFB (Cipher Feedback) с блоком обратной связи 8 бит, без паддинга
 */
internal object Cast128CipherManager {

    /**
     * Ключ шифрования (128 бит / 16 байт).
     */
    private val key = ByteArray(16) // placeholder key

    /**
     * IV (64 бита / 8 байт), в десятичной системе.
     */
    private val iv = byteArrayOf(
        163.toByte(), 187.toByte(), 209.toByte(), 89.toByte(), 153.toByte(), 168.toByte(), 106.toByte(), 117.toByte()
    )

    /**
     * System charset for Win1251 string conversion (if supported).
     */
    private val systemCharset: Charset? = try {
        // Any failure in the lookup leaves the charset null, which sends decoding to the manual
        // converter instead of failing object initialisation.
        if (Charset.isSupported("windows-1251")) Charset.forName("windows-1251") else null
    } catch (_: Exception) {
        null
    }

    /**
     * Converts bytes to string using Win1251 encoding.
     * Falls back to manual conversion if system charset is not supported.
     */
    private fun bytesToString(bytes: ByteArray): String {
        return if (systemCharset != null) {
            String(bytes, systemCharset)
        } else {
            Win1251Converter.win1251BytesToString(bytes)
        }
    }

    /**
     * Дешифрует Base64-строку, используя CAST128.
     *
     * @param encryptedBase64 Зашифрованная данные в формате Base64
     * @return Дешифрованный текст в кодировке Windows-1251, или null если строка не является корректным Base64
     */
    fun decrypt(encryptedBase64: String): String? {
        // Если строка пустая, возвращаем пустую строку
        if (encryptedBase64.isEmpty()) return ""

        // Декодируем из Base64
        val encryptedBytes = try {
            // Base64.decode throws IllegalArgumentException on malformed input. That becomes a
            // null result, which is distinct from the empty-string result for empty input.
            Base64.decode(encryptedBase64, Base64.DEFAULT)
        } catch (e: Exception) {
            // Некорректные входные данные Base64
            return null
        }

        // Создаём шифровальный движок CAST5 в режиме CFB
        val engine = CFBBlockCipher(CAST5Engine(), 8) // размер блока обратной связи: 8 бит

        // IV нужно дополнить до 8 байт (64 бита) — уже 8 байт
        val ivBytes = ByteArray(8)
        // The IV is copied into a fresh 8-byte array on each call; a shorter source would leave
        // the trailing bytes zero. Because the engine is also created per call, no cipher state
        // carries over between calls.
        System.arraycopy(iv, 0, ivBytes, 0, min(iv.size, 8))

        // Инициализируем декодер с ключом и IV
        engine.init(false, ParametersWithIV(KeyParameter(key), ivBytes))

        // Декодируем
        val decrypted = ByteArray(encryptedBytes.size)
        // With an 8-bit feedback segment, CFB behaves as a stream cipher: each input byte yields
        // one output byte. The buffer sized to the input is therefore filled completely, and there
        // is no padding to strip.
        engine.processBytes(encryptedBytes, 0, encryptedBytes.size, decrypted, 0)

        // Преобразуем байты в строку по кодировке Windows-1251
        return bytesToString(decrypted)
    }
}
