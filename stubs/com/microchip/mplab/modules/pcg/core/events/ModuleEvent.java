// Stand-in for the PCG host: a notification that a mode sends to the other modules.
package com.microchip.mplab.modules.pcg.core.events;

public class ModuleEvent {

    private final String moduleName;
    private final String name;
    private final Object value;

    public ModuleEvent(String moduleName, String name, Object value) {
        this.moduleName = moduleName;
        this.name = name;
        this.value = value;
    }

    /**
     * The module that sent the notification.
     */
    public String getModuleName() {
        return moduleName;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }
}
