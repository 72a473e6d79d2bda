/*
 * Loads the mod once per test run as the example host does (the registers accept one bus), and
 * gives each test a fresh flat level with a player, plus the host's zombie to fight.
 */
package com.example.sbwhelldiver

import example.ZOMBIE
import example.Zombie
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer

object ModFixture {
    val loaded by lazy { example.loadMod() }

    fun level(): Pair<ServerLevel, ServerPlayer> = loaded.let { example.flatLevel() }

    fun zombie(level: ServerLevel, x: Double, z: Double): Zombie =
        ZOMBIE.create(level).also { it.moveTo(x, 64.0, z); level.addFreshEntity(it) }

    fun ServerLevel.tick(times: Int) = repeat(times) { tick() }
}
