// Stand-in for the host (Minecraft / NeoForge / Superb Warfare / TACZ) type of this name: only what sbw_helldiver calls.
package com.atsuishio.superbwarfare.client.animation;

public class AnimationInstance {
    public final AnimationContext context = new AnimationContext();
}
