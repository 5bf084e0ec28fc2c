// Stand-in for the PCG host: a register of the module data, and the copy of it that each
// initializer holds.
package com.microchip.mplab.modules.pcg.core.elements;

import java.util.List;

public class Register {

    private final String name;
    private final int resetValue;
    private final List<Setting> settings;
    private int value;

    public Register(String name, int resetValue, Setting... settings) {
        this.name = name;
        this.resetValue = resetValue;
        this.settings = List.of(settings);
        this.value = resetValue;
    }

    /**
     * A new copy of the register, at its reset value, for an initializer.
     */
    public Register getRegisterInterface() {
        return new Register(name, resetValue, settings.toArray(new Setting[0]));
    }

    public String getName() {
        return name;
    }

    public int getValue() {
        return value;
    }

    public List<Setting> getSettings() {
        return settings;
    }

    /**
     * The register's setting with this name, or with this alias, or null.
     */
    Setting getSetting(String name, boolean byAlias) {
        for (Setting setting : settings) {
            if (name.equals(byAlias ? setting.getAlias() : setting.getName())) {
                return setting;
            }
        }
        return null;
    }

    public String getOption(Setting setting) {
        return setting.getOption(value);
    }

    void setOption(Setting setting, String option) {
        value = setting.setOption(value, option);
    }
}
