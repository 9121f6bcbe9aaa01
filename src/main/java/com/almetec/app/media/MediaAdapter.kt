/*
 * Binds a list of MediaReport values into RecyclerView rows, one per report, showing the
 * thumbnail, name, verdict title in its colour, a joined fact line and the paper standards the
 * file fits. submit replaces the list and the printer margin together and redraws every row. Each
 * bind then uses the stored margin to compute that row's fits, so the rows and the margin stay in
 * step. A tap on a row passes its report to the onClick callback.
 */
package com.almetec.app.media

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.almetec.app.databinding.ItemMediaBinding

/** Compact row per evaluated file: preview + format/size/DPI facts + the
 *  verdict. Tapping a row hands its report to [onClick]. */
class MediaAdapter(
    private val onClick: (MediaReport) -> Unit
) : RecyclerView.Adapter<MediaAdapter.Holder>() {

    private var items: List<MediaReport> = emptyList()
    /**
     * Printer margin handed to MediaReport.fits on every bind; it stays 0f until the first submit.
     */
    private var margin: Float = 0f

    fun submit(list: List<MediaReport>, margin: Float) {
        items = list
        this.margin = margin
        // A full redraw is needed because fits depend on the margin, so a margin change alone can
        // alter every row.
        notifyDataSetChanged()
    }

    class Holder(val binding: ItemMediaBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(ItemMediaBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val r = items[position]
        val ctx = holder.binding.root.context
        val b = holder.binding

        b.thumb.setImageBitmap(r.thumb)
        b.thumb.contentDescription = r.formatLabel

        b.tvName.text = r.name
        b.tvVerdict.text = ReportText.title(r)
        b.tvVerdict.setTextColor(ContextCompat.getColor(ctx, ReportText.colorRes(r)))

        // One fact line: "PNG · 2508×3541 px · 300 DPI · 2.4 MB".
        b.tvInfo.text = summary(r)

        // Recomputed on each bind rather than cached, so a new margin from submit takes effect on
        // redraw; an empty result hides the fit line.
        val fits = r.fits(margin)
        if (fits.isEmpty()) {
            b.tvFit.visibility = View.GONE
        } else {
            b.tvFit.visibility = View.VISIBLE
            b.tvFit.text = ReportText.fitSpannable(ctx, fits)
        }

        b.root.setOnClickListener { onClick(r) }
    }

    private fun summary(r: MediaReport): String {
        // Unreadable reports show only their error text, or a fixed message when error is null,
        // with none of the other facts.
        if (r.verdict == Verdict.UNREADABLE) return r.error ?: "Unreadable file"
        val parts = buildList {
            add(r.formatLabel)
            if (r.sizeLine.isNotEmpty()) add(r.sizeLine)
            r.dpiLine?.let { add(it) }
            // A byte count of zero or less is left out, so a PNG with an empty sizeLine, a null
            // dpiLine and 0 bytes shows just "PNG".
            if (r.sizeBytes > 0) add(humanSize(r.sizeBytes))
        }
        return parts.joinToString(" · ")
    }
}
