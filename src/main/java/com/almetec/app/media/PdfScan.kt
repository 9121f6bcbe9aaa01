package com.almetec.app.media

import java.io.IOException

/**
 * Reads page boxes (MediaBox, ArtBox, TrimBox, BleedBox), a page count, CMYK use and Illustrator markers from the raw PDF text.
 * Files up to 16 MiB are read whole as ISO-8859-1; larger ones only by their first 12 MiB and last 4 MiB. Content inside
 * compressed streams is not seen.
 */
object PdfScan {

    @Throws(IOException::class)
    fun read(src: ByteSource): PdfInfo {
        // Files up to 16 MiB are read whole, so toInt cannot overflow. ISO-8859-1 maps every byte
        // to one char, so binary data never fails to decode.
        val txt = if (src.length <= 16 * 1024 * 1024L)
            String(src.head(0, src.length.toInt()), Charsets.ISO_8859_1)
        else {
            val head = String(src.head(0, HEAD), Charsets.ISO_8859_1)
            val tail = String(src.head(src.length - TAIL, TAIL), Charsets.ISO_8859_1)
            head + "\n" + tail
        }
        var mediaBox: FloatArray? = null
        var artBox: FloatArray? = null
        var trimBox: FloatArray? = null
        var bleedBox: FloatArray? = null
        for (num in BOX.findAll(txt)) {
            // A number that does not parse becomes 0.
            val a = FloatArray(4) { num.groupValues[it + 2].toFloatOrNull() ?: 0f }
            val w = a[2] - a[0]
            val h = a[3] - a[1]
            // Boxes with zero or negative width or height are skipped, e.g. reversed corners.
            if (w <= 0f || h <= 0f) continue
            // The first valid box of each kind wins.
            when (num.groupValues[1]) {
                "MediaBox" -> if (mediaBox == null) mediaBox = a
                "ArtBox" -> if (artBox == null) artBox = a
                "TrimBox" -> if (trimBox == null) trimBox = a
                "BleedBox" -> if (bleedBox == null) bleedBox = a
            }
        }
        return PdfInfo(mediaBox, artBox, trimBox, bleedBox,
            pageHint = PAGE.findAll(txt).count(),
            usesCmyk = txt.contains("/DeviceCMYK") || txt.contains("/Separation"),
            fromIllustrator = txt.contains("Adobe Illustrator") || txt.contains("/AIPrivateData"))
    }

    fun widthMm(b: FloatArray): Float = ptToMm(b[2] - b[0])
    fun heightMm(b: FloatArray): Float = ptToMm(b[3] - b[1])
    /**
     * 72 pt per inch, 25.4 mm per inch: 595 pt ≈ 209.9 mm.
     */
    fun ptToMm(pt: Float) = pt / 72f * 25.4f

    private const val HEAD = 12 * 1024 * 1024
    private const val TAIL = 4 * 1024 * 1024
    private val BOX = Regex("/(MediaBox|ArtBox|TrimBox|BleedBox)\\s*\\[\\s*([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s*]")
    private val PAGE = Regex("/Type\\s*/Page\\b(?!s)")
}
