/*
 * Loads the mod once per test run as the example host does (the registers accept one bus), and
 * gives each test a fresh flat level with a player, plus a plain hostile mob to shoot at.
 */
package com.example.sbwhelldiver

import net.minecraft.server.level.ServerLevel
import net.minecraft.world.entity.EntityType
import net.minecraft.world.entity.Mob
import net.minecraft.world.entity.MobCategory
import net.minecraft.world.entity.monster.Enemy
import net.minecraft.world.level.Level

object ModFixture {
    val loaded by lazy { example.loadMod() }

    fun level() = loaded.let { example.flatLevel() }

    class Hostile(type: EntityType<Hostile>, level: Level) : Mob(type, level), Enemy

    val HOSTILE: EntityType<Hostile> = EntityType.Builder.of(::Hostile, MobCategory.MONSTER).sized(0.6f, 1.95f).build("zombie")

    fun hostile(level: ServerLevel, x: Double, z: Double): Hostile =
        HOSTILE.create(level).also { it.moveTo(x, 64.0, z); level.addFreshEntity(it) }

    fun ServerLevel.tick(times: Int) = repeat(times) { tick() }
}
