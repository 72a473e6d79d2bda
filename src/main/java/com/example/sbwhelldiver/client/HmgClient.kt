/*
 * Runs the client side of manning a weapon, either an emplacement pod (HmgEmplacementEntity or a
 * subclass) or an FRV gunner seat, and the aim state of FRV window-seat passengers. Each client
 * tick polls the mouse and key bindings directly, sends an HmgInputPacket with aim angles, target
 * and fire flags, and releases the vanilla attack and use keys. Input, hand, FOV and GUI-layer
 * events block item interaction, hide vanilla and weapon-mod overlays, and narrow the view while
 * aiming. During world rendering, projectAim stores the aim point's screen offset in projectedId,
 * projectedX and projectedY, and the HUD reticle reads those values. tickEffects compares each
 * pod's shotSerial with a per-pod Effects record, so each new shot plays its recoil animation,
 * sound and particles once.
 */
package com.example.sbwhelldiver.client

import com.atsuishio.superbwarfare.client.animation.AnimationPlayType
import com.atsuishio.superbwarfare.event.ClientEventHandler
import com.atsuishio.superbwarfare.init.ModKeyMappings
import com.atsuishio.superbwarfare.item.gun.GunItem
import com.example.sbwhelldiver.compat.TaczShieldAim
import com.example.sbwhelldiver.entity.AbstractHellpodEntity
import com.example.sbwhelldiver.entity.AntiTankEmplacementEntity
import com.example.sbwhelldiver.entity.EmplacementAimMath
import com.example.sbwhelldiver.entity.EmplacementAimTrace
import com.example.sbwhelldiver.entity.FrvEntity
import com.example.sbwhelldiver.entity.GrenadierBattlementEntity
import com.example.sbwhelldiver.entity.HmgEmplacementEntity
import com.example.sbwhelldiver.init.ModParticles
import com.example.sbwhelldiver.network.BeaconNetwork
import com.example.sbwhelldiver.network.FrvWindowAimPacket
import com.example.sbwhelldiver.network.HmgInputPacket
import com.mojang.blaze3d.platform.InputConstants

import java.util.WeakHashMap

import kotlin.math.abs
import kotlin.math.atan
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.tan

import net.minecraft.client.KeyMapping
import net.minecraft.client.Minecraft
import net.minecraft.client.gui.GuiGraphics
import net.minecraft.core.particles.ParticleTypes
import net.minecraft.network.chat.Component
import net.minecraft.network.chat.MutableComponent
import net.minecraft.world.phys.Vec3
import net.neoforged.api.distmarker.Dist
import net.neoforged.bus.api.EventPriority
import net.neoforged.bus.api.SubscribeEvent
import net.neoforged.fml.ModList
import net.neoforged.fml.common.EventBusSubscriber
import net.neoforged.neoforge.client.event.ClientTickEvent
import net.neoforged.neoforge.client.event.InputEvent
import net.neoforged.neoforge.client.event.RenderGuiEvent
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent
import net.neoforged.neoforge.client.event.RenderHandEvent
import net.neoforged.neoforge.client.event.RenderLevelStageEvent
import net.neoforged.neoforge.client.event.ViewportEvent
import net.neoforged.neoforge.client.gui.VanillaGuiLayers
import net.neoforged.neoforge.client.settings.IKeyConflictContext

import org.joml.Vector4f
import org.lwjgl.glfw.GLFW

/** Client-side gunner seat for heavy weapons emplacements. */
@EventBusSubscriber(modid = "sbw_helldiver", value = [Dist.CLIENT])
object HmgClient {

    /**
     * Bound to B by default. The conflict context is active only while no screen is open and the
     * player is an FRV gunner, and it reports a conflict only with itself, so sharing the key with
     * other mappings is never flagged.
     */
    val frvFireRateKey = KeyMapping(
        "key.sbw_helldiver.frv_fire_rate",
        object : IKeyConflictContext {
            override fun isActive(): Boolean = Minecraft.getInstance().screen == null && mountedFrv() != null

            override fun conflicts(other: IKeyConflictContext): Boolean = other === this
        },
        InputConstants.Type.KEYSYM,
        InputConstants.KEY_B,
        "key.categories.sbw_helldiver",
    )

    /**
     * Set by fireRateKey on a key press, carried in the next tick's FRV packet, and cleared at the
     * end of every tick, so one press sends one rate-change request.
     */
    private var changeFrvRate = false

    /**
     * Per-pod effect memory: serial is the last shotSerial handled, feeding is the last
     * mechanical-feed state, caseSerial is the shot whose casing was last ejected (-1 for none),
     * and mountPose is the last HMG pose from 0 to 3.
     */
    private class Effects {
        var serial = 0
        var feeding = false
        var caseSerial = -1
        var mountPose = 0
    }

