// Stand-in for Minecraft's EntityRendererProvider and its Context.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T> create(Context context);

    /**
     * Holds just a font and an item renderer. Minecraft's Context carries much more, such as the
     * dispatcher and model set.
     */
    class Context {
        private final Font font;
        private final ItemInHandRenderer itemInHandRenderer;

        public Context(Font font, ItemInHandRenderer itemInHandRenderer) {
            this.font = font;
            this.itemInHandRenderer = itemInHandRenderer;
        }

        public Font getFont() { return font; }

        public ItemInHandRenderer getItemInHandRenderer() { return itemInHandRenderer; }
    }
}
