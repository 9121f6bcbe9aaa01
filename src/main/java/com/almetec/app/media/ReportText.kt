/*
 * Turns a MediaReport and its PaperFit results into on-screen wording: a headline, a colour
 * resource, an explanation, per-paper fit lines, a multi-line facts block and a one-line summary.
 * Most functions switch on the verdict. For UNKNOWN they fall back to the three states of
 * hasAlphaChannel: true, false or null. Fit wording grades dpiAtFill with SizeCheck.band, so fit
 * colours and fit sentences use the same DPI thresholds. Nothing is stored between calls. summary
 * and fitSpannable build on fitChip, and facts builds on fitSentence.
 */
package com.almetec.app.media

import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import androidx.core.content.ContextCompat
import com.almetec.app.R
import java.util.Locale
import kotlin.math.roundToInt

/**
 * All the human-readable wording of a [MediaReport], kept in one place.
 */
object ReportText {

    /** Headline for the verdict. */
    fun title(r: MediaReport): String = when (r.verdict) {
        Verdict.TRANSPARENT -> "TRANSPARENT"
        Verdict.OPAQUE, Verdict.NO_ALPHA -> "NOT TRANSPARENT"
        Verdict.EDGES_ONLY -> "ALMOST OPAQUE"
        // For UNKNOWN the header decides: a header with no alpha reads like OPAQUE, and a null
        // value means nothing was checked.
        Verdict.UNKNOWN -> when (r.hasAlphaChannel) {
            true -> "HAS ALPHA CHANNEL"
            false -> "NOT TRANSPARENT"
            null -> "NOT CHECKED"
        }
        Verdict.UNREADABLE -> "CAN'T READ"
    }

    /** Colour of the verdict (a verdict.* colour resource). */
    fun colorRes(r: MediaReport): Int = when (r.verdict) {
        Verdict.TRANSPARENT -> R.color.verdict_good
        Verdict.EDGES_ONLY -> R.color.verdict_warn
        Verdict.OPAQUE, Verdict.NO_ALPHA, Verdict.UNREADABLE -> R.color.verdict_bad
        // A header that claims alpha but pixels we could not read is a warning, not a pass.
        Verdict.UNKNOWN -> if (r.hasAlphaChannel == false) R.color.verdict_bad else R.color.verdict_warn
    }

    /** A short sentence explaining the verdict. */
    fun explain(r: MediaReport): String = when (r.verdict) {
        // The cut-out sentence needs borderTransparentPct strictly above 95. At 96 it says the
        // edge is clear, and at exactly 95 it says the edge is only 95 clear.
        Verdict.TRANSPARENT ->
            "${pct(r.transparentPct)} of this artwork is fully see-through, so it prints " +
                "without a background box." +
                if (r.borderTransparentPct > 95f)
                    " The whole outer edge is clear — a proper cut-out."
                else
                    " The outer edge is only ${pct(r.borderTransparentPct)} clear, so the artwork " +
                        "runs to the edge of the canvas."

        // The figure shown is fully plus partly transparent, so 0.3 and 1.2 are shown together as
        // pct(1.5).
        Verdict.EDGES_ONLY ->
            "There is a trace of alpha (${pct(r.transparentPct + r.partialPct)}), which is usually " +
                "just soft anti-aliased edges — not a removed background. Treat this as opaque."

        Verdict.OPAQUE ->
            "The file can hold transparency, but every single pixel is opaque. The background was " +
                "flattened somewhere along the way."

        // Only JPEG gets the advice to ask for another format; other alpha-less kinds get the
        // generic sentence.
        Verdict.NO_ALPHA ->
            if (r.kind == FileKind.JPEG)
                "JPEG has no alpha channel at all, so this file cannot be transparent. " +
                    "Ask for a PNG, TIFF or AI."
            else
                "This file has no alpha channel, so it cannot be transparent."

        Verdict.UNKNOWN -> when (r.hasAlphaChannel) {
            true ->
                "The header declares an alpha channel, but the pixels could not be inspected on " +
                    "the phone, so whether it is really see-through is unverified."
            false -> "The header shows no alpha channel, so this file is not transparent."
            null -> "Transparency could not be checked on the phone."
        }

        // The report's own error text wins when present, so the user sees the decoder's reason.
        Verdict.UNREADABLE -> r.error ?: "This file could not be decoded on the phone."
    }

