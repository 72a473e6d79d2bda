// Stand-in for the host (Minecraft / NeoForge / Superb Warfare / TACZ) type of this name: only what sbw_helldiver calls.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class ClipContext {
    private final Vec3 from;
    private final Vec3 to;
    private final Block block;
    private final Fluid fluid;
    private final Entity entity;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
        this.from = from;
        this.to = to;
        this.block = block;
        this.fluid = fluid;
        this.entity = entity;
    }

    public Vec3 getFrom() { return from; }
    public Vec3 getTo() { return to; }
    public Block block() { return block; }
    public Fluid fluid() { return fluid; }
    public Entity entity() { return entity; }

    /**
     * Minecraft also has a FALLDAMAGE_RESETTING mode.
     */
    public enum Block {
        COLLIDER,
        OUTLINE,
        VISUAL
    }

    /**
     * Minecraft also has a WATER mode.
     */
    public enum Fluid {
        NONE,
        SOURCE_ONLY,
        ANY
    }
}
