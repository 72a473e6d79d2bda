// Stand-in for the host (Minecraft / NeoForge / Superb Warfare / TACZ) type of this name: only what sbw_helldiver calls.
package net.minecraft.world.damagesource;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.stream.Stream;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.DamageTypeTags;

/**
 * Registers six built-in damage types and then adds the data-pack entries. Both explosion types
 * are tagged directly here, whereas Minecraft tags them through data.
 */
public final class DamageTypes {
    public static final ResourceKey<DamageType> GENERIC = key("generic");
    public static final ResourceKey<DamageType> INDIRECT_MAGIC = key("indirect_magic");
    public static final ResourceKey<DamageType> FALLING_BLOCK = key("falling_block");
    public static final ResourceKey<DamageType> MOB_PROJECTILE = key("mob_projectile");
    public static final ResourceKey<DamageType> EXPLOSION = key("explosion");
    public static final ResourceKey<DamageType> PLAYER_EXPLOSION = key("player_explosion");

    private DamageTypes() {
    }

    private static ResourceKey<DamageType> key(String name) {
        return ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.withDefaultNamespace(name));
    }

    public static void bootstrap(Registry<DamageType> registry) {
        registry.register(GENERIC, new DamageType("generic"));
        registry.register(INDIRECT_MAGIC, new DamageType("indirectMagic"));
        registry.register(FALLING_BLOCK, new DamageType("fallingBlock"));
        registry.register(MOB_PROJECTILE, new DamageType("mob"));
        registry.register(EXPLOSION, new DamageType("explosion"), DamageTypeTags.IS_EXPLOSION);
        registry.register(PLAYER_EXPLOSION, new DamageType("explosion.player"), DamageTypeTags.IS_EXPLOSION);
        loadDataPacks(registry);
    }

    /** The data-pack part of the registry: every data/<namespace>/damage_type/<name>.json directory on the class path. */
    private static void loadDataPacks(Registry<DamageType> registry) {
        try {
            for (URL url : Collections.list(DamageTypes.class.getClassLoader().getResources("data"))) {
                // Only class path directories are read, so damage types packed inside jars are not
                // loaded.
                if (!"file".equals(url.getProtocol())) continue;
                Path data = Path.of(url.toURI());
                try (Stream<Path> files = Files.walk(data, 3)) {
                    for (Path file : files.filter(f -> f.getParent().getFileName().toString().equals("damage_type")
                            && f.toString().endsWith(".json")).toList()) {
                        String name = file.getFileName().toString().replace(".json", "");
                        ResourceLocation id = ResourceLocation.fromNamespaceAndPath(file.getParent().getParent().getFileName().toString(), name);
                        JsonObject json = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
                        ResourceKey<DamageType> key = ResourceKey.create(Registries.DAMAGE_TYPE, id);
                        // In Minecraft a data pack replaces a damage type with the same id, but
                        // here an id that is already registered is skipped.
                        if (!registry.containsKey(key)) registry.register(key, new DamageType(json.get("message_id").getAsString()));
                    }
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Cannot read the damage types of the data packs", e);
        }
    }
}
