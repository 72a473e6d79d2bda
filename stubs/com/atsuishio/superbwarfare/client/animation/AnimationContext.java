// Stand-in for the host (Minecraft / NeoForge / Superb Warfare / TACZ) type of this name: only what sbw_helldiver calls.
package com.atsuishio.superbwarfare.client.animation;

import java.util.HashMap;
import java.util.Map;

public class AnimationContext {
    /** Start time (System.currentTimeMillis) of each playing animation, by name. */
    public final Map<String, Long> startTimes = new HashMap<>();
    /** How each playing animation plays, by name. */
    public final Map<String, AnimationPlayType> playTypes = new HashMap<>();

    /** Starts (or restarts) an animation now. */
    public void playAnimation(String name, AnimationPlayType type, int transitionTicks) {
        startTimes.put(name, System.currentTimeMillis());
        playTypes.put(name, type);
    }

    public void stopAnimation(String name, int transitionTicks) {
        startTimes.remove(name);
        playTypes.remove(name);
    }
}
