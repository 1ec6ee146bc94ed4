/*
 * Finds plugin jars, queues them and later loads and enables them. loadClasses scans the plugins
 * directory, reads each jar's plugin.properties and queues a PluginObject. init walks that queue
 * and loads each entry's listed dependencies just before the entry. loadIfNotAlready creates the
 * main class, injects it, calls onEnable, then hashes the jar and reads version and autoupdate
 * before adding the plugin. The loadedPlugins name list keeps a plugin from being added twice.
 */
package space.sdk.core.entities.plugin;

import com.google.common.hash.HashCode;
import com.google.common.hash.Hashing;
import com.google.common.io.ByteSource;
import com.google.inject.Module;
import com.google.inject.Singleton;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Properties;
import java.util.Queue;
import java.util.ServiceLoader;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;

import space.sdk.core.SpaceSDK;
import space.sdk.core.injection.AppInjector;
import space.sdk.core.service.LogServiceOld;
import space.sdk.core.utils.JarUtil;

@Singleton
public class PluginManager {

    private HashMap<Class, ClassLoader> classLoaders = new HashMap<>();
    private LinkedList<PluginObject> loadQueue = new LinkedList<>();

    /**
     * Gets every class loadIfNotAlready resolves, whether or not it turns out to be a SpacePlugin.
     */
    private Queue<Class> mainClassesToLoad = new LinkedList<>();

    public LinkedList<SpacePlugin> plugins = new LinkedList<>();

    /**
     * Maps each resolved main class to its jar; filled before the SpacePlugin check.
     */
    public HashMap<Class, File> files = new HashMap<>();


    /**
     * The duplicate check compares names, not classes, so of two jars with the same name, or both
     * lacking one, only the first is enabled.
     */
    private LinkedList<String> loadedPlugins = new LinkedList<>();

    /**
     * This initializer needs SpaceSDK.getInstance() with its injector set, so the manager can only
     * be built after injection.
     */
    private LogServiceOld ls = SpaceSDK.getInstance().getInjector().getInstance(LogServiceOld.class);

    public PluginManager(){

    }

    /**
     * Adds every jar in the plugins directory to the class path and queues it for loading,
     * using the plugin.properties inside the jar.
     */
    public void loadClasses(){

        System.out.println(ls.info("---- Adding Plugins to Class Path"));

        Path path = Paths.get("plugins");
        try {
            // Does nothing if the directory already exists; other errors are logged, and the
            // exists check below then decides.
            Files.createDirectories(path);
        } catch (IOException e) {
            ls.fatal(ExceptionUtils.getStackTrace(e));
            e.printStackTrace();
        }
        if(Files.exists(path) && Files.isDirectory(path)){
            System.out.println(ls.info("Looking for plugins to load."));
            File pluginDir = path.toFile();
            // Only .jar files directly inside the directory; subdirectories are not searched.
            Collection<File> plugins = FileUtils.listFiles(pluginDir, new String[] { "jar" }, false);
            System.out.println(ls.info("Found " + plugins.size() + " plugins to load."));
            for(File f : plugins){
                System.out.println(ls.info("Adding: " + f.getName()));
                // Each jar has its own try, so a bad jar is logged and the loop moves on to the
                // next.
                try (JarFile jar = new JarFile(f)) {
                    JarEntry entry = jar.getJarEntry("plugin.properties");
                    if(entry == null){
                        System.err.println(ls.error("plugin.properties not found in " + f.getName()));
                        continue;
                    }
                    try (InputStream stream = jar.getInputStream(entry)) {
                        Properties properties = new Properties();
                        properties.load(stream);
                        String mainClass = properties.getProperty("main");
                        String[] depends = new String[0];
                        // A jar without a main class is skipped like one without plugin.properties.
                        if(mainClass == null){
                            System.err.println(ls.error("main not found in plugin.properties of " + f.getName()));
                            continue;
                        }

                        // Names are split on commas without trimming, so "a, b" yields "a" and "
                        // b", and " b" only matches a plugin whose name starts with that space.
                        if(properties.containsKey("depend")){
                            System.out.println(ls.info("Depends on: " + properties.getProperty("depend")));
                            depends = properties.getProperty("depend").split(",");
                            if(depends.length == 0 && !properties.getProperty("depend").isEmpty()){
                                depends = new String[]{properties.getProperty("depend")};
                            }
                        }

                        // Unnamed plugins all share this default name, so only the first of them
                        // passes the duplicate check.
                        String name = "";

                        if(properties.containsKey("name")){
                            name = properties.getProperty("name");
                        }

                        // JarUtil.addFile runs before queuing, so by init time every queued jar
                        // has been passed to it.
                        JarUtil.addFile(f);
                        PluginObject object = new PluginObject(name, f, mainClass, depends);
                        loadQueue.add(object);

                    }catch (Exception e){
                        ls.fatal(ExceptionUtils.getStackTrace(e));
                        e.printStackTrace();
                    }


                } catch (IOException e) {
                    ls.fatal(ExceptionUtils.getStackTrace(e));
                    e.printStackTrace();
                }
            }
        }else {
            System.err.println(ls.error("Failed to create plugins directory!"));
        }
    }