    /**
     * Weak keys let a pod's entry drop once nothing else holds the entity.
     */
    private val states = WeakHashMap<HmgEmplacementEntity, Effects>()
    /**
     * Tick-to-tick edge flags, used to run cleanup once on the first tick after dismounting.
     */
    private var wasOperating = false
    private var wasFrv = false

    /**
     * An id of -1 means no projection is stored for this frame. X and Y are GUI-scaled offsets
     * from the screen centre, with Y growing downward.
     */
    private var projectedId = -1
    private var projectedX = 0.0
    private var projectedY = 0.0

    /**
     * Returns a pod only when it is the player's direct vehicle. Returns null when there is no
     * player.
     */
    fun mounted(): HmgEmplacementEntity? =
        Minecraft.getInstance().player?.vehicle as? HmgEmplacementEntity

    /** The FRV the local player mans as gunner, unless it is wrecked. */
    fun mountedFrv(): FrvEntity? {
        // Returns null when there is no player, when the player rides something other than an FRV,
        // when the FRV is a wreck, or when the player is not its gunner.
        val player = Minecraft.getInstance().player ?: return null
        return (player.vehicle as? FrvEntity)?.takeIf { !it.isWreck() && it.isGunner(player) }
    }

    private fun operating(): Boolean = mounted() != null || mountedFrv() != null

    /** Whether the local gunner aims: right mouse on a pod, or the zoom key in an FRV. */
    fun aiming(): Boolean {
        val mc = Minecraft.getInstance()
        // Aiming needs a manned weapon, no open screen and a grabbed mouse.
        if (!operating() || mc.screen != null || !mc.mouseHandler.isMouseGrabbed) return false
        return if (mountedFrv() != null) {
            // In an FRV, zoom counts if the mod's zoomVehicle flag is set or the HOLD_ZOOM binding
            // is physically held.
            ClientEventHandler.zoomVehicle || physicalKeyDown(mc, ModKeyMappings.HOLD_ZOOM)
        } else {
            // For a pod, the right mouse button is polled from GLFW, so the key binding settings
            // do not affect pod aiming.
            GLFW.glfwGetMouseButton(mc.window.window, GLFW.GLFW_MOUSE_BUTTON_RIGHT) == GLFW.GLFW_PRESS
        }
    }

    /**
     * Reads the bound device directly, so the result holds even while the mapping's own down flag
     * is off, for example after its context or another handler cleared it. An unbound mapping is
     * never down. Input types other than mouse and key symbol fall back to isDown.
     */
    private fun physicalKeyDown(mc: Minecraft, mapping: KeyMapping): Boolean {
        val input = mapping.key
        if (mapping.isUnbound) return false
        return when (input.type) {
            InputConstants.Type.MOUSE -> GLFW.glfwGetMouseButton(mc.window.window, input.value) == GLFW.GLFW_PRESS
            InputConstants.Type.KEYSYM -> InputConstants.isKeyDown(mc.window.window, input.value)
            else -> mapping.isDown
        }
    }

    /**
     * Passenger aiming applies only to an FRV seat with a nonzero windowSide. An SBW GunItem uses
     * the mod's zoom flag. Otherwise aiming needs the tacz mod loaded, a gun that TaczShieldAim
     * accepts, and TaczDirectionalShield reporting aim. The && chain stops at the isLoaded check,
     * so the tacz helpers are never called without the mod.
     */
    private fun updatePassengerAim() {
        val mc = Minecraft.getInstance()
        val player = mc.player ?: return
        val frv = player.vehicle as? FrvEntity ?: return
        if (frv.windowSide(player) == 0) return
        val stack = player.mainHandItem
        val aiming = mc.screen == null && mc.mouseHandler.isMouseGrabbed && (
            if (stack.item is GunItem) ClientEventHandler.zoom
            else ModList.get().isLoaded("tacz") && TaczShieldAim.isGun(stack) && TaczDirectionalShield.aiming(player)
        )
        // A FrvWindowAimPacket is sent only when setWindowAimInput returns true.
        if (frv.setWindowAimInput(player, aiming)) {
            BeaconNetwork.CHANNEL.sendToServer(FrvWindowAimPacket(frv.id, aiming))
        }
    }

    /** Re-evaluates window-seat aiming on every input event, cancelled mouse presses included. */
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    fun passengerAimMouse(@Suppress("UNUSED_PARAMETER") event: InputEvent.MouseButton.Pre) =
        updatePassengerAim()

