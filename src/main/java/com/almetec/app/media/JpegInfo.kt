/*
 * Holds JPEG density and colour details; four components count as CMYK.
 */
package com.almetec.app.media

class JpegInfo(val dpiX: Float?, val dpiY: Float?, val dpiSource: String?, val components: Int, val adobeApp14: Boolean) {
    val isCmyk: Boolean get() = components == 4
}
