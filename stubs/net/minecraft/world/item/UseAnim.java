// Stand-in for the host (Minecraft / NeoForge / Superb Warfare / TACZ) type of this name: only what sbw_helldiver calls.
package net.minecraft.world.item;

public enum UseAnim {
    NONE,
    BLOCK
}
