// Stand-in for the host (Minecraft / NeoForge / Superb Warfare / TACZ) type of this name: only what sbw_helldiver calls.
package net.minecraft.world.entity.player;

import java.util.List;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public abstract class Player extends LivingEntity {
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private HumanoidArm mainArm = HumanoidArm.RIGHT;
    private final ItemCooldowns cooldowns = new ItemCooldowns();

    protected Player(Level level) {
        super(EntityType.PLAYER, level);
    }

    public Inventory getInventory() {
        return inventory;
    }

    public ItemCooldowns getCooldowns() {
        return cooldowns;
    }

    @Override
    public void tick() {
        super.tick();
        cooldowns.tick();
    }

    public Abilities getAbilities() {
        return abilities;
    }

    /**
     * Read from the instabuild ability flag here; Minecraft decides creative from the player's
     * game mode.
     */
    public boolean isCreative() {
        return abilities.instabuild;
    }

    public boolean isLocalPlayer() {
        return false;
    }

    @Override
    public HumanoidArm getMainArm() {
        return mainArm;
    }

    public void setMainArm(HumanoidArm arm) {
        mainArm = arm;
    }

    @Override
    public ItemStack getMainHandItem() {
        return inventory.getSelected();
    }

    @Override
    public ItemStack getOffhandItem() {
        return inventory.offhand.get(0);
    }

    @Override
    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) inventory.items.set(inventory.selected, stack);
        else inventory.offhand.set(0, stack);
    }

    public double entityInteractionRange() {
        return getAttributeValue(Attributes.ENTITY_INTERACTION_RANGE);
    }

    @Override
    public boolean isPickable() {
        return !isSpectator() && super.isPickable();
    }

    /**
     * Only counts up here, so a dead player is never removed, unlike Minecraft's LivingEntity,
     * which removes the entity after 20 death ticks.
     */
    @Override
    protected void tickDeath() {
        deathTime++;
    }

    /**
     * Ignores includeThrowerName and gives the dropped item no throw velocity, unlike Minecraft.
     */
    public ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
        if (stack.isEmpty()) return null;
        ItemEntity item = new ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack);
        item.setPickUpDelay(40);
        level().addFreshEntity(item);
        return item;
    }

    @Override
    public List<Pose> getDismountPoses() {
        return List.of(Pose.STANDING, Pose.CROUCHING, Pose.SWIMMING);
    }

    @Override
    public AABB getLocalBoundsForPose(Pose pose) {
        float height = switch (pose) {
            case CROUCHING -> 1.5F;
            case SWIMMING, FALL_FLYING, SPIN_ATTACK -> 0.6F;
            case SLEEPING, DYING -> 0.2F;
            default -> getBbHeight();
        };
        double half = (pose == Pose.SLEEPING || pose == Pose.DYING ? 0.2F : getBbWidth()) / 2.0;
        return new AABB(-half, 0.0, -half, half, height, half);
    }
}
