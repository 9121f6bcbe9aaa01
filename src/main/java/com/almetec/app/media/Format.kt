package com.almetec.app.media

import java.util.Locale

/** Format a percentage to one decimal. */
fun pct(v: Float): String = String.format(Locale.US, "%.1f%%", v)

/** Render a byte count as B / KB / MB. */
fun humanSize(bytes: Long): String = when {
    // Thresholds are binary: 1,048,576 bytes shows as 1.0 MB, and 1,536 bytes as 2 KB.
    bytes >= 1_048_576 -> String.format(Locale.US, "%.1f MB", bytes / 1_048_576.0)
    bytes >= 1_024 -> String.format(Locale.US, "%.0f KB", bytes / 1_024.0)
    else -> "$bytes B"
}
