/*
 * The ballistic shield, carried in the off hand. Its held rendering is the mod's own, so the
 * vanilla item layer draws nothing for it.
 */
package com.example.sbwhelldiver.item

import net.minecraft.world.item.Item

class BallisticShieldItem(properties: Item.Properties) : Item(properties)
