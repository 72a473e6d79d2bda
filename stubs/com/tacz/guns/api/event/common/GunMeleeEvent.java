// Stand-in for the host (Minecraft / NeoForge / Superb Warfare / TACZ) type of this name: only what sbw_helldiver calls.
package com.tacz.guns.api.event.common;

import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.fml.LogicalSide;

public class GunMeleeEvent extends Event implements ICancellableEvent {
    private final LivingEntity shooter;
    private final LogicalSide side;

    public GunMeleeEvent(LivingEntity shooter, LogicalSide side) {
        this.shooter = shooter;
        this.side = side;
    }

    public LivingEntity getShooter() {
        return shooter;
    }

    public LogicalSide getLogicalSide() {
        return side;
    }
}
