// Stand-in for the PCG host: the base of a mode's data model. The host keeps in it the
// interrupts that it enabled for the mode and reads the initializers from it to generate code.
package com.microchip.mplab.modules.pcg.core.models;

import com.microchip.mplab.modules.pcg.core.elements.Initializer;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class ModuleConfigurationModel {

    private final Map<String, String> interrupts = new LinkedHashMap<>();

    /**
     * The enabled interrupts: name in the module data to display name.
     */
    public Map<String, String> getInterrupts() {
        return interrupts;
    }

    public abstract List<Initializer> getInitializers();
}
