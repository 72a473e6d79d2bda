// Stand-in for the host (Minecraft / NeoForge / Superb Warfare / TACZ) type of this name: only what sbw_helldiver calls.
package com.atsuishio.superbwarfare.event;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class ClickEventHandler {
    public static void handleWeaponFirePress(Player player, ItemStack stack) {
        ClientEventHandler.holdingFireKey = true;
        // A seated gunner's press fires the seat's selected weapon of the vehicle.
        if (player.getVehicle() instanceof VehicleEntity vehicle && vehicle.isGunner(player)) {
            int seat = vehicle.getSeatIndex(player);
            vehicle.vehicleShoot(player, vehicle.computed().seats().get(seat).getWeapons().get(vehicle.getSelectedWeapon(seat)), null);
        }
    }

    public static void handleWeaponZoomPress(Player player, ItemStack stack) {
        ClientEventHandler.zoom = true;
    }
}
