/*
 * Table-driven test that Sniff.detect names a FileKind from the leading bytes of a file. Near
 * misses must come back UNKNOWN: a WAVE RIFF file, a PNG with a broken signature, plain text, and
 * a head too short to check. The helpers build fixed-size heads, padded with zero bytes or with
 * spaces.
 */
package com.almetec.app.media

import org.junit.Assert.assertEquals
import org.junit.Test

class SniffTest {
    /**
     * The given bytes go first, and the rest of the 16 are zero.
     */
    private fun bytes(vararg b: Int) = ByteArray(16) { if (it < b.size) b[it].toByte() else 0 }
    /**
     * ISO-8859-1 keeps each character as one byte, and the trailing spaces make room past short
     * signatures.
     */
    private fun text(s: String) = (s + "            ").toByteArray(Charsets.ISO_8859_1)

    @Test
    fun eachSignatureIsDetectedAndNothingElseIsTakenForArtwork() {
        // Two bytes of "BM" come back UNKNOWN, while the same signature padded by text() is BMP,
        // so detect needs more than the bare signature.
        val cases = listOf(
            bytes(0x89, 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A) to FileKind.PNG,
            bytes(0xFF, 0xD8, 0xFF, 0xE0) to FileKind.JPEG,
            bytes(0x49, 0x49, 0x2A, 0x00) to FileKind.TIFF,
            bytes(0x4D, 0x4D, 0x00, 0x2A) to FileKind.TIFF,
            bytes(0x49, 0x49, 0x2B, 0x00) to FileKind.TIFF,
            bytes(0x4D, 0x4D, 0x00, 0x2B) to FileKind.TIFF,
            text("%PDF-1.7") to FileKind.PDF,
            text("%!PS-Adobe-3.0") to FileKind.AI_LEGACY,
            text("RIFF\u0000\u0000\u0000\u0000WEBPVP8L") to FileKind.WEBP,
            text("RIFF\u0000\u0000\u0000\u0000WAVEfmt ") to FileKind.UNKNOWN,
            text("GIF89a") to FileKind.GIF,
            text("BM") to FileKind.BMP,
            text("8BPS") to FileKind.PSD,
            text("<?xml version=\"1.0\"?><svg width=\"1\">") to FileKind.SVG,
            text("just some words") to FileKind.UNKNOWN,
            bytes(0x89, 0x50, 0x4E, 0x47, 0, 0, 0, 0) to FileKind.UNKNOWN,
            byteArrayOf(0x42, 0x4D) to FileKind.UNKNOWN,
        )
        // A failure shows the head as text.
        for ((head, kind) in cases) assertEquals(String(head, Charsets.ISO_8859_1), kind, Sniff.detect(head))
    }
}
