/*
 * Turns a shared content Uri into a MediaReport. It reads the display name and size from the
 * content provider, copies the bytes into the app cache, identifies the container from its leading
 * bytes, and sends the copy to one reader per format: raster, TIFF, PDF, PSD or SVG. Every reader
 * measures physical size through physicalSize. The raster, TIFF and PDF readers also decode a
 * bounded bitmap, compute alpha statistics and build a small preview. The cached copy lives only
 * for one analyze call: it is created before detection and deleted in the finally block once a
 * report exists.
 */
package com.almetec.app.media

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.pdf.PdfRenderer
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns
import java.io.File
import java.io.IOException
import kotlin.math.roundToInt

/**
 * Turns a client file into a [MediaReport].
 *
 * It sniffs the real container by its leading bytes first, then runs the
 * reader for that format. Read and decode failures become a failed report
 * instead of an exception.
 */
object ArtworkAnalyzer {

    /** Longest edge of the bitmap that is scanned for transparency. */
    private const val MAX_SCAN_DIM = 1024

    /** Largest file that is copied into the cache. */
    private const val MAX_BYTES: Long = 150L * 1024L * 1024L

    /** Cache cleanup: cached copies older than this are deleted on the next copy. */
    private const val CACHE_TTL_MS: Long = 24L * 60L * 60L * 1000L

    /** Longest edge of the preview bitmap. */
    private const val PREVIEW_DIM = 512

    /**
     * If the provider query throws or returns no row, the name is blank and the size is 0. The
     * name then falls back to the part of the Uri's last path segment after its last '/', or to
     * "file" when there is no segment. A decoded segment such as "folder/logo.png" gives
     * "logo.png".
     */
    fun analyze(context: Context, uri: Uri): MediaReport {
        val (displayName, size) = try {
            queryMeta(context, uri)
        } catch (e: Exception) {
            null
        } ?: ("" to 0L)
        val name = displayName.ifBlank { uri.lastPathSegment?.substringAfterLast('/') ?: "file" }

        // A failed copy returns here, before the try/finally, because nothing is left in the cache
        // to delete. The message of copyToCache's exception, such as the size limit, becomes the
        // report's reason.
        val file = try {
            copyToCache(context, uri, name)
        } catch (e: Exception) {
            return MediaReport.failed(uri, name, size, e.message ?: "Could not read the file")
        }
        // A provider size of 0 or less counts as unknown, and the length of the cached copy is
        // used instead.
        val sizeBytes = if (size > 0) size else file.length()

        try {
            // use closes the byte source before finally deletes the file it reads from.
            return FileSource(file).use { src ->
                val kind = Sniff.detect(src.head(0, Sniff.HEAD_BYTES))
                val label = Sniff.label(kind, name)
                when (kind) {
                    FileKind.PNG, FileKind.JPEG, FileKind.WEBP, FileKind.GIF, FileKind.BMP ->
                        raster(uri, name, sizeBytes, kind, label, file, src)
                    FileKind.TIFF -> tiff(uri, name, sizeBytes, label, src)
                    FileKind.PDF -> pdf(uri, name, sizeBytes, label, file, src)
                    FileKind.PSD -> psd(uri, name, sizeBytes, src)
                    FileKind.SVG -> svg(uri, name, sizeBytes, src)
                    // No reader runs for this kind, so the report has no dimensions or size and
                    // the verdict is UNKNOWN.
                    FileKind.AI_LEGACY -> MediaReport(
                        uri, name, sizeBytes, kind, label,
                        verdict = Verdict.UNKNOWN,
                        vector = true,
                        warnings = listOf(W_AI_LEGACY),
                    )
                    FileKind.UNKNOWN -> MediaReport.failed(uri, name, sizeBytes,
                        "Not a file type AlmeTec understands (${label.lowercase()})", kind)
                }
            }
        } catch (e: OutOfMemoryError) {
            return MediaReport.failed(uri, name, sizeBytes,
                "Too large to decode on this phone")
        } catch (e: Exception) {
            return MediaReport.failed(uri, name, sizeBytes,
                e.message ?: "Could not decode the file")
        } finally {
            // Runs on every return from the try, including failed reports returned from inside the
            // readers.
            file.delete()
        }
    }

    // --- Raster: PNG / JPEG / WebP / GIF / BMP -------------------------------

