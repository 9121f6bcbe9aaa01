package com.almetec.app.media

/**
 * JPEG marker-segment walker: APP0/JFIF + APP1/EXIF densities, SOF component count, and the Adobe
 * APP14 segment (needed for YCCK vs CMYK). Stops at EOI, SOS, a non-marker byte, or after 200
 * segments. EXIF densities take precedence over JFIF; the EXIF TIFF body is parsed by [readExif]
 * through the shared [IfdParser].
 */
object JpegMeta {

    fun read(src: ByteSource): JpegInfo {
        val head = src.head(0, 2)
        if (head.size < 2 || head.u8(0) != 0xFF || head.u8(1) != 0xD8) {
            return JpegInfo(null, null, null, 0, false)
        }
        var dpiX: Float? = null
        var dpiY: Float? = null
        var exifX: Float? = null
        var exifY: Float? = null
        var components = 0
        var adobeApp14 = false
        var pos = 2L
        var segmentsWalked = 0
        while (true) {
            // A length-bearing marker needs 2 marker bytes plus a 2-byte length; with fewer left
            // no segment can follow.
            if (pos + 4 > src.length) break
            // Bounds the walk to 200 iterations, padding bytes and length-less markers included.
            if (segmentsWalked++ >= 200) break
            val b = src.bytes(pos, 2)
            if (b.u8(0) != 0xFF) break // not a marker
            val marker = b.u8(1)
            if (marker == 0xFF) { // padding fill byte; advance one byte
                pos += 1
                continue
            }
            if (marker == 0xD8 || marker in 0xD0..0xD7 || marker == 0x01) { // SOI / RSTn / TEM: no length
                pos += 2
                continue
            }
            if (marker == 0xD9 || marker == 0xDA) break // EOI or SOS: stop before entropy data
            // Big-endian length that counts its own two bytes, so the payload is segLen - 2.
            val segLen = src.bytes(pos + 2, 2).u16(0, true).toLong()
            if (segLen < 2) break
            val payloadOff = pos + 4
            val payloadLen = segLen - 2
            when {
                marker == 0xE0 && payloadLen >= 12 -> { // APP0 JFIF
                    val h = src.bytes(payloadOff, 12)
                    if (h.startsWith(ascii("JFIF\u0000"))) {
                        // JFIF payload: 5-byte identifier, 2-byte version, units at 7, X density
                        // at 8-9, Y density at 10-11.
                        val units = h.u8(7)
                        val xd = h.u16(8, true)
                        val yd = h.u16(10, true)
                        if (xd > 0 && yd > 0) {
                            when (units) {
                                1 -> { dpiX = xd.toFloat(); dpiY = yd.toFloat() }
                                // e.g. 118 dots/cm × 2.54 = 299.72 dpi.
                                2 -> { dpiX = xd * 2.54f; dpiY = yd * 2.54f } // dots/cm -> dpi
                                else -> Unit // aspect-ratio-only
                            }
                        }
                    }
                }
                marker == 0xE1 && payloadLen >= 14 -> { // APP1 EXIF (last one wins)
                    val seg = src.bytes(payloadOff, payloadLen.toInt())
                    if (seg.startsWith(ascii("Exif\u0000\u0000"))) {
                        try {
                            // Skip the 6-byte Exif header; IFD offsets are relative to the TIFF
                            // header that follows it.
                            val tiff = ArraySource(seg, 6, (payloadLen - 6).toInt())
                            val res = readExif(tiff)
                            if (res != null) { exifX = res.first; exifY = res.second }
                        } catch (_: Exception) { /* malformed EXIF -> ignore */ }
                    }
                }
                marker == 0xEE && payloadLen >= 5 -> { // APP14 Adobe: marks CMYK-in-Adobe (YCCK), not authoritative
                    val h = src.bytes(payloadOff, 5)
                    if (h.startsWith(ascii("Adobe"))) adobeApp14 = true
                }
                // C4, C8 and CC share this range but are not frame headers, so they are excluded.
                marker in 0xC0..0xCF && marker !in listOf(0xC4, 0xC8, 0xCC) && payloadLen >= 6 -> { // baseline/progressive/lossless SOFn
                    val h = src.bytes(payloadOff, 6)
                    // SOF payload: precision (1 byte), height (2), width (2), then the component
                    // count at byte 5.
                    components = h.u8(5)
                }
            }
            // Every segment, recognized or not, is skipped by its declared length.
            pos = payloadOff + payloadLen
        }
        return when {
            // EXIF is used only when both axes are known; otherwise JFIF, otherwise no density.
            exifX != null && exifY != null -> JpegInfo(exifX, exifY, "EXIF", components, adobeApp14)
            dpiX != null && dpiY != null -> JpegInfo(dpiX, dpiY, "JFIF", components, adobeApp14)
            else -> JpegInfo(null, null, null, components, adobeApp14)
        }
    }

    /** Parse the embedded TIFF body for X/Y Resolution; null if absent or not positive. */
    private fun readExif(tiff: ByteSource): Pair<Float, Float>? {
        val h = tiff.bytes(0, 4)
        val big: Boolean
        if (h.startsWith(byteArrayOf(0x4D, 0x4D))) {
            big = true // MM
        } else if (h.startsWith(byteArrayOf(0x49, 0x49))) {
            big = false // II
        } else return null
        val p = IfdParser(tiff, 0L, big)
        val (entries, _) = p.read(p.firstIfdOffset())
        val byTag = HashMap<Int, IfdEntry>(entries.size * 4 / 3 + 1)
        for (e in entries) byTag[e.tag] = e
        val xRes = byTag[0x011A]?.let { p.rational(it) } ?: return null
        // A missing YResolution falls back to XResolution.
        val yRes = byTag[0x011B]?.let { p.rational(it) } ?: xRes
        val unit = byTag[0x0128]?.let { p.longs(it).firstOrNull()?.toInt() } ?: 2 // 2=inch default
        if (xRes <= 0.0 || yRes <= 0.0) return null
        return when (unit) {
            // e.g. 100 per centimeter gives 254 dpi.
            3 -> (xRes * 2.54).toFloat() to (yRes * 2.54).toFloat() // centimeters
            else -> xRes.toFloat() to yRes.toFloat() // any other unit is taken as inches
        }
    }
}
