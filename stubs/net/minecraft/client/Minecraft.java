// Stand-in for the host (Minecraft / NeoForge / Superb Warfare / TACZ) type of this name: only what sbw_helldiver calls.
// One instance holding level, player, options and client services as plain fields.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.world.entity.Entity;

public class Minecraft {
    private static Minecraft instance = new Minecraft();

    public ClientLevel level;
    public LocalPlayer player;
    private Entity cameraEntity;
    public Screen screen;
    public final Options options = new Options();
    public final MouseHandler mouseHandler = new MouseHandler();
    private final Window window = new Window();
    public final Font font = new Font();
    public final ParticleEngine particleEngine = new ParticleEngine(this);
    private final SoundManager soundManager = new SoundManager();
    public final GameRenderer gameRenderer = new GameRenderer();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();

    public static Minecraft getInstance() { return instance; }

    public Window getWindow() { return window; }

    public SoundManager getSoundManager() { return soundManager; }

    public EntityRenderDispatcher getEntityRenderDispatcher() { return entityRenderDispatcher; }

    /** The camera entity, the player unless something else was set. */
    public Entity getCameraEntity() { return cameraEntity != null ? cameraEntity : player; }

    public void setCameraEntity(Entity entity) { cameraEntity = entity; }

    public void setScreen(Screen screen) { this.screen = screen; }

    /** One client tick: particles and tickable sounds advance. */
    public void tick() {
        particleEngine.tick();
        soundManager.tick();
    }
}
