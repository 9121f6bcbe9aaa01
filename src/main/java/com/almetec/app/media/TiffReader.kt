/*
 * Reads the TIFF header and its chain of image file directories to describe the full-resolution
 * image, then decodes that image's strips or tiles into a downscaled ARGB8888 pixel array.
 * readInfo works out the byte order and version, walks the directories through IfdParser, and
 * gathers the tag values of the first directory not marked as a reduced-resolution copy into a
 * TiffInfo. decode depends on that TiffInfo for sizes, formats and segment tables. It decompresses
 * each segment, reverses predictor 2 when set, and writes every step-th source pixel into the
 * output.
 */
package com.almetec.app.media

import java.io.IOException
import java.util.zip.DataFormatException
import java.util.zip.Inflater

internal object TiffReader {

    fun readInfo(src: ByteSource): TiffInfo {
        val header = src.bytes(0, 8)
        val bigEndian = when {
            header.startsWith(byteArrayOf(0x4D, 0x4D)) -> true   // "MM"
            header.startsWith(byteArrayOf(0x49, 0x49)) -> false  // "II"
            else -> throw IOException("not a TIFF")
        }
        // The version word is only meaningful once byte order is known: classic TIFF stores 42
        // there and BigTIFF stores 43.
        val version = header.u16(2, bigEndian)
        if (version == 43) throw IOException("BigTIFF (GIS-style TIFF) is not supported — ask for a normal TIFF or PNG")
        if (version != 42) throw IOException("not a TIFF")

        val parser = IfdParser(src, 0, bigEndian)

        var offset = parser.firstIfdOffset()
        var ifdCount = 0
        var chosen: List<IfdEntry>? = null
        // The chain walk stops after 64 directories or when a directory points back to itself, so
        // a looping chain cannot hang the reader. ifdCount reports how many directories were
        // visited.
        while (offset != 0L && ifdCount < 64) {
            val (entries, next) = parser.read(offset)
            ifdCount++
            if (chosen == null) {
                // Tag 254 is NewSubfileType, and bit 0 marks a reduced-resolution copy. A missing
                // tag counts as 0, so a value of 1 skips the directory and 0 or absent selects it.
                val subfileType = entries.firstOrNull { it.tag == 254 }
                    ?.let { parser.longs(it).firstOrNull() } ?: 0L
                if (subfileType and 1L == 0L) chosen = entries   // not a reduced-resolution copy
            }
            if (next == offset) break
            offset = next
        }
        val ifd = chosen ?: throw IOException("no image directory")
        // If a tag appears more than once, associateBy keeps the last entry.
        val byTag = ifd.associateBy { it.tag }
        // Both helpers use only the values of the chosen directory. A missing tag gives the
        // default or an empty array.
        fun long(tag: Int, default: Long = 0L): Long =
            byTag[tag]?.let { parser.longs(it).firstOrNull() } ?: default
        fun longs(tag: Int): LongArray = byTag[tag]?.let { parser.longs(it) } ?: LongArray(0)

        val unit = long(296, 2L).toInt()   // default resolution unit is inches
        val bits = longs(258)
        // Only the first BitsPerSample value is used, and it applies to all samples. Without the
        // tag, 1 is assumed.
        val bitsPerSample = bits.firstOrNull()?.toInt() ?: 1

        // No PhotometricInterpretation: three samples are taken as RGB,
        // anything else as grayscale.
        val photometric = long(262, if (bits.size >= 3) 2L else 1L).toInt()

        // RowsPerStrip falls back to the image height when the tag is missing, zero or negative
        // after toInt, or taller than the image. For example, 4294967295 becomes -1 as an Int, so
        // a 100-row image gets a single strip of 100 rows.
        return TiffInfo(
            width = long(256).toInt(),
            height = long(257).toInt(),
            bitsPerSample = bitsPerSample,
            samplesPerPixel = long(277, 1L).toInt(),
            photometric = photometric,
            compression = long(259, 1L).toInt(),
            predictor = long(317, 1L).toInt(),
            planar = long(284, 1L).toInt(),
            extraSamples = longs(338).map { it.toInt() }.toIntArray(),
            dpiX = readDpi(byTag, unit, parser, 282),
            dpiY = readDpi(byTag, unit, parser, 283),
            bigEndian = bigEndian,
            stripOffsets = longs(273),
            stripByteCounts = longs(279),
            rowsPerStrip = long(278, long(257)).toInt().let { if (it <= 0 || it > long(257).toInt()) long(257).toInt() else it },
            tileWidth = long(322).toInt(),
            tileLength = long(323).toInt(),
            tileOffsets = longs(324),
            tileByteCounts = longs(325),
            ifdCount = ifdCount,
        )
    }

