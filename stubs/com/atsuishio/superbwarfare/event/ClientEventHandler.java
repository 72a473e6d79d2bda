// Stand-in for the host (Minecraft / NeoForge / Superb Warfare / TACZ) type of this name: only what sbw_helldiver calls.
package com.atsuishio.superbwarfare.event;

public class ClientEventHandler {
    public static boolean zoom;
    public static boolean zoomVehicle;
    public static boolean holdingFireKey;
    public static boolean holdFireVehicle;
}
