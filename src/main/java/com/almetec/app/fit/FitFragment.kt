/*
 * Works out how many stickers of a given size fit on a sheet, then shows the count, a layout
 * description, a preview and the number of sheets needed for a wanted quantity. Dropdown picks,
 * text edits and the rotate switch all lead to recompute. It reads the fields, scales the sticker
 * sizes by the chosen unit factor, calls FitCalculator.compute and writes the result to the views.
 * Every recompute ends with save, which stores the inputs so onViewCreated can restore them next
 * time. All view work assumes the binding exists, which holds only between onCreateView and
 * onDestroyView.
 */
package com.almetec.app.fit

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.EditText
import androidx.fragment.app.Fragment
import com.almetec.app.R
import com.almetec.app.databinding.FragmentFitBinding
import kotlin.math.ceil

class FitFragment : Fragment() {

    /**
     * Backing field for the view binding; it is null outside the view lifetime, and save checks it
     * before touching any view.
     */
    private var _binding: FragmentFitBinding? = null
    /**
     * Non-null accessor that throws once onDestroyView has cleared the field.
     */
    private val binding get() = _binding!!

    private var unitIndex = 0   // defaults to mm
    /**
     * Starting paper index, matching the default used when no preference is stored.
     */
    private var paperIndex = 2

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentFitBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Same preferences file that save writes, so these reads return the values from the last
        // session.
        val prefs = requireContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE)

        // ---- Unit dropdown --------------------------------------------------
        unitIndex = prefs.getInt(KEY_UNIT, 0).coerceIn(0, FitCalculator.UNITS.lastIndex)
        binding.ddUnit.setAdapter(
            ArrayAdapter(
                requireContext(),
                android.R.layout.simple_list_item_1,
                FitCalculator.UNITS.map { it.first }
            )
        )
        // Uses the clamped index; passing false keeps the dropdown from filtering its list against
        // this text.
        binding.ddUnit.setText(FitCalculator.UNITS[unitIndex].first, false)
        // Position maps straight to UNITS because the adapter was built from UNITS in the same
        // order.
        binding.ddUnit.setOnItemClickListener { _, _, pos, _ ->
            unitIndex = pos
            recompute()
        }

        // ---- Paper dropdown -------------------------------------------------
        paperIndex = prefs.getInt(KEY_PAPER, 2).coerceIn(0, FitCalculator.PAPERS.lastIndex)
        binding.ddPaper.setAdapter(
            ArrayAdapter(
                requireContext(),
                android.R.layout.simple_list_item_1,
                FitCalculator.PAPERS.map { it.label }
            )
        )
        binding.ddPaper.setText(FitCalculator.PAPERS[paperIndex].label, false)
        binding.ddPaper.setOnItemClickListener { _, _, pos, _ ->
            paperIndex = pos
            applyPaperVisibility()
            recompute()
        }
        // Sets the custom row's visibility for the restored paper before the first recompute.
        applyPaperVisibility()

        // ---- Restore inputs -------------------------------------------------
        binding.etStickerW.setText(prefs.getString(KEY_SW, ""))
        binding.etStickerH.setText(prefs.getString(KEY_SH, ""))
        binding.etSheetW.setText(prefs.getString(KEY_CW, ""))
        binding.etSheetH.setText(prefs.getString(KEY_CH, ""))
        binding.etMargin.setText(prefs.getString(KEY_MARGIN, "0"))
        binding.etGap.setText(prefs.getString(KEY_GAP, "0"))
        binding.swRotate.isChecked = prefs.getBoolean(KEY_ROTATE, true)

        // Fields are restored before this watcher is attached, so restoring does not recompute
        // once per field; the single call at the end of this method does it.
        val watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, st: Int, c: Int, a: Int) {}
            override fun onTextChanged(s: CharSequence?, st: Int, b: Int, c: Int) {}
            override fun afterTextChanged(s: Editable?) = recompute()
        }
        listOf(
            binding.etStickerW, binding.etStickerH,
            binding.etSheetW, binding.etSheetH,
            binding.etMargin, binding.etGap, binding.etNeeded
        ).forEach { it.addTextChangedListener(watcher) }

        binding.swRotate.setOnCheckedChangeListener { _, _ -> recompute() }
        // Reset clears only the sticker sizes, quantity, margin, gap and rotate switch; the sheet
        // fields, unit and paper stay. Each setText also fires the watcher, so recompute runs
        // several times.
        binding.btnReset.setOnClickListener {
            binding.etStickerW.setText("")
            binding.etStickerH.setText("")
            binding.etNeeded.setText("")
            binding.etMargin.setText("0")
            binding.etGap.setText("0")
            binding.swRotate.isChecked = true
            recompute()
        }

        recompute()
    }

    // Only the custom sheet size entry shows the custom sheet row
    private fun applyPaperVisibility() {
        binding.rowCustomSheet.visibility = if (paperIndex == FitCalculator.CUSTOM_INDEX) View.VISIBLE else View.GONE
    }

    private fun recompute() {
        // The unit factor scales only the sticker sizes into millimetres; sheet size, margin and
        // gap are used as entered.
        val u = FitCalculator.UNITS[unitIndex].second
        val sw = value(binding.etStickerW) * u
        val sh = value(binding.etStickerH) * u

        val paper = FitCalculator.PAPERS[paperIndex]
        val cw: Float
        val ch: Float
        if (paperIndex == FitCalculator.CUSTOM_INDEX) {
            cw = value(binding.etSheetW)
            ch = value(binding.etSheetH)
        } else {
            cw = paper.w
            ch = paper.h
        }
        val margin = value(binding.etMargin)
        val gap = value(binding.etGap)

        // Blank or unparsable fields read as 0 through value, so any missing dimension ends here
        // with the hint instead of a result.
        if (sw <= 0f || sh <= 0f || cw <= 0f || ch <= 0f) {
            binding.tvCount.text = "\u2014"
            binding.tvDetail.text = getString(R.string.result_hint)
            binding.preview.setResult(null)
            binding.tvSheets.text = ""
            save()
            return
        }

        val result = FitCalculator.compute(
            cw, ch, sw, sh, margin, gap,
            binding.swRotate.isChecked
        )
        binding.preview.setResult(result)

        // A zero count means no sticker fits; the quantity line below is skipped because it
        // divides by the count.
        if (result.empty) {
            binding.tvCount.text = "0"
            val stickerLabel = "A ${fmt(sw)} x ${fmt(sh)} mm sticker"
            binding.tvDetail.text = "$stickerLabel does not fit on this sheet" +
                if (margin > 0f) " with a ${fmt(margin)} mm margin." else "."
            binding.tvSheets.text = ""
            save()
            return
        }

        val sheetLabel = if (paperIndex == FitCalculator.CUSTOM_INDEX) {
            "${fmt(result.sheetW)} x ${fmt(result.sheetH)} mm"
        } else {
            // Keeps the label text before the first double space; a label without one is used
            // whole.
            val name = paper.label.substringBefore("  ")
            "$name ${if (result.landscape) "landscape" else "portrait"}"
        }
        binding.tvCount.text = "${result.count} per sheet"

        // Mixed orientations are described by their counts, and a single orientation as a columns
        // by rows grid.
        val layout = if (result.turned != 0 && result.upright != 0)
            "${result.upright} upright + ${result.turned} turned"
        else "${result.cols} x ${result.rows} grid"

        // Index 0 is millimetres, so the size is shown once; other units show the typed text plus
        // the millimetre conversion.
        val stickerSize = if (unitIndex == 0) {
            "${fmt(sw)} x ${fmt(sh)} mm"
        } else {
            "${binding.etStickerW.text} x ${binding.etStickerH.text} " +
                "${FitCalculator.UNITS[unitIndex].first} (${fmt(sw)} x ${fmt(sh)} mm)"
        }
        binding.tvDetail.text = buildString {
            append(stickerSize).append(" on ").append(sheetLabel)
            append("\n").append(layout)
            append(" \u00b7 ").append(fmt(result.coverage)).append("% of the sheet used")
            if (margin > 0f) append(" \u00b7 ").append(fmt(margin)).append(" mm margin")
            if (gap > 0f) append(" \u00b7 ").append(fmt(gap)).append(" mm gap")
        }

        val needed = binding.etNeeded.text?.toString()?.trim()?.toIntOrNull() ?: 0
        binding.tvSheets.text = if (needed > 0) {
            // Rounds up: 25 wanted at 12 per sheet gives ceil(2.08) = 3 sheets, 36 prints and 11
            // spare.
            val sheets = ceil(needed.toDouble() / result.count).toInt()
            val prints = sheets * result.count
            val spare = prints - needed
            "\u2192 $sheets sheet${if (sheets == 1) "" else "s"} \u00b7 prints $prints" +
                if (spare > 0) " ($spare spare)" else ""
        } else ""

        save()
    }

    /**
     * Returns early without a view because every stored value comes from the binding; the quantity
     * field is not saved.
     */
    private fun save() {
        if (_binding == null) return
        requireContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putInt(KEY_UNIT, unitIndex)
            .putInt(KEY_PAPER, paperIndex)
            .putString(KEY_SW, binding.etStickerW.text?.toString())
            .putString(KEY_SH, binding.etStickerH.text?.toString())
            .putString(KEY_CW, binding.etSheetW.text?.toString())
            .putString(KEY_CH, binding.etSheetH.text?.toString())
            .putString(KEY_MARGIN, binding.etMargin.text?.toString())
            .putString(KEY_GAP, binding.etGap.text?.toString())
            .putBoolean(KEY_ROTATE, binding.swRotate.isChecked)
            .apply()
    }

    /**
     * A comma is accepted as the decimal separator, so "2,5" reads as 2.5; empty or unparsable
     * text gives 0.
     */
    private fun value(et: EditText): Float {
        return et.text?.toString()?.trim()?.replace(',', '.')?.toFloatOrNull() ?: 0f
    }

    /**
     * Whole values print without decimals and others with one: 3.0 gives "3", 2.54 gives "2.5".
     */
    private fun fmt(v: Float): String {
        val r = v.toInt()
        return if (v == r.toFloat()) r.toString() else "%.1f".format(v)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the fragment does not keep destroyed views.
        _binding = null
    }

    /**
     * The restore in onViewCreated and save share this file name and these keys, so renaming them
     * loses stored inputs.
     */
    companion object {
        private const val PREFS = "fit"
        private const val KEY_UNIT = "unit"
        private const val KEY_PAPER = "paper"
        private const val KEY_SW = "sw"
        private const val KEY_SH = "sh"
        private const val KEY_CW = "cw"
        private const val KEY_CH = "ch"
        private const val KEY_MARGIN = "margin"
        private const val KEY_GAP = "gap"
        private const val KEY_ROTATE = "rotate"
    }
}
