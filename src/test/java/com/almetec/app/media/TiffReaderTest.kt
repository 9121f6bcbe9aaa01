/*
 * Tests of TiffReader, which always reads header facts with readInfo and then decodes the same
 * ArraySource into ARGB pixels, with an optional longest-edge limit. Inputs are hand-built with
 * TestFiles using standard TIFF tags (296 ResolutionUnit, 317 Predictor, 284 PlanarConfiguration,
 * compression 8 Deflate and 32773 PackBits), or written by the JDK's ImageIO TIFF writer. The
 * expected pixels come from the writer's own image. PackBits is also tested on its own.
 */
package com.almetec.app.media

import com.almetec.app.TestFiles
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.IOException
import javax.imageio.IIOImage
import javax.imageio.ImageIO
import javax.imageio.ImageWriteParam

class TiffReaderTest {

    /**
     * The 1024 default is above every test image here, so these decodes are full size.
     */
    private fun decode(bytes: ByteArray, maxDim: Int = 1024): IntArray {
        val src = ArraySource(bytes)
        val info = TiffReader.readInfo(src)
        return TiffReader.decode(src, info, maxDim).argb
    }

    /** An image written by the JDK's own TIFF encoder, in [compression] and optionally in tiles. */
    private fun jdkTiff(img: BufferedImage, compression: String, tile: Int? = null): ByteArray {
        // This takes the first ImageIO TIFF writer, and next() throws if there is none.
        val writer = ImageIO.getImageWritersByFormatName("tiff").next()
        val param = writer.defaultWriteParam.apply {
            compressionMode = ImageWriteParam.MODE_EXPLICIT
            compressionType = compression
            // Square tiles of the given size start at the origin.
            if (tile != null) { tilingMode = ImageWriteParam.MODE_EXPLICIT; setTiling(tile, tile, 0, 0) }
        }
        val out = ByteArrayOutputStream()
        // The stream is set as the writer's output before the write and closed by use, so every
        // byte lands in out.
        ImageIO.createImageOutputStream(out).use { writer.output = it; writer.write(null, IIOImage(img, null, null), param) }
        return out.toByteArray()
    }

    private fun noise(w: Int, h: Int, type: Int): BufferedImage {
        // A fixed seed gives the same noise on every run.
        val rnd = java.util.Random(7)
        return BufferedImage(w, h, type).apply {
            // RGB images get their alpha forced to 0xFF. Other types keep random alpha.
            for (y in 0 until h) for (x in 0 until w) setRGB(x, y, if (type == BufferedImage.TYPE_INT_RGB) rnd.nextInt() or 0xFF000000.toInt() else rnd.nextInt())
        }
    }

    /**
     * getRGB gives non-premultiplied ARGB for comparing with decode output.
     */
    private fun pixels(img: BufferedImage) = img.getRGB(0, 0, img.width, img.height, null, 0, img.width)

    @Test
    fun uncompressedStripsInBothByteOrdersAndWhiteIsZero() {
        // These are two one-row strips of a 2 × 2 RGB image, 6 bytes each.
        val rgb = listOf(byteArrayOf(255.toByte(), 0, 0, 0, 255.toByte(), 0), byteArrayOf(0, 0, 255.toByte(), 10, 20, 30))
        val expected = intArrayOf(0xFFFF0000.toInt(), 0xFF00FF00.toInt(), 0xFF0000FF.toInt(), 0xFF0A141E.toInt())
        // Both little-endian and big-endian files must decode alike.
        for (be in listOf(false, true)) {
            assertArrayEquals(expected, decode(TestFiles.tiff(TestFiles.tiffTags(2, 2, 3, 2, rows = 1), rgb, be)))
        }
        // In WhiteIsZero, sample 0 is white and 255 is black.
        val white = decode(TestFiles.tiff(TestFiles.tiffTags(2, 1, 1, 0), listOf(byteArrayOf(0, 255.toByte()))))
        assertArrayEquals(intArrayOf(0xFFFFFFFF.toInt(), 0xFF000000.toInt()), white)
    }

    @Test
    fun lzwDeflateAndPackBitsFromTheJdkEncoderDecodeToTheSamePixels() {
        val img = noise(97, 61, BufferedImage.TYPE_INT_RGB)
        for (compression in listOf("LZW", "Deflate", "PackBits")) {
            val bytes = jdkTiff(img, compression)
            // A null reason means the reader accepts the file for decoding.
            assertNull(compression, TiffReader.readInfo(ArraySource(bytes)).undecodableReason())
            assertArrayEquals(compression, pixels(img), decode(bytes))
        }
    }

    @Test
    fun packBitsRunsAndLiteralsAndAShortStreamPadWithZero() {
        // 4 literal bytes, then 6 copies of 9, then the header of a run the input cuts off.
        val packed = byteArrayOf(3, 1, 2, 3, 4, -5, 9, -128, 1)
        // The second argument is the output size, and bytes the input doesn't supply stay zero.
        val out = PackBits.decode(packed, 12)
        assertArrayEquals(byteArrayOf(1, 2, 3, 4, 9, 9, 9, 9, 9, 9, 0, 0), out)
        // The same packed bytes as a 10 × 1 grey strip. The tenth pixel is 9, spread to all three
        // channels at full alpha.
        val grey = decode(TestFiles.tiff(TestFiles.tiffTags(10, 1, 1, 1, compression = 32773), listOf(packed)))
        assertEquals(0xFF090909.toInt(), grey[9])
    }

