/*
 * The item form of a stratagem. dropEntityId names the entity the stratagem drops or calls in;
 * its path is the stratagem id that Stratagems.fromItem resolves. Using it calls the stratagem in
 * on the block the player looks at: a vehicle comes by Pelican, an Eagle strike by Eagle, a
 * sentry or emplacement in its hellpod, and a guard dog launches from its caller's backpack. The
 * item's configured cooldown starts when what it called arrives (arrived); an Eagle's turnaround
 * holds every Eagle item. Each Eagle stratagem has its own uses per rearm, kept in the player's
 * persistent data; once all of them are spent, every Eagle refills after the automatic rearm.
 */
package com.example.sbwhelldiver.item

import com.example.sbwhelldiver.config.StratagemCooldownConfig
import com.example.sbwhelldiver.entity.AbstractHellpodEntity
import com.example.sbwhelldiver.entity.EagleAttack
import com.example.sbwhelldiver.entity.EagleEntity
import com.example.sbwhelldiver.entity.GuardDogEntity
import com.example.sbwhelldiver.entity.PelicanDeliveryEntity
import com.example.sbwhelldiver.init.ModEntities
import com.example.sbwhelldiver.init.ModItems
import com.example.sbwhelldiver.stratagem.Stratagems
import net.minecraft.nbt.CompoundTag
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.InteractionHand
import net.minecraft.world.InteractionResultHolder
import net.minecraft.world.entity.player.Player
import net.minecraft.world.item.Item
import net.minecraft.world.item.ItemStack
import net.minecraft.world.level.ClipContext
import net.minecraft.world.level.Level
import net.minecraft.world.phys.Vec3

class StratagemItem(val dropEntityId: ResourceLocation?, properties: Item.Properties) : Item(properties) {
    override fun use(level: Level, player: Player, hand: InteractionHand): InteractionResultHolder<ItemStack> {
        val stack = player.getItemInHand(hand)
        val id = Stratagems.fromItem(stack)?.id
        if (level !is ServerLevel || id == null) return InteractionResultHolder.pass(stack)
        val uses = if (id.startsWith("eagle_")) eagleUses(player) else null
        val left = uses?.run { if (contains(id)) getInt(id) else StratagemCooldownConfig.maxUses(id) } ?: 0
        if (uses != null && left <= 0) return InteractionResultHolder.fail(stack)
        val eye = player.eyePosition
        val target = level.clip(ClipContext(eye, eye.add(player.lookAngle.scale(CALL_RANGE)),
            ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player)).location
        if (!call(level, player, id, target)) return InteractionResultHolder.fail(stack)
        if (uses != null) {
            uses.putInt(id, left - 1)
            if (uses.allKeys.all { it == REARM_AT || uses.getInt(it) <= 0 }) {
                uses.putLong(REARM_AT, level.gameTime + StratagemCooldownConfig.rearmTicks(false))
            }
        }
        return InteractionResultHolder.success(stack)
    }

    /** Sends what stratagem [id] delivers to [target]; false when nothing could be sent there. */
    fun call(level: ServerLevel, player: Player, id: String, target: Vec3): Boolean {
        if (!Stratagems.dimensionAllowed(level.dimension().location().toString())) return false
        if (PelicanDeliveryEntity.isVehicle(id)) {
            val pelican = PelicanDeliveryEntity.prepare(level, target, player.yRot, player.uuid,
                supply = id == "frv_supply", flamer = id == "frv_flamer") ?: return false
            return level.addFreshEntity(pelican)
        }
        if (id.startsWith("eagle_")) return EagleEntity.strike(level, EagleAttack.fromId(id), target, player.yRot, player) != null
        val type = ModEntities.ENTITIES.entries.find { it.id == dropEntityId }?.get() ?: return false
        return when (val entity = type.create(level)) {
            is AbstractHellpodEntity -> AbstractHellpodEntity.drop(type, level, target, player.yRot, player) != null
            is GuardDogEntity -> GuardDogEntity.launch(type, player)?.also { arrived(player, id) } != null
            else -> false
        }
    }

    companion object {
        const val CALL_RANGE = 64.0
        private const val EAGLE_USES = "sbw_helldiver:eagle_uses"
        private const val REARM_AT = "RearmAt"

        /**
         * Starts the cooldown of stratagem [id] for [player] as what it called arrives; after an
         * Eagle every Eagle stratagem item takes that Eagle's cooldown.
         */
        fun arrived(player: Player, id: String) {
            if (id !in StratagemCooldownConfig.baseSeconds) return
            ModItems.ITEMS.entries.mapNotNull { it.get() as? StratagemItem }.filter {
                val other = it.dropEntityId?.path ?: return@filter false
                other == id || id.startsWith("eagle_") && other.startsWith("eagle_")
            }.forEach { player.cooldowns.addCooldown(it, StratagemCooldownConfig.ticks(id)) }
        }

        /**
         * [player]'s Eagle uses left by stratagem id (an id not yet used has all of its uses); the
         * whole set refills once the rearm that began when it was spent has run.
         */
        private fun eagleUses(player: Player): CompoundTag {
            val data = player.persistentData
            val uses = data.getCompound(EAGLE_USES)
            if (uses.contains(REARM_AT) && player.level().gameTime >= uses.getLong(REARM_AT)) data.remove(EAGLE_USES)
            return data.getCompound(EAGLE_USES).also { data.put(EAGLE_USES, it) }
        }
    }
}
