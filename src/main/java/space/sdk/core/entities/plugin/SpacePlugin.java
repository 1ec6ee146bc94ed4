/*
 * Holds what the plugin loader attaches to a loaded plugin (its jar, hash, numeric version and
 * autoupdate flag), while subclasses supply only onEnable.
 */
package space.sdk.core.entities.plugin;

import java.io.File;

/**
 * Base of every plugin main class. PluginManager creates it with its public no-arg constructor,
 * injects its members, runs onEnable, then records its jar, hash, version and autoupdate flag.
 */
public abstract class SpacePlugin {

    private File file;
    private String hash;
    /**
     * This is a double, so a version such as 2.5 is stored as is, but a dotted version such as
     * 1.0.3 cannot be.
     */
    private double version;
    private boolean autoUpdate;

    public abstract void onEnable();

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public double getVersion() {
        return version;
    }

    public void setVersion(double version) {
        this.version = version;
    }

    public void setAutoUpdate(boolean autoUpdate) {
        this.autoUpdate = autoUpdate;
    }
}
