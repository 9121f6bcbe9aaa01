package com.almetec.app.media

/**
 * Pure byte-pattern file classifier: a file is classified by the bytes it
 * actually contains, never by its extension alone.
 */
object Sniff {
    /** How much of the file start is scanned when looking for text content. */
    const val HEAD_BYTES = 4096

    fun detect(head: ByteArray): FileKind {
        if (head.size < 4) return svgOrUnknown(head)
        return when {
            head.startsWith(byteArrayOf(0x89.toByte(), 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A)) -> FileKind.PNG
            head.u8(0) == 0xFF && head.u8(1) == 0xD8 -> FileKind.JPEG
            head.startsWith(byteArrayOf(0x49, 0x49, 0x2A, 0x00)) -> FileKind.TIFF
            head.startsWith(byteArrayOf(0x4D, 0x4D, 0x00, 0x2A)) -> FileKind.TIFF
            head.startsWith(byteArrayOf(0x49, 0x49, 0x2B, 0x00)) -> FileKind.TIFF
            head.startsWith(byteArrayOf(0x4D, 0x4D, 0x00, 0x2B)) -> FileKind.TIFF
            head.startsWith(ascii("%PDF")) -> FileKind.PDF
            head.startsWith(ascii("%!PS")) -> FileKind.AI_LEGACY
            head.startsWith(ascii("RIFF")) && head.size >= 12 && head.startsWith(ascii("WEBP"), 8) -> FileKind.WEBP
            head.startsWith(ascii("GIF8")) -> FileKind.GIF
            head.startsWith(ascii("BM")) -> FileKind.BMP
            head.startsWith(ascii("8BPS")) -> FileKind.PSD
            else -> svgOrUnknown(head)
        }
    }

    // No binary signature matched: look for an SVG root in the leading text.
    private fun svgOrUnknown(head: ByteArray): FileKind = if (
        String(head, 0, minOf(head.size, HEAD_BYTES), Charsets.ISO_8859_1)
            .contains("<svg", ignoreCase = true)
    ) FileKind.SVG else FileKind.UNKNOWN

    /** The label shown for a detected file, refined by its extension. */
    fun label(kind: FileKind, name: String): String {
        val ext = name.substringAfterLast('.', "").lowercase()
        return when {
            kind == FileKind.PDF && ext == "" -> "AI (PDF-compatible)"
            kind == FileKind.AI_LEGACY && ext == "" -> ""
            kind == FileKind.UNKNOWN && ext.isNotEmpty() -> ext.uppercase()
            else -> kind.label
        }
    }
}
