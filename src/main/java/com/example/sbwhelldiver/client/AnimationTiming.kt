/*
 * Starts a Superb Warfare animation part-way through. A client often sees an event a tick or more
 * after it happened (a shot fired reloadAge ticks ago, a levelling begun firstMountAge ticks ago),
 * so the animation is played and its start moved back by that age, and it shows the pose it has
 * reached by now instead of starting over.
 */
package com.example.sbwhelldiver.client

import com.atsuishio.superbwarfare.client.animation.AnimationContext
import com.atsuishio.superbwarfare.client.animation.AnimationPlayType

/** Plays animations as if they had started some ticks ago. */
object AnimationTiming {
    /** Milliseconds in one game tick; the context keeps start times in milliseconds. */
    private const val TICK_MILLIS = 50L

    /** Plays [name] with no blend, started [age] ticks ago; a negative age counts as 0. */
    fun play(context: AnimationContext, name: String, type: AnimationPlayType, age: Int) {
        context.playAnimation(name, type, 0)
        context.startTimes.computeIfPresent(name) { _, start -> start - age.coerceAtLeast(0) * TICK_MILLIS }
    }
}
