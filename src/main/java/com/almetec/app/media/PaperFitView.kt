/*
 * Draws a row of sheets for a list of PaperFit results, each with a dashed margin, the design
 * centered on it and a label built from ReportText.fitChip plus the drawn orientation. Callers
 * pass the design size in mm and the fits through set, and sheetLandscape swaps every sheet's
 * width and height; both trigger a redraw. onDraw picks one scale for all sheets from their summed
 * widths and the tallest height, then moves a cursor left to right with bottoms aligned. Designs
 * that do not fit are shrunk by fillScale and drawn in dashed red.
 */
package com.almetec.app.media

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

import androidx.core.content.ContextCompat

import com.almetec.app.R

import kotlin.math.max
import kotlin.math.min

/**
 * Draws each sheet side by side to a common scale, with its margin and the design placed at its center — scaled down
 * and outlined in red when it does not fit — plus a label under every sheet.
 */
class PaperFitView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : View(context, attrs, defStyle) {

    private val paper = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = ContextCompat.getColor(context, R.color.sheet_bg) }
    private val paperEdge = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 2f
        color = ContextCompat.getColor(context, R.color.sheet_border)
    }
    private val marginLine = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 1.5f
        color = ContextCompat.getColor(context, R.color.margin_line)
        pathEffect = DashPathEffect(floatArrayOf(6f, 6f), 0f)
    }
    private val artFits = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.sticker_fill)
        alpha = 170
    }
    private val artTooBig = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.verdict_bad)
        alpha = 90
    }
    private val artTooBigEdge = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 2f
        color = ContextCompat.getColor(context, R.color.verdict_bad)
        pathEffect = DashPathEffect(floatArrayOf(8f, 6f), 0f)
    }
    private val artEdge = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 1f
        color = Color.argb(90, 0, 0, 0)
    }
    private val label = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.sheet_border)
        textSize = 12f * resources.displayMetrics.scaledDensity
        textAlign = Paint.Align.CENTER
    }

    private var mmW: Float? = null
    private var mmH: Float? = null
    private var fits: List<PaperFit> = emptyList()

    /** Draws every sheet in landscape when true, portrait otherwise. */
    var sheetLandscape = false
        set(value) { field = value; invalidate() }

    /**
     * A null size, a non-positive size or an empty list makes onDraw draw nothing.
     */
    fun set(mmW: Float?, mmH: Float?, fits: List<PaperFit>) {
        this.mmW = mmW
        this.mmH = mmH
        this.fits = fits
        invalidate()
    }

    /** Flip portrait ↔ landscape and redraw. */
    fun toggleOrientation() { sheetLandscape = !sheetLandscape }

    /**
     * Shared by every rectangle in onDraw, so each drawRect must follow its own rectF.set.
     */
    private val rectF = RectF()

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val artW = mmW ?: return
        val artH = mmH ?: return
        if (fits.isEmpty() || artW <= 0f || artH <= 0f) return
        // Reserves 1.6 text heights below the sheets for the label row; the baseline sits at 0.8
        // of that strip.
        val labelH = label.textSize * 1.6f
        // Sheet sizes stay in mm until they are multiplied by scale.
        val sumW = fits.sumOf { sheetW(it).toDouble() }.toFloat()
        val maxH = fits.map { sheetH(it) }.reduce { a, b -> max(a, b) }

        // Width left for the sheets after the side padding and the gaps between them
        val availW = width - 16f - 24f * (fits.size - 1)
        // 8 px of padding above and below, minus the label strip.
        val avail = height - 16f - labelH
        if (availW <= 0f || avail <= 0f) return
        // The smaller ratio wins so both directions fit. In a 400×300 view with a 24 px text size,
        // two portrait 210×297 sheets give availW 360 and 360/420 ≈ 0.857. They give avail 245.6
        // and 245.6/297 ≈ 0.827, so the scale is 0.827.
        val scale = min(availW / sumW, avail / maxH)
        val gap = 24f
        val totalW = sumW * scale + gap * (fits.size - 1)
        // Centers the whole row, gaps included, in the view.
        var cursor = (width - totalW) / 2f
        // Every sheet shares this bottom edge, so shorter sheets start lower.
        val bottom = 8f + maxH * scale

        for (pf in fits) {
            val sw = sheetW(pf) * scale
            val sh = sheetH(pf) * scale
            val left = cursor
            val top = bottom - sh

            rectF.set(left, top, left + sw, bottom)
            canvas.drawRect(rectF, paper)
            canvas.drawRect(rectF, paperEdge)

            if (pf.margin > 0) {
                val m = pf.margin * scale
                rectF.set(left + m, top + m, left + sw - m, bottom - m)
                canvas.drawRect(rectF, marginLine)
            }

            // When the fit's orientation differs from the drawn sheet orientation, the design's
            // width and height are swapped so it lies on the sheet as it was fitted.
            val rot = pf.landscape != sheetLandscape
            var fw = if (rot) artH else artW
            var fh = if (rot) artW else artH
            // A design that is too big is drawn at fillScale, the size that fills the printable
            // area.
            if (!pf.fits) { fw *= pf.fillScale; fh *= pf.fillScale }
            val cx = left + sw / 2f
            val cy = top + sh / 2f
            rectF.set(cx - fw * scale / 2f, cy - fh * scale / 2f, cx + fw * scale / 2f, cy + fh * scale / 2f)
            if (pf.fits) {
                canvas.drawRect(rectF, artFits)
                canvas.drawRect(rectF, artEdge)
            } else {
                canvas.drawRect(rectF, artTooBig)
                canvas.drawRect(rectF, artTooBigEdge)
            }

            val orient = if (sheetLandscape) "landscape" else "portrait"
            canvas.drawText(ReportText.fitChip(pf) + " · $orient", cx, bottom + labelH * 0.8f, label)

            cursor += sw + gap
        }
    }

    /**
     * Landscape swaps the paper's width and height.
     */
    private fun sheetW(pf: PaperFit) = if (sheetLandscape) pf.paper.h else pf.paper.w
    private fun sheetH(pf: PaperFit) = if (sheetLandscape) pf.paper.w else pf.paper.h
}
