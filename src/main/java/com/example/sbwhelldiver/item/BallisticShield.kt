/*
 * Rules for fighting behind the ballistic shield. canAim is asked twice per rendered arm (before
 * and after), so it is a pure check of what the player holds.
 */
package com.example.sbwhelldiver.item

import net.minecraft.world.entity.player.Player

object BallisticShield {
    /** A one-handed gun can be aimed over the shield while the shield is in the off hand. */
    fun canAim(player: Player): Boolean = player.offhandItem.item is BallisticShieldItem
}
