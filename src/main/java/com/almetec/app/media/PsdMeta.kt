/*
 * Reads size, channels, depth and colour mode from a PSD or PSB header, then scans the image
 * resource blocks for resolution to fill dpiX and dpiY.
 */
package com.almetec.app.media

import java.io.IOException

/** PSD/PSB image resources for printing DPI (resource 1005). */
object PsdMeta {
    @Throws(IOException::class)
    fun read(src: ByteSource): PsdInfo? {
        val h = src.head(0, 26)
        if (h.size < 26 || !h.startsWith(ascii("8BPS"))) return null
        val version = h.u16(4, true)
        if (version != 1 && version != 2) return null
        val channels = h.u16(12, true)
        val height = h.u32(14, true).toInt()
        val width = h.u32(18, true).toInt()
        val depth = h.u16(22, true)
        val mode = h.u16(24, true)

        var dpiX: Float? = null; var dpiY: Float? = null
        try {
            val colorLen = src.bytes(26, 4).u32(0, true)
            // The resources start right after the colour mode data section.
            val resPos = 30 + colorLen
            val resLen = src.bytes(resPos, 4).u32(0, true)
            var p = resPos + 4
            val end = minOf(p + resLen, src.length)
            var guard = 0
            // Each block needs at least 12 bytes, and guard stops the scan after 2000 blocks.
            while (p + 12 <= end && guard++ < 2000) {
                if (!src.bytes(p, 4).startsWith(ascii("8BIM"))) break
                val id = src.bytes(p + 4, 2).u16(0, true)
                val nameLen = src.bytes(p + 6, 1).u8(0)
                val nameField = nameLen + 1
                // Pascal name (length byte + text) padded to an even size
                p += 6 + (nameField + 1).and(1.inv())
                val dataLen = src.bytes(p, 4).u32(0, true)
                val dataPos = p + 4
                if (id == 1005 && dataLen >= 16) {
                    val d = src.bytes(dataPos, 16)
                    // A 16.16 fixed-point value, so 4718592 / 65536 = 72.0.
                    val xRes = d.u32(0, true) / 65536.0f
                    val xUnit = d.u16(4, true)
                    val yRes = d.u32(8, true) / 65536.0f
                    val yUnit = d.u16(12, true)
                    // Unit 2 is per centimetre, so 28.35 × 2.54 ≈ 72.0; other units pass through
                    // unchanged.
                    dpiX = if (xUnit == 2) xRes * 2.54f else xRes
                    dpiY = if (yUnit == 2) yRes * 2.54f else yRes
                    break
                }
                // Data is padded to an even length, so dataLen 15 skips 16 bytes.
                p = dataPos + (dataLen + 1).and(1L.inv())
            }
        } catch (_: Exception) { }
        if (dpiX != null && dpiX <= 0) dpiX = null
        if (dpiY != null && dpiY <= 0) dpiY = null
        return PsdInfo(width, height, channels, depth, mode, dpiX, dpiY)
    }
}
