// Stand-in for the host (Minecraft / NeoForge / Superb Warfare / TACZ) type of this name: only what sbw_helldiver calls.
package net.minecraft.world.entity;

import net.minecraft.world.entity.Entity;
public class EntityType<T extends Entity> {
}
