/*
 * Builds test input files, either byte by byte (PNG, TIFF) or through Android's encoder (JPEG),
 * saves them under the app's files directory and drives the activity the way a user would on the
 * Media tab. A test gets a Uri from write and hands it to startApp as a launch intent or to pick
 * as a picker result. It then calls awaitRows, which lets the analysis worker finish, before
 * reading a row with row. The PNG and TIFF writers keep every header field explicit, so tests set
 * resolution and channel layout exactly.
 */
package com.almetec.app

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.zip.CRC32
import java.util.zip.Deflater

/** Files the tests write themselves, and the steps a user takes on the Media tab. */
object TestFiles {

    /** A PNG of [w] x [h]: RGBA (colour type 6) or RGB (2), with pHYs in pixels per metre. */
    fun png(w: Int, h: Int, colorType: Int = 6, ppm: Int? = null, trns: Boolean = false,
            argb: (Int, Int) -> Int): ByteArray {
        // Colour type 6 is RGBA with 4 bytes per pixel; any other value is written as 3-byte RGB,
        // so only types 6 and 2 give a file whose data matches its header.
        val channels = if (colorType == 6) 4 else 3
        val raw = ByteArrayOutputStream()
        for (y in 0 until h) {
            // Every scanline starts with filter byte 0, so the row is stored unfiltered.
            raw.write(0)
            for (x in 0 until w) {
                val p = argb(x, y)
                raw.write(p shr 16 and 0xFF); raw.write(p shr 8 and 0xFF); raw.write(p and 0xFF)
                // Alpha is the top byte of the ARGB int and goes last, after red, green and blue.
                if (channels == 4) raw.write(p ushr 24)
            }
        }
        val out = ByteArrayOutputStream()
        out.write(byteArrayOf(0x89.toByte(), 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A))
        // IHDR holds width, height, bit depth 8 and the colour type; ByteBuffer.allocate leaves
        // compression, filter and interlace at 0.
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(8).put(colorType.toByte()).array())
        // pHYs gets the same pixels-per-metre value for x and y with unit byte 1 (metre); for
        // example 11811 ppm × 0.0254 ≈ 300 dpi.
        ppm?.let { chunk(out, "pHYs", ByteBuffer.allocate(9).putInt(it).putInt(it).put(1).array()) }
        // The tRNS chunk is written so that readers can see that one is present.
        if (trns) chunk(out, "tRNS", byteArrayOf(0, 0, 0, 0, 0, 0))
        // Image data must be a zlib stream, which Deflater produces by default.
        chunk(out, "IDAT", deflate(raw.toByteArray()))
        chunk(out, "IEND", ByteArray(0))
        return out.toByteArray()
    }

    private fun chunk(out: ByteArrayOutputStream, type: String, data: ByteArray) {
        val t = type.toByteArray(Charsets.ISO_8859_1)
        // The CRC covers the chunk type and data but not the length.
        val crc = CRC32().apply { update(t); update(data) }
        // ByteBuffer is big-endian by default, the byte order PNG uses for lengths and CRCs.
        out.write(ByteBuffer.allocate(4).putInt(data.size).array())
        out.write(t); out.write(data)
        out.write(ByteBuffer.allocate(4).putInt(crc.value.toInt()).array())
    }

    fun deflate(data: ByteArray): ByteArray {
        val d = Deflater().apply { setInput(data); finish() }
        val out = ByteArrayOutputStream()
        val buf = ByteArray(65536)
        // Drains the compressor in 64 KiB pieces until all input, already marked finished, has
        // been written out.
        while (!d.finished()) out.write(buf, 0, d.deflate(buf))
        return out.toByteArray()
    }

    /** A real JPEG, encoded by Android, all one opaque colour. */
    fun jpeg(w: Int, h: Int): ByteArray {
        // The colour is fully opaque, so the encoded JPEG carries no transparency.
        val bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).apply { eraseColor(0xFF3366CC.toInt()) }
        return ByteArrayOutputStream().also { bmp.compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()
    }

    /** A PNG with a transparent background around an opaque block. */
    fun cutoutPng(): ByteArray = png(200, 100, ppm = 11811) { x, y ->
        if (x in 50 until 150 && y in 25 until 75) 0xFFCC2200.toInt() else 0
    }

    /** An opaque PNG of 827 x 1169 px at 100 dpi: A4 exactly. */
    fun a4Png(): ByteArray = png(827, 1169, colorType = 2, ppm = 3937) { _, _ -> 0xFFFFFFFF.toInt() }

    /** A classic TIFF of one image: [segments] are its strips (or tiles); [dpi] per resolution unit. */
    fun tiff(tags: Map<Int, LongArray>, segments: List<ByteArray>, be: Boolean = false,
                     tiled: Boolean = false, dpi: Long? = null): ByteArray {
        val all = tags.toMutableMap()
        var pos = 8L
        // Segments sit back to back from offset 8, right after the header, and each offset is the
        // running position: two 16-byte strips get offsets 8 and 24, and the IFD then starts at
        // 40. Tags 273/279 are TIFF's strip offsets and byte counts, and 324/325 the tile ones.
        all[if (tiled) 324 else 273] = LongArray(segments.size) { i -> pos.also { pos += segments[i].size } }
        all[if (tiled) 325 else 279] = LongArray(segments.size) { segments[it].size.toLong() }
        // Tags 282 and 283, TIFF's X and Y resolution, both get the same value.
        if (dpi != null) { all[282] = longArrayOf(dpi); all[283] = longArrayOf(dpi) }
        val ifd = pos.toInt()
        // TIFF entries must appear in ascending tag order, so the map is sorted.
        val entries = all.toSortedMap()
        // Out-of-line values start after the IFD's 2-byte count, its 12-byte entries and the
        // 4-byte next-IFD offset.
        var extra = ifd + 2 + entries.size * 12 + 4
        // Reserves 8 bytes per value, enough for a rational's numerator and denominator.
        val buf = ByteBuffer.allocate(extra + entries.values.sumOf { it.size * 8 })
            .order(if (be) ByteOrder.BIG_ENDIAN else ByteOrder.LITTLE_ENDIAN)
        buf.put((if (be) "MM" else "II").toByteArray()).putShort(42).putInt(ifd)
        segments.forEach { buf.put(it) }
        buf.putShort(entries.size.toShort())
        // Out-of-line values go into a second buffer at the same absolute offsets, because buf is
        // still being filled with entries at its current position.
        val values = ByteBuffer.allocate(buf.capacity()).order(buf.order())
        for ((tag, v) in entries) {
            val rational = tag == 282 || tag == 283
            // Type 5 is RATIONAL and type 4 is LONG.
            buf.putShort(tag.toShort()).putShort(if (rational) 5 else 4).putInt(v.size)
            // A single LONG fits in the entry's 4-byte value field; anything else, including every
            // rational, is stored at extra, and the field holds that offset.
            if (!rational && v.size == 1) { buf.putInt(v[0].toInt()); continue }
            buf.putInt(extra)
            // Each rational is written as value/1.
            for (x in v) { values.putInt(extra, x.toInt()); extra += 4; if (rational) { values.putInt(extra, 1); extra += 4 } }
        }
        // Next-IFD offset 0 ends the chain after one image.
        buf.putInt(0)
        // The result takes buf up to the end of the IFD and the rest, up to extra, from values.
        return buf.array().copyOf(extra).also { System.arraycopy(values.array(), buf.position(), it, buf.position(), extra - buf.position()) }
    }

    /**
     * These are base tags for an uncompressed image in one strip, since RowsPerStrip (278)
     * defaults to h. Pairs in more are added last and replace any base tag with the same number.
     */
    fun tiffTags(w: Int, h: Int, spp: Int, photometric: Int, compression: Int = 1,
                       rows: Int = h, bits: Int = 8, vararg more: Pair<Int, LongArray>) = mapOf(
        256 to longArrayOf(w.toLong()), 257 to longArrayOf(h.toLong()),
        258 to LongArray(spp) { bits.toLong() }, 259 to longArrayOf(compression.toLong()),
        262 to longArrayOf(photometric.toLong()), 277 to longArrayOf(spp.toLong()),
        278 to longArrayOf(rows.toLong()),
    ) + more

    fun write(name: String, bytes: ByteArray): Uri {
        // Files go under filesDir/picked, which is created if missing; a file with the same name
        // is overwritten.
        val dir = File(RuntimeEnvironment.getApplication().filesDir, "picked").apply { mkdirs() }
        return Uri.fromFile(File(dir, name).apply { writeBytes(bytes) })
    }

    fun startApp(intent: Intent? = null): Activity {
        // With an intent, the activity starts as if another app had sent it.
        val controller = if (intent == null) Robolectric.buildActivity(MainActivity::class.java)
        else Robolectric.buildActivity(MainActivity::class.java, intent)
        // setup runs create, start and resume; idling then runs what those steps posted.
        return controller.setup().get().also { ShadowLooper.idleMainLooper() }
    }

    fun openMediaTab(activity: Activity) {
        // Tab 1 is Media.
        activity.requireViewById<TabLayout>(R.id.tabs).getTabAt(1)!!.select()
        ShadowLooper.idleMainLooper()
    }

    /** Taps [button] and answers the picker it opens with [uris]. */
    fun pick(activity: Activity, button: Int, uris: List<Uri>) {
        activity.requireViewById<View>(button).performClick()
        // The button is expected to start a picker for a result. The request is taken and the
        // queue cleared, so later checks of started activities, such as the Share chooser, see
        // only what comes after.
        val request = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).clearNextStartedActivities()
        val result = Intent().apply {
            // The picked Uris come back as ClipData, the first as the clip's initial item and the
            // rest added after it, so uris must not be empty.
            clipData = ClipData.newRawUri(null, uris[0]).apply { uris.drop(1).forEach { addItem(ClipData.Item(it)) } }
        }
        // Delivers RESULT_OK to the activity's result handling as if the picker had returned.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, result)
    }

    /** Waits for the analysis worker until the list holds [count] rows, and lays them out. */
    fun awaitRows(activity: Activity, count: Int): RecyclerView {
        val list = activity.requireViewById<RecyclerView>(R.id.list)
        // Polls up to 400 times with 25 ms sleeps, about 10 seconds. Real sleeps are needed
        // because the analysis runs off the main thread, while idling delivers the results it
        // posts.
        for (i in 0 until 400) {
            ShadowLooper.idleMainLooper()
            // Stops once the row count matches and the progress view is hidden; on timeout it
            // falls through, and the caller's assertions fail instead.
            if (list.adapter!!.itemCount == count && activity.requireViewById<View>(R.id.progress).visibility != View.VISIBLE) break
            Thread.sleep(25)
        }
        // A RecyclerView creates view holders only when laid out, so it is measured and laid out
        // at 1080 × 4000 px, tall enough for the few rows the tests use.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        return list
    }

    /** The texts of one row of the Media list. */
    fun row(list: RecyclerView, position: Int, id: Int): TextView =
        list.findViewHolderForAdapterPosition(position)!!.itemView.requireViewById<TextView>(id)
}
