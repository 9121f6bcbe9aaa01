/*
 * Four DPI bands, declared in the order GOOD, OK, LOW, BAD.
 */
package com.almetec.app.media

enum class DpiBand { GOOD, OK, LOW, BAD }
