// Stand-in for the host (Minecraft / NeoForge / Superb Warfare / TACZ) type of this name: only what sbw_helldiver calls.
package com.atsuishio.superbwarfare.data.gun;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.item.ItemStack;

public class GunData {
    public static class IntValue {
        private int value;

        public int get() { return value; }
        public void set(int value) { this.value = value; }
    }

    private final ItemStack stack;
    private final IntValue ammo = new IntValue();
    private final Map<GunProp, Object> props = new HashMap<>();

    private GunData(ItemStack stack) {
        this.stack = stack;
    }

    public static GunData from(ItemStack stack) {
        return new GunData(stack);
    }

    public IntValue getAmmo() { return ammo; }

    public Object get(GunProp prop) {
        return props.getOrDefault(prop, prop.getDefaultValue());
    }

    public void set(GunProp prop, Object value) {
        props.put(prop, value);
    }

    public void shoot(ShootParameters parameters) {
        if (ammo.get() > 0) ammo.set(ammo.get() - 1);
    }
}