    private fun raster(
        uri: Uri, name: String, size: Long,
        kind: FileKind, label: String, file: File, src: ByteSource,
    ): MediaReport {
        // A bounds-only decode reads the dimensions without allocating pixels. BitmapFactory
        // reports a failed decode through a non-positive outWidth/outHeight.
        val probe = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(file.path, probe)
        if (probe.outWidth <= 0 || probe.outHeight <= 0) {
            return MediaReport.failed(uri, name, size, "Android could not decode this $label", kind)
        }

        var dpiX: Float? = null
        var dpiY: Float? = null
        var hasAlphaChannel: Boolean? = null
        var colorMode: String? = null
        val warnings = mutableListOf<String>()
        when (kind) {
            // The PNG colour types follow the PNG standard: 0 and 4 are grayscale without and with
            // alpha, and 3 is palette. Types 2 and 6 fall through to RGB. If PngMeta.read returns
            // null, all four fields stay null.
            FileKind.PNG -> PngMeta.read(src)?.let {
                dpiX = it.dpiX
                dpiY = it.dpiY
                hasAlphaChannel = it.hasAlphaChannel
                colorMode = when (it.colorType) {
                    0, 4 -> "Grayscale"
                    3 -> "Indexed"
                    else -> "RGB"
                }
            }
            // JPEG has no alpha channel, so it is set to false outright. Every JPEG gets the photo
            // warning; CMYK ones also get W_CMYK.
            FileKind.JPEG -> {
                val j = JpegMeta.read(src)
                dpiX = j.dpiX
                dpiY = j.dpiY
                hasAlphaChannel = false
                colorMode = if (j.isCmyk) "CMYK" else "RGB"
                if (j.isCmyk) warnings += W_CMYK
                warnings += W_JPEG_PHOTO
            }
            else -> Unit // no metadata is read for WebP/GIF/BMP
        }

        // Pixels are scanned from a subsampled bitmap, but the reported width, height and mm size
        // use the full probe dimensions.
        val decoded = decodeSampled(file, probe.outWidth, probe.outHeight)
            ?: return MediaReport.failed(uri, name, size, "Could not decode the image", kind)

        val pixels = IntArray(decoded.width * decoded.height)
        decoded.getPixels(pixels, 0, decoded.width, 0, 0, decoded.width, decoded.height)
        val stats = AlphaStatsCalc.compute(pixels, decoded.width, decoded.height)
        // JPEG is never expected to carry alpha. Other kinds are, unless the PNG header said there
        // is no alpha channel. A null (WebP, GIF, BMP or an unreadable PNG header) counts as
        // possibly having alpha.
        val verdict = AlphaStatsCalc.verdict(stats, kind != FileKind.JPEG && hasAlphaChannel != false)

        // preview returns its input when it is already small enough. Recycling only a different
        // object keeps the thumbnail usable.
        val preview = preview(decoded)
        if (preview !== decoded) decoded.recycle()

        val (source, w, h) = physicalSize(probe.outWidth, probe.outHeight, dpiX, dpiY, warnings)
        // Added only when the header definitely declared alpha (true, not null) and every scanned
        // pixel is opaque.
        if (hasAlphaChannel == true && verdict == Verdict.OPAQUE) warnings += W_FLATTENED

        return MediaReport(
            uri, name, size, kind, label,
            width = probe.outWidth, height = probe.outHeight,
            verdict = verdict, alpha = stats, hasAlphaChannel = hasAlphaChannel,
            colorMode = colorMode,
            dpiX = dpiX, dpiY = dpiY, dpiSource = source,
            mmW = w, mmH = h,
            thumb = preview, warnings = warnings,
        )
    }

    // --- TIFF -----------------------------------------------------------------

