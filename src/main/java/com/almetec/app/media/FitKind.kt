package com.almetec.app.media

/** Whether a media fits as-is, fits when rotated, or is too big. */
enum class FitKind { FITS, FITS_ROTATED, TOO_BIG }
