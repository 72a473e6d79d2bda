/*
 * The ballistic shield, carried in the off hand. Its held rendering is the mod's own, so the
 * vanilla item layer draws nothing for it. Like a held shield, it is raised (used) from a right
 * click for as long as the button is held.
 */
package com.example.sbwhelldiver.item

import net.minecraft.world.InteractionHand
import net.minecraft.world.InteractionResultHolder
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.player.Player
import net.minecraft.world.item.Item
import net.minecraft.world.item.ItemStack
import net.minecraft.world.item.UseAnim
import net.minecraft.world.level.Level

class BallisticShieldItem(properties: Item.Properties) : Item(properties) {
    override fun getUseAnimation(stack: ItemStack) = UseAnim.BLOCK

    override fun getUseDuration(stack: ItemStack, entity: LivingEntity) = 72000

    override fun use(level: Level, player: Player, hand: InteractionHand): InteractionResultHolder<ItemStack> {
        player.startUsingItem(hand)
        return InteractionResultHolder.consume(player.getItemInHand(hand))
    }
}
