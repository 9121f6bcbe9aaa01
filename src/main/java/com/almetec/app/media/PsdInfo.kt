package com.almetec.app.media

class PsdInfo(
    val width: Int, val height: Int, val channels: Int, val depth: Int, val mode: Int,
    val dpiX: Float?, val dpiY: Float?,
) {
    val colorMode: String get() = when (mode) {
        0 -> "Bitmap"; 1 -> "Grayscale"; 2 -> "Indexed"; 3 -> "RGB"; 4 -> "CMYK"
        7 -> "Multichannel"; 8 -> "Duotone"; 9 -> "Lab"; else -> "Unknown ($mode)"
    }

    /** logical colour channels for the mode (Lab counts 3, indexed 1) */
    private val colorChannels: Int get() = when (mode) {
        1, 0, 2, 8 -> 1; 4 -> 4; 3, 9 -> 3; else -> 1
    }

    /** true when the file has more channels than its colour mode needs */
    val hasExtraChannel: Boolean get() = channels > colorChannels
}
