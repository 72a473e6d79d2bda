// Stand-in for the host (Minecraft / NeoForge / Superb Warfare / TACZ) type of this name: only what sbw_helldiver calls.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public class Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceKey<T>, Holder.Reference<T>> entries = new LinkedHashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    public ResourceKey<? extends Registry<T>> key() { return key; }

    @SafeVarargs
    public final Holder.Reference<T> register(ResourceKey<T> id, T value, TagKey<T>... tags) {
        Holder.Reference<T> holder = new Holder.Reference<>(id, value, Set.of(tags));
        // A repeated key silently replaces the earlier holder here, while Minecraft's registry
        // rejects a duplicate key with an exception.
        entries.put(id, holder);
        return holder;
    }

    public Optional<Holder.Reference<T>> getHolder(ResourceKey<T> id) {
        return Optional.ofNullable(entries.get(id));
    }

    public Holder.Reference<T> getHolderOrThrow(ResourceKey<T> id) {
        return getHolder(id).orElseThrow(() -> new IllegalStateException("Missing key in " + key.location() + ": " + id.location()));
    }

    public T get(ResourceKey<T> id) {
        Holder.Reference<T> holder = entries.get(id);
        return holder == null ? null : holder.value();
    }

    public T get(ResourceLocation id) {
        return get(ResourceKey.create(key, id));
    }

    public boolean containsKey(ResourceKey<T> id) {
        return entries.containsKey(id);
    }
}
