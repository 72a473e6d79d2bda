/*
 * Example host: does Minecraft's part and no more. It constructs the @Mod class on a stand-in mod
 * bus as the loader would (with TACZ in the mod list), fires the registration events, registers the @EventBusSubscriber
 * objects on the game bus, then builds a stand-in server level with a player on flat ground,
 * calls stratagems from their items and ticks the level, printing what was registered and what
 * happened. Mixins are not applied here.
 */
package example

import com.example.sbwhelldiver.SbwHelldiver
import java.io.FileNotFoundException
import java.nio.file.Path
import com.example.sbwhelldiver.client.GuardDogAudio
import com.example.sbwhelldiver.client.HmgClient
import com.example.sbwhelldiver.entity.FrvDriverInteractions
import com.example.sbwhelldiver.init.ModCreativeTabs
import com.example.sbwhelldiver.init.ModEntities
import com.example.sbwhelldiver.init.ModItems
import com.example.sbwhelldiver.stratagem.Stratagems
import net.minecraft.core.BlockPos
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.server.packs.resources.ResourceManager
import net.minecraft.world.InteractionHand
import net.minecraft.world.entity.EntityType
import net.minecraft.world.entity.Mob
import net.minecraft.world.entity.MobCategory
import net.minecraft.world.entity.monster.Enemy
import net.minecraft.world.item.ItemStack
import net.minecraft.world.level.Level
import net.minecraft.world.level.block.state.BlockState
import net.minecraft.world.level.material.FluidState
import net.neoforged.api.distmarker.Dist
import net.neoforged.bus.api.BusBuilder
import net.neoforged.bus.api.IEventBus
import net.neoforged.fml.ModContainer
import net.neoforged.fml.ModList
import net.neoforged.neoforge.client.event.EntityRenderersEvent
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent
import net.neoforged.neoforge.common.NeoForge
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent

/** Loads the mod as the loader does; the container holds the registered config. */
fun loadMod(): Pair<IEventBus, ModContainer> {
    val modBus = BusBuilder.builder().build()
    val container = ModContainer(SbwHelldiver.MOD_ID)
    ModList.get().addMod(SbwHelldiver.MOD_ID, Path.of(SbwHelldiver::class.java.protectionDomain.codeSource.location.toURI()))
    ModList.get().addMod("tacz", Path.of("."))
    SbwHelldiver(modBus, container, Dist.CLIENT)
    listOf(FrvDriverInteractions, HmgClient, GuardDogAudio).forEach(NeoForge.EVENT_BUS::register)
    return modBus to container
}

/** Minecraft's resource manager: the assets on the class path. */
val assets = ResourceManager { id ->
    SbwHelldiver::class.java.classLoader.getResourceAsStream("assets/${id.namespace}/${id.path}") ?: throw FileNotFoundException(id.toString())
}

/** A plain monster for the sentries and dogs to fight. */
class Zombie(type: EntityType<Zombie>, level: Level) : Mob(type, level), Enemy

val ZOMBIE: EntityType<Zombie> = EntityType.Builder.of(::Zombie, MobCategory.MONSTER).sized(0.6f, 1.95f).build("zombie")

/** A server level with solid ground at y = 63 around the origin and a player standing on it. */
fun flatLevel(): Pair<ServerLevel, ServerPlayer> {
    val level = ServerLevel()
    val ground = BlockState(true, FluidState.EMPTY)
    for (x in -40..40) for (z in -40..40) level.setBlockAndUpdate(BlockPos(x, 63, z), ground)
    val player = ServerPlayer(level)
    player.moveTo(0.0, 64.0, 0.0, 0f, 60f)
    level.addFreshEntity(player)
    return level to player
}

fun main() {
    val (modBus, container) = loadMod()
    val payloads = RegisterPayloadHandlersEvent().also(modBus::post)
    val renderers = EntityRenderersEvent.RegisterRenderers().also(modBus::post)
    val keys = RegisterKeyMappingsEvent().also(modBus::post)
    val reloads = RegisterClientReloadListenersEvent().also(modBus::post)
    println("items: ${ModItems.ITEMS.entries.size}, entity types: ${ModEntities.ENTITIES.entries.size}")
    println("creative tab ${ModCreativeTabs.MAIN.id}: ${ModCreativeTabs.MAIN.get().displayItems.size} stacks")
    println("configs: ${container.configs.map { it.fileName }}")
    reloads.listeners.forEach { it.onResourceManagerReload(assets) }
    println("payload registrars: ${payloads.registrars.size}, renderers: ${renderers.renderers.size}, " +
        "key mappings: ${keys.mappings.size}, reload listeners: ${reloads.listeners.size} (reloaded)")

    val (level, player) = flatLevel()
    // The player's loadout; each stratagem is called by keying in its code, then throwing its item.
    val items = listOf(ModItems.MACHINE_GUN_SENTRY, ModItems.FRV_STRATAGEM, ModItems.EAGLE_AIRSTRIKE, ModItems.GUARD_DOG)
        .map { it.get() }
    val loadout = items.map { Stratagems.fromItem(ItemStack(it)) }
    for (definition in loadout.filterNotNull()) {
        val called = Stratagems.matching(loadout, definition.code).single()
        val item = items.first { Stratagems.fromItem(ItemStack(it)) == called }
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack(item))
        val result = item.use(level, player, InteractionHand.MAIN_HAND)
        println("code ${definition.code} calls ${called.id}: ${result.result}")
    }
    val zombie = ZOMBIE.create(level).also { it.moveTo(12.0, 64.0, 6.0); level.addFreshEntity(it) }
    val seen = mutableSetOf<String>()
    repeat(600) { tick ->
        level.tick()
        level.allEntities.map { it.type.toString() }.filter(seen::add).forEach { println("tick $tick: $it appears") }
    }
    println("zombie: health ${zombie.health}, alive ${zombie.isAlive}")
    println("after 600 ticks: ${level.allEntities.groupingBy { it.type.toString() }.eachCount()}")
}
