// Stand-in for the host (Minecraft / NeoForge / Superb Warfare / TACZ) type of this name: only what sbw_helldiver calls.
package com.atsuishio.superbwarfare.entity.projectile;

import net.minecraft.world.entity.projectile.Projectile;
public abstract class FastThrowableProjectile extends Projectile {
}
