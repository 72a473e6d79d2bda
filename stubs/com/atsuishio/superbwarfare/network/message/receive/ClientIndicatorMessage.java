// Stand-in for the host (Minecraft / NeoForge / Superb Warfare / TACZ) type of this name: only what sbw_helldiver calls.
package com.atsuishio.superbwarfare.network.message.receive;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public class ClientIndicatorMessage implements CustomPacketPayload {
    public static final Type<ClientIndicatorMessage> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("superbwarfare", "client_indicator"));

    @Override
    public Type<ClientIndicatorMessage> type() {
        return TYPE;
    }

    private final int messageType;
    private final int value;

    public ClientIndicatorMessage(int messageType, int value) {
        this.messageType = messageType;
        this.value = value;
    }

    public int messageType() { return messageType; }
    public int value() { return value; }
}
