/*
 * Energy stored on a beacon item stack, kept in the stack's custom data under one key. A beacon
 * made by hand has none until set is called; the creative tab fills it to capacity().
 */
package com.example.sbwhelldiver.survival

import net.minecraft.core.component.DataComponents
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.component.CustomData

object BeaconEnergy {
    private const val KEY = "BeaconEnergy"
    private const val CAPACITY = 100

    /** Energy a full beacon holds. */
    fun capacity(): Int = CAPACITY

    /** Stores [energy], clamped to 0..capacity(), on [stack]. */
    fun set(stack: ItemStack, energy: Int) {
        CustomData.update(DataComponents.CUSTOM_DATA, stack) { it.putInt(KEY, energy.coerceIn(0, CAPACITY)) }
    }
}
