/*
 * Named paper preset holding a display label and its sheet width and height.
 */
package com.almetec.app.fit

data class Paper(val label: String, val w: Float, val h: Float)