    /**
     * Also checked after the mouse press has been handled, and on every key event below, so a
     * change in zoom state is caught on the same input.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    fun passengerAimMousePost(@Suppress("UNUSED_PARAMETER") event: InputEvent.MouseButton.Post) =
        updatePassengerAim()

    @SubscribeEvent(priority = EventPriority.LOWEST)
    fun passengerAimKey(@Suppress("UNUSED_PARAMETER") event: InputEvent.Key) = updatePassengerAim()

    /** First-person aiming through the FRV optic. */
    private fun frvOpticActive(): Boolean =
        Minecraft.getInstance().options.cameraType.isFirstPerson && aiming()

    /**
     * Acts only on PRESS, not on repeat or release. The context is checked here because matches
     * compares only the key and scan code.
     */
    @SubscribeEvent
    fun fireRateKey(event: InputEvent.Key) {
        if (event.action != InputConstants.PRESS) return
        if (frvFireRateKey.keyConflictContext.isActive() && frvFireRateKey.matches(event.key, event.scanCode)) {
            changeFrvRate = true
        }
    }

    /** No block breaking, placing, or item use while operating a weapon or driving an FRV. */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    fun interaction(event: InputEvent.InteractionKeyMappingTriggered) {
        // Cancels when operating a weapon. A driver who is not operating has only attack and use
        // cancelled, so other interaction keys still pass.
        if (!operating() && !(FrvEntity.isDriving(Minecraft.getInstance().player) &&
                (event.isAttack || event.isUseItem))
        ) return
        event.isCanceled = true
        // Also suppresses the arm swing that a cancelled interaction would otherwise show.
        event.setSwingHand(false)
    }

    @SubscribeEvent
    fun hand(event: RenderHandEvent) {
        // The first-person hand is hidden for the whole time a weapon is manned.
        if (operating()) event.isCanceled = true
    }

    /** Narrows the FOV while aiming: by the FRV's default zoom, or by the pod's aim zoom. */
    @SubscribeEvent
    fun fov(event: ViewportEvent.ComputeFov) {
        // The FRV branch always returns, so pod zoom never applies while in an FRV.
        val frv = mountedFrv()
        if (frv != null) {
            // Divides only when zoomVehicle is off, meaning the zoom comes from physically holding
            // HOLD_ZOOM in first person.
            if (!ClientEventHandler.zoomVehicle && frvOpticActive()) {
                event.fov /= frv.getDefaultZoom(Minecraft.getInstance().player)
            }
            return
        }
        val pod = mounted() ?: return
        if (aiming()) {
            // Scales the tangent of the half-angle rather than the angle itself. With fov 70 and
            // aimZoom 2: tan 35° = 0.700, halved to 0.350, atan gives 19.3°, doubled gives a 38.6°
            // FOV.
            event.fov = Math.toDegrees(
                2.0 * atan(tan(Math.toRadians(event.fov) * 0.5) / pod.aimZoom),
            )
        }
    }

