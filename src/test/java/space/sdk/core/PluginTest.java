/*
 * Builds two plugin jars at run time and loads them through PluginManager. It checks dependency
 * order, injection, the recorded version and hash, lookup by name, and skipping a jar without
 * plugin.properties. Each compiled plugin appends to the plugin.order system property in onEnable,
 * so the final string shows which plugins were enabled and in what order.
 */
package space.sdk.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.hash.Hashing;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;

import space.sdk.core.entities.plugin.PluginManager;
import space.sdk.core.entities.plugin.SpacePlugin;

class PluginTest {

    @Test
    void pluginJarsLoadWithTheirDependencyFirstAndAJarWithoutPropertiesIsSkipped() throws Exception {
        TestBoot.sdk();
        Path src = Files.createTempDirectory("plugin");
        Files.writeString(src.resolve("DepPlugin.java"), "package testplugin;\n"
                + "public class DepPlugin extends space.sdk.core.entities.plugin.SpacePlugin {\n"
                + "  public void onEnable() { System.setProperty(\"plugin.order\", System.getProperty(\"plugin.order\", \"\") + \"dep;\"); }\n"
                + "}\n");
        Files.writeString(src.resolve("MainPlugin.java"), "package testplugin;\n"
                + "public class MainPlugin extends space.sdk.core.entities.plugin.SpacePlugin {\n"
                + "  @com.google.inject.Inject public space.sdk.core.service.ConfigService config;\n"
                + "  public void onEnable() { System.setProperty(\"plugin.order\", System.getProperty(\"plugin.order\", \"\") + \"main:\" + (config != null) + \";\"); }\n"
                + "}\n");
        // The sources compile against the test's own class path so they can see SpacePlugin,
        // ConfigService and Guice. A return of 0 means success.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", src.toString(),
                "-cp", System.getProperty("java.class.path"),
                src.resolve("DepPlugin.java").toString(), src.resolve("MainPlugin.java").toString()));

        File plugins = new File("plugins");
        plugins.mkdirs();
        // The file names sort main before dep, so the expected dep-first order must come from
        // depend=dep rather than from name order.
        File main = new File(plugins, "a-main.jar");
        File dep = new File(plugins, "z-dep.jar");
        File broken = new File(plugins, "broken.jar");
        try {
            // version 2.5 fits the double field, and autoupdate=true is what the flag check below
            // expects.
            writeJar(main, src, "MainPlugin", "main=testplugin.MainPlugin\nname=main\ndepend=dep\nversion=2.5\nautoupdate=true\n");
            // A version that is no plain number must not stop the plugins after it.
            writeJar(dep, src, "DepPlugin", "main=testplugin.DepPlugin\nname=dep\nversion=1.0.3\n");
            // The same class with no plugin.properties, so this jar must be skipped.
            writeJar(broken, src, "DepPlugin", null);

            PluginManager manager = new PluginManager();
            manager.loadClasses();
            manager.init();

            // dep; before main shows the dependency was enabled first, and main:true shows
            // ConfigService was injected before onEnable ran.
            assertEquals("dep;main:true;", System.getProperty("plugin.order"));
            // A skipped jar is never appended to java.class.path.
            assertFalse(System.getProperty("java.class.path").contains("broken.jar"));
            SpacePlugin plugin = manager.getInstance(Class.forName("testplugin.MainPlugin").asSubclass(SpacePlugin.class));
            assertEquals(2.5, plugin.getVersion());
            // The recorded hash is the uppercase hex SHA-256 of the whole jar file.
            assertEquals(Hashing.sha256().hashBytes(Files.readAllBytes(main.toPath())).toString().toUpperCase(), plugin.getHash());
            // SpacePlugin has no getter for autoUpdate, so the field is read by reflection.
            Field autoUpdate = SpacePlugin.class.getDeclaredField("autoUpdate");
            autoUpdate.setAccessible(true);
            assertTrue(autoUpdate.getBoolean(plugin));
            // Lookup by name ignores case, since DEP finds the plugin named dep, and an unknown
            // name gives null.
            assertEquals("testplugin.DepPlugin", manager.getFromName("DEP").mainClass);
            assertNull(manager.getFromName("missing"));
        } finally {
            main.delete();
            dep.delete();
            broken.delete();
        }
    }

    private static void writeJar(File jar, Path classes, String className, String properties) throws Exception {
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
            // The entry path mirrors the package, so the class resolves as testplugin plus the
            // class name.
            out.putNextEntry(new JarEntry("testplugin/" + className + ".class"));
            out.write(Files.readAllBytes(classes.resolve("testplugin/" + className + ".class")));
            if (properties != null) {
                out.putNextEntry(new JarEntry("plugin.properties"));
                out.write(properties.getBytes(StandardCharsets.UTF_8));
            }
        }
    }
}
