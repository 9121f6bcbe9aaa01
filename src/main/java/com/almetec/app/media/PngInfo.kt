package com.almetec.app.media

/** Facts read from a PNG file's header chunks. */
class PngInfo(
        val width: Int,
        val height: Int,
        val colorType: Int,
        val bitDepth: Int,
        val dpiX: Float?,
        val dpiY: Float?,
        val hasTrns: Boolean
) {
    /** Color types 4 (gray+alpha) and 6 (RGBA) carry alpha; any image with a tRNS chunk counts too. */
    val hasAlphaChannel get() = colorType == 4 || colorType == 6 || hasTrns
}
