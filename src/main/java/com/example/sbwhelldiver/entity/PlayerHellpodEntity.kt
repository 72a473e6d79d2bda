/*
 * Drop pod that carries a player down. While riding, the player cannot use guns (see
 * TaczGunEvents and TaczInputMixin).
 */
package com.example.sbwhelldiver.entity

import net.minecraft.world.entity.EntityType
import net.minecraft.world.level.Level

class PlayerHellpodEntity(type: EntityType<PlayerHellpodEntity>, level: Level) : AbstractHellpodEntity(type, level)
