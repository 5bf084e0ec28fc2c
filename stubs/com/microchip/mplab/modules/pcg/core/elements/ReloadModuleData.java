// Stand-in for the PCG host: the saved configuration of a mode, handed back to it when the
// project is opened again.
package com.microchip.mplab.modules.pcg.core.elements;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

/**
 * Reads the file that SaveConfigurationData writes.
 */
public class ReloadModuleData {

    private final Properties data = new Properties();

    /**
     * Reads a project file.
     */
    public ReloadModuleData(Path file) throws IOException {
        try (Reader reader = Files.newBufferedReader(file)) {
            data.load(reader);
        }
    }

    public Iterator<ReloadedInitializer> getInitializersIterator() {
        List<ReloadedInitializer> initializers = new ArrayList<>();
        for (int i = 0; data.containsKey("initializer." + i + ".name"); i++) {
            initializers.add(new ReloadedInitializer("initializer." + i + "."));
        }
        return initializers.iterator();
    }

    /**
     * A setting saved beside the initializers, or null.
     */
    public String getOtherSettingOption(String name) {
        return data.getProperty("setting." + name);
    }

    private Iterator<String> names(String prefix) {
        List<String> names = new ArrayList<>();
        for (String key : data.stringPropertyNames()) {
            if (key.startsWith(prefix)) {
                names.add(key.substring(prefix.length()));
            }
        }
        return names.iterator();
    }

    /**
     * One saved initializer.
     */
    public class ReloadedInitializer {

        private final String key;

        private ReloadedInitializer(String key) {
            this.key = key;
        }

        public String getName() {
            return data.getProperty(key + "name");
        }

        public String getComment() {
            return data.getProperty(key + "comment");
        }

        /**
         * The names of the saved register settings.
         */
        public Iterator<String> getSettings() {
            return names(key + "setting.");
        }

        public String getOption(String settingName) {
            return data.getProperty(key + "setting." + settingName);
        }

        public Iterator<String> getAdditionalSettings() {
            return names(key + "additional.");
        }

        public String getAdditionalSetting(String name) {
            return data.getProperty(key + "additional." + name);
        }
    }
}
