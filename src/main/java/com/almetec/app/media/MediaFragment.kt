/*
 * Runs the media screen: a photo picker limited to images and a document picker for any type both
 * feed the chosen URIs to the activity-scoped MediaViewModel. Its reports, margin and busy
 * LiveData drive the list, the empty label and the progress bar. Because the view model belongs to
 * the activity, the reports outlive this fragment's view. Tapping a row opens a details dialog
 * built from that report and the current margin, with share and copy actions for a text summary.
 * The binding is only valid between onCreateView and onDestroyView.
 */
package com.almetec.app.media

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.almetec.app.R
import com.almetec.app.databinding.DialogDetailsBinding
import com.almetec.app.databinding.FragmentMediaBinding

/**
 * Media studio: pick photos or files, get a per-file verdict — resolution,
 * print DPI and which paper standards it fits — plus a details dialog with
 * the numbers explained and shareable.
 */
class MediaFragment : Fragment() {

    private var _binding: FragmentMediaBinding? = null
    /**
     * Throws if used outside the view's lifetime; the observers that touch it are tied to
     * viewLifecycleOwner, so they stop when the view is destroyed.
     */
    private val binding get() = _binding!!

    private val vm: MediaViewModel by activityViewModels()
    private lateinit var adapter: MediaAdapter

    // Photo Picker: several images at once.
    private val pickFromGallery =
        registerForActivityResult(ActivityResultContracts.PickMultipleVisualMedia()) { uris ->
            vm.add(requireContext(), uris)
        }

    // Document picker: any files from any provider.
    private val pickFromFiles =
        registerForActivityResult(ActivityResultContracts.OpenMultipleDocuments()) { uris ->
            vm.add(requireContext(), uris)
        }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentMediaBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A fresh adapter is made for each view, and the observers below fill it straight away
        // from the view model's current values.
        adapter = MediaAdapter { report -> showDetails(report) }
        binding.list.layoutManager = LinearLayoutManager(requireContext())
        binding.list.adapter = adapter

        binding.btnGallery.setOnClickListener {
            pickFromGallery.launch(
                PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)
            )
        }
        binding.btnFiles.setOnClickListener {
            // All files; PDFs included.
            pickFromFiles.launch(arrayOf("*/*"))
        }
        binding.btnClear.setOnClickListener { vm.clear() }

        // The switch starts on for any positive stored margin, and a null margin counts as off. It
        // is set before the listener is attached, so restoring it does not call setPrinterMargin.
        binding.swMargin.isChecked = (vm.margin.value ?: 0f) > 0f
        binding.swMargin.setOnCheckedChangeListener { _, on -> vm.setPrinterMargin(on) }

        // Each new report list is paired with the current margin, and a null margin is treated as
        // 0f.
        vm.reports.observe(viewLifecycleOwner) { list ->
            adapter.submit(list, vm.margin.value ?: 0f)
            binding.tvEmpty.isVisible = list.isEmpty()
        }
        // The printer-margin switch changes fits, not the evaluation: just
        // refresh the rows against the current list.
        vm.margin.observe(viewLifecycleOwner) { margin ->
            adapter.submit(vm.reports.value ?: emptyList(), margin)
        }
        // Shows the progress bar for as long as the view model reports busy.
        vm.busy.observe(viewLifecycleOwner) { b ->
            binding.progress.isVisible = b
        }
    }

    private fun showDetails(r: MediaReport) {
        val ctx = requireContext()
        // Uses the same margin as the list, so the dialog's fits match the row that was tapped.
        val fits = r.fits(vm.margin.value ?: 0f)

        val db = DialogDetailsBinding.inflate(layoutInflater)
        db.preview.setImageBitmap(r.thumb)
        // Hides the preview when the report has no thumbnail instead of leaving an empty image.
        db.preview.isGone = r.thumb == null
        db.tvHeadline.text = ReportText.title(r)
        db.tvHeadline.setTextColor(ContextCompat.getColor(ctx, ReportText.colorRes(r)))
        db.tvExplain.text = ReportText.explain(r)
        // Sheet-in-paper diagram of the file's size against the fitting standards.
        db.paperFit.set(r.mmW, r.mmH, fits)
        // Start with a landscape sheet only when every fit is landscape; tap
        // the diagram (or its rotate button) to flip it.
        db.paperFit.sheetLandscape = fits.isNotEmpty() && fits.all { it.landscape }
        // No fit → nothing to draw.
        db.paperFit.isVisible = fits.isNotEmpty()
        // The rotate button follows the diagram's visibility, so it is hidden when there are no
        // fits.
        db.btnRotate.isVisible = db.paperFit.isVisible
        db.paperFit.setOnClickListener { db.paperFit.toggleOrientation() }
        db.btnRotate.setOnClickListener { db.paperFit.toggleOrientation() }
        db.tvFacts.text = ReportText.facts(r, fits)
        db.tvWarnings.isVisible = r.warnings.isNotEmpty()
        // Each warning gets a ⚠ prefix, and warnings are separated by a blank line.
        if (r.warnings.isNotEmpty()) {
            db.tvWarnings.text = r.warnings.joinToString("\n\n") { "⚠ $it" }
        }

        // The summary is built once when the dialog opens, so Share and Copy send the same text
        // even if the margin changes while the dialog is open.
        val summary = ReportText.summary(r, fits)
        MaterialAlertDialogBuilder(ctx)
            .setView(db.root)
            .setPositiveButton(R.string.share_summary) { _, _ -> share(summary) }
            .setNeutralButton(R.string.copy_summary) { _, _ -> copy(summary) }
            .setNegativeButton(R.string.close, null)
            .show()
    }

    private fun share(text: String) {
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, text)
        }
        // A chooser titled with the share string lets the user pick the target app every time.
        startActivity(Intent.createChooser(intent, getString(R.string.share_summary)))
    }

    private fun copy(text: String) {
        val cm = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // "AlmeTec" is only the clip's label; the clip's text is the summary.
        cm.setPrimaryClip(ClipData.newPlainText("AlmeTec", text))
        Toast.makeText(requireContext(), R.string.copied, Toast.LENGTH_SHORT).show()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears the binding so the destroyed view hierarchy isn't kept while the fragment itself
        // lives on.
        _binding = null
    }
}
