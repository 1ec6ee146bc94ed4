/*
 * Lets each jar declare its implementations in an sdk.module list, then has the shared Guice
 * injector build them so they get injected members. Classes not of the requested type are passed
 * over without a message, so one list can hold tasks of several kinds. AppInjector.boot must have
 * run before load, since every match goes through its injector.
 */
package space.sdk.core.injection;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.io.IOUtils;

/**
 * Reads every sdk.module resource the class loader finds, one fully qualified class name a line,
 * and creates through the injector, in file order, each declared class of the requested type.
 */
public class GuiceServiceLoader {

    public static <T> List<T> load(Class<T> type, ClassLoader classLoader) {
        List<T> loaded = new LinkedList<>();
        try {
            Enumeration<URL> modules = classLoader.getResources("sdk.module");
            while (modules.hasMoreElements()) {
                try (InputStream in = modules.nextElement().openStream()) {
                    for (String line : IOUtils.readLines(in, StandardCharsets.UTF_8)) {
                        // Blank lines are skipped, and names are trimmed before lookup.
                        if (line.isBlank()) {
                            continue;
                        }
                        try {
                            // Passing false skips static initialization here, so the class is
                            // initialized only if the injector builds it.
                            Class<?> c = Class.forName(line.trim(), false, classLoader);
                            if (type.isAssignableFrom(c)) {
                                loaded.add(type.cast(AppInjector.getInjector().getInstance(c)));
                            }
                        } catch (ClassNotFoundException e) {
                            // A missing class is reported and skipped, and the remaining lines are
                            // still read.
                            System.err.println("[ERROR] sdk.module declares a missing class: " + line.trim());
                        }
                    }
                }
            }
        } catch (IOException e) {
            // A read failure ends the whole scan, but load still returns the instances created so
            // far.
            e.printStackTrace();
        }
        return loaded;
    }
}
