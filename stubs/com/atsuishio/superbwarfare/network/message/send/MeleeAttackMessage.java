// Stand-in for the host (Minecraft / NeoForge / Superb Warfare / TACZ) type of this name: only what sbw_helldiver calls.
package com.atsuishio.superbwarfare.network.message.send;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class MeleeAttackMessage implements CustomPacketPayload {
    public static final Type<MeleeAttackMessage> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("superbwarfare", "melee_attack"));

    @Override
    public Type<MeleeAttackMessage> type() {
        return TYPE;
    }

    public void handler(IPayloadContext context) {
    }
}
