// Stand-in for the PCG host: a named set of register values, with a comment and additional
// settings, from which one initialization function is generated.
package com.microchip.mplab.modules.pcg.core.elements;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Initializer {

    private String name;
    private String comment = "";
    private final List<Register> registers = new ArrayList<>();
    private final Map<String, String> additionalSettings = new LinkedHashMap<>();

    public Initializer(String name) {
        this.name = name;
    }

    /**
     * The name, unused by the initializers, made of the base and a number when needed.
     */
    public static String getInitializerUniqueName(String base, List<Initializer> initializers) {
        String name = base;
        for (int i = 1; isUsed(name, initializers); i++) {
            name = base + i;
        }
        return name;
    }

    private static boolean isUsed(String name, List<Initializer> initializers) {
        for (Initializer initializer : initializers) {
            if (initializer.getName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    public void add(Register register) {
        registers.add(register);
    }

    public List<Register> getRegisters() {
        return registers;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getOption(String settingName) {
        return getOption(settingName, false);
    }

    public void setOption(String settingName, String option) {
        setOption(settingName, option, false);
    }

    public String getOptionByAlias(String alias) {
        return getOption(alias, true);
    }

    public void setOptionByAlias(String alias, String option) {
        setOption(alias, option, true);
    }

    private String getOption(String name, boolean byAlias) {
        for (Register register : registers) {
            Setting setting = register.getSetting(name, byAlias);
            if (setting != null) {
                return register.getOption(setting);
            }
        }
        return null;
    }

    private void setOption(String name, String option, boolean byAlias) {
        for (Register register : registers) {
            Setting setting = register.getSetting(name, byAlias);
            if (setting != null) {
                register.setOption(setting, option);
            }
        }
    }

    public void setAdditionalSetting(String name, String option) {
        additionalSettings.put(name, option);
    }

    /**
     * The additional setting's option, or null when it is not set.
     */
    public String getAdditionalSettingOption(String name) {
        return additionalSettings.get(name);
    }

    public Map<String, String> getAdditionalSettings() {
        return additionalSettings;
    }
}
