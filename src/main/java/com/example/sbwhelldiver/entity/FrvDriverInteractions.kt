/*
 * Cancels every action a player could take with a held item whenever FrvEntity.blocksHeldItems
 * returns true for the acting entity. This covers right-click use, block and entity interaction,
 * attacks, left-clicking blocks, and starting or continuing item use. Each handler runs at HIGHEST
 * priority, so it cancels the event before lower-priority listeners run.
 */
package com.example.sbwhelldiver.entity

import net.neoforged.bus.api.EventPriority
import net.neoforged.bus.api.SubscribeEvent
import net.neoforged.fml.common.EventBusSubscriber
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent

@EventBusSubscriber(modid = "sbw_helldiver")
object FrvDriverInteractions {
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    fun useItem(event: PlayerInteractEvent.RightClickItem) {
        if (FrvEntity.blocksHeldItems(event.entity)) event.isCanceled = true
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    fun useBlock(event: PlayerInteractEvent.RightClickBlock) {
        if (FrvEntity.blocksHeldItems(event.entity)) event.isCanceled = true
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    fun interactWithEntity(event: PlayerInteractEvent.EntityInteract) {
        if (FrvEntity.blocksHeldItems(event.entity)) event.isCanceled = true
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    fun interactWithEntityAt(event: PlayerInteractEvent.EntityInteractSpecific) {
        if (FrvEntity.blocksHeldItems(event.entity)) event.isCanceled = true
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    fun attack(event: AttackEntityEvent) {
        if (FrvEntity.blocksHeldItems(event.entity)) event.isCanceled = true
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    fun breakBlock(event: PlayerInteractEvent.LeftClickBlock) {
        // Cancelling LeftClickBlock stops block breaking from starting.
        if (FrvEntity.blocksHeldItems(event.entity)) event.isCanceled = true
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    fun startUsing(event: LivingEntityUseItemEvent.Start) {
        // Start blocks new uses, such as drawing a bow or eating.
        if (FrvEntity.blocksHeldItems(event.entity)) event.isCanceled = true
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    fun continueUsing(event: LivingEntityUseItemEvent.Tick) {
        // Tick also cuts off a use that was already in progress before the block applied.
        if (FrvEntity.blocksHeldItems(event.entity)) event.isCanceled = true
    }
}
