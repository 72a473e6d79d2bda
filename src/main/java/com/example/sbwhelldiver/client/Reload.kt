/*
 * Naming of sided reload clips: a reload, and each of its tracks, ends in the letter of the side
 * it works on ('r' or 'l'); for a track only the part before any '@' or '?' counts.
 */
package com.example.sbwhelldiver.client

object Reload {
    /** The side letter of [track], e.g. 'r' for "load_in_r@2", or null for an empty name. */
    @JvmStatic
    fun sideOf(track: String): Char? = track.substringBefore('@').substringBefore('?').lastOrNull()
}
