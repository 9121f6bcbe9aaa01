package com.almetec.app.fit

/** One sticker placed on the sheet (top-left origin, y down). */
data class Placement(
    val x: Float,
    val y: Float,
    val w: Float,
    val h: Float,
    val rotated: Boolean,
)
