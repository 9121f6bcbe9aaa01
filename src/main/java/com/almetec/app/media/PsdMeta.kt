package com.almetec.app.media

import java.io.IOException

/** PSD/PSB image resources for printing DPI (resource 1005). */
object PsdMeta {
    @Throws(IOException::class)
    fun read(src: ByteSource): PsdInfo? {
        val h = src.head(0, 26)
        if (h.size < 26 || !startsWith(h, ascii("8BPS"))) return null
        val version = u16(h, 4, true)
        // Version 1 is PSD and 2 is PSB; any other version is rejected.
        if (version != 1 && version != 2) return null
        val channels = u16(h, 12, true)
        val height = u32(h, 14, true).toInt()
        val width = u32(h, 18, true).toInt()
        val depth = u16(h, 22, true)
        val mode = u16(h, 24, true)

        var dpiX: Float? = null; var dpiY: Float? = null
        // A failure while reading resources only drops the DPI; the header fields are still
        // returned.
        try {
            val colorLen = u32(src.bytes(26, 4), 0, true)
            // Resources start after the 4-byte colour-data length and the bytes it counts.
            val resPos = 30 + colorLen
            val resLen = u32(src.bytes(resPos, 4), 0, true)
            var p = resPos + 4
            val end = minOf(p + resLen, src.length)
            var guard = 0
            while (p + 12 <= end && guard++ < 2000) {
                if (!startsWith(src.bytes(p, 4), ascii("8BIM"))) break
                val id = u16(src.bytes(p + 4, 2), 0, true)
                val nameLen = u8(src.bytes(p + 6, 1), 0)
                val nameField = nameLen + 1
                // Pascal name (length byte + text) padded to an even size
                p += 6 + (nameField + 1).and(1.inv())
                val dataLen = u32(src.bytes(p, 4), 0, true)
                val dataPos = p + 4
                if (id == 1005 && dataLen >= 16) {
                    val d = src.bytes(dataPos, 16)
                    // Values are 16.16 fixed point; unit 2 means per centimetre, so 118.11 becomes
                    // 300 dpi.
                    val xRes = u32(d, 0, true) / 65536.0f
                    val xUnit = u16(d, 4, true)
                    val yRes = u32(d, 8, true) / 65536.0f
                    val yUnit = u16(d, 12, true)
                    dpiX = if (xUnit == 2) xRes * 2.54f else xRes
                    dpiY = if (yUnit == 2) yRes * 2.54f else yRes
                    break
                }
                // Resource data is padded to an even length.
                p = dataPos + (dataLen + 1).and(1L.inv())
            }
        } catch (_: Exception) { }
        if (dpiX != null && dpiX <= 0) dpiX = null
        if (dpiY != null && dpiY <= 0) dpiY = null
        return PsdInfo(width, height, channels, depth, mode, dpiX, dpiY)
    }
}
