// Stand-in for the PCG host: the data of a device module, its registers and interrupts.
package com.microchip.mplab.modules.pcg.core.elements;

import java.util.Iterator;
import java.util.List;

public class ModuleData {

    private final List<Register> registers;
    private final List<String> interrupts;

    public ModuleData(List<Register> registers, List<String> interrupts) {
        this.registers = registers;
        this.interrupts = interrupts;
    }

    public Iterator<Register> getRegistersIterator() {
        return registers.iterator();
    }

    public boolean containsSettingByAlias(String alias) {
        return getSettingByAlias(alias) != null;
    }

    public boolean containsInterrupt(String name) {
        return interrupts.contains(name);
    }

    /**
     * The setting with this alias in any register, or null.
     */
    public Setting getSettingByAlias(String alias) {
        for (Register register : registers) {
            Setting setting = register.getSetting(alias, true);
            if (setting != null) {
                return setting;
            }
        }
        return null;
    }
}
