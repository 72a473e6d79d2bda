// Stand-in for the host (Minecraft / NeoForge / Superb Warfare / TACZ) type of this name: only what sbw_helldiver calls.
package com.atsuishio.superbwarfare.config.server;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.entity.EntityType;

public class VehicleConfig {
    public static final Map<EntityType<?>, Double> PASSENGER_Y_OFFSETS = new HashMap<>();

    public static double getPassengerYOffset(EntityType<?> type) {
        return PASSENGER_Y_OFFSETS.getOrDefault(type, 0.0);
    }
}
