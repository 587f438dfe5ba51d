// Stand-in for NeoForge FML's FMLPaths: the config folder of the game directory, which is the working directory.
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    CONFIGDIR;

    public Path get() {
        return Path.of("config").toAbsolutePath();
    }
}
