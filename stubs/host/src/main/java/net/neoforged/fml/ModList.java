// Stand-in for FML's ModList: answers for the mods the loader found on the class path.
package net.neoforged.fml;

import net.neoforged.fml.loading.ModLoader;

public final class ModList {
    private static final ModList INSTANCE = new ModList();

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return ModLoader.discover().containsKey(modId);
    }
}
