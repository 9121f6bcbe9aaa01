package com.almetec.app.media

import java.io.IOException

/** Reads classic TIFF IFDs; all offsets are relative to [base], where the TIFF header begins. */
class IfdParser(private val src: ByteSource, private val base: Long, val bigEndian: Boolean) {

    /** Offset of the first IFD, read from the TIFF header at bytes 4..7. */
    fun firstIfdOffset(): Long = src.bytes(base + 4, 4).u32(0, bigEndian)

    /** Parse the IFD at [offset]; returns its entries and the next-IFD pointer. */
    fun read(offset: Long): Pair<List<IfdEntry>, Long> {
        val n = src.bytes(base + offset, 2).u16(0, bigEndian)
        // Zero or more than 4000 entries is treated as corrupt; this also caps the next read at
        // 48,004 bytes.
        if (n !in 1..4000) throw IOException("bad IFD entry count $n")
        // One read covers all 12-byte entries plus the 4-byte next-IFD pointer that follows them.
        val buf = src.bytes(base + offset + 2, n * 12 + 4)
        val entries = ArrayList<IfdEntry>(n)
        for (i in 0 until n) {
            val o = i * 12
            entries.add(
                IfdEntry(
                    tag = buf.u16(o, bigEndian),
                    type = buf.u16(o + 2, bigEndian),
                    count = buf.u32(o + 4, bigEndian),
                    valueOrOffset = buf.u32(o + 8, bigEndian),
                    inlineAt = offset + 2 + o + 8,
                ),
            )
        }
        return entries to buf.u32(n * 12, bigEndian)
    }

    /** Byte size of one element for a TIFF field type; 0 if unsupported by [longs]. */
    private fun typeSize(type: Int): Int = when (type) {
        1, 2, 6, 7 -> 1 // BYTE, ASCII, SBYTE, UNDEFINED
        3, 8 -> 2 // SHORT, SSHORT
        4, 9 -> 4 // LONG, SLONG
        else -> 0
    }

    /**
     * Read all [IfdEntry.count] integer values of an IFD entry as Long. Counts > 50,000,000 are
     * treated as corrupt to avoid hostile giant allocations.
     */
    fun longs(e: IfdEntry): LongArray {
        val size = typeSize(e.type)
        if (size == 0 || e.count <= 0 || e.count > 50_000_000L) return LongArray(0)
        // At most 50,000,000 × 4 = 200,000,000, so the toInt below cannot overflow.
        val total = e.count * size
        // Values totalling 4 bytes or less sit inside the entry itself, e.g. one SHORT or two
        // BYTEs.
        val pos = if (total <= 4) e.inlineAt else e.valueOrOffset
        val buf = src.bytes(base + pos, total.toInt())
        val n = e.count.toInt()
        return LongArray(n) { i ->
            when (size) {
                1 -> buf.u8(i).toLong()
                2 -> buf.u16(i * 2, bigEndian).toLong()
                else -> buf.u32(i * 4, bigEndian) // u32 already returns Long
            }
        }
    }

    /** Read a RATIONAL / SRATIONAL value (first element) as a Double, or null. */
    fun rational(e: IfdEntry): Double? {
        if ((e.type != 5 && e.type != 10) || e.count < 1L) return null // RATIONAL / SRATIONAL
        // A rational is 8 bytes, too large to be inline, so valueOrOffset is read as an offset.
        val buf = src.bytes(base + e.valueOrOffset, 8)
        val num = buf.u32(0, bigEndian)
        val den = buf.u32(4, bigEndian)
        if (den == 0L) return null
        return num.toDouble() / den.toDouble()
    }
}
