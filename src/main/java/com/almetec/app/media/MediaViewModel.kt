package com.almetec.app.media

import android.content.Context
import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Holds the toolkit's list of analyzed files. Files are analyzed one at a time
 * on a single background worker.
 */
class MediaViewModel : ViewModel() {

    private val items = ArrayList<MediaReport>()
    private val worker: ExecutorService = Executors.newSingleThreadExecutor()
    private var outstanding = 0

    private val _reports = MutableLiveData<List<MediaReport>>(emptyList())
    val reports: LiveData<List<MediaReport>> = _reports

    private val _busy = MutableLiveData(false)
    val busy: LiveData<Boolean> = _busy

    /**
     * Printer margin in mm applied to size checks (3 when enabled, else 0).
     */
    private val _margin = MutableLiveData(0f)
    val margin: LiveData<Float> = _margin

    fun setPrinterMargin(on: Boolean) { _margin.value = if (on) SizeCheck.PRINTER_MARGIN else SizeCheck.DEFAULT_MARGIN }

    /** Queue [uris] for analysis, drop them onto the list as they're done. */
    fun add(context: Context, uris: List<Uri>) {
        if (uris.isEmpty()) return
        val appCtx = context.applicationContext
        // Counting the whole batch before any task is queued keeps an early finisher from reaching
        // zero and clearing busy while the rest still wait.
        synchronized(items) { outstanding += uris.size }
        // setValue needs the main thread, so add must be called there; workers only use postValue.
        _busy.value = true
        for (uri in uris) {
            worker.execute {
                val report = try {
                    ArtworkAnalyzer.analyze(appCtx, uri)
                } catch (t: Throwable) {
                    // Any analysis failure becomes an error report for that file.
                    MediaReport.failed(uri, uri.lastPathSegment ?: "file", 0L, t.message)
                }
                synchronized(items) {
                    // A re-pick of the same file replaces the old report rather than
                    // stacking duplicates.
                    items.removeAll { it.uri == report.uri }
                    items.add(report)
                    // Observers get a copy, so later tasks mutating items never change a list
                    // already posted.
                    _reports.postValue(items.toList())
                    outstanding--
                    if (outstanding <= 0) _busy.postValue(false)
                }
            }
        }
    }

    fun clear() {
        synchronized(items) {
            // Queued analyses are not cancelled and still add their reports after the list is
            // cleared.
            items.clear()
            _reports.postValue(emptyList())
        }
    }

    override fun onCleared() {
        super.onCleared()
        worker.shutdownNow()
    }
}
