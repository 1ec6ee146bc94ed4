/*
 * Collects Guice modules and objects awaiting injection in static lists, then builds one injector
 * from them. Registration must come before boot: a module or root added later is never used, and
 * getInjector returns null until boot has run.
 */
package space.sdk.core.injection;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Module;

import java.util.LinkedList;

/**
 * Holds the injection roots and modules registered during onLoad. boot builds the injector from
 * the modules, then injects the members of each root.
 */
public class AppInjector {

    private static LinkedList<InjectionRoot> roots = new LinkedList<>();
    private static LinkedList<Module> modules = new LinkedList<>();
    private static Injector injector;

    public static void registerInjectionRoot(InjectionRoot root) {
        roots.add(root);
    }

    public static void registerRootModule(Module module) {
        modules.add(module);
    }

    public static void boot() {
        injector = Guice.createInjector(modules);
        roots.forEach(injector::injectMembers);
    }

    public static Injector getInjector() {
        return injector;
    }
}
