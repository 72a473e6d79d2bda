// Stand-in for the host (Minecraft / NeoForge / Superb Warfare / TACZ) type of this name: only what sbw_helldiver calls.
package com.atsuishio.superbwarfare.data.vehicle;

import com.atsuishio.superbwarfare.data.vehicle.subdata.DismountInfo;
import com.atsuishio.superbwarfare.data.vehicle.subdata.SeatInfo;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

/**
 * A vehicle's data-pack definition: data/<namespace>/vehicles/<path>.json on the class path, a
 * plain {"seats": [{"transform", "position": [x, y, z], "minPitch", "maxPitch", "banHand",
 * "dismount": [x, y, z], "weapons": [names]}]} list. A vehicle without a file has no seats.
 */
public class VehicleData {
    private final List<SeatInfo> seats = new ArrayList<>();

    public List<SeatInfo> seats() { return seats; }

    public static VehicleData load(ResourceLocation id) {
        VehicleData data = new VehicleData();
        String path = "data/" + id.getNamespace() + "/vehicles/" + id.getPath() + ".json";
        try (InputStream in = VehicleData.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) return data;
            JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            for (JsonElement element : json.getAsJsonArray("seats")) {
                JsonObject seat = element.getAsJsonObject();
                SeatInfo info = new SeatInfo(seat.get("transform").getAsString(), vec(seat.getAsJsonArray("position")),
                    seat.get("minPitch").getAsFloat(), seat.get("maxPitch").getAsFloat(), seat.get("banHand").getAsBoolean(),
                    new DismountInfo(vec(seat.getAsJsonArray("dismount"))));
                if (seat.has("weapons")) seat.getAsJsonArray("weapons").forEach(w -> info.getWeapons().add(w.getAsString()));
                data.seats.add(info);
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + path, e);
        }
        return data;
    }

    private static Vec3 vec(JsonArray a) {
        return new Vec3(a.get(0).getAsDouble(), a.get(1).getAsDouble(), a.get(2).getAsDouble());
    }
}
