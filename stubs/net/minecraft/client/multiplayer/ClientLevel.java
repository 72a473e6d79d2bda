// Stand-in for Minecraft's ClientLevel: a client-side level whose entities are the ones rendered.
package net.minecraft.client.multiplayer;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel() { super(true); }

    public Iterable<Entity> entitiesForRendering() { return getAllEntities(); }
}
