package com.almetec.app.media

/** A named sheet size, width and height in mm. */
data class PaperSpec(val name: String, val w: Float, val h: Float)
