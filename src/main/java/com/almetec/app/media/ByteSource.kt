package com.almetec.app.media

import java.io.Closeable
import java.io.IOException

/** Random-access byte source. */
interface ByteSource : Closeable {
    val length: Long

    @Throws(IOException::class)
    fun readFully(pos: Long, dst: ByteArray, off: Int, len: Int)

    /**
     * Returns exactly len bytes, or throws when fewer remain. head clamps instead, giving an empty
     * array at or past the end.
     */
    @Throws(IOException::class)
    fun bytes(pos: Long, len: Int): ByteArray = ByteArray(len).also { readFully(pos, it, 0, len) }

    /** Up to [len] bytes from [pos]; shorter only if the source ends first. */
    @Throws(IOException::class)
    fun head(pos: Long, len: Int): ByteArray =
        minOf(len.toLong(), length - pos).toInt().coerceAtLeast(0)
            .let { if (it == 0) ByteArray(0) else bytes(pos, it) }
}
