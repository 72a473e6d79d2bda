// Stand-in for the host (Minecraft / NeoForge / Superb Warfare / TACZ) type of this name: only what sbw_helldiver calls.
package com.atsuishio.superbwarfare.tools;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public class MinecraftUtil {
    public static void sendPacket(ServerPlayer player, CustomPacketPayload payload) {
        player.connection.send(payload);
    }
}
