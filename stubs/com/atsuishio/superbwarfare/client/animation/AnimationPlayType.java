// Stand-in for the host (Minecraft / NeoForge / Superb Warfare / TACZ) type of this name: only what sbw_helldiver calls.
package com.atsuishio.superbwarfare.client.animation;

public enum AnimationPlayType {
    PLAY_ONCE_STOP,
    PLAY_ONCE_HOLD,
    LOOP
}
