// Stand-in for the PCG host: the manager of a project. It keeps the system clock, the modes that
// listen to host settings, the listeners of module notifications and the pin manager's pins.
package com.microchip.mplab.modules.pcg.core;

import com.microchip.mplab.modules.pcg.core.elements.Pin;
import com.microchip.mplab.modules.pcg.core.events.ModuleEvent;
import com.microchip.mplab.modules.pcg.core.events.ModuleEventListener;
import com.microchip.mplab.modules.pcg.core.events.PCGEvent;

import java.util.ArrayList;
import java.util.List;

public class PCGManager {

    private static PCGManager manager;
    private long clockFrequency;
    private final List<Pin> pins;
    private final List<ModuleMode> pcgListeners = new ArrayList<>();
    private final List<ModuleEventListener> moduleListeners = new ArrayList<>();

    private PCGManager(long clockFrequency, List<Pin> pins) {
        this.clockFrequency = clockFrequency;
        this.pins = pins;
    }

    /**
     * Opens a new project on a device: its system clock (Hz) and its pins, all free.
     */
    public static PCGManager newProject(long clockFrequency, Pin... pins) {
        manager = new PCGManager(clockFrequency, List.of(pins));
        return manager;
    }

    public static PCGManager getManager() {
        return manager;
    }

    /**
     * System clock in Hz.
     */
    public long getClockFrequency() {
        return clockFrequency;
    }

    /**
     * Sets the system clock and tells the listening modes with "clockChanged".
     */
    public void setClockFrequency(long clockFrequency) {
        this.clockFrequency = clockFrequency;
        for (ModuleMode mode : new ArrayList<>(pcgListeners)) {
            mode.pcgSettingChanged(new PCGEvent("clockChanged"));
        }
    }

    public void addPCGListener(ModuleMode mode) {
        if (!pcgListeners.contains(mode)) {
            pcgListeners.add(mode);
        }
    }

    public void removePCGListener(ModuleMode mode) {
        pcgListeners.remove(mode);
    }

    public void addModuleListener(ModuleEventListener listener) {
        moduleListeners.add(listener);
    }

    void fireModuleEvent(ModuleEvent event) {
        for (ModuleEventListener listener : new ArrayList<>(moduleListeners)) {
            listener.moduleChanged(event);
        }
    }

    /**
     * The device pin that has this function, or null.
     */
    public Pin getPin(String function) {
        for (Pin pin : pins) {
            if (pin.getFunctionName().equals(function)) {
                return pin;
            }
        }
        return null;
    }

    public boolean isPinAvailable(String function, Module module) {
        Pin pin = getPin(function);
        return pin != null && (pin.getOwner() == null || pin.getOwner() == module);
    }

    /**
     * Gives the pin of this function to the module.
     *
     * @return the pin, or null when it is not available
     */
    public Pin requestPin(String function, Module module) {
        if (!isPinAvailable(function, module)) {
            return null;
        }
        Pin pin = getPin(function);
        pin.setOwner(module);
        return pin;
    }

    public void releasePin(Pin pin) {
        pin.setOwner(null);
    }

    /**
     * The user takes the pin from its module in the pin manager; its mode is told.
     */
    public void deallocatePin(Pin pin) {
        Module owner = pin.getOwner();
        pin.setOwner(null);
        if (owner != null && owner.getMode() != null) {
            owner.getMode().pinDeallocated(pin);
        }
    }

    /**
     * The user gives the pin to a module in the pin manager; its mode is told.
     */
    public void allocatePin(Pin pin, Module module) {
        pin.setOwner(module);
        if (module.getMode() != null) {
            module.getMode().pinAllocated(pin);
        }
    }
}
