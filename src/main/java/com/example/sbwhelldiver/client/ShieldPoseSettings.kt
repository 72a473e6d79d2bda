/*
 * First-person hand poses used by the client renderers; [get] gives the current settings. Only
 * the FRV gunner's hands ([frvGun]) live here.
 */
package com.example.sbwhelldiver.client

class ShieldPoseSettings(val frvGun: FrvGunHands) {
    companion object {
        private val current = ShieldPoseSettings(FrvGunHands())

        @JvmStatic
        fun get(): ShieldPoseSettings = current
    }
}