    @SubscribeEvent
    fun tick(@Suppress("UNUSED_PARAMETER") event: ClientTickEvent.Post) {
        // Runs every tick as well as on input events, so passenger aim state keeps up even without
        // new input.
        updatePassengerAim()
        val mc = Minecraft.getInstance()
        val pod = mounted()
        // Each tick this clears the mod's zoom and fire-hold flags for players that
        // FrvEntity.blocksHeldItems reports, so held guns cannot aim or fire.
        if (FrvEntity.blocksHeldItems(mc.player)) {
            ClientEventHandler.zoom = false
            ClientEventHandler.holdingFireKey = false
        }
        val frv = mountedFrv()
        // The optic is inactive while the gun reloads.
        val optic = frv != null && !frv.gunReloading && frvOpticActive()
        // Raw left-button state used as the pod's fire flag. The FRV branch reads the FIRE binding
        // instead.
        val fire = mc.screen == null && mc.mouseHandler.isMouseGrabbed &&
            GLFW.glfwGetMouseButton(mc.window.window, GLFW.GLFW_MOUSE_BUTTON_LEFT) == GLFW.GLFW_PRESS
        if (frv != null) {
            val player = mc.player ?: return
            // Read the fire key physically.
            val nativeFire = mc.screen == null && mc.mouseHandler.isMouseGrabbed && physicalKeyDown(mc, ModKeyMappings.FIRE)
            // Non-flamer guns fire through the mod's holdFireVehicle flag. The flamer instead
            // sends its fire state as the packet's flag, so the two never overlap.
            ClientEventHandler.holdFireVehicle = nativeFire && !frv.isFlamer
            // Aim direction from the gunner's view angles.
            val aim = frv.gunnerViewAngles(player, 1f)
            val vehicleDirection = EmplacementAimMath.direction(aim.x, aim.y)
            // The packet carries the player's raw yaw and pitch, the flamer fire flag, the gunner
            // aim direction, the pending rate change and the optic state.
            BeaconNetwork.CHANNEL.sendToServer(
                HmgInputPacket(
                    frv.id,
                    player.yRot,
                    player.xRot,
                    frv.isFlamer && nativeFire,
                    vehicleDirection,
                    changeFrvRate,
                    optic,
                ),
            )
        } else if (pod != null) {
            val player = mc.player ?: return
            // Trace the aim ray from the pod camera.
            val camera = pod.getCameraPosition(1f, player, false, mc.options.cameraType.isFirstPerson)
            // An aiming grenadier uses the player's own view direction.
            val aimDirection =
                if (pod is GrenadierBattlementEntity && aiming()) player.getViewVector(1f)
                else pod.cameraAimDirection(1f, player, mc.options.cameraType.isFirstPerson)
            // The aim angles are derived from the traced hit point, not from the camera angles, so
            // the weapon points at what the ray struck.
            val target = traceAim(pod, camera, aimDirection)
            val angles = pod.aimAnglesAt(target)
            BeaconNetwork.CHANNEL.sendToServer(HmgInputPacket(pod.id, angles.x, angles.y, fire, target))
            // Keep the gunner's body turned with the weapon.
            player.yBodyRot = pod.weaponYaw
        }
        // On the tick the gunner leaves the FRV, the hold-fire flag is released once, so the mod
        // does not keep firing.
        if (frv == null && wasFrv) ClientEventHandler.holdFireVehicle = false
        wasFrv = frv != null
        // Cleared even when no FRV is manned, so a press never waits for a later mount.
        changeFrvRate = false
        val operatingNow = pod != null || frv != null
        // The extra tick after dismounting stops a button held while operating from acting on the
        // player's first tick on foot.
        if (operatingNow || wasOperating) {
            // Release attack and use while operating and on the first tick after.
            mc.options.keyAttack.setDown(false)
            mc.options.keyUse.setDown(false)
        }
        wasOperating = operatingNow
    }

    /**
     * Hides the item bars for an FRV driver in first person, and the crosshair and weapon-mod
     * layers while operating a weapon.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    fun overlay(event: RenderGuiLayerEvent.Pre) {
        // Item bars are the vanilla hotbar, the selected item name and this mod's beacon quick
        // slot.
        val id = event.name
        val isItemBar = id == VanillaGuiLayers.HOTBAR ||
            id == VanillaGuiLayers.SELECTED_ITEM_NAME ||
            (id.namespace == "sbw_helldiver" && id.path == "beacon_quick_slot")
        val mc = Minecraft.getInstance()
        // Hidden only in first person with the player as the camera entity while driving. Third
        // person and spectating keep the bars.
        if (isItemBar && mc.options.cameraType.isFirstPerson && mc.cameraEntity == mc.player &&
            FrvEntity.isDriving(mc.player)
        ) {
            event.isCanceled = true
            return
        }

        // While operating, the vanilla crosshair and every layer from the superbwarfare and tacz
        // namespaces are cancelled, because this class draws its own reticle.
        if (!operating()) return
        if (id == VanillaGuiLayers.CROSSHAIR ||
            id.namespace == "superbwarfare" || id.namespace == "tacz"
        ) event.isCanceled = true
    }

    /** Ammo readout and reticle for the operated weapon. */
    @SubscribeEvent
    fun hud(event: RenderGuiEvent.Post) {
        // The FRV check comes first, so an FRV gunner never gets the pod readout.
        val frv = mountedFrv()
        val pod = mounted()
        if (frv == null && pod == null) return
        val mc = Minecraft.getInstance()
        if (mc.options.hideGui) return
        val g = event.guiGraphics
        val w = mc.window.guiScaledWidth
        val h = mc.window.guiScaledHeight
        if (frv != null) {
            frvAmmoHud(g, frv, w, h)
            // While the gun reloads, only the ammo and reload text are drawn. projectAim also
            // stores nothing during a reload.
            if (frv.gunReloading) return
            // FRV brackets stay fixed, and the ring is not clamped, so an off-screen aim point
            // hides the ring instead of pinning it.
            reticle(g, frv.id, w, h, true)
            return
        }
        // pod is non-null here because the early return above covers the case where both are null.
        val ammo: MutableComponent = Component.translatable("hud.sbw_helldiver.hmg_ammo", pod!!.ammoRemaining, pod.ammunitionCapacity)
        // The ammo text is drawn at the bottom left, 12 px in and 42 px above the bottom edge.
        // frvAmmoHud uses the same row on the right.
        g.drawString(mc.font, ammo, 12, h - 42, 0xFFF4E9CA.toInt(), true)
        // No reticle while looking through the grenadier's sight.
        if (aiming() && !(pod is GrenadierBattlementEntity && pod.throughSight())) {
            reticle(g, pod.id, w, h, false)
        }
    }