    /**
     * The rational is pixels per unit. Centimetres are converted to inches, so 118.11 per cm
     * becomes about 300 dpi. Unreadable or non-positive values give null.
     */
    private fun readDpi(byTag: Map<Int, IfdEntry>, unit: Int, parser: IfdParser, tag: Int): Float? {
        val entry = byTag[tag] ?: return null
        val perUnit = parser.rational(entry) ?: return null
        if (perUnit <= 0) return null
        return when (unit) {
            2 -> perUnit.toFloat()
            3 -> (perUnit * 2.54).toFloat()   // centimetres
            else -> null                       // no unit declared → not a print resolution
        }
    }

    fun decode(src: ByteSource, info: TiffInfo, maxDim: Int): DecodedPixels {
        info.undecodableReason()?.let { throw IOException("cannot decode: $it") }

        val w = info.width
        val h = info.height
        if (w <= 0 || h <= 0) throw IOException("bad image size")
        // step is the smallest whole stride that fits the longer side within maxDim. For 4000×3000
        // with maxDim 1000, step is 4 and the output is 1000×750.
        val step = maxOf(1, ceilDiv(maxOf(w, h), maxDim))   // integer decimation
        val dw = ceilDiv(w, step)
        val dh = ceilDiv(h, step)
        val out = IntArray(checkedSize(dw, dh))

        val spp = info.samplesPerPixel
        // This is bytes per sample. sampleAt and undoPredictor treat 1 as 8-bit and any other
        // value as 16-bit.
        val bps = info.bitsPerSample / 8
        val pixelBytes = checkedSize(spp, bps)

        // Strips and tiles are the same thing to the decoder: a rectangle of the
        // image stored contiguously, decoded and predictor-reversed independently.
        val segW: Int; val segH: Int
        val segCountAcross: Int; val segCountDown: Int
        val offsets: LongArray; val counts: LongArray
        if (info.tiled) {
            segW = info.tileWidth
            segH = info.tileLength
            segCountAcross = ceilDiv(w, segW)
            segCountDown = ceilDiv(h, segH)
            offsets = info.tileOffsets
            counts = info.tileByteCounts
        } else {
            segW = w
            segH = info.rowsPerStrip
            segCountAcross = 1
            segCountDown = ceilDiv(h, segH)
            offsets = info.stripOffsets
            counts = info.stripByteCounts
        }
        if (segW <= 0 || segH <= 0) throw IOException("bad strip or tile size")
        // Every strip or tile needs an offset, so a table shorter than the segment count is
        // rejected before any reads.
        if (offsets.size < checkedSize(segCountAcross, segCountDown)) throw IOException("strip table is short")

        // Tile rows use the full tile width even for tiles that overhang the right edge, because
        // edge tiles carry padding.
        val segStride = checkedSize(segW, pixelBytes)   // bytes per segment row, padding included

        for (sy in 0 until segCountDown) {
            val y0 = sy * segH
            // Tiles are always full height. A strip is cut short at the bottom, so for h=100 and
            // 32 rows per strip the fourth strip has 4 rows.
            val thisSegH = if (info.tiled) segH else minOf(segH, h - y0)
            val segExpected = checkedSize(segStride, thisSegH)

            for (sx in 0 until segCountAcross) {
                val x0 = sx * segW
                val index = sy * segCountAcross + sx

                val off = offsets[index]
                var len = counts.getOrElse(index) { 0L }
                // A byte count that is missing or zero is tolerated only for uncompressed data,
                // because compressed lengths cannot be inferred.
                if (index >= counts.size || len <= 0) {
                    // Without a byte count only uncompressed data can be read:
                    // assume the full segment size.
                    if (info.compression != 1) throw IOException("missing byte count")
                    len = segExpected.toLong()
                }
                if (off < 0 || off + len > src.length) throw IOException("strip runs past end of file")

                val raw = src.bytes(off, len.toInt())
                var d = when (info.compression) {
                    1 -> raw
                    // Compression codes are 8 and 32946 for Deflate, 5 for LZW and 32773 for
                    // PackBits. Each decoder is given the expected segment size.
                    8, 32946 -> inflate(raw, segExpected)
                    5 -> Lzw.decode(raw, segExpected)
                    32773 -> PackBits.decode(raw, segExpected)
                    else -> throw IOException("compression ${info.compression}")
                }
                // Zero-padding short output keeps the indexing below in range. Pixels the decoder
                // never produced come out as zero samples.
                if (d.size < segExpected) d = d.copyOf(segExpected)   // truncated tail: keep what decoded
                if (info.predictor == 2) undoPredictor(d, thisSegH, segW, spp, bps, info.bigEndian)

                // Globally decimate-aligned output region this segment covers.
                val outX1 = ceilDiv(x0, step)
                val outY1 = ceilDiv(y0, step)
                // The output range covers the columns whose source column ox*step falls inside
                // this segment. With step 4 and a 256-wide tile at x0=256, that is outputs 64 to
                // 127, taken from sources 256 to 508.
                val outX2 = minOf(dw, ceilDiv(x0 + minOf(segW, w - x0), step))
                val outY2 = minOf(dh, ceilDiv(y0 + minOf(thisSegH, h - y0), step))

                for (oy in outY1 until outY2) {
                    // oy*step-y0 is the row inside this segment that is sampled for output row oy.
                    val srcRowBase = (oy * step - y0) * segStride
                    val outRow = oy * dw
                    for (ox in outX1 until outX2) {
                        out[outRow + ox] = toArgb(d, srcRowBase + (ox * step - x0) * pixelBytes, info, bps)
                    }
                }
            }
        }
        return DecodedPixels(dw, dh, out)
    }

