// Stand-in for the host (Minecraft / NeoForge / Superb Warfare / TACZ) type of this name: only what sbw_helldiver calls.
package com.atsuishio.superbwarfare.data.gun;

public final class GunProp {
    public static final GunProp DAMAGE = new GunProp("Damage", 0.0F);
    public static final GunProp VELOCITY = new GunProp("Velocity", 0.0F);
    public static final GunProp GRAVITY = new GunProp("Gravity", 0.0F);
    public static final GunProp SPREAD = new GunProp("Spread", 0.0);
    public static final GunProp RPM = new GunProp("RPM", 0);

    private final String name;
    private final Object defaultValue;

    private GunProp(String name, Object defaultValue) {
        this.name = name;
        this.defaultValue = defaultValue;
    }

    public String getName() { return name; }
    public Object getDefaultValue() { return defaultValue; }
}
