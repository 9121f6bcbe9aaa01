package com.almetec.app.media

/**
 * One TIFF frame description: the per-IFD fields decoding needs (tiles,
 * predictor, ExtraSamples, planar layout, resolution).
 */
internal class TiffInfo(
    val width: Int,
    val height: Int,
    val bitsPerSample: Int,     // 8 or 16 are decodable
    val samplesPerPixel: Int,
    val photometric: Int,
    val compression: Int,
    val predictor: Int,         // 1 none, 2 horizontal differencing
    val planar: Int,            // 1 chunky, 2 separate planes (unsupported)
    val extraSamples: IntArray, // 1 associated (pre-multiplied), 2 unassociated
    val dpiX: Float?,
    val dpiY: Float?,
    val bigEndian: Boolean,
    val stripOffsets: LongArray,
    val stripByteCounts: LongArray,
    val rowsPerStrip: Int,
    val tileWidth: Int,
    val tileLength: Int,
    val tileOffsets: LongArray,
    val tileByteCounts: LongArray,
    val ifdCount: Int
) {
    val colorSamples: Int
        get() = when (photometric) {
            2, 8 -> 3          // RGB / CIELab
            5 -> 4             // CMYK
            6 -> 3             // YCbCr
            else -> 1
        }

    val hasAlpha: Boolean get() = samplesPerPixel > colorSamples

    /** ExtraSamples code 1 — pre-multiplied alpha. */
    val alphaPremultiplied: Boolean
        get() = hasAlpha && extraSamples.isNotEmpty() && extraSamples[0] == 1

    /** ExtraSamples code 0 or missing — unspecified alpha. */
    val alphaUnspecified: Boolean
        get() = hasAlpha && (extraSamples.isEmpty() || extraSamples[0] == 0)

    val tiled: Boolean get() = tileOffsets.isNotEmpty() && tileWidth > 0 && tileLength > 0

    val colorMode: String
        get() = when (photometric) {
            0, 1 -> "Grayscale"
            2 -> "RGB"
            3 -> "Indexed"
            5 -> ""
            6 -> ""
            8 -> ""
            else -> "Unknown ($photometric)"
        }

    val compressionName: String
        get() = when (compression) {
            1 -> "none"
            2, 3, 4 -> ""
            5 -> ""
            6, 7 -> "JPEG"
            8, 32946 -> "Deflate"
            32773 -> "PackBits"
            34712 -> "JPEG 2000"
            else -> "code $compression"
        }

    /**
     * Why this frame cannot be decoded, or null when it can. Decided without
     * decoding a single byte.
     */
    fun undecodableReason(): String? {
        if (width <= 0 || height <= 0) return "no image size"
        if (bitsPerSample != 8 && bitsPerSample != 16) return "$bitsPerSample-bit samples"
        if (compression !in setOf(1, 5, 8, 32946, 32773)) {
            return "$compressionName compression"
        }
        if (planar == 2) return "planar layout"
        if (photometric !in setOf(0, 1, 2, 5)) return "$colorMode colour"
        if (!tiled && stripOffsets.isEmpty()) return "no strips"
        if (predictor !in setOf(1, 2)) return "predictor $predictor"
        return null
    }
}
