/*
 * Serves positioned reads from a file through one RandomAccessFile, whose length is read once at
 * construction.
 */
package com.almetec.app.media

import java.io.EOFException
import java.io.File
import java.io.RandomAccessFile

/** Random-access decoder source over a [File] (RandomAccessFile-backed). */
class FileSource(file: File) : ByteSource {
    private val raf = RandomAccessFile(file, "r")
    override val length: Long = raf.length()

    override fun readFully(pos: Long, dst: ByteArray, off: Int, len: Int) {
        // Out-of-range reads fail with EOFException before any seek happens.
        if (pos < 0 || pos + len > length) throw EOFException("read $len at $pos of $length")
        raf.seek(pos)
        raf.readFully(dst, off, len)
    }

    override fun close() = raf.close()
}
