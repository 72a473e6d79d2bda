// Stand-in for NeoForge's VanillaGuiLayers: ids of the vanilla GUI layers sbw_helldiver names.
package net.neoforged.neoforge.client.gui;

import net.minecraft.resources.ResourceLocation;

public final class VanillaGuiLayers {
    public static final ResourceLocation CROSSHAIR = ResourceLocation.fromNamespaceAndPath("minecraft", "crosshair");
    public static final ResourceLocation HOTBAR = ResourceLocation.fromNamespaceAndPath("minecraft", "hotbar");
    public static final ResourceLocation SELECTED_ITEM_NAME = ResourceLocation.fromNamespaceAndPath("minecraft", "selected_item_name");

    private VanillaGuiLayers() {}
}