    /**
     * Everything is right-aligned to 12 px from the right edge. Text width is subtracted from that
     * edge, so longer counts grow leftward.
     */
    private fun frvAmmoHud(g: GuiGraphics, vehicle: FrvEntity, width: Int, height: Int) {
        val font = Minecraft.getInstance().font
        val white = 0xFFF5F5EE.toInt()
        // The flamer shows gunAmmo out of FUEL_CAPACITY. Other guns show gunAmmo and gunReserve
        // times BELT_CAPACITY.
        val ammo =
            if (vehicle.isFlamer) Component.literal("${vehicle.gunAmmo}/${FrvEntity.FUEL_CAPACITY}")
            else Component.translatable(
                "hud.sbw_helldiver.frv_gun_ammo",
                vehicle.gunAmmo,
                vehicle.gunReserve * FrvEntity.BELT_CAPACITY,
            )
        val right = width - 12
        val rowY = height - 42
        g.drawString(font, ammo, right - font.width(ammo), rowY, white, true)
        if (vehicle.gunReloading) {
            val reload = Component.translatable("hud.sbw_helldiver.frv_gun_reload")
            // The reload notice sits one 11 px line above the ammo row.
            g.drawString(font, reload, right - font.width(reload), rowY - 11, white, true)
        }
        if (vehicle.isFlamer) return // the flamer has no rate level

        // One bullet icon per rate level, right-aligned.
        val rateIcons = vehicle.gunRateLevel
        // Icons are spaced 6 px apart, and the row ends at the right edge. With 3 levels,
        // iconsLeft is right - 15, so icons start at right - 15, right - 9 and right - 3, and the
        // last icon's white fill ends exactly at right.
        val iconsLeft = right - (rateIcons * 6 - 3)
        for (i in 0 until rateIcons) {
            val x = iconsLeft + i * 6
            val y = rowY + 11
            // The two dark fills sit one pixel right and down of the white shape, giving it a drop
            // shadow.
            g.fill(x + 2, y + 1, x + 3, y + 3, -0x40000000) // shadow
            g.fill(x + 1, y + 3, x + 4, y + 10, -0x40000000)
            g.fill(x + 1, y, x + 2, y + 2, white)
            g.fill(x, y + 2, x + 3, y + 7, white)
            g.fill(x, y + 8, x + 3, y + 9, white)
        }
    }

    /** Projects the aim point to GUI-space offsets from the screen centre for the reticle. */
    @SubscribeEvent
    fun projectAim(event: RenderLevelStageEvent) {
        // Only the AFTER_LEVEL stage runs this, so it runs once per frame.
        if (event.stage != RenderLevelStageEvent.Stage.AFTER_LEVEL) return
        // Skip shader-pack shadow passes.
        if (ShaderPackCompat.shadowPass()) return

        // Reset first, so any early return below leaves no projection and the reticle falls back
        // to the screen centre.
        projectedId = -1
        val frv = mountedFrv()
        val partialTick = event.partialTick.getGameTimeDeltaPartialTick(false)
        val mountId: Int
        val aimPoint: Vec3
        val mc = Minecraft.getInstance()
        if (frv != null) {
            if (frv.gunReloading) return
            mountId = frv.id
            val player = mc.player ?: return
            // The FRV reticle point comes from gunReticlePoint, given the camera position.
            aimPoint = frv.gunReticlePoint(player, partialTick, event.camera.position)
        } else {
            val pod = mounted() ?: return
            if (!aiming()) return
            mountId = pod.id
            // For a pod, the point is projected only while aiming, and uses the aim target of the
            // barrel that fires next.
            aimPoint = pod.effectiveAimTarget(pod.nextBarrel, partialTick)
        }

        // The point is made relative to the camera before the matrix from WorldHudProjection is
        // applied.
        val delta = aimPoint.subtract(event.camera.position)
        val clipSpace = WorldHudProjection.matrix(event)
            .transform(Vector4f(delta.x.toFloat(), delta.y.toFloat(), delta.z.toFloat(), 1f))
        // A NaN or infinite clip coordinate stores nothing, so the reticle stays centred.
        if (!clipSpace.isFinite) return

        // Perspective divide; points behind the camera are pushed far off-screen along their direction.
        val denominator = max(1e-5, abs(clipSpace.w.toDouble()))
        var offsetX = clipSpace.x / denominator * mc.window.guiScaledWidth * 0.5
        // Clip-space Y points up and GUI Y points down, hence the sign flip. NDC times half the
        // GUI size gives the pixel offset from the centre.
        var offsetY = -clipSpace.y / denominator * mc.window.guiScaledHeight * 0.5
        // Points behind the camera are scaled out to 1,000,000 px along their offset direction.
        // Offsets (3, 4) have magnitude 5 and become (600000, 800000). A near-zero offset is sent
        // along +X. The pod reticle then pins the ring to its radius, and the FRV reticle hides
        // it.
        if (clipSpace.w <= 0f) {
            val magnitude = hypot(offsetX, offsetY)
            if (magnitude < 1e-3) {
                offsetX = 1_000_000.0
                offsetY = 0.0
            } else {
                offsetX = offsetX / magnitude * 1_000_000.0
                offsetY = offsetY / magnitude * 1_000_000.0
            }
        }
        projectedX = offsetX
        projectedY = offsetY
        projectedId = mountId
    }

