package com.almetec.app.media

/** Where an image's effective DPI came from. */
enum class DpiSource {
    /** Taken from the file. */
    FILE,

    /** Not given by the file; a default was assumed. */
    ASSUMED,

    /** Vector image. */
    VECTOR,

    /** No DPI applies. */
    NONE,
}
