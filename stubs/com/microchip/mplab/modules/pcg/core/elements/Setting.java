// Stand-in for the PCG host: a setting of a register in the module data, a field of its bits
// whose options are named by their values, the first for 0.
package com.microchip.mplab.modules.pcg.core.elements;

import java.util.List;

public class Setting {

    private final String name;
    private final String alias;
    private final int lowBit;
    private final int mask;
    private final List<String> optionNames;

    public Setting(String name, String alias, int lowBit, int width, List<String> optionNames) {
        this.name = name;
        this.alias = alias;
        this.lowBit = lowBit;
        this.mask = (1 << width) - 1;
        this.optionNames = optionNames;
    }

    public String getName() {
        return name;
    }

    public String getAlias() {
        return alias;
    }

    public List<String> getOptionNames() {
        return optionNames;
    }

    /**
     * The option that a register value holds.
     */
    String getOption(int registerValue) {
        return optionNames.get((registerValue >> lowBit) & mask);
    }

    /**
     * The register value with this option set.
     */
    int setOption(int registerValue, String option) {
        int value = optionNames.indexOf(option);
        if (value < 0) {
            throw new IllegalArgumentException(name + " has no option " + option);
        }
        return (registerValue & ~(mask << lowBit)) | (value << lowBit);
    }
}