    private fun tiff(
        uri: Uri, name: String, size: Long, label: String, src: ByteSource,
    ): MediaReport {
        // Photometric 5 is TIFF's "separated" interpretation, reported here as CMYK.
        val info = TiffReader.readInfo(src)
        val warnings = mutableListOf<String>()
        if (info.photometric == 5) warnings += W_CMYK
        if (info.alphaUnspecified) warnings +=
            "Extra channel is not declared as alpha (could be a spot channel); treated as alpha."
        if (info.ifdCount > 1) warnings +=
            "File holds ${info.ifdCount} images; the first full-size one was checked."

        // Runs before base is built so its DPI warnings land in the same list. That list reaches
        // the report only through the copy calls below.
        val (source, w, h) = physicalSize(info.width, info.height, info.dpiX, info.dpiY, warnings)
        val base = MediaReport(
            uri, name, size, FileKind.TIFF, label,
            width = info.width, height = info.height,
            hasAlphaChannel = info.hasAlpha,
            colorMode = "${info.colorMode} ${info.bitsPerSample}-bit \u00b7 ${info.compressionName}",
            dpiX = info.dpiX, dpiY = info.dpiY, dpiSource = source,
            mmW = w, mmH = h,
        )

        // When the pixel format cannot be decoded, the report keeps the header facts but has no
        // alpha stats, no thumbnail and an UNKNOWN verdict.
        val unsupported = info.undecodableReason()
        if (unsupported != null) {
            warnings += "Pixels not decodable on the phone ($unsupported) \u2014 " +
                "transparency judged from the header only."
            return base.copy(verdict = Verdict.UNKNOWN, warnings = warnings)
        }

        // The decode is bounded by MAX_SCAN_DIM, so the ARGB array's size follows the scan limit,
        // not the file's full resolution.
        val decoded = TiffReader.decode(src, info, MAX_SCAN_DIM)
        val stats = AlphaStatsCalc.compute(decoded.argb, decoded.width, decoded.height)
        val verdict = AlphaStatsCalc.verdict(stats, info.hasAlpha)
        if (info.hasAlpha && verdict == Verdict.OPAQUE) warnings += W_FLATTENED

        val full = Bitmap.createBitmap(decoded.argb, decoded.width, decoded.height, Bitmap.Config.ARGB_8888)
        val preview = preview(full)
        if (preview !== full) full.recycle()

        return base.copy(
            verdict = verdict, alpha = stats,
            thumb = preview, warnings = warnings,
        )
    }

    // --- PDF -------------------------------------------------------------------

    private fun pdf(
        uri: Uri, name: String, size: Long, label: String,
        file: File, src: ByteSource,
    ): MediaReport {
        // Header facts come from scanning the bytes. The renderer below fills in the page count,
        // the size fallback and the pixels.
        val info = PdfScan.read(src)
        val warnings = mutableListOf<String>()
        if (info.usesCmyk) warnings += W_CMYK

        // Size from the artboard; the rendered page size fills in when there is none.
        var wmm = info.artboard?.let { PdfScan.widthMm(it) }
        var hmm = info.artboard?.let { PdfScan.heightMm(it) }
        info.mediaBox?.let {
            val bw = PdfScan.widthMm(it)
            val bh = PdfScan.heightMm(it)
            val aw = wmm
            val ah = hmm
            if (aw != null && ah != null && (bw - aw > 0.5f || bh - ah > 0.5f)) {
                warnings += "Artboard ${MediaReport.fmtMm(aw)} \u00d7 ${MediaReport.fmtMm(ah)} mm " +
                    "inside a ${MediaReport.fmtMm(bw)} \u00d7 ${MediaReport.fmtMm(bh)} mm page (bleed / canvas)."
            }
        }
        // A page hint below 1 still gives at least one page. The renderer's own count replaces
        // this when the file opens.
        var pageCount = maxOf(1, info.pageHint)

        // These defaults stand if rendering fails, so a failed render still yields an UNKNOWN
        // vector report.
        var verdict: Verdict = Verdict.UNKNOWN
        var alphaStats: AlphaStats = AlphaStats.EMPTY
        var bmp: Bitmap? = null
        var outW = 0
        var outH = 0
        try {
            // PdfRenderer needs a seekable file descriptor, which is one reason the content is
            // copied to a real file first.
            ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY).use { pfd ->
                PdfRenderer(pfd).use { renderer ->
                    pageCount = renderer.pageCount
                    renderer.openPage(0).use { page ->
                        val ptW = page.width
                        val ptH = page.height
                        // Used only when the artboard gave no size; page.width and page.height are
                        // in points.
                        if (wmm == null || hmm == null) {
                            wmm = PdfScan.ptToMm(ptW.toFloat())
                            hmm = PdfScan.ptToMm(ptH.toFloat())
                        }
                        // The longest edge is scaled to exactly MAX_SCAN_DIM, which also scales
                        // small pages up. Example: a 612 × 792 pt page gives scale ≈ 1.293 and a
                        // 791 × 1024 bitmap.
                        val scale = MAX_SCAN_DIM.toFloat() / maxOf(ptW, ptH)
                        outW = maxOf(1, (ptW * scale).roundToInt())
                        outH = maxOf(1, (ptH * scale).roundToInt())
                        val full = Bitmap.createBitmap(outW, outH, Bitmap.Config.ARGB_8888)
                        page.render(full, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)

                        val pixels = IntArray(outW * outH)
                        full.getPixels(pixels, 0, outW, 0, 0, outW, outH)
                        val stats = AlphaStatsCalc.compute(pixels, outW, outH)
                        alphaStats = stats
                        // The page is rendered onto a transparent bitmap.
                        verdict = AlphaStatsCalc.verdict(stats, true)
                        bmp = preview(full)
                        if (bmp !== full) full.recycle()
                    }
                }
            }
        } catch (e: SecurityException) {
            // Thrown for password-protected files.
            warnings += "PDF is password-protected \u2014 size read from the file, drawing not checked."
        } catch (e: Exception) {
            warnings += "The phone\u2019s PDF renderer could not open this file " +
                "(${e.message ?: "unknown error"})."
        }

