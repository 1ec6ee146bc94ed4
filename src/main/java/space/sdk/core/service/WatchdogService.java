/*
 * Finds watchdog classes at startup and keeps one injector-made instance of each, which
 * WatchdogTask polls every second. init fills the map once, and getWatchdogs hands out that same
 * live map, so entries added by init are visible to any caller holding it. The logger comes from
 * the SDK injector when the object is built, so the injector must exist before this service is
 * created. register is a no-op here.
 */
package space.sdk.core.service;

import com.google.inject.Singleton;

import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.reflections.Reflections;
import org.reflections.util.ClasspathHelper;

import space.sdk.core.SpaceSDK;
import space.sdk.core.entities.watchdog.Watchdog;

@Singleton
public class WatchdogService implements Service {

    /**
     * Keyed by the watchdog's class, so each subclass holds at most one instance. The value is
     * typed Object, which is why readers check its type before use.
     */
    private ConcurrentHashMap<Class, Object> watchdogs = new ConcurrentHashMap<>();

    private LogServiceOld ls = SpaceSDK.getInstance().getInjector().getInstance(LogServiceOld.class);

    @Override
    public void init() {
        System.out.println(ls.info("--- Watchdog Service"));

        // Scans the class path, plugin jars included, for subclasses of this service. Only those carrying the Watchdog
        // annotation are created through the injector and kept, keyed by their class.
        Set<Class<? extends WatchdogService>> watchdogClasses =
                new Reflections(ClasspathHelper.forJavaClassPath(), getClass().getClassLoader()).getSubTypesOf(WatchdogService.class);
        Iterator<Class<? extends WatchdogService>> it = watchdogClasses.iterator();
        while (it.hasNext()) {
            Class<? extends WatchdogService> c = it.next();
            // Subclasses without the Watchdog annotation are skipped and never instantiated.
            if (c.getAnnotation(Watchdog.class) != null)
                watchdogs.put(c, SpaceSDK.getInstance().getInjector().getInstance(c));
        }
    }

    /**
     * Returns the live map rather than a copy, so callers can see and change its entries.
     */
    public ConcurrentHashMap<Class, Object> getWatchdogs() {
        return watchdogs;
    }

    @Override
    public String getName() {
        return "Watchdog";
    }

    @Override
    public void register(Object obj) {

    }

    @Override
    public LogServiceOld getLogger() {
        return ls;
    }
}