    /**
     * This is a compact form of title and explain for the one-line summary, and summary is its
     * only caller.
     */
    private fun transparencyPhrase(r: MediaReport): String = when (r.verdict) {
        Verdict.TRANSPARENT -> "transparent background ✓ (${pct(r.transparentPct)} clear)"
        Verdict.EDGES_ONLY -> "not transparent ✗ (edges only)"
        Verdict.OPAQUE -> "not transparent ✗ (flattened)"
        Verdict.NO_ALPHA -> "not transparent ✗ (no alpha)"
        Verdict.UNKNOWN -> when (r.hasAlphaChannel) {
            true -> "alpha channel present (unverified)"
            false -> "no alpha channel ✗"
            null -> "transparency not checked"
        }
        Verdict.UNREADABLE -> "unreadable"
    }

    /** Colour of one fit result. */
    fun fitColorRes(f: PaperFit): Int = when {
        !f.fits -> R.color.verdict_bad
        // A fit without DPI (vector artwork, or zero pixel width) cannot be too coarse, so it
        // counts as good. Otherwise the band decides, so 120 dpi is LOW and shows as a warning.
        f.dpiAtFill == null -> R.color.verdict_good
        else -> when (SizeCheck.band(f.dpiAtFill)) {
            DpiBand.GOOD, DpiBand.OK -> R.color.verdict_good
            DpiBand.LOW -> R.color.verdict_warn
            DpiBand.BAD -> R.color.verdict_bad
        }
    }

    /**
     * One compact fit result, sized for a badge.
     */
    fun fitChip(f: PaperFit): String =
        "${f.label()}${f.dpiAtFill?.let { " ${it.roundToInt()} dpi" } ?: ""}"

