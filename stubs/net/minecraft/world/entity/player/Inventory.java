// Stand-in for the host (Minecraft / NeoForge / Superb Warfare / TACZ) type of this name: only what sbw_helldiver calls.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.world.item.ItemStack;

public class Inventory {
    public static final int INVENTORY_SIZE = 36;
    public final List<ItemStack> items = new ArrayList<>(Collections.nCopies(INVENTORY_SIZE, ItemStack.EMPTY));
    public final List<ItemStack> offhand = new ArrayList<>(Collections.nCopies(1, ItemStack.EMPTY));
    public int selected;
    public final Player player;

    public Inventory(Player player) {
        this.player = player;
    }

    public ItemStack getSelected() {
        return items.get(selected);
    }

    public ItemStack getItem(int slot) {
        // Slots from 36 on go straight to the offhand here, as there are no armor slots, so the
        // size is 37 rather than 41.
        return slot < INVENTORY_SIZE ? items.get(slot) : offhand.get(slot - INVENTORY_SIZE);
    }

    public void setItem(int slot, ItemStack stack) {
        if (slot < INVENTORY_SIZE) items.set(slot, stack);
        else offhand.set(slot - INVENTORY_SIZE, stack);
    }

    public int getContainerSize() {
        return INVENTORY_SIZE + offhand.size();
    }

    public int getFreeSlot() {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isEmpty()) return i;
        }
        return -1;
    }

    /**
     * Unlike Minecraft, this never merges into matching stacks; the whole stack goes into the
     * first empty main slot.
     */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) return false;
        int slot = getFreeSlot();
        if (slot < 0) return false;
        items.set(slot, stack);
        return true;
    }
}
