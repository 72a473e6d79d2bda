/*
 * TACZ gun test shared by client and server. Callers check ModList.get().isLoaded("tacz") first,
 * so the TACZ class is only touched when the mod is present.
 */
package com.example.sbwhelldiver.compat

import com.tacz.guns.api.item.IGun
import net.minecraft.world.item.ItemStack

object TaczShieldAim {
    /** Whether the stack is a TACZ gun (its item implements IGun). */
    fun isGun(stack: ItemStack): Boolean = !stack.isEmpty && stack.item is IGun
}
