/*
 * Checks ConfigService defaults. The first default given for a key is stored and kept, written to
 * target/config.json, survives a reload that drops unsaved sets, and is read by a fresh instance.
 */
package space.sdk.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import space.sdk.core.service.ConfigService;

class ConfigTest {

    @Test
    void aDefaultIsSavedBesideTheClassesAndLoadedOnTheNextStart() throws Exception {
        TestBoot.sdk();
        ConfigService config = SpaceSDK.inject(ConfigService.class);
        // nanoTime makes the key new on each run, so the first call really creates the default.
        String key = "key" + System.nanoTime();
        assertEquals("default", config.getValue(key, "default"));
        assertEquals("default", config.getValue(key, "other"));
        assertTrue(Files.readString(new File("target/config.json").toPath()).contains(key));

        config.set(key, "unsaved").load();
        assertEquals("default", config.getValue(key));

        ConfigService next = new ConfigService();
        next.init();
        assertEquals("default", next.getJsonValue(key).getAsString());
    }
}
