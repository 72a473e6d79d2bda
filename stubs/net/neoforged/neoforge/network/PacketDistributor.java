// Stand-in for the host (Minecraft / NeoForge / Superb Warfare / TACZ) type of this name: only what sbw_helldiver calls.
package net.neoforged.neoforge.network;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public final class PacketDistributor {
    public record Sent(String target, ServerLevel level, ServerPlayer excluded, double x, double y, double z, double radius,
                       List<CustomPacketPayload> payloads) {
    }

    private static final List<Sent> SENT = new ArrayList<>();

    private PacketDistributor() {
    }

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        SENT.add(new Sent("server", null, null, 0, 0, 0, 0, all(payload, payloads)));
    }

    public static void sendToPlayersNear(ServerLevel level, ServerPlayer excluded, double x, double y, double z, double radius,
                                         CustomPacketPayload payload, CustomPacketPayload... payloads) {
        SENT.add(new Sent("players_near", level, excluded, x, y, z, radius, all(payload, payloads)));
    }

    public static List<Sent> sent() {
        return Collections.unmodifiableList(SENT);
    }

    public static void clearSent() {
        SENT.clear();
    }

    private static List<CustomPacketPayload> all(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        List<CustomPacketPayload> list = new ArrayList<>();
        list.add(payload);
        Collections.addAll(list, payloads);
        return List.copyOf(list);
    }
}
