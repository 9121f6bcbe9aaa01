/*
 * Reads a PNG's size, colour type, bit depth, resolution and transparency flag by checking the
 * signature and then walking the chunks. Found values stay in locals until the first IDAT or IEND
 * chunk, where the result is built.
 */
package com.almetec.app.media

import java.io.IOException

/** Walk length-prefixed PNG chunks for IHDR, pHYs and tRNS. */
object PngMeta {
    @Throws(IOException::class)
    fun read(src: ByteSource): PngInfo? {
        val sig = src.head(0, 8)
        // Input that lacks the signature returns null instead of throwing.
        if (!sig.startsWith(byteArrayOf(137.toByte(), 80, 78, 71, 13, 10, 26, 10))) return null
        var pos = 8L
        var width = 0; var height = 0; var colorType = 0; var bitDepth = 0
        var dpiX: Float? = null; var dpiY: Float? = null; var transparent = false
        var guard = 0
        // A chunk header needs 8 bytes, and guard stops the walk after 500 chunks.
        while (pos + 8 <= src.length && guard++ < 500) {
            val head = src.bytes(pos, 8)
            val len = head.u32(0, true)
            val type = String(head, 4, 4, Charsets.ISO_8859_1)
            if (len < 0 || len > 0x7FFFFFFFL) break
            when (type) {
                "IHDR" -> if (len >= 13) {
                    val d = src.bytes(pos + 8, 13)
                    width = d.u32(0, true).toInt(); height = d.u32(4, true).toInt()
                    bitDepth = d.u8(8); colorType = d.u8(9)
                }
                "pHYs" -> if (len >= 9) {
                    val d = src.bytes(pos + 8, 9)
                    val xp = d.u32(0, true); val yp = d.u32(4, true)
                    if (d.u8(8) == 1 && xp > 0 && yp > 0) {
                        // Unit 1 counts pixels per metre, so 2835 × 0.0254 ≈ 72.0 dpi.
                        dpiX = (xp * 0.0254).toFloat(); dpiY = (yp * 0.0254).toFloat()
                    }
                }
                "tRNS" -> transparent = true
                "IDAT", "IEND" -> return PngInfo(width, height, colorType, bitDepth, dpiX, dpiY, transparent)
            }
            // Skips the header, the data and the 4-byte CRC, so IHDR with len 13 moves pos from 8
            // to 33.
            pos += 8 + len + 4
        }
        // Reached when the bytes or the guard run out; with no parsed width the result is null.
        return if (width > 0) PngInfo(width, height, colorType, bitDepth, dpiX, dpiY, transparent) else null
    }
}
