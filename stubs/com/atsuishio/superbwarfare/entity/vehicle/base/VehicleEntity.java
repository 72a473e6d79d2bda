// Stand-in for the host (Minecraft / NeoForge / Superb Warfare / TACZ) type of this name: only what sbw_helldiver calls.
package com.atsuishio.superbwarfare.entity.vehicle.base;

import com.atsuishio.superbwarfare.data.gun.GunData;
import com.atsuishio.superbwarfare.data.gun.GunProp;
import com.atsuishio.superbwarfare.data.vehicle.VehicleData;
import com.atsuishio.superbwarfare.data.vehicle.subdata.OBBInfo;
import com.atsuishio.superbwarfare.data.vehicle.subdata.SeatInfo;
import com.atsuishio.superbwarfare.tools.OBB;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;
import org.joml.Matrix4d;
import org.joml.Quaterniond;
import org.joml.Vector3d;

public abstract class VehicleEntity extends Entity {
    public static final EntityDataAccessor<Float> HEALTH = SynchedEntityData.defineId(VehicleEntity.class, EntityDataSerializers.FLOAT);
    public static final EntityDataAccessor<Integer> ENERGY = SynchedEntityData.defineId(VehicleEntity.class, EntityDataSerializers.INT);
    public static final float DEFAULT_MAX_HEALTH = 100.0F;

    public List<OBBInfo> obb = new ArrayList<>();
    public int collisionCoolDown;
    private Entity lastAttacker;
    private boolean leftInputDown;
    private boolean rightInputDown;
    private boolean upInputDown;
    private boolean backInputDown;
    private boolean decoyInputDown;
    private float roll;
    private float rollO;
    private VehicleData data;
    private Function<Entity, Integer> entityIndexOverride;
    private final Map<Entity, Integer> seatIndices = new HashMap<>();

