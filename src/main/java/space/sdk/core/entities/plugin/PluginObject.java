/*
 * Holds one queued plugin's name, jar file, main class name and dependency names, as read from its
 * plugin.properties.
 */
package space.sdk.core.entities.plugin;

import java.io.File;

public class PluginObject {

    public String name;
    public File file;
    public String mainClass;
    public String[] depends = new String[0];

    public PluginObject(String name, File file, String mainClass, String[] depends){
        this.name = name;
        this.file = file;
        this.mainClass = mainClass;
        this.depends = depends;
    }

}
