/*
 * Decodes PackBits data into a buffer of exactly expected bytes, stopping when either the input or
 * the output runs out.
 */
package com.almetec.app.media

import java.util.Arrays
import kotlin.math.min

/** PackBits run-length decoding.
 *
 * Output is zero-padded when the input runs short. */
object PackBits {
    fun decode(input: ByteArray, expected: Int): ByteArray {
        val out = ByteArray(expected)
        var i = 0
        var o = 0
        while (i < input.size && o < expected) {
            val n = input[i++].toInt()
            when {
                n >= 0 -> {
                    // A literal run copies n+1 bytes, clipped to the space left in both arrays.
                    val run = min(n + 1, min(expected - o, input.size - i))
                    if (run <= 0) return out
                    System.arraycopy(input, i, out, o, run)
                    i += run
                    o += run
                }
                // n from -127 to -1 repeats the next byte 1-n times, so -3 writes 4 copies; -128
                // does nothing.
                n != -128 -> {
                    if (i >= input.size) return out
                    val v = input[i++]
                    val run = min(1 - n, expected - o)
                    val end = o + run
                    Arrays.fill(out, o, end, v)
                    o = end
                }
            }
        }
        return out
    }
}
