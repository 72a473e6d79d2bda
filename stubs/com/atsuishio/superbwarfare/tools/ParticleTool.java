// Stand-in for the host (Minecraft / NeoForge / Superb Warfare / TACZ) type of this name: only what sbw_helldiver calls.
package com.atsuishio.superbwarfare.tools;

public class ParticleTool {
    public enum ParticleType {
        SMALL,
        MEDIUM,
        HUGE
    }
}
