package com.microchip.mplab.modules.pcg.modules.models;

import com.microchip.mplab.modules.pcg.core.elements.Initializer;
import com.microchip.mplab.modules.pcg.core.models.ModuleConfigurationModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Data model of a timer mode: its initializers, the selected one, and the ticker factor by which
 * the timer interrupt divides the timer period. Whether the interrupt is used is what the host
 * keeps for the mode in getInterrupts().
 */
public class TimerDefaultModel extends ModuleConfigurationModel {

    private final String name;
    private final String instance;
    private final List<Initializer> initializers = new ArrayList<>();
    private int selectedInitializerIndex;
    private int tickerFactor = 1;

    /**
     * @param name model name, such as "Timer"
     * @param instance module instance, such as "0"
     */
    public TimerDefaultModel(String name, String instance) {
        this.name = name;
        this.instance = instance;
    }

    public void addInitializer(Initializer initializer) {
        initializers.add(initializer);
    }

    @Override
    public List<Initializer> getInitializers() {
        return initializers;
    }

    /**
     * Selects the initializer at this index.
     *
     * @return the selected initializer
     */
    public Initializer setSelectedInitializer(int index) {
        selectedInitializerIndex = index;
        return getSelectedInitializer();
    }

    public Initializer getSelectedInitializer() {
        return initializers.get(selectedInitializerIndex);
    }

    public int getSelectedInitializerIndex() {
        return selectedInitializerIndex;
    }

    /**
     * Removes the selected initializer, unless it is the last one, and selects the one that takes
     * its place, or the new last one.
     */
    public void removeSelectedInitializer() {
        if (initializers.size() > 1) {
            initializers.remove(selectedInitializerIndex);
            selectedInitializerIndex = Math.min(selectedInitializerIndex, initializers.size() - 1);
        }
    }

    public void setSelectedInitializerName(String name) {
        getSelectedInitializer().setName(name);
    }

    public void setSelectedInitializerComment(String comment) {
        getSelectedInitializer().setComment(comment);
    }

    public void updateSelectedInitializer(String settingName, String option) {
        getSelectedInitializer().setOption(settingName, option);
    }

    public void updateSelectedInitializerByAlias(String alias, String option) {
        getSelectedInitializer().setOptionByAlias(alias, option);
    }

    public boolean anyInitializerUsesByAlias(String alias, String option) {
        for (Initializer initializer : initializers) {
            if (option.equals(initializer.getOptionByAlias(alias))) {
                return true;
            }
        }
        return false;
    }

    public boolean anyInitializerExceptSelectedUsesByAlias(String alias, String option) {
        for (int i = 0; i < initializers.size(); i++) {
            if (i != selectedInitializerIndex && option.equals(initializers.get(i).getOptionByAlias(alias))) {
                return true;
            }
        }
        return false;
    }

    public String getTickerFactor() {
        return Integer.toString(tickerFactor);
    }

    public int getTickerFactorInt() {
        return tickerFactor;
    }

    public void setTickerFactor(int tickerFactor) {
        this.tickerFactor = tickerFactor;
    }

    /**
     * Whether the host has any interrupt of this mode enabled.
     */
    public boolean getUseInterrupt() {
        return !getInterrupts().isEmpty();
    }

    public boolean usesInterrupt(String interruptName) {
        return getInterrupts().containsKey(interruptName);
    }

    /**
     * Drops the initializers when the mode is disposed.
     */
    public void cleanUp() {
        initializers.clear();
        selectedInitializerIndex = 0;
    }
}
