// Stand-in for the host (Minecraft / NeoForge / Superb Warfare / TACZ) type of this name: only what sbw_helldiver calls.
package com.atsuishio.superbwarfare.event;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class ClickEventHandler {
    public static void handleWeaponFirePress(Player player, ItemStack stack) {
        ClientEventHandler.holdingFireKey = true;
    }

    public static void handleWeaponZoomPress(Player player, ItemStack stack) {
        ClientEventHandler.zoom = true;
    }
}
