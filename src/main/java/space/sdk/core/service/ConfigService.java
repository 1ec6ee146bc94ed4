/*
 * Holds configuration as one JSON object backed by a config.json file in the directory containing
 * the SpaceSDK code source. init picks that path and either writes the empty object to a new file
 * or loads the existing one. set and setup change only memory until save rewrites the whole file.
 * init must run first, because both save and load build a File from propPath.
 */
package space.sdk.core.service;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.inject.Singleton;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.Files;

import org.apache.commons.lang3.exception.ExceptionUtils;

import space.sdk.core.SpaceSDK;

@Singleton
public class ConfigService implements Service<ConfigService> {

    private String propPath;
    JsonObject config = new JsonObject();
    private LogServiceOld ls = SpaceSDK.getInstance().getInjector().getInstance(LogServiceOld.class);

    @Override
    public void init() {
        System.out.println(ls.info("---- Config Service"));
        try {
            // Resolves the jar or class directory that SpaceSDK was loaded from; for
            // /opt/app/sdk.jar the parent is /opt/app, giving /opt/app/config.json.
            String jarPath = SpaceSDK.class.getProtectionDomain().getCodeSource().getLocation().toURI().getPath();
            File file = new File(jarPath);
            String dir = file.getParent();
            propPath = dir + "/config.json";

            // Check existence of property
            File prop = new File(propPath);
            if (!prop.exists()) {
                System.out.println(ls.info("No config file found... generating..."));
                if (prop.createNewFile()) {
                    System.out.println(ls.info("Writing defaults to config..."));
                    BufferedWriter writer = new BufferedWriter(new FileWriter(prop));
                    // config is still empty at this point, so the new file holds {}.
                    writer.write(config.toString());
                    writer.close();
                }
            } else {
                load();
            }
        } catch (URISyntaxException e) {
            // A failure here leaves config empty, and if it happens before the assignment,
            // propPath stays null.
            ls.fatal(ExceptionUtils.getStackTrace(e));
            e.printStackTrace();
        } catch (IOException e) {
            ls.fatal(ExceptionUtils.getStackTrace(e));
            e.printStackTrace();
        }
    }

    /**
     * Overwrites config.json with the in-memory object; nothing is merged with what the file held.
     */
    public void save() {
        File prop = new File(propPath);
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(prop))) {
            writer.write(config.toString());
        } catch (IOException e) {
            ls.fatal(ExceptionUtils.getStackTrace(e));
            e.printStackTrace();
        }
    }

    public void load() {
        try {
            File prop = new File(propPath);
            // The bytes are decoded with the platform default charset. The parse replaces config
            // entirely, and a file whose top level is not a JSON object makes getAsJsonObject
            // throw.
            String content = new String(Files.readAllBytes(prop.toPath()));
            config = JsonParser.parseString(content).getAsJsonObject();
        } catch (IOException e) {
            ls.fatal(ExceptionUtils.getStackTrace(e));
            e.printStackTrace();
        }
    }

    public String getValue(String key) {
        if(config.has(key)) return config.get(key).getAsString();
        return null;
    }

    /**
     * A missing key has the default stored and the whole file saved, so later calls find it in
     * config.
     */
    public String getValue(String key, String defaultValue) {
        if(config.has(key)) return config.get(key).getAsString();
        setup(key, defaultValue);
        save();
        return defaultValue;
    }

    public JsonElement getJsonValue(String key) {
        if(config.has(key)) return config.get(key);
        return null;
    }

    public ConfigService set(String key, String element) {
        config.addProperty(key, element);
        return this;
    }

    public ConfigService set(String key, JsonElement element) {
        config.add(key, element);
        return this;
    }

    /**
     * Neither setup overload overwrites an existing key; a missing key gets an empty string here.
     */
    public ConfigService setup(String key) {
        if(!config.has(key)) config.addProperty(key, "");
        return this;
    }

    public ConfigService setup(String key, String def) {
        if(!config.has(key)) config.addProperty(key, def);
        return this;
    }

    @Override
    public String getName() {
        return "Config";
    }

    @Override
    public void register(ConfigService obj) {

    }

    @Override
    public LogServiceOld getLogger() {
        return ls;
    }
}
