/*
 * Resupply cases handed out by supply boxes (the FRV supply's rear box). collectCase gives the
 * player one case, dropping it at their feet when the inventory is full; playPickupSound plays the
 * pickup cue for everyone nearby.
 */
package com.example.sbwhelldiver.survival

import com.example.sbwhelldiver.init.ModItems
import com.example.sbwhelldiver.init.ModSounds
import net.minecraft.server.level.ServerPlayer
import net.minecraft.sounds.SoundSource
import net.minecraft.world.item.ItemStack
import net.minecraft.world.level.Level

object ResupplyAmmo {
    fun collectCase(player: ServerPlayer) {
        val case = ItemStack(ModItems.SUPPLY_CASE.get())
        if (!player.inventory.add(case)) player.drop(case, false)
    }

    fun playPickupSound(level: Level, x: Double, y: Double, z: Double) {
        level.playSound(null, x, y, z, ModSounds.EVENTS.getValue("resupply_pickup").get(), SoundSource.PLAYERS, 1f, 1f)
    }
}
