package com.almetec.app.media

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat

import com.almetec.app.R

/**
 * An [AppCompatImageView] that paints a checkerboard behind its content,
 * so transparent pixels read as transparent rather than white.
 */
internal class CheckerImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
) : AppCompatImageView(context, attrs, defStyle) {

    private val paint = Paint().apply {
        // Each square is 7dp, never under 4px. At density 2.625 it is 18px, giving a 36px tile.
        val cell = (7f * resources.displayMetrics.density).toInt().coerceAtLeast(4)
        val light = ContextCompat.getColor(context, R.color.checker_light)
        val dark = ContextCompat.getColor(context, R.color.checker_dark)

        // One repeating tile: cell squares on the diagonal are dark, the other two light.
        val tile = Bitmap.createBitmap(cell * 2, cell * 2, Bitmap.Config.ARGB_8888)
        val c = Canvas(tile)
        val p = Paint()
        p.color = light
        // Fill the whole tile light, then paint the top-left and bottom-right squares dark.
        c.drawRect(0f, 0f, tile.width.toFloat(), tile.height.toFloat(), p)
        p.color = dark
        c.drawRect(0f, 0f, cell.toFloat(), cell.toFloat(), p)
        c.drawRect(cell.toFloat(), cell.toFloat(), tile.width.toFloat(), tile.height.toFloat(), p)

        // REPEAT on both axes tiles the pattern across any area drawn with this paint.
        shader = BitmapShader(tile, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)
    }

    override fun onDraw(canvas: Canvas) {
        // The checkerboard covers the full view, padding included, and goes first so the image
        // paints over it.
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), paint)
        super.onDraw(canvas)
    }
}
