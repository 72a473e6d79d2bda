/*
 * The directional shield; drawn by the mod's own renderer and arm blend, so the vanilla item layer
 * draws nothing for it.
 */
package com.example.sbwhelldiver.item

import net.minecraft.world.item.Item

class DirectionalShieldItem(properties: Item.Properties) : Item(properties)
