// Stand-in for the PCG host: a peripheral module of the device, with its data and its mode.
package com.microchip.mplab.modules.pcg.core;

import com.microchip.mplab.modules.pcg.core.elements.ModuleData;

/**
 * A module of the device, such as TMR0.
 */
public class Module {

    private final String name;
    private final ModuleData moduleData;
    private ModuleMode mode;

    public Module(String name, ModuleData moduleData) {
        this.name = name;
        this.moduleData = moduleData;
    }

    public String getName() {
        return name;
    }

    public ModuleData getModuleData() {
        return moduleData;
    }

    /**
     * The mode that runs this module; the pin manager tells it of its pins.
     */
    public ModuleMode getMode() {
        return mode;
    }

    void setMode(ModuleMode mode) {
        this.mode = mode;
    }
}
