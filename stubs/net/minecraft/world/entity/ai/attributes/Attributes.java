// Stand-in for the host (Minecraft / NeoForge / Superb Warfare / TACZ) type of this name: only what sbw_helldiver calls.
package net.minecraft.world.entity.ai.attributes;

public class Attributes {
    public static final Attribute MAX_HEALTH = new Attribute("attribute.name.generic.max_health", 20.0);
    public static final Attribute EXPLOSION_KNOCKBACK_RESISTANCE = new Attribute("attribute.name.generic.explosion_knockback_resistance", 0.0);
    public static final Attribute ENTITY_INTERACTION_RANGE = new Attribute("attribute.name.player.entity_interaction_range", 3.0);
}
