package com.almetec.app.media

enum class Verdict {
    TRANSPARENT,

    /** Transparency exists but only at the border. */
    EDGES_ONLY,

    OPAQUE,

    /** Format has no alpha channel at all. */
    NO_ALPHA,

    UNKNOWN,

    /** Could not parse the file. */
    UNREADABLE,
}
