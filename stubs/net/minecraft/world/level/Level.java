// Stand-in for the host (Minecraft / NeoForge / Superb Warfare / TACZ) type of this name: only what sbw_helldiver calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Level implements BlockGetter {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));

    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();
    private final ResourceKey<Level> dimension;
    private final List<Entity> entities = new ArrayList<>();
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<ChunkPos, LevelChunk> chunks = new HashMap<>();
    private final WorldBorder worldBorder = new WorldBorder();
    private final RegistryAccess registryAccess = new RegistryAccess();
    private final DamageSources damageSources;
    private long gameTime;
    /** The sounds played in this level, in order. */
    public final List<SoundEvent> playedSounds = new ArrayList<>();

    protected Level(boolean isClientSide, ResourceKey<Level> dimension) {
        this.isClientSide = isClientSide;
        this.dimension = dimension;
        DamageTypes.bootstrap(registryAccess.add(new Registry<>(Registries.DAMAGE_TYPE)));
        this.damageSources = new DamageSources(registryAccess);
    }

    protected Level(boolean isClientSide) {
        this(isClientSide, OVERWORLD);
    }

    protected Level() {
        this(false);
    }

    public boolean isClientSide() { return isClientSide; }
    public ResourceKey<Level> dimension() { return dimension; }
    public RandomSource getRandom() { return random; }
    public RegistryAccess registryAccess() { return registryAccess; }
    public DamageSources damageSources() { return damageSources; }
    public WorldBorder getWorldBorder() { return worldBorder; }
    public long getGameTime() { return gameTime; }
    public void setGameTime(long gameTime) { this.gameTime = gameTime; }
    /**
     * Fixed at -64 and 320 here in every dimension; Minecraft takes the build range from the
     * dimension type.
     */
    public int getMinBuildHeight() { return -64; }
    public int getMaxBuildHeight() { return 320; }

    public void tick() {
        gameTime++;
        for (Entity entity : List.copyOf(entities)) {
            if (entity.isRemoved() || entity.isPassenger()) continue;
            entity.tick();
            tickPassengers(entity);
        }
        entities.removeIf(Entity::isRemoved);
    }

    /** Passengers tick after their vehicle, which places them. */
    private void tickPassengers(Entity vehicle) {
        for (Entity passenger : List.copyOf(vehicle.getPassengers())) {
            if (passenger.isRemoved() || passenger.getVehicle() != vehicle) continue;
            passenger.rideTick();
            tickPassengers(passenger);
        }
    }

    public boolean addFreshEntity(Entity entity) {
        if (entity.isRemoved() || entities.contains(entity)) return false;
        entities.add(entity);
        return true;
    }

    public Iterable<Entity> getAllEntities() {
        return entities.stream().filter(entity -> !entity.isRemoved()).toList();
    }

    public Entity getEntity(int id) {
        for (Entity entity : entities) {
            if (entity.getId() == id && !entity.isRemoved()) return entity;
        }
        return null;
    }

    public List<Player> players() {
        List<Player> players = new ArrayList<>();
        for (Entity entity : entities) {
            if (entity instanceof Player player && !player.isRemoved()) players.add(player);
        }
        return players;
    }

    public Player getPlayerByUUID(UUID uuid) {
        for (Player player : players()) {
            if (player.getUUID().equals(uuid)) return player;
        }
        return null;
    }

    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> found = new ArrayList<>();
        for (Entity entity : entities) {
            if (entity != except && !entity.isRemoved() && entity.getBoundingBox().intersects(box) && filter.test(entity)) found.add(entity);
        }
        return found;
    }

    public List<Entity> getEntities(Entity except, AABB box) {
        return getEntities(except, box, entity -> true);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities) {
            if (type.isInstance(entity) && !entity.isRemoved() && entity.getBoundingBox().intersects(box)) {
                T cast = type.cast(entity);
                if (filter.test(cast)) found.add(cast);
            }
        }
        return found;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, entity -> true);
    }

    /**
     * Only appends the sound to playedSounds here; position, source, volume and pitch are ignored
     * and nothing reaches players as in Minecraft.
     */
    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playedSounds.add(sound);
    }

    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
    }

    public void addParticle(ParticleOptions particle, boolean alwaysShow, double x, double y, double z, double dx, double dy, double dz) {
    }

    /**
     * Always returns true here and triggers no neighbor or client updates; Minecraft returns false
     * when the position is outside the build height or the state is unchanged.
     */
    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        if (state.isAir()) blocks.remove(pos);
        else blocks.put(pos, state);
        return true;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, BlockState.AIR);
    }

    /**
     * Always true here; Minecraft gives false for a position whose chunk is not loaded.
     */
    public boolean hasChunkAt(BlockPos pos) {
        return true;
    }

    public LevelChunk getChunk(int chunkX, int chunkZ) {
        return chunks.computeIfAbsent(new ChunkPos(chunkX, chunkZ), pos -> new LevelChunk(this, pos));
    }

    /**
     * Scans every stored block of the column, and any type but WORLD_SURFACE counts solid or fluid
     * blocks, whereas Minecraft gives each heightmap type its own rule.
     */
    public int getHeight(Heightmap.Types type, int x, int z) {
        int top = getMinBuildHeight();
        for (Map.Entry<BlockPos, BlockState> e : blocks.entrySet()) {
            BlockPos pos = e.getKey();
            boolean counts = type == Heightmap.Types.WORLD_SURFACE ? !e.getValue().isAir()
                : e.getValue().isSolid() || !e.getValue().getFluidState().isEmpty();
            if (pos.getX() == x && pos.getZ() == z && counts) top = Math.max(top, pos.getY() + 1);
        }
        return top;
    }

    /**
     * Gives 15 at or above the motion-blocking height and 0 below; Minecraft combines sky and
     * block light, so torches or partial shade give other values.
     */
    public int getMaxLocalRawBrightness(BlockPos pos) {
        return pos.getY() >= getHeight(Heightmap.Types.MOTION_BLOCKING, pos.getX(), pos.getZ()) ? 15 : 0;
    }

    /**
     * Treats each solid block as a full cube and ignores the entity; Minecraft tests real
     * collision shapes, so slabs or fences differ.
     */
    public boolean noBlockCollision(Entity entity, AABB box) {
        for (Map.Entry<BlockPos, BlockState> e : blocks.entrySet()) {
            if (e.getValue().isSolid() && blockBox(e.getKey()).intersects(box)) return false;
        }
        return true;
    }

    /**
     * Tests every stored block as a full cube and keeps the nearest hit; the Block mode is ignored
     * and SOURCE_ONLY acts like ANY, unlike Minecraft, which walks the ray using each block's
     * outline, collider or visual shape.
     */
    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom();
        Vec3 to = context.getTo();
        BlockHitResult best = null;
        double bestDistance = Double.POSITIVE_INFINITY;
        for (Map.Entry<BlockPos, BlockState> e : blocks.entrySet()) {
            BlockState state = e.getValue();
            boolean hits = state.isSolid() || context.fluid() != ClipContext.Fluid.NONE && !state.getFluidState().isEmpty();
            if (!hits) continue;
            AABB box = blockBox(e.getKey());
            Optional<Vec3> hit = box.clip(from, to);
            if (hit.isEmpty()) continue;
            double distance = hit.get().distanceToSqr(from);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = new BlockHitResult(hit.get(), face(box, hit.get()), e.getKey(), box.contains(from));
            }
        }
        if (best != null) return best;
        Vec3 back = from.subtract(to);
        return BlockHitResult.miss(to, Direction.getNearest(back.x, back.y, back.z), BlockPos.containing(to));
    }

    private static AABB blockBox(BlockPos pos) {
        return new AABB(pos.getX(), pos.getY(), pos.getZ(), pos.getX() + 1, pos.getY() + 1, pos.getZ() + 1);
    }

    private static Direction face(AABB box, Vec3 p) {
        Direction best = Direction.UP;
        double bestGap = Double.POSITIVE_INFINITY;
        double[] gaps = {p.y - box.minY, box.maxY - p.y, p.z - box.minZ, box.maxZ - p.z, p.x - box.minX, box.maxX - p.x};
        Direction[] faces = {Direction.DOWN, Direction.UP, Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST};
        for (int i = 0; i < gaps.length; i++) {
            if (Math.abs(gaps[i]) < bestGap) {
                bestGap = Math.abs(gaps[i]);
                best = faces[i];
            }
        }
        return best;
    }
}
