// Stand-in for the host (Minecraft / NeoForge / Superb Warfare / TACZ) type of this name: only what sbw_helldiver calls.
package net.neoforged.fml;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.neoforged.neoforgespi.language.IModFileInfo;
import net.neoforged.neoforgespi.locating.IModFile;

public class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Map<String, Path> mods = new LinkedHashMap<>();

    public static ModList get() {
        return INSTANCE;
    }

    /**
     * This method exists only in the stub; in NeoForge the loader fills the mod list.
     */
    public void addMod(String modId, Path root) {
        mods.put(modId, root);
    }

    public boolean isLoaded(String modId) {
        return mods.containsKey(modId);
    }

    public IModFileInfo getModFileById(String modId) {
        Path root = mods.get(modId);
        if (root == null) return null;
        IModFile file = pathName -> {
            Path p = root;
            for (String part : pathName) p = p.resolve(part);
            return p;
        };
        return () -> file;
    }
}
