// Stand-in for the PCG host: the configuration of a mode that the host saves with the project.
package com.microchip.mplab.modules.pcg.core.elements;

import java.io.IOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;

/**
 * Keeps the initializers (name, comment, each setting's option by setting name, the additional
 * settings), the other settings and the used pins, and writes them as a properties file.
 */
public class SaveConfigurationData {

    private final Properties data = new Properties();

    public SaveConfigurationData(List<Initializer> initializers) {
        for (int i = 0; i < initializers.size(); i++) {
            Initializer initializer = initializers.get(i);
            String key = "initializer." + i + ".";
            data.setProperty(key + "name", initializer.getName());
            data.setProperty(key + "comment", initializer.getComment());
            for (Register register : initializer.getRegisters()) {
                for (Setting setting : register.getSettings()) {
                    data.setProperty(key + "setting." + setting.getName(), register.getOption(setting));
                }
            }
            initializer.getAdditionalSettings().forEach(
                    (name, option) -> data.setProperty(key + "additional." + name, option));
        }
    }

    public void addSetting(String name, String value) {
        data.setProperty("setting." + name, value);
    }

    /**
     * The other setting's value, or null.
     */
    public String getSetting(String name) {
        return data.getProperty("setting." + name);
    }

    /**
     * @param locked whether the pin stays locked to the module
     */
    public void addUsedPin(Pin pin, boolean locked) {
        data.setProperty("pin." + pin.getName() + "." + pin.getFunctionName(), Boolean.toString(locked));
    }

    /**
     * Writes the configuration to the project file.
     */
    public void write(Path file) throws IOException {
        try (Writer writer = Files.newBufferedWriter(file)) {
            data.store(writer, "Timer0 mode configuration");
        }
    }
}
