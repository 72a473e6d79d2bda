/*
 * Checks the stratagem table and how calls use it: input codes, lookup from item to definition,
 * prefix matching against a loadout, configured cooldowns, and the limit on Eagle uses with the
 * rearm. The tests build their own levels through ModFixture where they need one. The Eagle test
 * changes a shared config value and puts it back in a finally block, because the mod loads only
 * once for all tests in the run.
 */
package com.example.sbwhelldiver

import com.example.sbwhelldiver.ModFixture.tick
import com.example.sbwhelldiver.config.StratagemCooldownConfig
import com.example.sbwhelldiver.entity.EagleAttack
import com.example.sbwhelldiver.entity.EagleEntity
import com.example.sbwhelldiver.entity.EagleFlight
import com.example.sbwhelldiver.init.ModItems
import com.example.sbwhelldiver.item.StratagemItem
import com.example.sbwhelldiver.stratagem.Stratagems
import net.minecraft.world.InteractionHand
import net.minecraft.world.InteractionResult
import net.minecraft.world.item.ItemStack
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class StratagemsTest {
    /**
     * Touching the lazy value loads the mod before the first test, so the registries are filled
     * even for tests that build no level.
     */
    init { ModFixture.loaded }

    @Test
    fun `every code is made of the four keys and every stratagem item resolves to a definition`() {
        // Every key in every code lies in the range UP..LEFT, and no code is empty.
        assertTrue(Stratagems.definitions.all { d -> d.code.isNotEmpty() && d.code.all { it in Stratagems.UP..Stratagems.LEFT } })
        val items = ModItems.ITEMS.entries.map { it.get() }.filterIsInstance<StratagemItem>()
        assertTrue(items.all { Stratagems.fromItem(ItemStack(it)) != null }, "unresolved: " +
            items.filter { Stratagems.fromItem(ItemStack(it)) == null }.map { it.dropEntityId })
        // An item whose registry name differs from its definition id still resolves to the right
        // definition.
        assertEquals("orbital_120mm_he_barrage", Stratagems.fromItem(ItemStack(ModItems.ORBITAL_120MM_BARRAGE.get()))?.id)
        assertNull(Stratagems.fromItem(ItemStack(ModItems.BEACON.get())))
    }

    @Test
    fun `matching keeps the loadout entries whose code starts with the keys pressed`() {
        val gas = Stratagems.get("orbital_gas_strike")
        val laser = Stratagems.get("orbital_laser")
        // The null slot stands for an empty loadout entry, which matching has to skip.
        val loadout = listOf(gas, null, laser)
        // Two RIGHT presses leave only the gas strike, so the laser's code does not start with
        // RIGHT, RIGHT.
        assertEquals(listOf(gas), Stratagems.matching(loadout, listOf(Stratagems.RIGHT, Stratagems.RIGHT)))
        // No keys pressed match every non-null entry, in loadout order.
        assertEquals(listOf(gas, laser), Stratagems.matching(loadout, emptyList()))
        assertEquals(listOf(gas), Stratagems.matching(loadout, gas!!.code))
        // One key more than the full code matches nothing.
        assertEquals(emptyList<Any>(), Stratagems.matching(loadout, gas.code + Stratagems.UP))
        // Without an Eagle in the loadout, the commands do not include the Eagle rearm.
        assertFalse(Stratagems.commands(loadout).any { it?.id == "eagle_rearm" })
        // Adding one Eagle adds more than one command, so it brings at least one more command
        // besides itself.
        assertTrue(Stratagems.commands(loadout + Stratagems.get("eagle_airstrike")).size > Stratagems.commands(loadout).size + 1)
    }

    @Test
    fun `a call's configured cooldown starts when its hellpod lands`() {
        val (level, player) = ModFixture.level()
        val item = ModItems.MACHINE_GUN_SENTRY.get()
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack(item))
        // use succeeds at once, but as the asserts below show, the cooldown is not set until the
        // hellpod lands.
        assertEquals(InteractionResult.SUCCESS, item.use(level, player, InteractionHand.MAIN_HAND).result)
        // Fully upgraded defaults: 90 s × 0.855, eagles × 114/240, the silo unchanged.
        assertEquals(1539, StratagemCooldownConfig.ticks("machine_gun_sentry"))
        // The sentry's 1539 above is 1800 ticks (90 s at 20 ticks a second) × 0.855, and the
        // silo's 3600 is 180 s unchanged.
        assertEquals(143, StratagemCooldownConfig.ticks("eagle_airstrike"))
        assertEquals(3600, StratagemCooldownConfig.ticks("mini_missile_silo"))
        assertFalse(player.cooldowns.isOnCooldown(item), "still falling")
        // 45 ticks is also the time in which DeliveryTest expects the sentry pod to land.
        level.tick(45)
        assertTrue(player.cooldowns.isOnCooldown(item))
    }

    @Test
    fun `an Eagle is refused once its uses are spent, its turnaround holds every Eagle, and the rearm refills it`() {
        val (level, player) = ModFixture.level()
        val airstrike = ModItems.EAGLE_AIRSTRIKE.get()
        fun use() = airstrike.use(level, player, InteractionHand.MAIN_HAND).result
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack(airstrike))
        // Allows one use, so the second call below is refused. The finally block restores the
        // default because this config is shared by every test in the run.
        StratagemCooldownConfig.uses.getValue("eagle_airstrike").set(1)
        try {
            assertEquals(InteractionResult.SUCCESS, use())
            assertEquals(InteractionResult.FAIL, use())
            // The refused call spawned no second Eagle.
            assertEquals(1, level.allEntities.count { it is EagleEntity })
            // After the pass, a different Eagle item, the strafing run, is on cooldown as well, so
            // the turnaround blocks all Eagles.
            level.tick(EagleFlight.PASS_TICK)
            assertTrue(player.cooldowns.isOnCooldown(ModItems.EAGLE_STRAFING_RUN.get()))
            // After the rearm time the airstrike is accepted again, so its spent use has been
            // refilled.
            level.tick(StratagemCooldownConfig.rearmTicks(false))
            assertEquals(InteractionResult.SUCCESS, use())
        } finally {
            StratagemCooldownConfig.uses.getValue("eagle_airstrike").set(EagleAttack.AIRSTRIKE.defaultUses)
        }
    }
}