    public VehicleEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(HEALTH, getMaxHealth());
        builder.define(ENERGY, 0);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        if (tag.contains("Health")) entityData.set(HEALTH, tag.getFloat("Health"));
        if (tag.contains("Energy")) entityData.set(ENERGY, tag.getInt("Energy"));
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putFloat("Health", entityData.get(HEALTH));
        tag.putInt("Energy", entityData.get(ENERGY));
    }

    public VehicleData computed() {
        if (data == null) data = VehicleData.load(EntityType.getKey(getType()));
        return data;
    }

    /** Magnification of the seat's optic when the player zooms in. */
    public double getDefaultZoom(Player player) {
        return 1.0;
    }

    public float getMaxHealth() {
        return DEFAULT_MAX_HEALTH;
    }

    public float getHealth() {
        return entityData.get(HEALTH);
    }

    public void setHealth(float health) {
        entityData.set(HEALTH, Math.max(0.0F, Math.min(health, getMaxHealth())));
    }

    public boolean isWreck() {
        return getHealth() <= 0.0F;
    }

    public Entity getLastAttacker() {
        return lastAttacker;
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (isRemoved() || isInvulnerableTo(source) || !(amount > 0.0F)) return false;
        Entity attacker = source.getEntity();
        if (attacker != null) lastAttacker = attacker;
        onHurt(amount, attacker, true);
        return true;
    }

    public void onHurt(float amount, Entity attacker, boolean send) {
        boolean wasWreck = isWreck();
        setHealth(getHealth() - amount);
        if (!wasWreck && isWreck()) destroy();
    }

    public void destroy() {
        ejectPassengers();
    }

    @Override
    public void baseTick() {
        rollO = roll;
        super.baseTick();
        if (collisionCoolDown > 0) collisionCoolDown--;
    }

    @Override
    public void move(MoverType type, Vec3 movement) {
        vMove(type, movement);
    }

    protected void vMove(MoverType type, Vec3 movement) {
        super.move(type, movement);
    }

    public void terrainCompact(List<Vec3> positions) {
    }

    public boolean hasEnergyStorage() {
        return true;
    }

    public int getMaxEnergy() {
        // This is fixed at 0 in this stub, so setEnergy clamps every value to 0. Since
        // hasEnergyStorage is true, engineRunning stays false unless a subclass overrides this;
        // Superb Warfare takes the maximum from the vehicle's data.
        return 0;
    }

    public int getEnergy() {
        return entityData.get(ENERGY);
    }

    public void setEnergy(int energy) {
        entityData.set(ENERGY, Math.max(0, Math.min(energy, getMaxEnergy())));
    }

    public void consumeEnergy(int amount) {
        setEnergy(getEnergy() - amount);
    }

    public boolean engineRunning() {
        return !isWreck() && isVehicle() && (!hasEnergyStorage() || getEnergy() > 0);
    }

    public boolean leftInputDown() { return leftInputDown; }
    public boolean rightInputDown() { return rightInputDown; }
    public boolean upInputDown() { return upInputDown; }
    public boolean backInputDown() { return backInputDown; }
    public boolean decoyInputDown() { return decoyInputDown; }

    public void horn() {
    }

    private static float lerpDegrees(float partial, float from, float to) {
        float diff = to - from;
        diff = diff % 360.0F;
        if (diff >= 180.0F) diff -= 360.0F;
        if (diff < -180.0F) diff += 360.0F;
        return from + partial * diff;
    }

    public float getYaw(float partialTicks) {
        return lerpDegrees(partialTicks, yRotO, getYRot());
    }

    public float getPitch(float partialTicks) {
        return lerpDegrees(partialTicks, xRotO, getXRot());
    }

    public float getRoll(float partialTicks) {
        return lerpDegrees(partialTicks, rollO, roll);
    }

    public void setZRot(float roll) {
        this.roll = roll;
    }

    public double getRotateOffsetHeight() {
        return getBbHeight() * 0.5;
    }

    public Matrix4d getVehicleTransform(float partialTicks) {
        double px = xo + (getX() - xo) * partialTicks;
        double py = yo + (getY() - yo) * partialTicks;
        double pz = zo + (getZ() - zo) * partialTicks;
        double pivot = getRotateOffsetHeight();
        return new Matrix4d()
                .translate(px, py + pivot, pz)
                .rotateY(Math.toRadians(-getYaw(partialTicks)))
                .rotateX(Math.toRadians(getPitch(partialTicks)))
                .rotateZ(Math.toRadians(getRoll(partialTicks)))
                .translate(0.0, -pivot, 0.0);
    }

    /**
     * The name is ignored in this stub, so every seat, collision box and aim direction follows the
     * hull's whole frame, whereas in Superb Warfare the name picks a part's frame, such as a
     * turret's.
     */
    public Matrix4d getTransformFromString(String name, float partialTicks) {
        return getVehicleTransform(partialTicks);
    }

    public Matrix4d getTransformFromString(String name) {
        return getTransformFromString(name, 1.0F);
    }

    public Vec3 getTransformDirection(float partialTicks, Entity entity) {
        int index = getSeatIndex(entity);
        List<SeatInfo> seats = computed().seats();
        String transform = index >= 0 && index < seats.size() ? seats.get(index).getTransform() : null;
        Vector3d dir = getTransformFromString(transform, partialTicks).transformDirection(new Vector3d(0.0, 0.0, 1.0)).normalize();
        return new Vec3(dir.x, dir.y, dir.z);
    }

    public OBBInfo getCollisionOBBInfo() {
        for (OBBInfo info : obb) {
            if (info.getPart() == OBB.Part.COLLISION) return info;
        }
        return null;
    }

    public OBB getCollisionOBB() {
        OBBInfo info = getCollisionOBBInfo();
        return info == null ? null : info.getOBB();
    }

    public void updateOBB() {
        for (OBBInfo info : obb) {
            Matrix4d frame = getTransformFromString(info.getTransform(), 1.0F);
            Vec3 pos = info.getPosition();
            Vector3d center = frame.transformPosition(new Vector3d(pos.x, pos.y, pos.z));
            OBB box = info.getOBB();
            box.getCenter().set(center);
            box.updateRotation(frame.getNormalizedRotation(new Quaterniond()));
        }
    }

    @Override
    protected boolean canAddPassenger(Entity passenger) {
        int seats = computed().seats().size();
        return seats == 0 || getPassengers().size() < seats;
    }

    @Override
    protected void addPassenger(Entity passenger) {
        super.addPassenger(passenger);
        int index = entityIndexOverride != null ? entityIndexOverride.apply(passenger) : -1;
        if (index < 0 || getNthEntity(index) != null) {
            index = 0;
            while (getNthEntity(index) != null) index++;
        }
        seatIndices.put(passenger, index);
    }

    @Override
    protected void removePassenger(Entity passenger) {
        super.removePassenger(passenger);
        seatIndices.remove(passenger);
    }

    public Function<Entity, Integer> getEntityIndexOverride() {
        return entityIndexOverride;
    }

    public void setEntityIndexOverride(Function<Entity, Integer> override) {
        this.entityIndexOverride = override;
    }

    public int getSeatIndex(Entity entity) {
        Integer index = seatIndices.get(entity);
        return index == null ? -1 : index;
    }

    public Entity getNthEntity(int index) {
        for (Map.Entry<Entity, Integer> entry : seatIndices.entrySet()) {
            if (entry.getValue() == index) return entry.getKey();
        }
        return null;
    }

    @Override
    protected void positionRider(Entity passenger, MoveFunction callback) {
        int index = getSeatIndex(passenger);
        List<SeatInfo> seats = computed().seats();
        if (!hasPassenger(passenger) || index < 0 || index >= seats.size()) {
            super.positionRider(passenger, callback);
            return;
        }
        SeatInfo seat = seats.get(index);
        passengerPos(passenger, callback, seat.getPosition(), seat.getTransform());
    }

    public void passengerPos(Entity passenger, MoveFunction callback, Vec3 position, String transform) {
        Vector3d pos = getTransformFromString(transform, 1.0F).transformPosition(new Vector3d(position.x, position.y, position.z));
        callback.accept(passenger, pos.x, pos.y, pos.z);
    }

    @Override
    public void onPassengerTurned(Entity entity) {
        copyEntityData(entity);
    }

    public void copyEntityData(Entity entity) {
    }

    public InteractionResult interact(Player player, InteractionHand hand) {
        if (isWreck() || player.getVehicle() == this) return InteractionResult.PASS;
        return player.startRiding(this) ? InteractionResult.SUCCESS : InteractionResult.PASS;
    }

    public InteractionResult interactAt(Player player, Vec3 hitPos, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    public Vec3 dismount(LivingEntity passenger) {
        return new Vec3(getX(), getBoundingBox().maxY, getZ());
    }

    public Vec3 getDismountLocationForIndex(LivingEntity passenger, int index) {
        return dismount(passenger);
    }

    private SeatInfo seatOf(int index) {
        List<SeatInfo> seats = computed().seats();
        return index >= 0 && index < seats.size() ? seats.get(index) : null;
    }

    public boolean banHand(Player player) {
        SeatInfo seat = seatOf(getSeatIndex(player));
        return seat != null && seat.isBanHand();
    }

    public int getSelectedWeapon(int seatIndex) {
        return 0;
    }

    public GunData getGunData(String name) {
        // This always gives null in this stub, so getGunData by seat is always null and
        // vehicleWeaponRpm is always 0, whereas Superb Warfare looks up the named weapon's gun
        // data.
        return null;
    }

    public GunData getGunData(int seatIndex, int weaponIndex) {
        SeatInfo seat = seatOf(seatIndex);
        if (seat == null || weaponIndex < 0 || weaponIndex >= seat.getWeapons().size()) return null;
        return getGunData(seat.getWeapons().get(weaponIndex));
    }

    public boolean hasWeapon(int seatIndex) {
        SeatInfo seat = seatOf(seatIndex);
        return seat != null && !seat.getWeapons().isEmpty();
    }

    public boolean isGunner(Entity entity) {
        int index = getSeatIndex(entity);
        return index >= 0 && hasWeapon(index);
    }

    public int vehicleWeaponRpm(LivingEntity living) {
        if (living == null) return 0;
        int index = getSeatIndex(living);
        GunData data = getGunData(index, getSelectedWeapon(index));
        return data == null ? 0 : ((Number) data.get(GunProp.RPM)).intValue();
    }

    /**
     * This is empty in this stub, as are the other two vehicleShoot overloads, so a fire press
     * does nothing unless a subclass overrides it; in Superb Warfare these fire the vehicle's
     * weapon.
     */
    public void vehicleShoot(LivingEntity living, UUID uuid, Vec3 targetPos) {
    }

    public void vehicleShoot(LivingEntity living, String weaponName, Vec3 targetPos) {
    }

    public void vehicleShoot(LivingEntity living, String weaponName, UUID uuid, Vec3 targetPos) {
    }

    public Vec3 getShootVec(String weaponName, float partialTicks) {
        return getViewVector(partialTicks);
    }

    public Vec3 getShootPos(String weaponName, float partialTicks) {
        return getEyePosition(partialTicks);
    }

    public Vec3 getCameraPosition(float partialTicks, Player player, boolean zoom, boolean isFirstPerson) {
        return player.getEyePosition(partialTicks);
    }

    public Vec2 getCameraRotation(float partialTicks, Player player, boolean zoom, boolean isFirstPerson) {
        return new Vec2(player.getViewYRot(partialTicks), player.getViewXRot(partialTicks));
    }
}
