/*
 * Draws a FitResult scaled to fit the view. setResult stores the result and requests a redraw.
 * onDraw finds one scale that fits the sheet inside the view, centres the sheet, then draws the
 * paper, an optional dashed margin, and every placement at its sheet coordinates times that scale.
 * A null result or a non-positive sheet size shows the placeholder text, and an empty result shows
 * the sheet with a message instead of stickers.
 */
package com.almetec.app.fit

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

/**
 * Draws the packed sheet: the sheet rectangle, a dashed margin line, and each
 * sticker as a rounded rect. Rotated stickers are tinted with a second colour.
 */
class SheetPreviewView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
) : View(context, attrs, defStyle) {

    private var result: FitResult? = null
    private val paper = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.sheet_bg)
    }
    private val paperEdge = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 2f
        color = ContextCompat.getColor(context, R.color.sheet_border)
    }
    private val marginLine = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 2f
        color = ContextCompat.getColor(context, R.color.margin_line)
        pathEffect = DashPathEffect(floatArrayOf(8f, 8f), 0f)
    }
    private val upright = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.sticker_fill)
    }
    private val turned = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.sticker_fill_rotated)
    }
    private val stickerEdge = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 1f
        color = Color.argb(70, 0, 0, 0)
    }
    private val hint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.sheet_border)
        textSize = 34f
        textAlign = Paint.Align.CENTER
    }

    /**
     * Reused for the sheet, margin and sticker rectangles, so onDraw allocates no rectangles; each
     * use overwrites it with set.
     */
    private val rect = RectF()

    /** Show this result, or the placeholder when null, and redraw. */
    fun setResult(fitResult: FitResult?) {
        result = fitResult
        // invalidate schedules a new onDraw, which reads the field set just above.
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // drawText returns Unit, so with no result the placeholder is drawn and onDraw ends here.
        val r = result ?: return canvas.drawText("preview", width / 2f, height / 2f, hint)
        // A zero or negative sheet side would divide by zero or flip the scale below, so it also
        // gets the placeholder.
        if (r.sheetW <= 0f || r.sheetH <= 0f) {
            return canvas.drawText("preview", width / 2f, height / 2f, hint)
        }

        // Scale the sheet to fit inside the view, preserving its shape.
        val pad = 8f * 2
        // The smaller axis ratio keeps the whole sheet visible with 8 px on each side. For
        // example, a 400x300 view and a 210x297 sheet give min(384/210, 284/297) ≈ 0.956, so the
        // height limits the size.
        val scale = minOf((width - pad) / r.sheetW, (height - pad) / r.sheetH)
        val drawW = r.sheetW * scale
        val drawH = r.sheetH * scale
        val left = (width - drawW) / 2f
        val top = (height - drawH) / 2f

        rect.set(left, top, left + drawW, top + drawH)
        canvas.drawRect(rect, paper)
        canvas.drawRect(rect, paperEdge)

        if (r.margin > 0f) {
            val m = r.margin * scale
            rect.set(left + m, top + m, left + drawW - m, top + drawH - m)
            canvas.drawRect(rect, marginLine)
        }

        if (r.empty) {
            canvas.drawText("doesn't fit", width / 2f, height / 2f, hint)
            return
        }
        // The corner radius is 6 px, or less when a sixth of the first placement's scaled width is
        // smaller. With no placements it is 0, giving square corners.
        val cornerR = minOf(6f, (r.placements.firstOrNull()?.w ?: 0f) * scale / 6f)
        for (p in r.placements) {
            rect.set(
                left + p.x * scale,
                top + p.y * scale,
                left + (p.x + p.w) * scale,
                top + (p.y + p.h) * scale,
            )
            canvas.drawRoundRect(rect, cornerR, cornerR, if (p.rotated) turned else upright)
            // The outline is drawn after the fill, so it shows over either fill colour.
            canvas.drawRoundRect(rect, cornerR, cornerR, stickerEdge)
        }
    }
}
