/*
 * Makes a jar's classes loadable by the system class loader after startup, by calling the loader's
 * non-public append method through reflection.
 */
package space.sdk.core.utils;

import java.io.File;
import java.lang.reflect.Method;

public class JarUtil {

    /**
     * Appends the jar to the application class loader, which needs
     * java.base/jdk.internal.loader opened to this code, and to java.class.path, which the class
     * scans read.
     */
    public static void addFile(File file) throws ReflectiveOperationException {
        ClassLoader loader = ClassLoader.getSystemClassLoader();
        // getDeclaredMethod searches only the loader's runtime class, so it throws
        // NoSuchMethodException if that class does not declare the method itself.
        Method append = loader.getClass().getDeclaredMethod("appendToClassPathForInstrumentation", String.class);
        append.setAccessible(true);
        append.invoke(loader, file.getAbsolutePath());
        // The jar is joined with the platform path separator, so it becomes the last entry.
        System.setProperty("java.class.path", System.getProperty("java.class.path") + File.pathSeparator + file.getAbsolutePath());
    }
}
