// Stand-in for the PCG host: the base of a module's mode. It keeps the mode's alerts and whether
// the module is on the generate list, keeps its interrupts in its data model and sends its
// notifications to the other modules.
package com.microchip.mplab.modules.pcg.core;

import com.microchip.mplab.modules.pcg.core.elements.ModuleData;
import com.microchip.mplab.modules.pcg.core.elements.Pin;
import com.microchip.mplab.modules.pcg.core.elements.ReloadModuleData;
import com.microchip.mplab.modules.pcg.core.elements.SaveConfigurationData;
import com.microchip.mplab.modules.pcg.core.events.ModuleEvent;
import com.microchip.mplab.modules.pcg.core.events.PCGEvent;
import com.microchip.mplab.modules.pcg.core.models.ModuleConfigurationModel;

import java.util.Map;
import java.util.TreeMap;

public abstract class ModuleMode {

    protected Module moduleBase;
    private final String modeName;
    private final Map<Integer, String> alerts = new TreeMap<>();
    private boolean onGenerateList;

    public ModuleMode(Module moduleBase, String modeName) {
        this.moduleBase = moduleBase;
        this.modeName = modeName;
        moduleBase.setMode(this);
    }

    public String getModuleName() {
        return moduleBase.getName();
    }

    public String getModeName() {
        return modeName;
    }

    public ModuleData getModuleData() {
        return moduleBase.getModuleData();
    }

    public void reportAlert(int id, String message) {
        alerts.put(id, message);
    }

    public void removeAlert(int id) {
        alerts.remove(id);
    }

    /**
     * The alerts that the mode reports, by id.
     */
    public Map<Integer, String> getAlerts() {
        return alerts;
    }

    public void addToGenerateList() {
        onGenerateList = true;
    }

    public void removeFromGenerateList() {
        onGenerateList = false;
    }

    public boolean isOnGenerateList() {
        return onGenerateList;
    }

    /**
     * Brings the mode's panel forward.
     */
    public void needsFocus() {
        if (getViewer() != null) {
            getViewer().requestFocusInWindow();
        }
    }

    /**
     * Enables an interrupt of the module.
     *
     * @param name interrupt name in the module data
     * @param display name shown in the interrupt list
     * @param handler the host's handler; the stand-in keeps none
     */
    public void addToIntSrcList(String name, String display, Object handler) {
        getDataModel().getInterrupts().put(name, display);
    }

    public void removeFromIntSrcList(String name) {
        getDataModel().getInterrupts().remove(name);
    }

    public void removeAllInterrupts() {
        getDataModel().getInterrupts().clear();
    }

    /**
     * Sends a notification to the other modules.
     *
     * @param data extra data for the listeners; the stand-in sends none
     */
    public void fireModuleEvent(String name, Object value, Object data) {
        PCGManager.getManager().fireModuleEvent(new ModuleEvent(getModuleName(), name, value));
    }

    public abstract String pinAllocated(Pin pin);

    public abstract void pinDeallocated(Pin pin);

    public abstract ModeContainer getViewer();

    public abstract void enableMode();

    public abstract void additionalActions();

    public abstract void cleanUp();

    public abstract SaveConfigurationData getSaveConfiguration();

    public abstract String getConfigurationDescription();

    public abstract void codeGenerationSuccessful();

    public abstract void codeGenerationFailed();

    public abstract ModuleConfigurationModel getDataModel();

    public abstract String reloadConfiguration(ReloadModuleData data);

    public abstract String getCTemplate();

    public abstract String getHTemplate();

    public abstract void pcgSettingChanged(PCGEvent evt);
}
