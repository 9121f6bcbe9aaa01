package com.almetec.app.media

/** What [PdfScan.read] finds. */
class PdfInfo(
        val mediaBox: FloatArray?,
        val artBox: FloatArray?,
        val trimBox: FloatArray?,
        val bleedBox: FloatArray?,
        val pageHint: Int,
        val usesCmyk: Boolean,
        val fromIllustrator: Boolean
) {
    /** Trim box first, then art box, then media box. */
    val artboard: FloatArray? get() = trimBox ?: artBox ?: mediaBox
}
