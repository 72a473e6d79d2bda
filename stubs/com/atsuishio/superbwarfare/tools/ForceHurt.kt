// Stand-in for the host (Minecraft / NeoForge / Superb Warfare / TACZ) type of this name: only what sbw_helldiver calls.
package com.atsuishio.superbwarfare.tools

import net.minecraft.world.damagesource.DamageSource
import net.minecraft.world.entity.Entity

fun forceHurt(target: Entity, source: DamageSource, amount: Float): Boolean {
    target.invulnerableTime = 0
    return target.hurt(source, amount)
}
