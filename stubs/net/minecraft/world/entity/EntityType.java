// Stand-in for the host (Minecraft / NeoForge / Superb Warfare / TACZ) type of this name: only what sbw_helldiver calls.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * Keeps a factory, category, box size, eye height and fire immunity fixed by the builder; no
 * feature flags, tracking range or update interval are kept.
 */
public class EntityType<T extends Entity> {
    public static final EntityType<AreaEffectCloud> AREA_EFFECT_CLOUD =
        Builder.<AreaEffectCloud>of(AreaEffectCloud::new, MobCategory.MISC).fireImmune().sized(6.0F, 0.5F).build("area_effect_cloud");
    public static final EntityType<ItemEntity> ITEM =
        Builder.<ItemEntity>of(ItemEntity::new, MobCategory.MISC).sized(0.25F, 0.25F).eyeHeight(0.2125F).build("item");
    public static final EntityType<Player> PLAYER =
        Builder.<Player>createNothing(MobCategory.MISC).sized(0.6F, 1.8F).eyeHeight(1.62F).build("player");

    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final float width;
    private final float height;
    private final float eyeHeight;
    private final boolean fireImmune;
    private final String key;

    public EntityType(EntityFactory<T> factory, MobCategory category, float width, float height, float eyeHeight,
                      boolean fireImmune, String key) {
        this.factory = factory;
        this.category = category;
        this.width = width;
        this.height = height;
        this.eyeHeight = eyeHeight;
        this.fireImmune = fireImmune;
        this.key = key;
    }

    /** Ids of the types registered through a registry; others fall back to their builder key. */
    private static final Map<EntityType<?>, ResourceLocation> REGISTERED = new HashMap<>();

    public static void register(ResourceLocation id, EntityType<?> type) {
        REGISTERED.put(type, id);
    }

    /**
     * Uses an id given to register, else splits the build key at its first colon, with a bare key
     * going under minecraft, so "item" gives minecraft:item; Minecraft looks the type up in its
     * entity registry.
     */
    public static ResourceLocation getKey(EntityType<?> type) {
        if (REGISTERED.containsKey(type)) return REGISTERED.get(type);
        int colon = type.key.indexOf(':');
        return colon < 0 ? ResourceLocation.fromNamespaceAndPath("minecraft", type.key)
            : ResourceLocation.fromNamespaceAndPath(type.key.substring(0, colon), type.key.substring(colon + 1));
    }

    public T create(Level level) {
        return factory.create(this, level);
    }

    public MobCategory getCategory() {
        return category;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public float getEyeHeight() {
        return eyeHeight;
    }

    public boolean fireImmune() {
        return fireImmune;
    }

    @Override
    public String toString() {
        return key;
    }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private float width = 0.6F;
        private float height = 1.8F;
        private Float eyeHeight;
        private boolean fireImmune;

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }

        public static <T extends Entity> Builder<T> createNothing(MobCategory category) {
            return new Builder<>((type, level) -> null, category);
        }

        public Builder<T> sized(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder<T> eyeHeight(float eyeHeight) {
            this.eyeHeight = eyeHeight;
            return this;
        }

        public Builder<T> fireImmune() {
            this.fireImmune = true;
            return this;
        }

        public EntityType<T> build(String key) {
            return new EntityType<>(factory, category, width, height, eyeHeight != null ? eyeHeight : height * 0.85F, fireImmune, key);
        }
    }
}
