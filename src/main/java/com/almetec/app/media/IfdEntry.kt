package com.almetec.app.media

/**
 * One 12-byte IFD entry. [inlineAt] is the position of the entry's value field, relative to the
 * start of the TIFF header, used when the value fits inline (4 bytes or less).
 */
class IfdEntry(val tag: Int, val type: Int, val count: Long, val valueOrOffset: Long, val inlineAt: Long)
