/*
 * Serves ByteSource reads from part of an in-memory array by shifting each position by base. The
 * length is fixed at construction, reads outside it throw EOFException, and close does nothing.
 */
package com.almetec.app.media

import java.io.EOFException

/** A contiguous sub-range of a [ByteArray]. */
class ArraySource(
    private val data: ByteArray,
    private val base: Int = 0,
    size: Int = data.size - base,
) : ByteSource {

    override val length = size.toLong()

    @Throws(EOFException::class)
    override fun readFully(pos: Long, dst: ByteArray, off: Int, len: Int) {
        if (pos < 0 || pos + len > length) {
            throw EOFException("read $len at $pos of $length")
        }
        System.arraycopy(data, base + pos.toInt(), dst, off, len)
    }

    override fun close() = Unit
}