    @Test
    fun horizontalPredictorIsUndoneFor8And16BitSamples() {
        // Row of grey 10, 20, 30 stored as differences 10, 10, 10, deflated.
        val eight = TestFiles.tiff(TestFiles.tiffTags(3, 1, 1, 1, compression = 8, more = arrayOf(317 to longArrayOf(2))),
            listOf(TestFiles.deflate(byteArrayOf(10, 10, 10))))
        // Undoing the predictor sums along the row: 10, 20, 30.
        assertArrayEquals(intArrayOf(0xFF0A0A0A.toInt(), 0xFF141414.toInt(), 0xFF1E1E1E.toInt()), decode(eight))
        // 16-bit big-endian: 0x0A00, then +0x0A00 twice; the high byte is kept.
        val sixteen = TestFiles.tiff(TestFiles.tiffTags(3, 1, 1, 1, bits = 16, more = arrayOf(317 to longArrayOf(2))),
            listOf(byteArrayOf(10, 0, 10, 0, 10, 0)), be = true)
        // The sums are 0x0A00, 0x1400 and 0x1E00, with no compression here.
        assertArrayEquals(intArrayOf(0xFF0A0A0A.toInt(), 0xFF141414.toInt(), 0xFF1E1E1E.toInt()), decode(sixteen))
    }

    @Test
    fun tilesWithAssociatedAlphaAreUnpremultiplied() {
        // setRGB takes straight alpha, and the _PRE image stores it premultiplied. The writer then
        // marks the alpha as associated. The first pixel is fully clear.
        val img = BufferedImage(40, 24, BufferedImage.TYPE_INT_ARGB_PRE).apply {
            for (y in 0 until 24) for (x in 0 until 40) setRGB(x, y, if (x < 20) 0x80FF0000.toInt() else 0xFF00FF00.toInt())
            setRGB(0, 0, 0)
        }
        // 40 × 24 is not a multiple of 16, so the right and bottom tiles are partial.
        val bytes = jdkTiff(img, "Deflate", tile = 16)
        val info = TiffReader.readInfo(ArraySource(bytes))
        assertTrue(info.tiled && info.hasAlpha && info.alphaPremultiplied)
        val px = decode(bytes)
        assertEquals(0, px[0])
        // Premultiplied red 0x80 at alpha 0x80 comes back as 0xFF.
        assertEquals(0x80FF0000.toInt(), px[1])
        // This is the last pixel, in the partial corner tile.
        assertEquals(0xFF00FF00.toInt(), px[23 * 40 + 39])
    }

    @Test
    fun decodingSubsamplesToTheLongestEdge() {
        val img = noise(50, 30, BufferedImage.TYPE_INT_RGB)
        val src = ArraySource(jdkTiff(img, "LZW"))
        // A limit of 20 on a 50 px edge gives a step of 3, so the output is ceil(50/3) ×
        // ceil(30/3) = 17 × 10. Output (1, 9) is source (3, 27).
        val out = TiffReader.decode(src, TiffReader.readInfo(src), 20)
        assertEquals(17 to 10, out.width to out.height)
        assertEquals(img.getRGB(3, 27), out.argb[9 * 17 + 1])
    }

    @Test
    fun headerFactsAndRefusals() {
        // Four-sample CMYK at 118 pixels per centimetre gives 118 × 2.54 = 299.72 dpi, and the
        // fourth sample is not alpha.
        val cm = TestFiles.tiff(TestFiles.tiffTags(4, 2, 4, 5, more = arrayOf(296 to longArrayOf(3))), listOf(ByteArray(32)), dpi = 118)
        val info = TiffReader.readInfo(ArraySource(cm))
        assertEquals(299.72f, info.dpiX!!, 0.01f)
        assertEquals(false, info.hasAlpha)
        assertNull(info.undecodableReason())
        // With no absolute unit, there is no dpi even though a resolution is written.
        val noUnit = TiffReader.readInfo(ArraySource(TestFiles.tiff(TestFiles.tiffTags(4, 2, 1, 1, more = arrayOf(296 to longArrayOf(1))), listOf(ByteArray(8)), dpi = 300)))
        assertNull(noUnit.dpiX)
        val oneBit = TiffReader.readInfo(ArraySource(TestFiles.tiff(TestFiles.tiffTags(8, 1, 1, 1, bits = 1), listOf(ByteArray(1)))))
        assertEquals("1-bit samples", oneBit.undecodableReason())
        val planar = TiffReader.readInfo(ArraySource(TestFiles.tiff(TestFiles.tiffTags(1, 1, 3, 2, more = arrayOf(284 to longArrayOf(2))), listOf(ByteArray(3)))))
        assertEquals("planar layout", planar.undecodableReason())
        // A BigTIFF head, which Sniff calls TIFF, makes readInfo throw rather than report.
        val big = byteArrayOf(0x49, 0x49, 0x2B, 0, 8, 0, 0, 0)
        val e = runCatching { TiffReader.readInfo(ArraySource(big)) }.exceptionOrNull()
        assertTrue(e is IOException && e.message!!.startsWith("BigTIFF"))
    }
}
