/*
 * Per-emitter flamethrower timing shared by the FRV flamer, the flame sentry and the flame guard
 * dog. Holding the trigger lights the burner (IGNITING) for IGNITION_TICKS, after which the jet
 * sprays and advance reports one jet every JET_INTERVAL ticks; letting go, losing readiness or
 * running below JET_COST fuel puts it OFF at once. OFF must stay ordinal 0: synced flame states
 * default to 0.
 */
package com.example.sbwhelldiver.entity

class FlameClock {
    enum class State { OFF, IGNITING, SPRAYING }

    var state = State.OFF
        private set
    /** Game tick the current state began. */
    private var since = 0L

    /**
     * Steps the clock to [now]. [ready] is whether the emitter may fire at all (alive, deployed,
     * aimed); [ammo] is the fuel left. Returns true on a tick that emits one jet, which costs the
     * caller JET_COST fuel.
     */
    fun advance(now: Long, pressed: Boolean, ready: Boolean, ammo: Int): Boolean {
        if (!pressed || !ready || ammo < JET_COST) {
            set(State.OFF, now)
            return false
        }
        if (state == State.OFF) set(State.IGNITING, now)
        if (state == State.IGNITING && now - since >= IGNITION_TICKS) set(State.SPRAYING, now)
        return state == State.SPRAYING && (now - since) % JET_INTERVAL == 0L
    }

    private fun set(next: State, now: Long) {
        if (state != next) { state = next; since = now }
    }

    companion object {
        /** Direct damage of one jet on each target it reaches. */
        const val DIRECT_DAMAGE_PER_JET = 4.0f
        /** Reach of the jet in blocks. */
        const val RANGE = 12.0
        const val IGNITION_TICKS = 10
        const val JET_INTERVAL = 1
        const val JET_COST = 2
    }
}
