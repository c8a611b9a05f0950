// Stand-in for Fabric Loader: where mods keep their settings.
package net.fabricmc.loader.api;

import java.nio.file.Path;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    /** config/ in the working directory, which is the game directory. */
    public Path getConfigDir() {
        return Path.of("config").toAbsolutePath();
    }
}
