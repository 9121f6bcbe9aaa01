/*
 * Decodes TIFF LZW data into a buffer of exactly the expected size. Codes are pulled MSB-first
 * from a bit buffer, and each table string is stored as a prefix chain across four parallel
 * 4096-slot arrays. Decoding stops at EOI, at the end of input, or once the expected bytes are
 * produced. Bytes past the expected size are dropped.
 */
package com.almetec.app.media

import java.io.IOException

/** LZW decompressor for TIFF (MSB-first bit packing, early-change at 511 / 1023 / 2047 codes). */
object Lzw {
    private const val CLEAR = 256
    private const val EOI = 257

    fun decode(input: ByteArray, expected: Int): ByteArray {
        val out = ByteArray(expected)
        var outPos = 0
        val prefix = IntArray(4096) { -1 }
        val suffix = ByteArray(4096)
        val firstByte = ByteArray(4096)
        val length = IntArray(4096)
        for (i in 0..255) {
            suffix[i] = i.toByte()
            firstByte[i] = i.toByte()
            length[i] = 1
        } // single-byte codes
        var codeSize = 9
        var nextCode = 258
        var bitBuf = 0L
        var bitCount = 0
        var inPos = 0
        fun readCode(): Int {
            while (bitCount < codeSize) {
                if (inPos >= input.size) return EOI
                bitBuf = (bitBuf shl 8) or (input[inPos++].toLong() and 0xFF); bitCount += 8
            }
            // Takes the top codeSize buffered bits; for example, 16 buffered bits with a 9-bit
            // code give a shift of 7.
            val shift = bitCount - codeSize
            val c = ((bitBuf ushr shift) and ((1L shl codeSize) - 1L)).toInt()
            bitCount -= codeSize
            return c
        }

        fun emit(code: Int) {
            val len = length[code]
            var c = code; var p = outPos + len - 1
            // Walks the prefix chain from the last byte back to the first, filling backwards from
            // outPos+len-1.
            while (c >= 0) { if (p < expected) out[p] = suffix[c]; p--; c = prefix[c] }
            outPos += len
        }

        fun add(prev: Int, byteOut: Byte) {
            if (nextCode >= 4096) return // table full; stop growing, keep emitting existing codes
            prefix[nextCode] = prev; suffix[nextCode] = byteOut
            firstByte[nextCode] = firstByte[prev]; length[nextCode] = length[prev] + 1
            nextCode++
            // early change: one short of the next power of two
            if (nextCode >= (1 shl codeSize) - 1 && codeSize < 12) codeSize++
        }
        var prev = -1
        while (outPos < expected) {
            val code = readCode()
            if (code == EOI) break
            // A clear code resets the table, so the next code must be a literal.
            if (code == CLEAR) { nextCode = 258; codeSize = 9; prev = -1; continue }
            if (prev == -1) { if (code > 255) throw IOException("bad LZW start code"); emit(code) } else {
                // When the code equals nextCode, it is the entry about to be made: prev's string
                // plus prev's first byte. It must be added before it is emitted.
                if (code < nextCode) { emit(code); add(prev, firstByte[code]) } else if (code == nextCode) {
                    add(prev, firstByte[prev]); emit(code)
                } else throw IOException("corrupt LZW stream")
            }
            prev = code
        }
        return out
    }
}
