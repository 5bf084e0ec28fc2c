// Stand-in for the PCG host: a device pin in the pin manager, with the set-up a module gives it.
package com.microchip.mplab.modules.pcg.core.elements;

import com.microchip.mplab.modules.pcg.core.Module;

public class Pin {

    public static final String INPUT = "input";
    private final String name;
    private final String functionName;
    private Module owner;
    private String customName;
    private String direction = INPUT;
    private boolean digital;
    private boolean startingValue;
    private boolean wpu;

    /**
     * @param name pin name, such as RA4
     * @param functionName the module function on that pin, such as T0CKI
     */
    public Pin(String name, String functionName) {
        this.name = name;
        this.functionName = functionName;
    }

    public String getName() {
        return name;
    }

    public String getFunctionName() {
        return functionName;
    }

    /**
     * The module that holds the pin, or null when it is free.
     */
    public Module getOwner() {
        return owner;
    }

    /**
     * Gives the pin to a module, or frees it (null), which drops the set-up the module gave it.
     */
    public void setOwner(Module owner) {
        this.owner = owner;
        if (owner == null) {
            customName = null;
            digital = false;
            wpu = false;
        }
    }

    public void setCustomName(String customName) {
        this.customName = customName;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public String getDirection() {
        return direction;
    }

    public void setDigital(boolean digital) {
        this.digital = digital;
    }

    public boolean isDigital() {
        return digital;
    }

    public void setStartingValue(boolean startingValue) {
        this.startingValue = startingValue;
    }

    public void enableWpu(boolean wpu) {
        this.wpu = wpu;
    }

    @Override
    public String toString() {
        return name + " (" + functionName + "): " + (owner == null ? "free" : owner.getName() + ", "
                + customName + ", " + (digital ? "digital " : "analog ") + direction
                + ", start " + (startingValue ? "high" : "low") + ", WPU " + (wpu ? "on" : "off"));
    }
}
