/*
 * Declares random-access reads over a sized byte source, with default helpers that allocate a
 * buffer or clamp a read to the end. It also adds byte-array helpers for unsigned, endian-aware
 * integer parsing and prefix checks.
 */
package com.almetec.app.media

import java.io.Closeable
import java.io.IOException

/** Random-access byte source. */
interface ByteSource : Closeable {
    val length: Long

    @Throws(IOException::class)
    fun readFully(pos: Long, dst: ByteArray, off: Int, len: Int)

    @Throws(IOException::class)
    fun bytes(pos: Long, len: Int): ByteArray = ByteArray(len).also { readFully(pos, it, 0, len) }

    /** Up to [len] bytes from [pos]; shorter only if the source ends first. */
    @Throws(IOException::class)
    fun head(pos: Long, len: Int): ByteArray =
        minOf(len.toLong(), length - pos).toInt().coerceAtLeast(0)
            .let { if (it == 0) ByteArray(0) else bytes(pos, it) }
}

internal fun ByteArray.u8(i: Int) = this[i].toInt() and 0xFF

internal fun ByteArray.u16(i: Int, be: Boolean): Int =
    if (be) (u8(i) shl 8) or u8(i + 1) else (u8(i + 1) shl 8) or u8(i)

/**
 * Joins two u16 halves into a Long, so a value with the top bit set stays positive. For example,
 * bytes 01 02 03 04 read as 0x01020304 big-endian and 0x04030201 little-endian.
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
 * ISO-8859-1 turns each character up to U+00FF into exactly one byte.
 */
internal fun ascii(s: String) = s.toByteArray(Charsets.ISO_8859_1)
