package com.almetec.app.media

/** Recognized file formats, each with a display label. */
enum class FileKind(val label: String) {
    PNG("PNG"),
    JPEG("JPEG"),
    TIFF("TIFF"),
    PDF("PDF"),
    AI_LEGACY("AI (PostScript)"),
    WEBP("WebP"),
    GIF("GIF"),
    BMP("BMP"),
    PSD("PSD"),
    SVG("SVG"),
    /**
     * Fallback for unrecognized input; its label is a bare question mark.
     */
    UNKNOWN("?"),
}
