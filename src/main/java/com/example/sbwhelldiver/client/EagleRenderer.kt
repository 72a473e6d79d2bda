/*
 * Draws the eagle aircraft along its computed flight path instead of at its tracked position,
 * using a triangle mesh that the nested Model reload listener loads from JSON. Model fills
 * triangle lists grouped by texture, one full and one reduced, and render picks between them by
 * camera distance. Each list is written into the cutout buffer for its own texture. Two pulsing
 * emissive cones are added, and everything goes through a private buffer that is flushed while the
 * fog range is widened.
 */
package com.example.sbwhelldiver.client

import com.example.sbwhelldiver.entity.EagleEntity
import com.example.sbwhelldiver.entity.EagleFlight
import com.google.gson.JsonParser
import com.mojang.blaze3d.systems.RenderSystem
import com.mojang.blaze3d.vertex.ByteBufferBuilder
import com.mojang.blaze3d.vertex.PoseStack
import com.mojang.blaze3d.vertex.VertexConsumer
import com.mojang.math.Axis
import java.io.Reader
import java.nio.file.Files
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.sin
import net.minecraft.client.Minecraft
import net.minecraft.client.renderer.MultiBufferSource
import net.minecraft.client.renderer.RenderType
import net.minecraft.client.renderer.culling.Frustum
import net.minecraft.client.renderer.entity.EntityRenderer
import net.minecraft.client.renderer.entity.EntityRendererProvider
import net.minecraft.client.renderer.texture.OverlayTexture
import net.minecraft.resources.ResourceLocation
import net.minecraft.server.packs.resources.ResourceManager
import net.minecraft.server.packs.resources.ResourceManagerReloadListener
import net.minecraft.util.Mth
import net.minecraft.world.phys.AABB
import net.minecraft.world.phys.Vec3
import net.neoforged.fml.ModList
import org.joml.Vector3f

class EagleRenderer(context: EntityRendererProvider.Context) : EntityRenderer<EagleEntity>(context) {
    // Dedicated immediate-mode buffer, flushed at the end of each render call.
    private val aircraftBuffers = MultiBufferSource.immediate(ByteBufferBuilder(256 shl 10))

    override fun shouldRender(e: EagleEntity, f: Frustum, x: Double, y: Double, z: Double): Boolean {
        // Once the age reaches the flight's end tick, the entity is never drawn, whatever the
        // frustum.
        if (e.age >= EagleFlight.end(e.attack)) return false
        val lo = e.positionAt(e.age.toDouble())
        val hi = e.positionAt(e.age + 1.0)
        // Cull against the box spanning this tick's and next tick's positions.
        val box = AABB(lo, hi).inflate(10.0, 9.0, 10.0)
        return f.isVisible(box)
    }

    override fun getTextureLocation(entity: EagleEntity) = Model.textures[0]

    override fun render(e: EagleEntity, yaw: Float, partial: Float, p: PoseStack,
                        sharedBuffers: MultiBufferSource, light: Int) {
        val b = aircraftBuffers
        // The current fog range is saved first so the finally block can restore exactly these
        // values.
        val fogStart = RenderSystem.getShaderFogStart()
        val fogEnd = RenderSystem.getShaderFogEnd()
        // Push fog out while drawing; restored in finally.
        RenderSystem.setShaderFogStart(max(fogStart, 300f))
        RenderSystem.setShaderFogEnd(max(fogEnd, 800f))
        p.pushPose()
        try {
            // Fractional tick, e.g. age 40 with partial 0.25 gives 40.25, so position and pitch
            // move smoothly between ticks.
            val t = e.age + partial
            val pos = e.positionAt(t.toDouble())
            val entityPos = Vec3(
                Mth.lerp(partial.toDouble(), e.xo, e.x),
                Mth.lerp(partial.toDouble(), e.yo, e.y),
                Mth.lerp(partial.toDouble(), e.zo, e.z))
            // The pose stack arrives at the entity's interpolated position, so translating by the
            // path-minus-entity offset places the model at positionAt(t) instead.
            p.translate(pos.x - entityPos.x, pos.y - entityPos.y, pos.z - entityPos.z)
            // For example, a yRot of 90 gives a 90 degree turn about the vertical axis.
            p.mulPose(Axis.YP.rotationDegrees(180f - e.yRot))
            p.mulPose(Axis.XP.rotationDegrees(-EagleFlight.pitch(t.toDouble(), e.attack, e.flightHeight)))

            val tr = p.last()
            val tmp = Vector3f()
            val nt = Vector3f()
            val parts = if (ModelLod.reduced(pos.distanceToSqr(
                    Minecraft.getInstance().gameRenderer.mainCamera.position))) Model.lodParts else Model.parts

            parts.forEachIndexed { ti, list ->
                val vc = b.getBuffer(RenderType.entityCutoutNoCull(Model.textures[ti]))
                // Bulk writer when available, per-vertex fallback otherwise.
                val bulk = PackedEntityVertices.create(vc)
                for (tri in list) {
                    // Face normals are transformed by the pose's normal matrix and are not
                    // renormalized afterward.
                    nt.set(tri.n).mul(tr.normal())
                    // Entity render types take quads, so each triangle is written as four vertices
                    // with corner 2 repeated, forming a degenerate quad that draws as the
                    // triangle.
                    for (k in 0..3) {
                        val v = tri.p[if (k == 3) 2 else k]
                        val uv = tri.uv[if (k == 3) 2 else k]
                        tmp.set(v).mulPosition(tr.pose())
                        if (bulk != null) {
                            // -0x1 sets every bit of the packed colour, which is opaque white and
                            // matches the 1f channels in the fallback.
                            bulk.vertex(tmp.x, tmp.y, tmp.z, -0x1, uv[0], uv[1],
                                OverlayTexture.NO_OVERLAY, light, nt.x, nt.y, nt.z)
                        } else {
                            vc.vertex(tmp.x, tmp.y, tmp.z, 1f, 1f, 1f, 1f, uv[0], uv[1],
                                OverlayTexture.NO_OVERLAY, light, nt.x, nt.y, nt.z)
                        }
                    }
                }
                bulk?.flush()
            }

            // Two pulsing glow cones.
            val glow = b.getBuffer(RenderType.entityTranslucentEmissive(BeaconModel.WHITE))
            // Flicker stays within 0.92 to 1.08 and repeats about every 2.33 ticks (2π/2.7); it
            // scales only cone length.
            val flicker = 1.0 + 0.08 * sin(t * 2.7)
            // Mirrored x offsets put one cone on each side of the centreline; the first cone is
            // wide and faint, the second narrow and brighter.
            for (ex in doubleArrayOf(-1.545, 1.545)) {
                renderCone(glow, tr, ex, 0.48, 2.2 * flicker, 0.12f, 0.44f, 1f, 0.45f)
                renderCone(glow, tr, ex, 0.22, 0.9 * flicker, 0.7f, 0.88f, 1f, 0.9f)
            }
            // Flushing inside try makes the mesh and cones draw while the widened fog is still
            // set; finally then restores pose and fog even if drawing throws.
            b.endBatch()
        } finally {
            p.popPose()
            RenderSystem.setShaderFogStart(fogStart)
            RenderSystem.setShaderFogEnd(fogEnd)
        }
    }

