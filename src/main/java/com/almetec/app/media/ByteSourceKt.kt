@file:JvmName("ByteSourceKt")

package com.almetec.app.media

/**
 * Masking yields the byte as unsigned 0..255.
 */
internal fun ByteArray.u8(i: Int) = this[i].toInt() and 0xFF

internal fun ByteArray.u16(i: Int, be: Boolean): Int =
    if (be) (u8(i) shl 8) or u8(i + 1) else (u8(i + 1) shl 8) or u8(i)

/**
 * A Long keeps values of 2^31 and above positive; for example, FF FF FF FF reads as 4294967295.
 */
internal fun ByteArray.u32(i: Int, be: Boolean): Long =
    if (be) (u16(i, true).toLong() shl 16) or u16(i + 2, true).toLong()
    else (u16(i + 2, false).toLong() shl 16) or u16(i, false).toLong()

internal fun ByteArray.startsWith(prefix: ByteArray, at: Int = 0): Boolean {
    if (size < at + prefix.size) return false
    for (k in prefix.indices) if (this[at + k] != prefix[k]) return false
    return true
}

/**
 * ISO-8859-1 maps each char below 256 to exactly one byte.
 */
internal fun ascii(s: String) = s.toByteArray(Charsets.ISO_8859_1)

// The same readers in call form, u16(bytes, i, be); their JVM names differ from the extensions'.
@JvmName("u8Of")
internal fun u8(b: ByteArray, i: Int) = b.u8(i)

@JvmName("u16Of")
internal fun u16(b: ByteArray, i: Int, be: Boolean) = b.u16(i, be)

@JvmName("u32Of")
internal fun u32(b: ByteArray, i: Int, be: Boolean) = b.u32(i, be)

@JvmName("startsWithOf")
internal fun startsWith(b: ByteArray, prefix: ByteArray, at: Int = 0) = b.startsWith(prefix, at)

@JvmName("asciiOf")
internal fun String.ascii() = ascii(this)