        if (pageCount > 1) warnings +=
            "$pageCount pages / artboards \u2014 only the first was checked."
        // Based on the rendered first page only.
        if (verdict == Verdict.OPAQUE) warnings +=
            "Every pixel of the page is painted \u2014 there is a filled background (often a white rectangle)."

        // width and height are the rendered bitmap's size, not the page's, and stay 0 when
        // rendering failed.
        return MediaReport(
            uri, name, size, FileKind.PDF, label,
            width = outW, height = outH,
            verdict = verdict, alpha = alphaStats, hasAlphaChannel = null,
            colorMode = if (info.usesCmyk) "CMYK" else null,
            dpiSource = if (wmm != null) DpiSource.VECTOR else DpiSource.NONE,
            mmW = wmm, mmH = hmm, vector = true,
            pages = pageCount, thumb = bmp, warnings = warnings,
        )
    }

    // --- PSD -------------------------------------------------------------------

    private fun psd(uri: Uri, name: String, size: Long, src: ByteSource): MediaReport {
        // A null header ends the analysis, since no field can be reported.
        val info = PsdMeta.read(src)
            ?: return MediaReport.failed(uri, name, size, "Unreadable PSD header", FileKind.PSD)
        val warnings = mutableListOf(W_PSD)
        // Colour mode 4 in the PSD header is CMYK.
        if (info.mode == 4) warnings += W_CMYK
        val (source, w, h) = physicalSize(info.width, info.height, info.dpiX, info.dpiY, warnings)
        return MediaReport(
            uri, name, size, FileKind.PSD, "PSD",
            width = info.width, height = info.height,
            verdict = Verdict.UNKNOWN, hasAlphaChannel = info.hasExtraChannel,
            colorMode = "${info.colorMode} ${info.depth}-bit",
            dpiX = info.dpiX, dpiY = info.dpiY, dpiSource = source,
            mmW = w, mmH = h,
            warnings = warnings,
        )
    }

    // --- SVG -------------------------------------------------------------------

    private fun svg(uri: Uri, name: String, size: Long, src: ByteSource): MediaReport {
        // ISO-8859-1 maps each byte to one char, so any byte sequence converts without errors and
        // string indices match byte offsets.
        val head = String(src.head(0, 65536), Charsets.ISO_8859_1)
        // Attributes are searched only in the root `<svg ...>` tag (at most 4000 chars), so sizes on
        // the elements inside it never match, and a name such as stroke-width is not taken for width.
        // Without `<svg` the whole 64 KB head is searched.
        val tag = head.indexOf("<svg", ignoreCase = true).let {
            if (it < 0) return@let head
            val end = head.indexOf('>', it).let { e -> if (e < 0) head.length else e }
            head.substring(it, minOf(end, it + 4000))
        }
        var wmm: Float? = null
        var hmm: Float? = null
        // If an attribute repeats, the last match wins. A value such as "100%" does not match the
        // regex, so it leaves that dimension null.
        for (m in svgAttr.findAll(tag)) {
            val value = m.groupValues[2].toFloatOrNull() ?: continue
            // Example: width="800" with no unit gives 800 / 96 × 25.4 ≈ 211.7 mm; width="21cm"
            // gives 210 mm.
            val mm = when (m.groupValues[3].lowercase()) {
                "mm" -> value
                "cm" -> value * 10f
                "in" -> value * 25.4f
                "pt" -> value / 72f * 25.4f
                "pc" -> value / 6f * 25.4f
                else -> value / 96f * 25.4f // px and user units
            }
            // The regex only captures width or height, so any match that is not width is height.
            if (m.groupValues[1].equals("width", true)) wmm = mm else hmm = mm
        }
        // viewBox user units are taken as px at 96 per inch.
        if (wmm == null || hmm == null) {
            // Groups 3 and 4 are the viewBox width and height. Example: "0 0 595 842" gives about
            // 157.4 × 222.8 mm. Only a dimension still missing is filled in.
            svgViewBox.find(tag)?.let { m ->
                wmm = wmm ?: m.groupValues[3].toFloatOrNull()?.let { it / 96f * 25.4f }
                hmm = hmm ?: m.groupValues[4].toFloatOrNull()?.let { it / 96f * 25.4f }
            }
        }
        return MediaReport(
            uri, name, size, FileKind.SVG, "SVG",
            verdict = Verdict.UNKNOWN,
            dpiSource = if (wmm != null && hmm != null) DpiSource.VECTOR else DpiSource.NONE,
            mmW = wmm, mmH = hmm, vector = true,
            warnings = listOf(W_SVG),
        )
    }

    // --- shared helpers ----------------------------------------------------------

    /** Decide how much to trust the mm figures for a given DPI reading. */
    private fun physicalSize(
        w: Int, h: Int, dpiX: Float?, dpiY: Float?, warnings: MutableList<String>,
    ): Triple<DpiSource, Float?, Float?> {
        // Without positive pixel dimensions there is no size, and no warning is added.
        if (w <= 0 || h <= 0) return Triple(DpiSource.NONE, null, null)
        if (dpiX != null && dpiX > 0) {
            // A missing or non-positive vertical DPI reuses the horizontal one.
            val y = dpiY?.takeIf { it > 0 } ?: dpiX
            // A screen-resolution tag makes the mm size nominal.
            if (dpiX < 100f) warnings += W_SCREEN_DPI
            return Triple(DpiSource.FILE, SizeCheck.mmFromPx(w, dpiX), SizeCheck.mmFromPx(h, y))
        }
        // No usable horizontal DPI means both axes use SizeCheck.ASSUMED_DPI, and the report is
        // marked ASSUMED.
        warnings += W_ASSUMED_DPI
        return Triple(DpiSource.ASSUMED, SizeCheck.mmFromPx(w, SizeCheck.ASSUMED_DPI), SizeCheck.mmFromPx(h, SizeCheck.ASSUMED_DPI))
    }

    /** Subsample while decoding so the longest edge is at most [MAX_SCAN_DIM]. */
    private fun decodeSampled(file: File, w: Int, h: Int): Bitmap? {
        // The sample size doubles until the integer-divided edge fits. Example: a 5000 px edge
        // gives 5000, 2500, 1250, 625, so the sample is 8. A 4096 px edge stops at 4 because 1024
        // is not over the limit.
        var sample = 1
        val longest = maxOf(w, h)
        while (longest / sample > MAX_SCAN_DIM) sample *= 2
        val opts = BitmapFactory.Options().apply {
            inSampleSize = sample
            inPreferredConfig = Bitmap.Config.ARGB_8888
            // inScaled = false stops density scaling, so the output size depends only on
            // inSampleSize.
            inScaled = false
        }
        return BitmapFactory.decodeFile(file.path, opts)
    }

    /**
     * Callers compare the result to the input by identity to decide what to recycle, so small
     * bitmaps come back as the same object. Example: 1024 × 768 scales by 0.5 to 512 × 384.
     */
    private fun preview(src: Bitmap): Bitmap {
        val longest = maxOf(src.width, src.height)
        if (longest <= PREVIEW_DIM) return src
        val scale = PREVIEW_DIM.toFloat() / longest
        return Bitmap.createScaledBitmap(
            src,
            maxOf(1, (src.width * scale).roundToInt()),
            maxOf(1, (src.height * scale).roundToInt()),
            true,
        )
    }

    /**
     * The lookbehind rejects names preceded by a word character or '-', so stroke-width and
     * data-height never match. Group 1 is the name, group 2 the number, and group 3 the optional
     * unit. Only quoted values match.
     */
    private val svgAttr = Regex(
        """(?<![\w-])(width|height)\s*=\s*["']\s*([\d.]+)\s*(mm|cm|in|pt|pc|px)?\s*["']""",
        RegexOption.IGNORE_CASE,
    )
    /**
     * The first two numbers (min-x, min-y) may be negative. Only the last two are read as the
     * size.
     */
    private val svgViewBox = Regex(
        """viewBox\s*=\s*["']\s*([-\d.]+)[\s,]+([-\d.]+)[\s,]+([\d.]+)[\s,]+([\d.]+)\s*["']""",
        RegexOption.IGNORE_CASE,
    )

    /**
     * Returns null when the provider gives no cursor or an empty one. A missing or null SIZE
     * column gives 0, which analyze treats as unknown.
     */
    private fun queryMeta(context: Context, uri: Uri): Pair<String, Long>? {
        context.contentResolver.query(uri, null, null, null, null)?.use { c ->
            if (c.moveToFirst()) {
                val ni = c.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                val si = c.getColumnIndex(OpenableColumns.SIZE)
                val name = if (ni >= 0) c.getString(ni).orEmpty() else ""
                val size = if (si >= 0 && !c.isNull(si)) c.getLong(si) else 0L
                return name to size
            }
        }
        return null
    }

    /** Copies the content into the app cache in 256 KB chunks, refusing
     *  anything larger than [MAX_BYTES]. */
    private fun copyToCache(context: Context, uri: Uri, name: String): File {
        val dir = File(context.cacheDir, "artwork").apply { mkdirs() }
        // Delete cached copies older than CACHE_TTL_MS.
        val now = System.currentTimeMillis()
        // Old copies are pruned only here, so leftovers from an interrupted run go away on a later
        // copy.
        dir.listFiles()?.forEach { if (now - it.lastModified() > CACHE_TTL_MS) it.delete() }

        // Only letters, digits, '.', '-' and '_' are kept, up to 60 chars, so "My Logo
        // (final).png" becomes "MyLogofinal.png". The nanoTime prefix keeps two copies of the same
        // name apart.
        val safe = name.filter { it.isLetterOrDigit() || it == '.' || it == '-' || it == '_' }
            .take(60)
        val dest = File(dir, "${System.nanoTime()}_$safe")
        try {
            // A provider that returns no stream gives null here, which is turned into an
            // IOException.
            context.contentResolver.openInputStream(uri)?.use { input ->
                dest.outputStream().use { out ->
                    val buf = ByteArray(256 * 1024)
                    var total = 0L
                    while (true) {
                        val n = input.read(buf)
                        if (n < 0) break
                        // total counts bytes read so far. The chunk that first pushes it past
                        // MAX_BYTES is never written.
                        total += n
                        // The limit is checked before the chunk is written, so the cache never holds
                        // more than MAX_BYTES. The catch below deletes the partial copy.
                        if (total > MAX_BYTES) {
                            throw IOException("Larger than ${MAX_BYTES / (1024 * 1024)} MB")
                        }
                        out.write(buf, 0, n)
                    }
                }
            } ?: throw IOException("Could not open the file")
        } catch (e: Exception) {
            // Neither the size limit nor a stream that fails partway (a dropped cloud download)
            // leaves a partial copy.
            dest.delete()
            // Rethrown so analyze turns the message into a failed report.
            throw e
        }
        return dest
    }

    const val W_AI_LEGACY =
        "Illustrator file saved without PDF compatibility \u2014 the phone cannot open it. " +
            "Ask the client to re-save with \u201cCreate PDF Compatible File\u201d ticked, or to export a PDF."
    const val W_JPEG_PHOTO =
        "JPEG cannot hold transparency. If the client sent this as a WhatsApp photo, " +
            "ask them to send the original file as a Document instead."
    const val W_SCREEN_DPI =
        "File is tagged at screen resolution, so the mm size is nominal. Judge by the dpi-at-fill figure."
    /**
     * The 300 dpi in this text is written by hand, so it has to change together with
     * SizeCheck.ASSUMED_DPI, which physicalSize uses.
     */
    const val W_ASSUMED_DPI =
        "No print size stored in the file \u2014 mm size assumes 300 dpi."
    /**
     * Added by the JPEG, TIFF, PDF and PSD readers.
     */
    const val W_CMYK =
        "CMYK colour \u2014 screen preview may differ from the print."
    const val W_SVG =
        "SVG is not rendered on the phone; size taken from the file header."
    const val W_PSD =
        "Photoshop pixels can\u2019t be read on the phone; only the header was checked. Ask for a PNG or TIFF export."
    /**
     * Added by the raster and TIFF readers only when the header declares alpha and the verdict is
     * OPAQUE.
     */
    const val W_FLATTENED =
        "Has an alpha channel, but every pixel is opaque \u2014 the background was flattened."
}
