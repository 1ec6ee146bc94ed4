/*
 * Boots the runtime as a shared singleton. onLoad creates the log service, registers itself and
 * the root Guice module and, in server mode, hashes its own jar. onEnable then queues plugin jars,
 * starts services, connects comm adapters, enables plugins and may restart the process. Most state
 * is static, so getInstance returns the most recently loaded or enabled object. Callers must run
 * onLoad, then the injector boot, then onEnable.
 */
package space.sdk.core;

import com.google.common.hash.HashCode;
import com.google.common.hash.Hashing;
import com.google.common.io.ByteSource;
import com.google.common.io.Files;
import com.google.inject.Inject;
import com.google.inject.Injector;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.LinkedList;

import org.apache.commons.lang3.exception.ExceptionUtils;

import space.sdk.core.entities.comm.CommAdapter;
import space.sdk.core.entities.events.EventInterface;
import space.sdk.core.entities.plugin.PluginManager;
import space.sdk.core.injection.AppInjector;
import space.sdk.core.injection.GuiceServiceLoader;
import space.sdk.core.injection.InjectionModule;
import space.sdk.core.injection.InjectionRoot;
import space.sdk.core.service.CommService;
import space.sdk.core.service.EventService;
import space.sdk.core.service.LogService;
import space.sdk.core.service.LogServiceOld;
import space.sdk.core.service.Service;

public class SpaceSDK implements InjectionRoot, EventInterface {

    public static boolean isPrimary = false;

    private boolean isReady = false;
    private static LinkedList<String> namespaces = new LinkedList<>();
    private long powerOnTime;
    private static String apid;
    private static String nodeType;
    private static String subAddr;
    private static SpaceSDK instance;
    private PluginManager pluginManager;
    private LinkedList<String> subApids = new LinkedList<>();
    private String coreHash;
    /**
     * Static and true by default, so the no-arg constructor hashes the jar in onLoad unless a
     * SpaceSDK(false) was built first.
     */
    public static boolean isServer = true;

    private static double version = 1.1;
    private static String hash;
    private static File file;

    public static boolean hasUpdated = false;

    /**
     * Assigned only in onEnable, so restart and the boot log lines cannot work before onEnable has
     * run.
     */
    private static LogServiceOld ls = null;

    /**
     * Holds either the jar path or a stack trace from calcHash, which runs before any logger
     * exists; onEnable writes it to the log later.
     */
    private static String preLogCatch = "";
    private static boolean preException = false;

    public LogService getLogService() {
        return logService;
    }

    public LogService logService;

    /**
     * Sets the shared static flag, so onLoad on any instance then hashes the jar only when it is
     * true.
     */
    public SpaceSDK(boolean isServer){
        this.isServer = isServer;
    }
    public SpaceSDK(){


    }

    /**
     * Filled only by Guice member injection and null until then; getEventService, inject and
     * onEnable all dereference it.
     */
    @Inject
    private Injector injector;

    @Override
    public void onLoad() {
        instance = this;
        logService = new LogService();
        logService.init();

        AppInjector.registerInjectionRoot(this);
        AppInjector.registerRootModule(new InjectionModule());
        // Pushed to the head of the list, so plugin packages added later come before it.
        namespaces.push(this.getClass().getPackage().getName());

        if(isServer){
            hash = calcHash();
        }
    }

