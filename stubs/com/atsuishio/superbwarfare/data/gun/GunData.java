// Stand-in for the host (Minecraft / NeoForge / Superb Warfare / TACZ) type of this name: only what sbw_helldiver calls.
package com.atsuishio.superbwarfare.data.gun;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * A gun's values: those set on it, else its item's data-pack definition, data/<namespace>/guns/<path>.json
 * on the class path, a plain {"<GunProp name>": number} object, else the property's default.
 */
public class GunData {
    public static class IntValue {
        private int value;

        public int get() { return value; }
        public void set(int value) { this.value = value; }
    }

    private final ItemStack stack;
    private final IntValue ammo = new IntValue();
    private final Map<GunProp, Object> props = new HashMap<>();
    private final JsonObject file;

    private GunData(ItemStack stack, JsonObject file) {
        this.stack = stack;
        this.file = file;
    }

    public static GunData from(ItemStack stack) {
        ResourceLocation id = stack.isEmpty() ? null : Item.getKey(stack.getItem());
        if (id == null) return new GunData(stack, new JsonObject());
        String path = "data/" + id.getNamespace() + "/guns/" + id.getPath() + ".json";
        try (InputStream in = GunData.class.getClassLoader().getResourceAsStream(path)) {
            return new GunData(stack, in == null ? new JsonObject()
                : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + path, e);
        }
    }

    public IntValue getAmmo() { return ammo; }

    public Object get(GunProp prop) {
        if (props.containsKey(prop)) return props.get(prop);
        return file.has(prop.getName()) ? file.get(prop.getName()).getAsNumber() : prop.getDefaultValue();
    }

    public void set(GunProp prop, Object value) {
        props.put(prop, value);
    }

    public void shoot(ShootParameters parameters) {
        if (ammo.get() > 0) ammo.set(ammo.get() - 1);
    }
}
