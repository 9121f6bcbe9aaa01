/*
 * Holds everything the analyzer learned about one picked file, with defaults so a partial or
 * failed result can still be built. The alpha-related getters only pass through values from the
 * alpha statistics. The size getters and the paper check use the physical size in millimetres only
 * when both dimensions are known. The two text getters turn the stored numbers into display
 * strings.
 */
package com.almetec.app.media

import android.graphics.Bitmap
import android.net.Uri
import java.util.Locale
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * Result of analyzing one picked file.
 */
data class MediaReport(
    val uri: Uri,
    val name: String,
    val sizeBytes: Long,
    val kind: FileKind = FileKind.UNKNOWN,
    val formatLabel: String = kind.label,
    val width: Int = 0,
    val height: Int = 0,
    val verdict: Verdict = Verdict.UNREADABLE,
    val alpha: AlphaStats = AlphaStats.EMPTY,
    /** Null when unknown. */
    val hasAlphaChannel: Boolean? = null,
    val colorMode: String? = null,
    val dpiX: Float? = null,
    val dpiY: Float? = null,
    val dpiSource: DpiSource = DpiSource.NONE,
    val mmW: Float? = null,
    val mmH: Float? = null,
    /** True for vector formats — no pixels to measure. */
    val vector: Boolean = false,
    val pages: Int = 1,
    val thumb: Bitmap? = null,
    val warnings: List<String> = emptyList(),
    val error: String? = null,
) {
    /**
     * Depends only on the verdict, not on the alpha percentages.
     */
    val isTransparent: Boolean get() = verdict == Verdict.TRANSPARENT

    val transparentPct: Float get() = alpha.transparentPct
    val partialPct: Float get() = alpha.partialPct
    val borderTransparentPct: Float get() = alpha.borderTransparentPct
    val flatBackground: Int? get() = alpha.flatBackground

    val hasSize: Boolean get() {
        // Local copies let the null checks smart-cast; zero or negative sizes count as unknown.
        val w = mmW; val h = mmH
        return w != null && h != null && w > 0f && h > 0f
    }

    /** Paper fits with [margin] mm — empty when the physical size is unknown. */
    fun fits(margin: Float): List<PaperFit> {
        // A missing width or height yields no paper entries rather than a partial check.
        val w = mmW ?: return emptyList()
        val h = mmH ?: return emptyList()
        return SizeCheck.checkAll(w, h, width, height, vector, margin)
    }

    /** "1536 × 1536 px · 256 × 256 mm" — missing parts omitted. */
    val sizeLine: String get() {
        val parts = ArrayList<String>(2)
        // Vector files and files with zero width drop the pixel part, leaving only millimetres, or
        // an empty string.
        if (!vector && width > 0) parts.add("$width × $height px")
        // hasSize has already confirmed both values are non-null and positive.
        if (hasSize) parts.add("${fmtMm(mmW!!)} × ${fmtMm(mmH!!)} mm")
        return parts.joinToString(" · ")
    }

    /** "300 × 300 dpi" · "72 dpi" · "300 dpi (assumed)" · "vector" · null. */
    val dpiLine: String? get() = when (dpiSource) {
        // A missing dpiY reuses dpiX, and values within 1 dpi merge, e.g. 299.6 and 300.2 give
        // "300 dpi".
        DpiSource.FILE -> dpiX?.let { x ->
            val y = dpiY ?: x
            if (abs(x - y) < 1f) "${x.roundToInt()} dpi"
            else "${x.roundToInt()} × ${y.roundToInt()} dpi"
        }
        DpiSource.ASSUMED -> "300 dpi (assumed)"
        DpiSource.VECTOR -> "vector"
        DpiSource.NONE -> null
    }

    companion object {
        /**
         * 256.4 gives "256", 12.0 gives "12" and 12.34 gives "12.3"; Locale.US keeps the decimal
         * point a dot.
         */
        fun fmtMm(v: Float): String =
            if (v >= 100f) v.roundToInt().toString()
            else String.format(Locale.US, "%.1f", v).removeSuffix(".0")

        /**
         * Every other field keeps its default, so the verdict is UNREADABLE and a null message
         * becomes "Unreadable".
         */
        fun failed(uri: Uri, name: String, sizeBytes: Long, message: String?,
                   kind: FileKind = FileKind.UNKNOWN) =
            MediaReport(
                uri = uri, name = name, sizeBytes = sizeBytes, kind = kind,
                error = message ?: "Unreadable",
            )
    }
}