    /** Ray-traces the aim from the pod camera and returns the hit point. */
    private fun traceAim(pod: HmgEmplacementEntity, start: Vec3, direction: Vec3): Vec3 {
        // The hit point comes from EmplacementAimTrace.trace, given the pod, the camera start and
        // the aim direction.
        return EmplacementAimTrace.trace(pod, start, direction)
    }

    /**
     * Draws two side brackets, a centre dot and a ring at the aim offset.
     */
    private fun reticle(
        g: GuiGraphics,
        mountId: Int,
        w: Int,
        h: Int,
        fixedBrackets: Boolean,
    ) {
        val cx = w / 2
        val cy = h / 2
        // The clamp radius is 16% of the smaller GUI side, capped at 64. A 480×270 GUI gives 43.2.
        val radius = minOf(64.0, min(w * 0.16, h * 0.16))
        // A projection stored for a different mount is ignored, so the ring centres instead of
        // using stale offsets.
        var dx = if (projectedId == mountId) projectedX else 0.0
        var dy = if (projectedId == mountId) projectedY else 0.0
        val distance = hypot(dx, dy)
        // Pod reticles clamp the ring onto the radius circle while keeping its direction.
        if (!fixedBrackets && distance > radius) {
            dx = dx / distance * radius
            dy = dy / distance * radius
        }
        // Brackets widen with the aim offset unless fixed.
        val gap =
            if (fixedBrackets) {
                16
            } else {
                (16 + min(20.0, hypot(dx, dy) * 0.33)).roundToInt()
            }
        val colour = 0xFFF5F5EE.toInt()

        // Each bracket is 10 px wide and 1 px tall, gap pixels from the centre. The third fill is
        // the 1 px centre dot.
        reticleBar(g, colour, cx - gap - 10, cy, cx - gap, cy + 1)
        reticleBar(g, colour, cx + gap, cy, cx + gap + 10, cy + 1)
        reticleBar(g, colour, cx, cy, cx + 1, cy + 1)
        // Ring at the projected aim point, if on screen.
        if (abs(dx) > w * 0.5 + 4 || abs(dy) > h * 0.5 + 4) return
        ring(g, cx + dx.roundToInt(), cy + dy.roundToInt(), colour)
    }

    /**
     * Draws a 7 px circle outline with one fill per row. The top and bottom rows are 3 px caps.
     * Rows ±2 get single pixels at ±2, and the middle three rows get single pixels at ±3.
     */
    private fun ring(g: GuiGraphics, x: Int, y: Int, colour: Int) {
        for (i in -3..3) {
            if (abs(i) == 3) {
                g.fill(x - 1, y + i, x + 2, y + i + 1, colour)
            } else {
                val ix = if (abs(i) == 2) 2 else 3
                g.fill(x - ix, y + i, x - ix + 1, y + i + 1, colour)
                g.fill(x + ix, y + i, x + ix + 1, y + i + 1, colour)
            }
        }
    }

