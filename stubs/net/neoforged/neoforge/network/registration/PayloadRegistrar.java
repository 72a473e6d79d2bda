// Stand-in for the host (Minecraft / NeoForge / Superb Warfare / TACZ) type of this name: only what sbw_helldiver calls.
package net.neoforged.neoforge.network.registration;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public class PayloadRegistrar {
    public enum Flow { SERVERBOUND, CLIENTBOUND }

    public record Registration<T extends CustomPacketPayload>(CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
                                                              IPayloadHandler<T> handler, Flow flow, String version) {
    }

    private final String version;
    private final Map<ResourceLocation, Registration<?>> registrations = new LinkedHashMap<>();

    public PayloadRegistrar(String version) {
        this.version = version;
    }

    public String version() {
        return version;
    }

    /**
     * Only records the registration: in this stub nothing ever decodes or delivers payloads with
     * it, whereas NeoForge uses the codec and handler to carry real packets.
     */
    private <T extends CustomPacketPayload> PayloadRegistrar add(CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
                                                                 IPayloadHandler<T> handler, Flow flow) {
        if (registrations.containsKey(type.id())) throw new IllegalStateException("Payload " + type.id() + " is already registered");
        registrations.put(type.id(), new Registration<>(type, codec, handler, flow, version));
        return this;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
                                                                         IPayloadHandler<T> handler) {
        return add(type, codec, handler, Flow.SERVERBOUND);
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
                                                                         IPayloadHandler<T> handler) {
        return add(type, codec, handler, Flow.CLIENTBOUND);
    }

    public Map<ResourceLocation, Registration<?>> getRegistrations() {
        return Collections.unmodifiableMap(registrations);
    }
}
