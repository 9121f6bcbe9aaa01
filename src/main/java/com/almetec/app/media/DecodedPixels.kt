package com.almetec.app.media

/** A decoded image: its size and its ARGB pixels. */
internal class DecodedPixels(
    val width: Int,
    val height: Int,
    val argb: IntArray,
)