    fun tickEffects(pod: HmgEmplacementEntity) {
        // A new record takes the pod's current shotSerial, so shots fired before this client first
        // saw the pod are not replayed.
        val state = states.getOrPut(pod) { Effects().also { it.serial = pod.shotSerial } }

        // Grenadier shots do not count shots: any change in serial since the last call plays one
        // fire animation, one sound and one burst of 3 smoke and 1 flame.
        if (pod is GrenadierBattlementEntity) {
            val animations = pod.animationInstance?.context
            // While inactive, the fire animation stops and the serial is synced, so shots in that
            // time never play later.
            if (pod.phase != AbstractHellpodEntity.Phase.ACTIVE) {
                animations?.stopAnimation("animation.grenadier.fire", 0)
                state.serial = pod.shotSerial
                return
            }
            val serial = pod.shotSerial
            if (serial != state.serial) {
                animations?.let {
                    // The animation and the sound both get the pod's reloadAge.
                    AnimationTiming.play(it, "animation.grenadier.fire", AnimationPlayType.PLAY_ONCE_STOP, pod.reloadAge)
                }
                SoundTimeline.schedule(pod, "animation.grenadier.fire_shot", pod.reloadAge, audible = true)
                val muzzle = pod.muzzlePosition(0)
                val direction = pod.firingDirection(0)
                repeat(3) {
                    pod.level().addParticle(
                        ParticleTypes.SMOKE,
                        muzzle.x,
                        muzzle.y,
                        muzzle.z,
                        direction.x * 0.1,
                        0.02 + direction.y * 0.1,
                        direction.z * 0.1,
                    )
                }
                // The flame comes from createParticle, which may return null, so its lifetime of 2
                // is set only on a created particle.
                Minecraft.getInstance().particleEngine.createParticle(
                    ParticleTypes.FLAME,
                    muzzle.x,
                    muzzle.y,
                    muzzle.z,
                    direction.x * 0.05,
                    direction.y * 0.05,
                    direction.z * 0.05,
                )?.setLifetime(2)
            }
            state.serial = serial
            return
        }

        if (pod is AntiTankEmplacementEntity) {
            val animations = pod.animationInstance?.context
            // Leaving the active phase also clears feeding, so the reload animation starts again
            // on the next feed.
            if (pod.phase != AbstractHellpodEntity.Phase.ACTIVE) {
                animations?.stopAnimation("animation.at.reload", 0)
                animations?.stopAnimation("animation.at.fire_recoil", 0)
                state.serial = pod.shotSerial
                state.feeding = false
                return
            }
            val serial = pod.shotSerial
            if (serial != state.serial) {
                animations?.let {
                    AnimationTiming.play(it, "animation.at.fire_recoil", AnimationPlayType.PLAY_ONCE_STOP, pod.reloadAge)
                }
                SoundTimeline.schedule(pod, "animation.at.fire_shot", pod.reloadAge, audible = true)
                val muzzle = pod.muzzlePosition(0)
                val direction = pod.firingDirection(0)
                // The anti-tank burst is 8 flames and 6 smoke. The smoke gets a small upward drift
                // of 0.03.
                repeat(8) {
                    pod.level().addParticle(
                        ParticleTypes.FLAME,
                        muzzle.x,
                        muzzle.y,
                        muzzle.z,
                        direction.x * 0.18,
                        direction.y * 0.18,
                        direction.z * 0.18,
                    )
                }
                repeat(6) {
                    pod.level().addParticle(
                        ParticleTypes.SMOKE,
                        muzzle.x,
                        muzzle.y,
                        muzzle.z,
                        direction.x * 0.12,
                        0.03 + direction.y * 0.12,
                        direction.z * 0.12,
                    )
                }
            }
            // Start the reload once when feeding begins; return to the deployed loop when it ends.
            if (pod.isMechanicallyFeeding && !state.feeding && animations != null) {
                animations.stopAnimation("animation.helldiver.deployed", 0)
                AnimationTiming.play(
                    animations,
                    "animation.at.reload",
                    AnimationPlayType.PLAY_ONCE_HOLD,
                    pod.mechanicalFeedAge,
                )
            }
            if (!pod.isMechanicallyFeeding && state.feeding && animations != null) {
                animations.stopAnimation("animation.at.reload", 0)
                animations.playAnimation("animation.helldiver.deployed", AnimationPlayType.LOOP, 0)
            }
            // The casing ejects when reloadAge is 2 to 4. caseSerial makes it eject once per shot
            // across those ticks, and shotSerial > 0 means no casing before the first shot.
            if (pod.shotSerial > 0 && pod.reloadAge in 2..4 && state.caseSerial != pod.shotSerial) {
                val axis = pod.boreDirection()
                val muzzle = pod.muzzlePosition(0)
                // The ejection port is taken as 2.25 blocks back along the bore from the muzzle
                // and 0.34 up. The case flies backward at 0.1 along the bore and 0.5 upward.
                val portExit = muzzle.subtract(axis.scale(2.25)).add(0.0, 0.34, 0.0)
                // Eject the spent case from the breech, once per shot.
                pod.level().addParticle(
                    ModParticles.CANNON_CASING.get(),
                    portExit.x,
                    portExit.y,
                    portExit.z,
                    -axis.x * 0.1,
                    0.5,
                    -axis.z * 0.1,
                )
                state.caseSerial = pod.shotSerial
            }
            state.feeding = pod.isMechanicallyFeeding
            state.serial = serial
            return
        }

        val animations = pod.animationInstance?.context
        // HMG pose: 0 when not active, 1 while waiting for the first mount, 2 while levelling for
        // it, and 3 when deployed.
        val mountPose =
            when {
                pod.phase != AbstractHellpodEntity.Phase.ACTIVE -> 0
                pod.awaitingFirstMount -> 1
                pod.isFirstMountLevelling -> 2
                else -> 3
            }
        // The record starts at pose 0, so a pod first seen inactive starts no animation.
        if (mountPose != state.mountPose) {
            // Both pose animations are stopped on any change. Pose 0 then starts nothing, so an
            // inactive HMG plays no pose loop.
            listOf("animation.hmg.waiting", "animation.hmg.first_mount").forEach { animations?.stopAnimation(it, 0) }
            if (mountPose > 0) {
                animations?.stopAnimation("animation.helldiver.deployed", 0)
                when (mountPose) {
                    1 -> animations?.playAnimation("animation.hmg.waiting", AnimationPlayType.LOOP, 0)
                    2 ->
                        animations?.let {
                            AnimationTiming.play(
                                it,
                                "animation.hmg.first_mount",
                                AnimationPlayType.PLAY_ONCE_HOLD,
                                pod.firstMountAge,
                            )
                        }
                    3 -> animations?.playAnimation("animation.helldiver.deployed", AnimationPlayType.LOOP, 0)
                }
            }
            state.mountPose = mountPose
        }

        // Plays each new shot, up to 4 per call. If shotSerial goes from 10 to 13, fired is 3. A
        // negative difference plays nothing, and the serial resyncs below.
        val fired = (pod.shotSerial - state.serial).coerceIn(0, 4)
        repeat(fired) {
            // Barrels alternate. For serial 10 to 13 the parities are 10, 11 and 12, giving left,
            // right and left, so shot n uses barrel (n - 1) and 1.
            val firedBarrel = (pod.shotSerial - fired + it) and 1
            val channel = if (firedBarrel == 0) "animation.hmg.left_recoil" else "animation.hmg.right_recoil"
            pod.animationInstance?.context?.playAnimation(channel, AnimationPlayType.PLAY_ONCE_STOP, 0)
            // Each HMG shot plays its own recoil, sound, casing, flash and smoke, unlike the
            // grenadier and anti-tank branches.
            SoundTimeline.schedule(pod, "animation.hmg.fire_shot")

            val exit = pod.casingExitPosition(firedBarrel)
            val velocity = pod.casingEjectionVelocity(firedBarrel)
                .scale(0.90 + pod.level().random.nextDouble() * 0.20)
            Minecraft.getInstance().particleEngine.createParticle(
                ModParticles.GATLING_CASING.get(),
                exit.x,
                exit.y,
                exit.z,
                velocity.x,
                velocity.y,
                velocity.z,
            )

            val muzzle = pod.muzzlePosition(firedBarrel)
            val direction = pod.firingDirection(firedBarrel)
            // The flash starts 0.08 blocks ahead of the muzzle along the firing direction, is
            // scaled to 0.65, and lasts 2 ticks.
            val offset = 0.08
            val muzzleFlash = Minecraft.getInstance().particleEngine.createParticle(
                ParticleTypes.FLAME,
                muzzle.x + direction.x * offset,
                muzzle.y + direction.y * offset,
                muzzle.z + direction.z * offset,
                direction.x * 0.04,
                direction.y * 0.04,
                direction.z * 0.04,
            )
            muzzleFlash?.scale(0.65f)
            muzzleFlash?.setLifetime(2)
            repeat(2) {
                pod.level().addParticle(
                    ParticleTypes.SMOKE,
                    muzzle.x,
                    muzzle.y,
                    muzzle.z,
                    direction.x * 0.12,
                    0.02 + direction.y * 0.12,
                    direction.z * 0.12,
                )
            }
        }
        state.serial = pod.shotSerial
    }

    private fun reticleBar(
        graphics: GuiGraphics,
        colour: Int,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
    ) {
        // Draws one filled rectangle. The reticle brackets and the centre dot all use it.
        graphics.fill(left, top, right, bottom, colour)
    }
}