    /** Sample [s] of a pixel whose first sample starts at [base]. */
    private fun sampleAt(bps: Int, d: ByteArray, base: Int, info: TiffInfo, s: Int): Int =
        when (bps) {
            // A 16-bit sample is reduced to its high byte. For example, little-endian bytes 0x34
            // 0x12 give 0x12.
            1 -> d.u8(base + s)
            else -> d.u8(base + s * 2 + if (info.bigEndian) 0 else 1)   // most significant byte
        }

    /** One pixel → ARGB8888, applying photometric interpretation and alpha handling. */
    private fun toArgb(d: ByteArray, base: Int, info: TiffInfo, bps: Int): Int {
        // The alpha sample is the one that follows the colour samples.
        val alphaIndex = info.colorSamples
        val a = if (info.hasAlpha) sampleAt(bps, d, base, info, alphaIndex) else 255

        var r: Int; var g: Int; var b: Int
        when (info.photometric) {
            0 -> {   // WhiteIsZero
                val v = 255 - sampleAt(bps, d, base, info, 0)
                r = v; g = v; b = v
            }
            2 -> {   // RGB
                r = sampleAt(bps, d, base, info, 0)
                g = sampleAt(bps, d, base, info, 1)
                b = sampleAt(bps, d, base, info, 2)
            }
            5 -> {   // CMYK
                val c = sampleAt(bps, d, base, info, 0)
                val m = sampleAt(bps, d, base, info, 1)
                val y = sampleAt(bps, d, base, info, 2)
                // K is inverted so that ink becomes a scale factor. With C=M=Y=0 and K=128, k is
                // 127 and each channel becomes 255*127/255 = 127.
                val k = 255 - sampleAt(bps, d, base, info, 3)
                r = 255 - c; g = 255 - m; b = 255 - y
                // Fold K in.
                r = r * k / 255; g = g * k / 255; b = b * k / 255
            }
            else -> {   // BlackIsZero, palette, or anything unknown: grey
                // Palette images land here, so the palette index is shown as a grey level.
                val v = sampleAt(bps, d, base, info, 0)
                r = v; g = v; b = v
            }
        }

        // Un-premultiply associated alpha.
        if (info.alphaPremultiplied) {
            when {
                // Premultiplied values are scaled back up and clamped. For example, r=100 with
                // a=128 gives 199. Fully transparent pixels become black.
                a in 1..254 -> {
                    r = minOf(255, r * 255 / a)
                    g = minOf(255, g * 255 / a)
                    b = minOf(255, b * 255 / a)
                }
                a == 0 -> { r = 0; g = 0; b = 0 }
            }
        }
        return (a.coerceAtLeast(0) shl 24) or (r shl 16) or (g shl 8) or b
    }