    public void onEnable(){

        // Must come before new PluginManager(), whose field initializer fetches the logger through
        // getInstance().getInjector().
        instance = this;

        pluginManager = new PluginManager();
        pluginManager.loadClasses();

        System.out.println("[INFO] -=-=-=-=-Service Module-=-=-=-=-");
        GuiceServiceLoader.load(Service.class, getClass().getClassLoader()).forEach(Service::init);
        ls = SpaceSDK.getInstance().getInjector().getInstance(LogServiceOld.class);
        if(preException){
            ls.fatal(preLogCatch);
        }
        ls.info("Man JAR Path: " + preLogCatch);
        ls.info("Version Number: " + version + " (" + hash + ")");
        ls.info("[INFO] -=-=-=-=-Service Module-=-=-=-=-");
        // Each adapter's connect is called before plugins are enabled, so plugin onEnable code
        // runs after the connect calls.
        for(CommAdapter commAdapter : CommService.getAdapters()){
            commAdapter.connect();
        }

        System.out.println(ls.info("-=-=-=-=-Enabling Plugins-=-=-=-=-"));
        pluginManager.init();

        // hasUpdated is public and static, so anything run during plugin init can set it. restart
        // ends the JVM only when the pid file exists and the code runs from a jar; otherwise boot
        // continues below.
        if(hasUpdated){

            System.out.println(ls.info("Rebooting Nebula due to update"));

            try {
                restart();
            } catch (IOException | URISyntaxException e) {
                ls.fatal(ExceptionUtils.getStackTrace(e));
                e.printStackTrace();
            }

        }

        // Set last, so uptime counts from the end of boot; until then powerOnTime is 0 and
        // getSystemUpTime returns raw epoch milliseconds.
        powerOnTime = System.currentTimeMillis();
        System.out.println(ls.info("System Boot Time: " + powerOnTime));
        isReady = true;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public ClassLoader getClassLoader(){
        return this.getClass().getClassLoader();
    }

    public EventService getEventService() {
        return injector.getInstance(EventService.class);
    }

    public static String getApid() {
        return apid;
    }

    public static String getSubAddr() {
        return subAddr;
    }

    public static SpaceSDK getInstance() {
        return instance;
    }

    public Injector getInjector() {
        return injector;
    }

    public long getPowerOnTime() {
        return powerOnTime;
    }

    public long getSystemUpTime(){ return System.currentTimeMillis() - getPowerOnTime(); }

    public void addSubApid(String apid){
        this.subApids.add(apid);
    }

    public LinkedList<String> getSubApids() {
        return subApids;
    }

    /**
     * Gives the apid alone, or apid-subAddr when subAddr is neither null nor empty. Example: apid
     * "N1" with subAddr "2" gives "N1-2".
     */
    public static String getFullNodeId(){
        StringBuilder str = new StringBuilder();
        str.append(SpaceSDK.getApid());
        if(subAddr != null){
            if(!subAddr.equalsIgnoreCase("")){
                str.append("-").append(subAddr);
            }
        }
        return str.toString();
    }

    /**
     * Skips names already present (case-sensitive), otherwise pushes to the head, so the newest
     * namespace is listed first.
     */
    public static void addNameSpace(String name){
        if(!namespaces.contains(name)){
            namespaces.push(name);
        }
    }

    public static LinkedList<String> getNamespaces() {
        return namespaces;
    }

    public boolean isReady() {
        return isReady;
    }

    public static double getVersion() {
        return version;
    }

    /**
     * Hashes the file the SpaceSDK class was loaded from with SHA-256 and returns 64 uppercase hex
     * characters. It prints to System.out because no logger exists yet; on any failure it stores
     * the stack trace in preLogCatch, sets preException and returns null.
     */
    private static String calcHash(){
        try {
            String jarPath = SpaceSDK.class.getProtectionDomain().getCodeSource().getLocation().toURI().getPath();
            System.out.println("[INFO] Man JAR Path: " + jarPath);
            preLogCatch = jarPath;
            File jar = new File(jarPath);
            file = jar;
            ByteSource bs = Files.asByteSource(jar);
            HashCode hc = bs.hash(Hashing.sha256());
            return hc.toString().toUpperCase();
        } catch (Exception e) {
            preLogCatch = ExceptionUtils.getStackTrace(e);
            preException = true;
            e.printStackTrace();
        }
        return null;
    }

    public static String getHash() {
        return hash;
    }

    /**
     * Acts only when the pid file exists. It deletes that file and, if the code was loaded from a
     * .jar, starts a new java -jar process with this JVM's java binary, without waiting for it,
     * then exits with status 0.
     */
    public static void restart() throws IOException, URISyntaxException {
        System.out.println(ls.info("Restarting Acme Nebula SDK.space"));
        File file = new File("/usr/local/nebula/nebula.pid");
        if(file.exists()){
            file.delete();
            System.out.println(ls.info("Removing PID file..."));
            System.out.println(ls.info("Finding JAR file."));
            String javaBin = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
            File currentJar = new File(SpaceSDK.class.getProtectionDomain().getCodeSource().getLocation().toURI());

            if (!currentJar.getName().endsWith(".jar"))
                return;

            // Build command: java -jar application.jar
            final ArrayList<String> command = new ArrayList<String>();
            command.add(javaBin);
            command.add("-jar");
            command.add(currentJar.getPath());
            System.out.println(ls.info("Restarting..."));
            final ProcessBuilder builder = new ProcessBuilder(command);
            builder.start();
            System.exit(0);
        }

    }


    /**
     * Shortcut to the global injector; needs getInstance() non-null and its injector already
     * injected.
     */
    public static <C> C inject(final Class<C> c){
        return SpaceSDK.getInstance().getInjector().getInstance(c);
    }

    public static boolean isIsPrimary() {
        return isPrimary;
    }

    public static String getNodeType() {
        return nodeType;
    }

    public static File getFile() {
        return file;
    }
}
