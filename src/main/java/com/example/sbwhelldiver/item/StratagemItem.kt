/*
 * The item form of a stratagem. dropEntityId names the entity the stratagem drops or calls in;
 * its path is the stratagem id that Stratagems.fromItem resolves.
 */
package com.example.sbwhelldiver.item

import net.minecraft.resources.ResourceLocation
import net.minecraft.world.item.Item

class StratagemItem(val dropEntityId: ResourceLocation?, properties: Item.Properties) : Item(properties)
