// Stand-in for the host (Minecraft / NeoForge / Superb Warfare / TACZ) type of this name: only what sbw_helldiver calls.
package com.atsuishio.superbwarfare.item.gun;

import net.minecraft.world.item.Item;

public abstract class GunItem extends Item {
    public GunItem(Item.Properties properties) {
        super(properties);
    }
}