    /** Reverse horizontal differencing in place. [d] holds [rows] segment rows. */
    private fun undoPredictor(d: ByteArray, rows: Int, segW: Int, spp: Int, bps: Int, be: Boolean) {
        // Each sample adds the sample spp positions earlier in the same row, and every row starts
        // afresh. Rows span the full segment width, padding included.
        val samplesPerRow = segW * spp
        val rowBytes = samplesPerRow * bps
        if (bps == 1) {
            for (y in 0 until rows) {
                val row = y * rowBytes
                // Byte addition wraps modulo 256, as differencing requires. For example, 250
                // followed by a difference of 10 gives 4.
                for (i in spp until rowBytes) d[row + i] = (d[row + i] + d[row + i - spp]).toByte()
            }
        } else {
            for (y in 0 until rows) {
                val row = y * rowBytes
                for (s in spp until samplesPerRow) {
                    val i = row + s * 2
                    // The 16-bit sum wraps at 0xFFFF and is written back in the file's byte order,
                    // so sampleAt reads it unchanged.
                    val sum = (d.u16(i, be) + d.u16(i - spp * 2, be)) and 0xFFFF
                    if (be) { d[i] = (sum shr 8).toByte(); d[i + 1] = sum.toByte() }
                    else { d[i + 1] = (sum shr 8).toByte(); d[i] = sum.toByte() }
                }
            }
        }
    }

    /**
     * The output is fixed at the expected size. Data beyond it is dropped, and an early end of the
     * stream leaves the rest as zeros.
     */
    private fun inflate(input: ByteArray, expected: Int): ByteArray {
        val inflater = Inflater()
        try {
            inflater.setInput(input)
            val out = ByteArray(expected)
            var n = 0
            while (n < expected && !inflater.finished()) {
                val r = inflater.inflate(out, n, expected - n)
                // A zero result while waiting for more input or a dictionary means the stream is
                // truncated. Returning here stops the loop from spinning forever.
                if (r == 0 && (inflater.needsInput() || inflater.needsDictionary())) return out
                n += r
            }
            return out
        } catch (e: DataFormatException) {
            throw IOException("bad deflate data: ${e.message}")
        } finally {
            // end() frees the Inflater's native memory on every path, including the exception.
            inflater.end()
        }
    }

    /**
     * Working in Long keeps a+b-1 from overflowing for values near Int.MAX_VALUE. For example,
     * ceilDiv(10, 4) is 3.
     */
    internal fun ceilDiv(a: Int, b: Int) = ((a.toLong() + b - 1) / b).toInt()

    /** Product of positive sizes, rejected if any is not positive or the result exceeds an array size. */
    private fun checkedSize(vararg factors: Int): Int {
        // The Long product is checked after each factor, so it never exceeds Int.MAX_VALUE squared
        // and cannot overflow. For example, 70000×70000 is rejected as too large.
        var n = 1L
        for (f in factors) {
            if (f <= 0) throw IOException("bad image size")
            n *= f
            if (n > Int.MAX_VALUE) throw IOException("image segment too large")
        }
        return n.toInt()
    }
}