    /**
     * Both paper results as one line with a per-result colour.
     */
    fun fitSpannable(ctx: Context, fits: List<PaperFit>): CharSequence {
        val out = SpannableStringBuilder()
        fits.forEachIndexed { i, f ->
            if (i > 0) out.append("     ")
            // The start is taken before appending, so both spans cover just this chip and not the
            // gap before it.
            val start = out.length
            out.append(fitChip(f))
            val color = ContextCompat.getColor(ctx, fitColorRes(f))
            // EXCLUSIVE_EXCLUSIVE keeps the next gap and chip from inheriting this colour and
            // weight.
            out.setSpan(ForegroundColorSpan(color), start, out.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            out.setSpan(StyleSpan(android.graphics.Typeface.BOLD), start, out.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return out
    }

    /** One plain sentence describing a printed-size result. */
    fun fitSentence(f: PaperFit): String {
        // Orientation is worded only in the TOO_BIG branch.
        val orient = if (f.landscape) "sideways" else "upright"
        // dpi stays null when the fit has no dpiAtFill. Otherwise 212.4 rounds to 212 and bands as
        // OK, giving "212 dpi (acceptable)".
        val dpi = f.dpiAtFill?.let { d ->
            val q = SizeCheck.band(d).let {
                when (it) {
                    DpiBand.GOOD -> "good"
                    DpiBand.OK -> "acceptable"
                    DpiBand.LOW -> "low"
                    DpiBand.BAD -> "too low"
                }
            }
            "${d.roundToInt()} dpi ($q)"
        }
        return when (f.kind) {
            FitKind.FITS, FitKind.FITS_ROTATED -> buildString {
                append("${f.paper.name}: fits ✓")
                if (f.kind == FitKind.FITS_ROTATED) append(" turned sideways")
                // Enlargement is offered only above ×1.02, so a scale of 1.015 says nothing and
                // 1.5 prints "×1.50". Locale.US keeps the decimal point a dot.
                if (f.fillScale > 1.02f) {
                    append(String.format(Locale.US, " — room to enlarge ×%.2f", f.fillScale))
                    if (dpi != null) append(", then $dpi")
                } else if (dpi != null) append(" — $dpi")
            }
            FitKind.TOO_BIG -> buildString {
                append("${f.paper.name}: too big ✗ — shrink to ${f.fitPercent}% ")
                append("($orient)")
                if (dpi != null) append(", then $dpi")
            }
        }
    }

    /** The full set of facts about the file and its paper fits, one per line. */
    fun facts(r: MediaReport, fits: List<PaperFit>): String = buildString {
        append("File: ")
        append(r.name)
        // A size of zero is treated as unknown and left out.
        if (r.sizeBytes > 0L) append(" · ").append(humanSize(r.sizeBytes))
        append("\nFormat: ")
        append(r.formatLabel)
        r.colorMode?.let { append(" · ").append(it) }
        r.hasAlphaChannel?.let { append(" · alpha channel: ").append(if (it) "yes" else "no") }
        append('\n')
        // Vector files and files with no pixel width get no pixel line.
        if (!r.vector && r.width > 0) {
            append("Pixels: ").append(r.width).append(" × ").append(r.height).append('\n')
        }
        // hasSize is relied on to mean that mmW and mmH are both set; the !! throws if they are
        // not.
        if (r.hasSize) {
            append("Print size: ").append(MediaReport.fmtMm(r.mmW!!)).append(" × ")
                .append(MediaReport.fmtMm(r.mmH!!)).append(" mm")
            r.dpiLine?.let { append(" · ").append(it) }
            if (SizeCheck.isASeries(r.mmW, r.mmH)) append(" · A-series ratio")
            append('\n')
        }
        // A single-page file gets no pages line.
        if (r.pages > 1) append("Pages: ").append(r.pages).append(" (first checked)\n")
        // The transparency percentages appear for every verdict except UNKNOWN and UNREADABLE.
        if (r.verdict in setOf(
                Verdict.TRANSPARENT, Verdict.EDGES_ONLY, Verdict.OPAQUE, Verdict.NO_ALPHA,
            )
        ) {
            append("Fully transparent: ").append(pct(r.transparentPct)).append("\nPartly transparent: ")
            append(pct(r.partialPct)).append("\nOuter border clear: ")
            append(pct(r.borderTransparentPct)).append('\n')
            // Masking with 0xFFFFFF drops the top byte, so 0xFF336699 prints as #336699.
            r.flatBackground?.let {
                append("Flat background colour: #")
                    .append(String.format(Locale.US, "%06X", it and 0xFFFFFF)).append('\n')
            }
        }
        // A blank line separates the fit sentences from the file facts, and the final newline is
        // removed by trimEnd.
        if (fits.isNotEmpty()) {
            append('\n')
            for (fit in fits) append(fitSentence(fit)).append('\n')
            // The margin note reads only the first fit's margin. It assumes all fits share one
            // margin, as checkAll produces.
            if (fits.first().margin > 0f) {
                append("(with a ${MediaReport.fmtMm(fits.first().margin)} mm printer margin)\n")
            }
        }
    }.trimEnd()

    //  One-line summary ─────────────────────────────────────────────────────────

    fun summary(r: MediaReport, fits: List<PaperFit>): String {
        // An unreadable file gets a short line with no size, transparency or fit parts.
        if (r.verdict == Verdict.UNREADABLE)
            return "${r.name} — could not be read (${r.error ?: "unknown format"})"
        // A DPI that came from the file is written as "@value"; any other source is put in
        // parentheses. With no size line, the DPI is dropped too.
        val sizePart = if (r.sizeLine.isEmpty()) "" else
            r.sizeLine + r.dpiLine?.let { if (r.dpiSource == DpiSource.FILE) " @$it" else " ($it)" }.orEmpty()
        val fitPart = fits.map { fitChip(it) }
        // The parts go in a fixed order: format, size, transparency, then one chip per paper,
        // joined by commas.
        val parts = mutableListOf(r.formatLabel)
        if (sizePart.isNotEmpty()) parts += sizePart
        parts += transparencyPhrase(r)
        parts += fitPart
        return "${r.name} — ${parts.joinToString(", ")}"
    }
}