    /**
     * Returns null when the class is not found, the name is already loaded or plugin.properties is
     * missing. In every other case, including a non-SpacePlugin class or a logged exception, it
     * returns the class; init ignores the result.
     */
    private Class loadIfNotAlready(PluginObject object) {

        Class mClass = null;
        try {
            // Resolves the class first; a ClassNotFoundException goes to the warning at the end
            // and returns null.
            Class.forName(object.mainClass);
            if (loadedPlugins.contains(object.name)) {
                return null;
            }
            mClass = this.getClass().getClassLoader().loadClass(object.mainClass);
            SpaceSDK.addNameSpace(mClass.getPackage().getName());


            mainClassesToLoad.add(mClass);
            files.put(mClass, object.file);

            try {
                if (SpacePlugin.class.isAssignableFrom(mClass)) {
                    // Uses the public no-argument constructor; a missing or inaccessible one ends
                    // in the catches below.
                    SpacePlugin plugin = (SpacePlugin) mClass.newInstance();
                    ServiceLoader.load(Module.class, plugin.getClass().getClassLoader());

                    AppInjector.getInjector().injectMembers(plugin);

                    // Runs before file, hash and version are set, so onEnable cannot read them; an
                    // unchecked exception here leaves this method, because only three checked
                    // types are caught.
                    plugin.onEnable();

                    File f = files.get(mClass);

                    ByteSource bs = com.google.common.io.Files.asByteSource(f);
                    HashCode hc = bs.hash(Hashing.sha256());

                    String pluginHash = hc.toString().toUpperCase();

                    plugin.setFile(f);
                    plugin.setHash(pluginHash);

                    // Opened again because the handle from loadClasses was closed. The try below
                    // closes it when the entry exists; the else branch closes it by hand.
                    JarFile jar = new JarFile(plugin.getFile());
                    JarEntry entry = jar.getJarEntry("plugin.properties");

                    if (entry != null) {
                        // Java 9 form: the existing jar variable is a resource, so the jar and the
                        // stream both close at the end of the block.
                        try (jar; InputStream stream = jar.getInputStream(entry)) {
                            Properties properties = new Properties();
                            properties.load(stream);

                            // The value must parse as a double. A bad value, such as "1.2.3", is
                            // logged and leaves the version at 0; the plugin still loads.
                            if (properties.containsKey("version")) {
                                try {
                                    plugin.setVersion(Double.parseDouble(properties.getProperty("version")));
                                } catch (NumberFormatException e1) {
                                    System.err.println(ls.error("Invalid version " + properties.getProperty("version") + " in " + f.getName()));
                                }
                            }
                            if (properties.containsKey("autoupdate")) {
                                // parseBoolean is true only for "true" in any case; values such as
                                // "yes" give false.
                                plugin.setAutoUpdate(Boolean.parseBoolean(properties.getProperty("autoupdate")));
                            }

                        }
                    } else {
                        // Returns without adding the plugin to plugins or loadedPlugins, although
                        // its onEnable has already run.
                        jar.close();
                        System.err.println(ls.error("plugin.properties not found in " + f.getName()));
                        return null;
                    }

                    plugins.add(plugin);
                    loadedPlugins.add(object.name);

                    System.out.println(ls.info("Loaded Plugin: " + mClass.getSimpleName() + " (Version: " + plugin.getVersion() + " / Hash: " + plugin.getHash() + ")"));
                } else {
                    System.err.println(ls.error("Invalid Plugin class (" + mClass.getSimpleName() + ") must extend SpacePlugin."));
                }
            } catch (InstantiationException e1) {
                ls.fatal(ExceptionUtils.getStackTrace(e1));
                e1.printStackTrace();
            } catch (IllegalAccessException e1) {
                ls.fatal(ExceptionUtils.getStackTrace(e1));
                e1.printStackTrace();
            } catch (IOException e1) {
                ls.fatal(ExceptionUtils.getStackTrace(e1));
                e1.printStackTrace();
            }

        } catch (ClassNotFoundException e) {
            System.out.println(ls.warning("Class " + object.mainClass + " is already loaded :("));
            return null;
        }
        return mClass;
    }

    /**
     * Matches when the plugin is an instance of c. The first match in load order wins, and null
     * means none.
     */
    public <P extends SpacePlugin> P getInstance(Class<P> c){

        for(SpacePlugin plugin : plugins){
            if(c.isInstance(plugin)){
                return (P) plugin;
            }
        }

        return null;
    }

    public Collection<ClassLoader> getPluginPackages(){
        return classLoaders.values();
    }

    /**
     * Case-insensitive name match over the whole queue; the first match wins, and null means no
     * queued plugin has that name.
     */
    public PluginObject getFromName(String name){
        for(PluginObject object : loadQueue){
            if(object.name.equalsIgnoreCase(name)){
                return object;
            }
        }

        return null;
    }

    /**
     * Follows queue order, which is the order listFiles returned. Dependencies are loaded one
     * level deep: when A depends on B, B on C, and A comes first, B is enabled before C. A missing
     * dependency is logged and the plugin still loads.
     */
    public void init(){

        System.out.println(ls.info("---- Plugin Service [INIT]"));

        for(PluginObject object : loadQueue){
            System.out.println(ls.info("Loading Plugin: " + object.name + " with class " + object.mainClass));

            System.out.println(ls.info("Depends on " + object.depends.length + " on other plugins..."));
            for(String s : object.depends){
                PluginObject o = getFromName(s);
                if(o != null){
                    loadIfNotAlready(o);
                }else {
                    System.out.println(ls.warning("Failed to find plugin " + s));
                }
            }

            // A name already enabled returns null, so a plugin loaded earlier as a dependency is
            // not enabled again.
            loadIfNotAlready(object);
        }

    }
}