    private fun renderCone(
        glow: VertexConsumer, tr: PoseStack.Pose,
        cx: Double, r: Double, length: Double,
        red: Float, green: Float, blue: Float, alpha: Float,
    ) {
        // steps / 2 is the integer 6, so each step spans π/6 (30 degrees) and the 12 steps close
        // the full circle.
        val steps = 12
        // The base ring lies in the plane z = 4.912, centred at (cx, 1.313); the apex sits on that
        // axis, length further along +z.
        val z0 = 4.912
        for (i in 0 until steps) {
            // Each triangle is emitted as a quad with its last corner repeated.
            val a0 = PI * i / (steps / 2)
            val a1 = PI * (i + 1) / (steps / 2)
            val ring = arrayOf(
                Vector3f((cx + r * cos(a0)).toFloat(), (1.313 + r * sin(a0)).toFloat(), z0.toFloat()),
                Vector3f((cx + r * cos(a1)).toFloat(), (1.313 + r * sin(a1)).toFloat(), z0.toFloat()),
                Vector3f(cx.toFloat(), 1.313f, (z0 + length).toFloat()),
            )
            for (k in intArrayOf(0, 1, 2, 2)) {
                val v = ring[k]
                glow.vertex(tr.pose(), v.x, v.y, v.z)
                    .color(red, green, blue, alpha)
                    .uv(0f, 0f)
                    .overlayCoords(OverlayTexture.NO_OVERLAY)
                    .uv2(0xF000F0)
                    .normal(tr.normal(), 0f, 0f, 1f)
                    .endVertex()
            }
        }
    }

    object Model : ResourceManagerReloadListener {
        val textures = List(4) {
            ResourceLocation.fromNamespaceAndPath("sbw_helldiver", "textures/mesh/eagle_$it.png")
        }
        /**
         * Indexed by texture number to match textures; the lists stay empty until the first
         * reload, so render draws no mesh before then.
         */
        var parts: List<List<Tri>> = List(4) { listOf() }
            private set
        var lodParts: List<List<Tri>> = List(4) { listOf() }
            private set

        data class Tri(val p: Array<Vector3f>, val uv: Array<FloatArray>, val n: Vector3f)

        override fun onResourceManagerReload(r: ResourceManager) {
            /**
             * Each list is replaced whole, so render never sees a partly built one.
             */
            parts = r.openAsReader(
                ResourceLocation.fromNamespaceAndPath("sbw_helldiver", "models/mesh/eagle.mesh.json")
            ).use { load(it) }
            /**
             * The reduced mesh is read directly from the mod file's bundled pack, bypassing the
             * resource manager; if this throws, parts already holds the new mesh while lodParts
             * keeps the old one.
             */
            lodParts = Files.newBufferedReader(ModList.get().getModFileById("sbw_helldiver").file
                .findResource("resourcepacks/low_quality_models/assets/sbw_helldiver/models/mesh/eagle.mesh.json"))
                .use { load(it) }
        }

        private fun load(reader: Reader): List<List<Tri>> {
            val lists = List(4) { ArrayList<Tri>() }
            // Each element is expected as [textureIndex, [[x, y, z, u, v], ...]]; a texture index
            // outside 0..3 throws.
            for (el in JsonParser.parseReader(reader).asJsonObject.getAsJsonArray("triangles")) {
                val a = el.asJsonArray
                val vv = a[1].asJsonArray.map { it.asJsonArray }
                val pp = vv.map { Vector3f(it[0].asFloat, it[1].asFloat, it[2].asFloat) }.toTypedArray()
                // The cross product of the two edges from corner 0 gives a normal whose direction
                // follows the vertex winding; only the first three vertices are used.
                val n = Vector3f(pp[1]).sub(pp[0]).cross(Vector3f(pp[2]).sub(pp[0]))
                if (n.lengthSquared() <= 1e-15f) continue // skip degenerate triangles
                lists[a[0].asInt].add(Tri(
                    pp,
                    vv.map { floatArrayOf(it[3].asFloat, it[4].asFloat) }.toTypedArray(),
                    n.normalize()))
            }
            return lists
        }
    }
}
