/*
 * Configures a timer whose reload value runs from 0 to 255. It keeps named initializers, each a
 * set of register options plus extra settings, in a TimerDefaultModel, and shows the selected one
 * in a Timerv0DefaultViewer. Viewer events arrive at viewerChanged, which passes actions to
 * viewerAction and settings to viewerSetting. Each updates the selected initializer, recomputes
 * the display strings and, after a successful code generation, puts the mode back on the generate
 * list. All period math uses period = prescaler / clock × (256 − reload), where clock is the PCG
 * clock divided by 4 or the stored external frequency, and computeTimerReloadValue inverts it. The
 * T0CKI pin is requested whenever an initializer selects the external clock and is released in
 * cleanUp; most methods use the viewer, which only enableMode creates.
 */
package timer_v0;

import com.microchip.mplab.modules.pcg.core.ModeContainer;
import com.microchip.mplab.modules.pcg.core.Module;
import com.microchip.mplab.modules.pcg.core.ModuleMode;
import com.microchip.mplab.modules.pcg.core.PCGManager;
import com.microchip.mplab.modules.pcg.core.elements.Initializer;
import com.microchip.mplab.modules.pcg.core.elements.ModuleData;
import com.microchip.mplab.modules.pcg.core.elements.Pin;
import com.microchip.mplab.modules.pcg.core.elements.Register;
import com.microchip.mplab.modules.pcg.core.elements.ReloadModuleData;
import com.microchip.mplab.modules.pcg.core.elements.SaveConfigurationData;
import com.microchip.mplab.modules.pcg.core.events.ModuleEvent;
import com.microchip.mplab.modules.pcg.core.events.ModuleEventListener;
import com.microchip.mplab.modules.pcg.core.events.PCGEvent;
import com.microchip.mplab.modules.pcg.core.events.ViewerEvent;
import com.microchip.mplab.modules.pcg.core.events.ViewerEventListener;
import com.microchip.mplab.modules.pcg.core.models.ModuleConfigurationModel;
import com.microchip.mplab.modules.pcg.modules.models.TimerDefaultModel;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Iterator;
import java.util.List;

/**
 * Registers itself as a listener on the viewer in enableMode and on the PCG manager in
 * additionalActions; cleanUp removes both registrations.
 */
public class Timerv0DefaultMode extends ModuleMode 
        implements ViewerEventListener, ModuleEventListener {

    /**
     * Created anew by each enableMode call and set to null by cleanUp; the event handlers that
     * call it assume enableMode has run.
     */
    private Timerv0DefaultViewer viewer;
    /**
     * Created once in the constructor, so the initializers, the selection, the interrupt use and
     * the ticker factor survive repeated enableMode calls.
     */
    private TimerDefaultModel model;
    /**
     * Becomes true after a successful generation; the next user change sets it false and puts the
     * mode back on the generate list exactly once.
     */
    private boolean codeGenerated;
    //settings    
    /**
     * Prescaler setting name.
     */
    public final static String TIMER_PRESCALER = "PS";
    /**
     * Prescaler enable setting name.
     */
    public final static String TIMER_PRESCALER_ENABLE = "PSA";    
    /**
     * External clock edge select setting name.
     */
    public final static String TIMER_EXT_CLOCK_EDGE = "TMRSE";    
    /**
     * Clock source setting name.
     */
    public final static String TIMER_CLOCK_SOURCE = "TMRCS";
    //alias/ams names
    /**
     * Prescaler enabled option name.
     */
    public final static String TIMER_PRESCALER_ENABLED = "assigned";
    /**
     * Prescaler not enabled option name.
     */
    public final static String TIMER_PRESCALER_DISABLED = "not_assigned";
   /**
     * Timer External Clock Edge Notification - Clock Increment on rising edge option name.
     */
    public final static String TIMER_EXT_CLOCK_RISING = "Increment_lo_hi";
    /**
     * Timer External Clock Edge Notification - Clock Increment on falling edge option name.
     */
    public final static String TIMER_EXT_CLOCK_FALLING = "Increment_hi_lo";
    /**
     * Internal source Clock Fosc/4 option name.
     */
    public final static String TIMER_CLOCK_SOURCE_INTERNAL_FOSC_4 = "FOSC/4";
    /**
     * Internal source Clock CPS option name.
     */
    public final static String TIMER_CLOCK_SOURCE_INTERNAL_CPS = "FOSC/4";
    /**
     * External source clock option name.
     */
    public final static String TIMER_CLOCK_SOURCE_EXTERNAL = "T0CKl";
    /**
     * Maximum reload value.
     */
    public final static int MAX_RELOAD_VALUE = 0xFF;
    /**
     * Minimum reload value.
     */
    public final static int MIN_RELOAD_VALUE = 0x00;
    /**
     * Notification name if reload has been changed.
     */
    public final static String RELOAD_CHANGED = "reloadChanged";
    /**
     * Notification name if period has been changed.
     */
    public final static String PERIOD_CHANGED = "periodChanged";
    /**
     * Name of timer ticker changed when changed by user.
     */
    public final static String TICKER_CHANGED = "tickerChanged";
    //timer specific keywords
    /**
     * Timer reload value name.
     */
    public final static String TIMER_RELOAD_VALUE = "TMR";
    /**
     * Name of timer ticker by which Timer interrupt divides Timer Period.
     */
    public final static String TIMER_TICKER_VALUE = "ticker";
    /**
     * Timer0 reload notification (send to other modules).
     */
    public final static String TIMER0_CHANGED = "timer0_reload";
    /**
     * Prescaler was changed notification, communication with other modules.
     */
    public final static String PRESCALER_CHANGED = "prescalerchanged";
    /**
     * Interrupt name, set in the constructor depending on the
     * interrupt available in the module data.
     */
    public String INTERRUPT_NAME;
    /**
     * Interrupt description. If interrupt enabled, this will be the name displayed
     * in the Configuration and Status panel under Interrupts
     */
    public final static String INTERRUPT_DISPLAY = "Timer0 Overflow Interrupt";
    /**
     * External frequency setting name and option. 
     * Setting embedded in the initializer object, stored as additional setting.
     */
    public final static String TIMER_EXTERNAL_FREQUENCY = "extfreq";
    /**
     * External frequency changed notification name.
     */
    public final static String TIMER_EXTERNAL_FREQUENCY_CHANGED = "extfreqchanged";    
    /**
     * The T0CKI pin held for the external clock, or null. All initializers share it, so it is
     * released only when no initializer still selects the external clock, or in cleanUp.
     */
    private Pin pinT0CKI;
    /**
     * Alert index to indicate that there is no T0CKI pin allocated.
     */
    private final static int ALERT_ID_NO_T0CKI_PIN = 0;
    /**
     * Alert message to indicate that there is no T0CKI pin allocated.
     */
    private final static String ALERT_MESSAGE_NO_T0CKI_PIN =
            "The T0CKI pin is not assigned to the Timer0 module";
    /**
     * Alert 1 is raised when T0CKI is needed but the manager reports it unavailable. Alert 0 is
     * raised when a held pin is deallocated, and allocating the pin clears both.
     */
    private final static int ALERT_ID_NO_T0CKI_PIN_AVAILABLE = 1;
    private final static String ALERT_MESSAGE_NO_T0CKI_PIN_AVAILABLE =
            "The T0CKI pin is not available";
    /**
     * Timer start configuration setting identifier (alias).
     */
    public final static String TIMER_START = "timerstart";
    /**
     * Whether the module data contains the TMR0ON setting.
     */
    private boolean hasTMR0ON;

    /**
     * Construct the mode using the default name.
     *
     * @param moduleBase the ModuleLibrary to associate with this ModeObject.
     */
    public Timerv0DefaultMode(Module moduleBase) {
        super(moduleBase, "Timer Mode");
        // The model gets the name "Timer" and the module name with every character in the class
        // [aA-zZ] removed. That class spans 'A' through 'z', so for example "TMR0" leaves "0".
        this.model = new TimerDefaultModel("Timer", getModuleName().replaceAll("[aA-zZ]", ""));
        // Passed to the viewer, and decides whether displayCurrentInitializerSettings forwards the
        // stored start option.
        if(moduleBase.getModuleData().containsSettingByAlias("TMR0ON")){
            hasTMR0ON = true;
        } 
        else{
            hasTMR0ON = false;
        }
        // The interrupt key is "TI" when the module data has that interrupt, otherwise "TMRI". The
        // same key names the interrupt flag in the saved configuration.
        if (moduleBase.getModuleData().containsInterrupt("TI")) {
            INTERRUPT_NAME = "TI";
        } else {
            INTERRUPT_NAME = "TMRI";
        }
    }

    /**
     * Pin allocation event.
     *
     * @param pin
     * @return
     */
    @Override
    public String pinAllocated(Pin pin) {
        // Any allocated pin whose function name contains "T0CKI" becomes the clock pin. Both pin
        // alerts are cleared and the viewer's pin output is enabled, so the viewer must already
        // exist.
        String pinName = "T0CKI";
        if (pin.getFunctionName().contains(pinName)) {
            setT0CKIPin(pin, pinName);
            this.removeAlert(ALERT_ID_NO_T0CKI_PIN);
            this.removeAlert(ALERT_ID_NO_T0CKI_PIN_AVAILABLE);
            viewer.enableT0CKIPinOutput(true);
        }
        return null;
    }
    
    /**
     * Pin deallocation event.
     * @param pin 
     */
    @Override
    public void pinDeallocated(Pin pin) {
        // Only the held pin counts. Losing it raises alert 0 and clears the field, while the
        // viewer's pin output is left as it was.
        if (pin.equals(pinT0CKI)) {
            this.reportAlert(ALERT_ID_NO_T0CKI_PIN, ALERT_MESSAGE_NO_T0CKI_PIN);
            pinT0CKI = null;
        }
    }
    
    /**
     * Adds new initializer built from the registers of the ModuleData
     * and sets its default values.
     *
     * @param name
     * @return
     */
    private Initializer addNewInitializer(String name) {
        // The new initializer holds one interface for each register in the module data, in the
        // order the register iterator returns them.
        Initializer init = new Initializer(name);
        ModuleData moduleData = super.getModuleData();
        Iterator<Register> registersIterator = moduleData.getRegistersIterator();
        while (registersIterator.hasNext()) {
            init.add(registersIterator.next().getRegisterInterface());
        }
        model.addInitializer(init);
        // The new initializer is last in the list, so selecting size − 1 makes it the current one.
        model.setSelectedInitializer(model.getInitializers().size() - 1);
        // Defaults are prescaler not assigned, timer start enabled and reload 0. Reload 0 is the
        // longest period, 256 ticks.
        init.setOptionByAlias(TIMER_PRESCALER_ENABLE, TIMER_PRESCALER_DISABLED); 
        init.setAdditionalSetting(TIMER_START, "enabled");
        init.setOptionByAlias(TIMER_RELOAD_VALUE, Integer.toString(MIN_RELOAD_VALUE));
        // The new initializer is already in the model when this runs, so its own clock source
        // counts too. The 100 kHz external frequency is stored only when some initializer selects
        // TIMER_CLOCK_SOURCE_EXTERNAL.
        if(model.anyInitializerUsesByAlias(TIMER_CLOCK_SOURCE, TIMER_CLOCK_SOURCE_EXTERNAL)){
            init.setAdditionalSetting(TIMER_EXTERNAL_FREQUENCY, "100 kHz");
        }
        return init;
    }

    private void displayCurrentInitializerSettings() {
        int selectedInitializerIndex = model.getSelectedInitializerIndex();
        Initializer initializer = model.getSelectedInitializer();
        // Reload 255 gives one tick, the shortest period, and reload 0 gives 256 ticks, the
        // longest, so MAX_RELOAD_VALUE yields the minimum. The value -1 tells computeTimerPeriod
        // to use the stored reload.
        String minTimerPeriod = computeTimerPeriod(initializer, MAX_RELOAD_VALUE);
        String maxTimerPeriod = computeTimerPeriod(initializer, MIN_RELOAD_VALUE);
        String period = computeTimerPeriod(initializer, -1);
        String start = "";
        // Without TMR0ON the viewer receives an empty start string instead of the stored value.
        if(hasTMR0ON) start = initializer.getAdditionalSettingOption(TIMER_START);
        viewer.displayCurrentInitializerSettings(
                selectedInitializerIndex,
                initializer.getOptionByAlias(TIMER_PRESCALER_ENABLE),
                initializer.getOptionByAlias(TIMER_PRESCALER),
                initializer.getOptionByAlias(TIMER_CLOCK_SOURCE),
                initializer.getOptionByAlias(TIMER_EXT_CLOCK_EDGE),
                initializer.getOptionByAlias(TIMER_RELOAD_VALUE),
                period,
                minTimerPeriod, maxTimerPeriod, 
                initializer.getAdditionalSettingOption(TIMER_EXTERNAL_FREQUENCY),
                start);
    }

    /**
     * Returns the viewer panel.
     *
     */
    @Override
    public ModeContainer getViewer() {
        return viewer;
    }

    /**
     * (Re)creates the viewer with the module data and adds it as a listener.
     * It also creates the initializer list and adds it to the view.
     */
    @Override
    public void enableMode() {
        ModuleData data = super.getModuleData();
        // A first enable with nothing saved or added creates a default initializer, so index 0
        // below always exists.
        if (model.getInitializers().isEmpty()) {
            addNewInitializer("InitializerDefault");
        }
        Initializer initializer = model.setSelectedInitializer(0);
        // A new viewer is built on every call from the initializer list, the prescaler and clock
        // source settings of the module data, the interrupt state and the TMR0ON flag.
        viewer = new Timerv0DefaultViewer(model.getInitializers(), data.getSettingByAlias(TIMER_PRESCALER),
                data.getSettingByAlias(TIMER_CLOCK_SOURCE), this.model.getUseInterrupt(),
                this.hasTMR0ON);
        viewer.setName(this.getModuleName());
        //try to allocate pin T0CKI if possible and needed
        if (model.anyInitializerUsesByAlias(TIMER_CLOCK_SOURCE, TIMER_CLOCK_SOURCE_EXTERNAL)
                && this.pinT0CKI == null) {
            String pinName = "T0CKI";
            // A pin is requested only if some initializer uses the external clock and none is held
            // yet. When the manager reports it unavailable, alert 1 is raised and pinT0CKI stays
            // null.
            if (PCGManager.getManager().isPinAvailable(pinName, moduleBase)) {
                Pin pin = PCGManager.getManager().requestPin(pinName, moduleBase);
                setT0CKIPin(pin, pinName);
                this.removeAlert(ALERT_ID_NO_T0CKI_PIN);
            } else {
                this.reportAlert(ALERT_ID_NO_T0CKI_PIN_AVAILABLE,
                        ALERT_MESSAGE_NO_T0CKI_PIN_AVAILABLE);
            }
        }
        // The check is repeated after the request so that the output is enabled only when a pin is
        // actually held, whether obtained now or earlier.
        if (model.anyInitializerUsesByAlias(TIMER_CLOCK_SOURCE, TIMER_CLOCK_SOURCE_EXTERNAL)
                && this.pinT0CKI != null) {
            viewer.enableT0CKIPinOutput(true);
        }
        // The mode listens to this new viewer; cleanUp removes the listener before disposing of
        // the viewer.
        viewer.addViewerListener(this);
        // The ticker factor and ticker period are shown only while the interrupt is used, and the
        // factor text must parse as an int here. Null clears both fields.
        if (model.getUseInterrupt()) {
            viewer.setTickerFactor(model.getTickerFactor());
            viewer.setTickerPeriod(computeTickerPeriod(initializer, Integer.parseInt(model.getTickerFactor())));
        } else {
            viewer.setTickerFactor(null);
            viewer.setTickerPeriod(null);
        }
        displayCurrentInitializerSettings();
    }

    /**
     * Registers for PCG events and requests code generation.
     */
    @Override
    public void additionalActions() {
        // Subscribes to PCG events, including clockChanged, which pcgSettingChanged handles. It
        // then queues the mode for code generation and asks for focus.
        PCGManager manager = PCGManager.getManager();
        manager.addPCGListener(this);
        this.addToGenerateList();
        this.needsFocus();
    }

    /**
     * Clean up before being disposed. Unregister listeners, release the pin
     * etc.
     */
    @Override
    public void cleanUp() {
        // Interrupt sources are removed only when the interrupt is in use. Then the viewer is
        // detached and disposed, the T0CKI pin goes back to the manager, and the PCG subscription
        // ends.
        if (model != null) {
            if(model.getUseInterrupt()) this.removeAllInterrupts();
            model.cleanUp();
        }
        if (viewer != null) {
            viewer.removeViewerListener(this);
            viewer.cleanUp();
            viewer = null;
        }
        if(pinT0CKI != null){
            PCGManager.getManager().releasePin(pinT0CKI);
            pinT0CKI = null;
        }
        PCGManager.getManager().removePCGListener(this);
    }

    /**
     * Returns the current state of the mode to be saved.
     */
    @Override
    public SaveConfigurationData getSaveConfiguration() {
        SaveConfigurationData retVal = new SaveConfigurationData(this.model.getInitializers());
        // These keys are the ones reloadConfiguration reads back: INTERRUPT_NAME for the interrupt
        // flag and TIMER_TICKER_VALUE for the factor.
        retVal.addSetting(INTERRUPT_NAME, Boolean.toString(model.usesInterrupt(INTERRUPT_NAME)));
        retVal.addSetting(TIMER_TICKER_VALUE, this.model.getTickerFactor());
        // The T0CKI pin is recorded as used only while one is held.
        if(pinT0CKI != null) retVal.addUsedPin(pinT0CKI, true);
        return retVal;
    }

    @Override
    public String getConfigurationDescription() {
        return this.getModeName();
    }

    /**
     * Called when code generation was successful.
     */
    @Override
    public void codeGenerationSuccessful() {
        // Leaving the generate list and setting codeGenerated lets the next change requeue
        // generation once, through viewerChanged or viewerSetting.
        this.removeFromGenerateList();
        codeGenerated = true;
    }

    /**
     * Called when code generation failed.
     */
    @Override
    public void codeGenerationFailed() {
    }

    /**
     * Returns the data model
     */
    @Override
    public ModuleConfigurationModel getDataModel() {
        return model;
    }

    /**
     * Restores the saved settings of this mode.
     * @param data
     * @return 
     */
    @Override
    public String reloadConfiguration(ReloadModuleData data) {
        //Initializer
        Iterator<ReloadModuleData.ReloadedInitializer> initializers = data.getInitializersIterator();
        // Each saved initializer is appended through addNewInitializer, so it starts from the
        // defaults and the current registers. Its saved options and additional settings then
        // overwrite them, and initializers already in the model stay in the list.
        while (initializers.hasNext()) {
            ReloadModuleData.ReloadedInitializer next = initializers.next();
            String initName = next.getName();
            // A missing name falls back to "InitializeNew"; duplicate names are not checked here.
            initName = initName == null ? "InitializeNew" : initName;
            Initializer init = this.addNewInitializer(initName);
            init.setComment(next.getComment());

            Iterator<String> settings = next.getSettings();
            while (settings.hasNext()) {
                String settingName = settings.next();
                // Saved options are applied by setting name with setOption, not by alias.
                init.setOption(settingName, next.getOption(settingName));
                // Matching is by substring, so PSA also counts as a prescaler change and TMR0ON as a
                // reload change; the event carries the prescaler or reload option, not their flag.
                if (settingName.contains(TIMER_PRESCALER)) {
                    fireModuleEvent(PRESCALER_CHANGED, init.getOptionByAlias(TIMER_PRESCALER), null);
                } else if (settingName.contains(TIMER_RELOAD_VALUE)) {
                    fireModuleEvent(RELOAD_CHANGED, init.getOptionByAlias(TIMER_RELOAD_VALUE), null);
                }
            }
            // Additional settings are copied last, so saved values such as the start flag or the
            // external frequency replace the defaults from addNewInitializer.
            Iterator<String> additionalSettings = next.getAdditionalSettings();
            while (additionalSettings.hasNext()) {
                String settingName = additionalSettings.next();
                String settingValue = next.getAdditionalSetting(settingName);
                init.setAdditionalSetting(settingName, settingValue);
            }
        }
        String otherSettingOption = data.getOtherSettingOption(INTERRUPT_NAME);
        String ticker = data.getOtherSettingOption(TIMER_TICKER_VALUE);
        // A missing or empty ticker becomes 0 and a negative one is raised to 0. Text that is not
        // an integer makes Integer.parseInt throw NumberFormatException.
        int tickerFactor = 0;
        if (ticker != null && !ticker.isEmpty()) {
            tickerFactor = Integer.parseInt(ticker);
        }
        tickerFactor = tickerFactor >= 0 ? tickerFactor : 0;
        // Only the exact text "true" re-adds the interrupt source; null or any other value leaves
        // the interrupt off.
        if (otherSettingOption != null && otherSettingOption.equals("true")) {
            this.addToIntSrcList(INTERRUPT_NAME, INTERRUPT_DISPLAY, null);
        }
        this.model.setTickerFactor(tickerFactor);
        //refresh the use of T0CKI pin
        if(model.anyInitializerUsesByAlias(TIMER_CLOCK_SOURCE, TIMER_CLOCK_SOURCE_EXTERNAL) 
                && this.pinT0CKI == null){
            String pinName = "T0CKI";
            // This repeats the pin request from enableMode for the loaded initializers; on success
            // both pin alerts are cleared.
            if (PCGManager.getManager().isPinAvailable(pinName, moduleBase)) {
                Pin pin = PCGManager.getManager().requestPin(pinName, moduleBase);
                setT0CKIPin(pin, pinName);
                this.removeAlert(ALERT_ID_NO_T0CKI_PIN_AVAILABLE);
                this.removeAlert(ALERT_ID_NO_T0CKI_PIN);
            }  else {
                this.reportAlert(ALERT_ID_NO_T0CKI_PIN_AVAILABLE,
                        ALERT_MESSAGE_NO_T0CKI_PIN_AVAILABLE);
            }
        }
        return null;
    }

    /**
     * Get the C template.
     */
    @Override
    public String getCTemplate() {
        return "/timer_v0/templates/template_c.c";
    }

    /**
     * Get the H template.
     */
    @Override
    public String getHTemplate() {
        return "/timer_v0/templates/template_h.h";
    }

    /**
     * Notification about PCG setting changes; recomputes the periods
     * when the clock changes.
     *
     * @param evt
     */
    @Override
    public void pcgSettingChanged(PCGEvent evt) {
        // Only "clockChanged" is handled; every other PCG event is ignored.
        if (evt.getEventType().equals("clockChanged")) {
            List<Initializer> initializers = model.getInitializers();
            for (int i = 0; i < initializers.size(); i++) {
                Initializer init = initializers.get(i);
                int reload = Integer.parseInt(init.getOptionByAlias(TIMER_RELOAD_VALUE));
                computeTimerPeriod(init, reload);
            }
            Initializer init = model.getSelectedInitializer();
            // With the internal source, periods depend on the PCG clock. So the ticker period, the
            // range and the current period of the selected initializer are recomputed and shown
            // again.
            if(model.getUseInterrupt()){
                viewer.setTickerPeriod(computeTickerPeriod(
                        model.getSelectedInitializer(), model.getTickerFactorInt()));
            }
            String minTimerPeriod = computeTimerPeriod(init, MAX_RELOAD_VALUE);
            viewer.setMinTimerPeriod(minTimerPeriod);
            String maxTimerPeriod = computeTimerPeriod(init, MIN_RELOAD_VALUE);
            viewer.setMaxTimerPeriod(maxTimerPeriod);
            int reload = Integer.parseInt(init.getOptionByAlias(TIMER_RELOAD_VALUE));
            String timerPeriod = computeTimerPeriod(init, reload);
            viewer.displayCurrentInitializerSettings(model.getSelectedInitializerIndex(),
                    init.getOptionByAlias(TIMER_PRESCALER_ENABLE),
                    init.getOptionByAlias(TIMER_PRESCALER),
                    init.getOptionByAlias(TIMER_CLOCK_SOURCE),
                    init.getOptionByAlias(TIMER_EXT_CLOCK_EDGE),
                    init.getOptionByAlias(TIMER_RELOAD_VALUE),
                    timerPeriod,
                    minTimerPeriod, maxTimerPeriod,
                    init.getAdditionalSettingOption(TIMER_EXTERNAL_FREQUENCY),
                    init.getAdditionalSettingOption(TIMER_START));
            // A clock change always requeues generation, whether or not codeGenerated is set.
            this.addToGenerateList();
            this.needsFocus();
        }
    }

    /**
     * Viewer events from all UI elements are reported here.
     *
     * @param ve
     */
    @Override
    public void viewerChanged(ViewerEvent ve) {
        // Action events go to viewerAction. Setting events are either the interrupt toggle,
        // handled here, or are passed to viewerSetting.
        String property = ve.getProperty().toString();
        String type = ve.getType();
        if (type.equals("action")) {
            viewerAction(ve);
        } else if (type.equals("setting")) {
            if (property.equals("interrupt")) {
                if (ve.getValue().equals("enabled")) {
                    // Enabling registers the interrupt source and shows the stored ticker factor
                    // and its period. Disabling removes the source and blanks both fields, keeping
                    // the stored factor.
                    this.addToIntSrcList(INTERRUPT_NAME, INTERRUPT_DISPLAY, null);                    
                    viewer.setTickerFactor(model.getTickerFactor());
                    viewer.setTickerPeriod(computeTickerPeriod(model.getSelectedInitializer(), 
                            Integer.parseInt(model.getTickerFactor())));
                } else {
                    this.removeFromIntSrcList(INTERRUPT_NAME);
                    viewer.setTickerFactor(null);
                    viewer.setTickerPeriod(null);
                }
            } else {
                this.viewerSetting(ve);
            }
        }
        // Any change except a bare switch to another initializer requeues generation after a
        // successful run. If viewerSetting already did so, the flag is false by now and nothing is
        // added twice.
        if (codeGenerated && !property.equals("initializerChanged")) {
            codeGenerated = false;
            this.addToGenerateList();
        }
    }

    private void viewerAction(ViewerEvent ve) {
        String property = ve.getProperty().toString();
        if (property.equals("addInitializer")) {
            // The new initializer gets a name unique among the existing ones, derived from
            // "InitializerNew", and becomes the selected one.
            addNewInitializer(Initializer.getInitializerUniqueName("InitializerNew", model.getInitializers()));
            int selectedInitializer = model.getInitializers().size() - 1;    
            model.setSelectedInitializer(selectedInitializer);
            displayCurrentInitializerSettings();
        } else if (property.equals("removeInit")) {       
            // The model decides which initializer is selected after the removal, and the display
            // then shows that one.
            model.removeSelectedInitializer();      
            displayCurrentInitializerSettings();
        } else if (property.equals("initializerChanged")) {
            // The event value must be an Integer index; any other type makes the cast throw
            // ClassCastException.
            int selectedInitializerIndex = (Integer) ve.getValue();
            model.setSelectedInitializer(selectedInitializerIndex);
            if(model.getUseInterrupt()){
                viewer.setTickerPeriod(computeTickerPeriod(
                        model.getSelectedInitializer(), model.getTickerFactorInt()));
            }
            displayCurrentInitializerSettings();
        } else if (property.equals("initializerNameChanged")) {
            model.setSelectedInitializerName(ve.getValue().toString());
        } else if (property.equals("initializerComment")) {
            model.setSelectedInitializerComment(ve.getValue().toString());
        } else if (property.equals(RELOAD_CHANGED)) {
            /**
             * the reload value is entered as a hexadecimal string
             **/
            String reloadString = (String) ve.getValue();
            // The text is read as hexadecimal after removing "0x": "0x1F" becomes "1F", which is
            // 31, and it is stored and shown as the decimal text "31". Text that is not
            // hexadecimal makes parseInt throw NumberFormatException.
            int reloadInt = Integer.parseInt(reloadString.replaceAll("0x",""), 16);
            viewer.setReloadValue(Integer.toString(reloadInt));
            model.getSelectedInitializer().setOptionByAlias(TIMER_RELOAD_VALUE,
                    Integer.toString(reloadInt));
            viewer.setTimerPeriod(computeTimerPeriod(model.getSelectedInitializer(), reloadInt));
            if (model.getUseInterrupt()) {
                viewer.setTickerPeriod(computeTickerPeriod(
                        model.getSelectedInitializer(), 
                        model.getTickerFactorInt()));
            }
        } else if (property.equals(PERIOD_CHANGED)) {
            // Whitespace is removed first, so "100 us" and "100us" are read alike.
            String newVal = ve.getValue().toString().replaceAll("\\s+", "");
            Initializer init = model.getSelectedInitializer();
            // An unreadable entry comes back as -1, which is below any positive minimum, so the
            // period is raised to the shortest one.
            double desiredPeriod = checkNewTimerPeriod(newVal);
            double minPeriod = computeTimerPeriodDouble(init, MAX_RELOAD_VALUE);
            double maxPeriod = computeTimerPeriodDouble(init, MIN_RELOAD_VALUE);
            // The entry is limited to the periods of reload 255 and reload 0. With 1 µs per tick
            // that range is 1 µs to 256 µs.
            if (desiredPeriod < minPeriod) {
                desiredPeriod = minPeriod;
            } else if (desiredPeriod > maxPeriod) {
                desiredPeriod = maxPeriod;
            }            
            double periodVal = desiredPeriod;
            String periodString;
            // The stored text uses ns below 1 µs, us below 1 ms, ms below 1 s and s otherwise,
            // with no space before the unit. For example 2.5e-4 s is stored as about 250 followed
            // by "us".
            if(desiredPeriod < 1e-06){
                periodString = "ns";
                periodVal = desiredPeriod * 1e09;
            }
            else if(desiredPeriod < 0.001){
                periodString = "us";
                periodVal = desiredPeriod * 1e06;
            }
            else if(desiredPeriod < 1){
                periodString = "ms";
                periodVal = desiredPeriod * 1000.0;
            }
            else{
                periodString = "s";                
            }
            periodString = Double.toString(periodVal) + periodString;
            // The formatted period is kept as an additional setting under the key "periodChanged".
            model.getSelectedInitializer().setAdditionalSetting(PERIOD_CHANGED, periodString);
            // The limited period is turned back into a whole reload value. Because the tick count
            // is truncated, the achieved period can be shorter than the one typed: at 1 µs per
            // tick, 100.7 µs gives reload 156, which is 100 µs.
            String reload = Integer.toString(computeTimerReloadValue(desiredPeriod, init));
            model.getSelectedInitializer().setOptionByAlias(TIMER_RELOAD_VALUE, reload);
            // Other modules receive the new reload as decimal text.
            this.fireModuleEvent(TIMER0_CHANGED, reload, null);
            //refresh viewer now
            int selected = model.getSelectedInitializerIndex();
            // Selecting the current index again returns the selected initializer for the refresh.
            // The minimum and maximum are then set explicitly from reload 255 and reload 0.
            Initializer initializer = model.setSelectedInitializer(selected);
            viewer.displayCurrentInitializerSettings(
                    selected,
                    initializer.getOptionByAlias(TIMER_PRESCALER_ENABLE),
                    initializer.getOptionByAlias(TIMER_PRESCALER),
                    initializer.getOptionByAlias(TIMER_CLOCK_SOURCE),
                    initializer.getOptionByAlias(TIMER_EXT_CLOCK_EDGE),
                    reload,
                    computeTimerPeriod(initializer, -1),
                    computeTimerPeriod(initializer, MIN_RELOAD_VALUE),
                    computeTimerPeriod(initializer, MAX_RELOAD_VALUE),
                    initializer.getAdditionalSettingOption(TIMER_EXTERNAL_FREQUENCY),
                    initializer.getAdditionalSettingOption(TIMER_START));
            viewer.setMinTimerPeriod(computeTimerPeriod(initializer, MAX_RELOAD_VALUE));
            viewer.setMaxTimerPeriod(computeTimerPeriod(initializer, MIN_RELOAD_VALUE));
            if (model.getUseInterrupt()) {
                viewer.setTickerPeriod(computeTickerPeriod(
                        model.getSelectedInitializer(),
                        model.getTickerFactorInt()));
            }
        } else if (property.equals(TIMER_EXTERNAL_FREQUENCY_CHANGED)) {
            // The parsed value is discarded, so the call acts only through its exceptions: text
            // with no parsable number throws NumberFormatException before the setting is stored.
            getDoubleExtFreqFromString(ve.getValue().toString());
            model.getSelectedInitializer().setAdditionalSetting(TIMER_EXTERNAL_FREQUENCY,
                    ve.getValue().toString());
            // The period, the range and the ticker period are recomputed because the external
            // clock source runs at this frequency; with the internal source they come out the
            // same.
            int reload = Integer.parseInt(model.getSelectedInitializer()
                    .getOptionByAlias(TIMER_RELOAD_VALUE));
            String period = computeTimerPeriod(model.getSelectedInitializer(), reload);
            viewer.setTimerPeriod(period);
            viewer.setMinTimerPeriod(computeTimerPeriod(
                    model.getSelectedInitializer(), MAX_RELOAD_VALUE));
            viewer.setMaxTimerPeriod(computeTimerPeriod(
                    model.getSelectedInitializer(), MIN_RELOAD_VALUE));
            if (model.getUseInterrupt()) {
                viewer.setTickerPeriod(computeTickerPeriod(
                        model.getSelectedInitializer(),
                        model.getTickerFactorInt()));
            }
        }
    }

    private void viewerSetting(ViewerEvent ve) {
        String property = ve.getProperty().toString();
        String option = ve.getValue().toString();
        if (property.equals(TIMER_PRESCALER)) {
            // newVal is the ratio without its "1:" prefix, so "1:8" becomes "8". That stripped
            // text goes to other modules, while the full option is stored.
            String newVal = ve.getValue().toString().replaceAll("1:", "");
            // The option is stored before the period is computed, because computeTimerPeriod reads
            // the prescaler from the initializer. While the prescaler is not assigned, the period
            // is computed with ratio 1.
            model.updateSelectedInitializer(TIMER_PRESCALER, option);
            String timerPeriod = computeTimerPeriod(model.getSelectedInitializer(),
                    Integer.parseInt(this.model.getSelectedInitializer().getOptionByAlias(TIMER_RELOAD_VALUE)));
            viewer.setPeriodValue(timerPeriod);
            if (model.getUseInterrupt()) {
                viewer.setTickerPeriod(computeTickerPeriod(
                    model.getSelectedInitializer(), model.getTickerFactorInt()));
            }
            // After this the common tail below also runs: it refreshes the range, stores the
            // option again by alias and checks codeGenerated.
            this.fireModuleEvent(PRESCALER_CHANGED, newVal, null);
        } else if (property.equals("interrupt")) {
            if (ve.getValue().equals("enabled")) {
                this.addToIntSrcList(INTERRUPT_NAME, INTERRUPT_DISPLAY, null);
                viewer.setTickerFactor(model.getTickerFactor());
                viewer.setTickerPeriod(computeTickerPeriod(model.getSelectedInitializer(), 
                        Integer.parseInt(model.getTickerFactor())));
            } else {
                this.removeFromIntSrcList(INTERRUPT_NAME);
                viewer.setTickerFactor(null);
                viewer.setTickerPeriod(null);
                // Disabling also resets the stored ticker factor to 1; the return skips the common
                // tail.
                model.setTickerFactor(1);
            }
            return;
        } else if (property.equals(TICKER_CHANGED)) {
            // The factor arrives as an Integer. The return skips the range refresh and the
            // codeGenerated check, leaving the requeue to viewerChanged.
            Integer factor = (Integer) ve.getValue();
            this.model.setTickerFactor(factor);
            viewer.setTickerPeriod(computeTickerPeriod(model.getSelectedInitializer(), factor));
            return;
        } else if(property.equals(TIMER_PRESCALER_ENABLE)){
            // Any value other than "assigned" stores "not_assigned".
            String newVal = (String) ve.getValue();
            if(newVal.equals(TIMER_PRESCALER_ENABLED)){
                this.model.getSelectedInitializer().setOptionByAlias(TIMER_PRESCALER_ENABLE, TIMER_PRESCALER_ENABLED);
            }
            else{
                this.model.getSelectedInitializer().setOptionByAlias(TIMER_PRESCALER_ENABLE, TIMER_PRESCALER_DISABLED);
            }
            String reload = this.model.getSelectedInitializer().getOptionByAlias(TIMER_RELOAD_VALUE);
            viewer.setTimerPeriod(computeTimerPeriod(
                    model.getSelectedInitializer(), Integer.parseInt(reload)));
            if (model.getUseInterrupt()) {
                viewer.setTickerPeriod(computeTickerPeriod(
                        model.getSelectedInitializer(),
                        model.getTickerFactorInt()));
            }
            // The ratio sent here keeps its "1:" form, unlike the text sent by the prescaler
            // branch above.
            this.fireModuleEvent(PRESCALER_CHANGED, 
                model.getSelectedInitializer().getOptionByAlias(TIMER_PRESCALER), null);
        } else if(property.equals(TIMER_CLOCK_SOURCE)){
            if(option.equals(TIMER_CLOCK_SOURCE_EXTERNAL)){
                //set external frequency from selected initializers
                String extfreq = model.getSelectedInitializer().getAdditionalSettingOption(TIMER_EXTERNAL_FREQUENCY);
                // The stored frequency is parsed and formatted again, so "100 kHz" becomes 100000
                // and then "100.0 kHz". The viewer still receives the text as it was stored.
                double doubleFreq = getDoubleExtFreqFromString(extfreq);
                model.getSelectedInitializer().setAdditionalSetting(TIMER_EXTERNAL_FREQUENCY, getStringFrequencyFromDouble(doubleFreq));
                viewer.setExternalFreq(extfreq);
                // Choosing the external clock claims the pin if none is held. On success the pin
                // output is enabled and both alerts are cleared; otherwise alert 1 is raised.
                if(pinT0CKI == null){
                    String pinName = "T0CKI";
                    if(PCGManager.getManager().isPinAvailable(pinName, moduleBase)){
                        Pin pin = PCGManager.getManager().requestPin(pinName, moduleBase);
                        setT0CKIPin(pin, pinName);                        
                        viewer.enableT0CKIPinOutput(true);
                        this.removeAlert(ALERT_ID_NO_T0CKI_PIN);
                        this.removeAlert(ALERT_ID_NO_T0CKI_PIN_AVAILABLE);
                    }
                    else{
                        this.reportAlert(ALERT_ID_NO_T0CKI_PIN_AVAILABLE, 
                                ALERT_MESSAGE_NO_T0CKI_PIN_AVAILABLE);
                    }
                }
            }
            else{
                // Leaving the external clock clears both pin alerts. The pin is released only if
                // no other initializer still selects the external clock, since they all share it.
                this.removeAlert(ALERT_ID_NO_T0CKI_PIN);
                this.removeAlert(ALERT_ID_NO_T0CKI_PIN_AVAILABLE);
                if(pinT0CKI != null && !model.anyInitializerExceptSelectedUsesByAlias(TIMER_CLOCK_SOURCE,
                        TIMER_CLOCK_SOURCE_EXTERNAL)){                    
                    PCGManager.getManager().releasePin(pinT0CKI);
                    pinT0CKI = null;
                }
            }
            // The new clock source must be stored before the period is computed, because
            // computeTimerPeriod takes the clock from the initializer.
            int reload = Integer.parseInt(model.getSelectedInitializer().getOptionByAlias(TIMER_RELOAD_VALUE));
            model.getSelectedInitializer().setOptionByAlias(property, option);
            String period = computeTimerPeriod(model.getSelectedInitializer(), reload);
            viewer.setTimerPeriod(period);
            if (model.getUseInterrupt()) {
                viewer.setTickerPeriod(computeTickerPeriod(
                        model.getSelectedInitializer(),
                        model.getTickerFactorInt()));
            }
        } else if(property.equals(TIMER_START)){
            model.getSelectedInitializer().setAdditionalSetting(TIMER_START, option);
            return;
        }
        // This common tail runs for the prescaler, prescaler-enable, clock source and any other
        // setting. It refreshes the range from reload 255 (shortest) and reload 0 (longest), then
        // stores the option by alias.
        String minTimerPeriod = computeTimerPeriod(model.getSelectedInitializer(),
                MAX_RELOAD_VALUE);
        viewer.setMinTimerPeriod(minTimerPeriod);
        String maxTimerPeriod = computeTimerPeriod(model.getSelectedInitializer(),
                MIN_RELOAD_VALUE);
        viewer.setMaxTimerPeriod(maxTimerPeriod);
        model.updateSelectedInitializerByAlias(property, option);
        // Clearing the flag here means viewerChanged, which checks it again after this returns,
        // does not add the mode a second time.
        if (codeGenerated) {
            codeGenerated = false;
            this.addToGenerateList();
        }
    }
    
    /**
     * Return PCG Clock frequency divided by 4
     * @return double clock frequency
     */
    private double getInitializerClock(){
        // The internal timer clock is a quarter of the PCG clock, so 16 MHz gives 4 MHz.
        return PCGManager.getManager().getClockFrequency() / 4L;
    }
    
    /**
     * Calculate Timer Period for desired reload value. If reload value equals -1,
     * the reload value specified in the initializer is used instead.
     * @param initializer
     * @param reloadValue
     * @return double timer period
     */
    private double computeTimerPeriodDouble(Initializer initializer, int reloadValue){
        // -1 selects the reload stored in the initializer; any other value is used as given.
        int reloadValueToUse;
        if (reloadValue == -1) {
            reloadValueToUse = Integer.parseInt(initializer.getOptionByAlias(TIMER_RELOAD_VALUE));
        }else{
            reloadValueToUse = reloadValue;
        }
        double prescaler;
        String usePrescaler = initializer.getOptionByAlias(TIMER_PRESCALER_ENABLE);
        // The prescaler counts only when it is assigned. Its option is parsed after removing "1:",
        // so "1:8" gives 8.
        if(usePrescaler.equals(TIMER_PRESCALER_ENABLED)){
            prescaler = Integer.parseInt(initializer.getOption(TIMER_PRESCALER).replace("1:",""));
        }
        else{
            prescaler = 1;
        }
        double clock;
        double timerPeriod;
        String clockOption = initializer.getOptionByAlias(TIMER_CLOCK_SOURCE);
        if(clockOption.equals(TIMER_CLOCK_SOURCE_EXTERNAL)){
            clock = getDoubleExtFreqFromString(initializer.getAdditionalSettingOption(TIMER_EXTERNAL_FREQUENCY));
        }
        else{
            clock = getInitializerClock();
        }
        // Each tick lasts prescaler / clock, and reload r gives 256 − r ticks. With a 4 MHz clock
        // and 1:8 prescaler a tick is 2 µs, so reload 0 gives 512 µs and reload 255 gives 2 µs.
        timerPeriod = prescaler / clock;
        return timerPeriod * (getReloadValue(reloadValueToUse) + 1);
    }

    /**
     * Calculate Timer Period for desired reload value. Return string format for timer viewer.
     * If reload value is a value of -1, it gets the reload value from initializer
     * @param initializer
     * @param reload
     * @return string timer period
     */
    private String computeTimerPeriod(Initializer initializer, int reload) {
        // Returns "-" when the clock is zero or negative. Otherwise it computes the same value as
        // computeTimerPeriodDouble and formats it with a unit after a space.
        String returnValue = "-";
        int reloadValueToUse;
        if (reload == -1) {
            reloadValueToUse = Integer.parseInt(initializer.getOptionByAlias(TIMER_RELOAD_VALUE));
        }else{
            reloadValueToUse = reload;
        }
        double prescaler;
        String usePrescaler = initializer.getOptionByAlias(TIMER_PRESCALER_ENABLE);
        if(usePrescaler.equals(TIMER_PRESCALER_ENABLED)){
            prescaler = Integer.parseInt(initializer.getOption(TIMER_PRESCALER).replace("1:",""));
        }
        else{
            prescaler = 1;
        }
        double clock;
        double timerPeriod;
        String clockOption = initializer.getOptionByAlias(TIMER_CLOCK_SOURCE);
        if(clockOption.equals(TIMER_CLOCK_SOURCE_EXTERNAL)){
            clock = getDoubleExtFreqFromString(initializer.getAdditionalSettingOption(TIMER_EXTERNAL_FREQUENCY));
        }
        else{
            clock = getInitializerClock();
        }
        if (clock > 0) {
            timerPeriod = prescaler / clock;
            double period = timerPeriod * (getReloadValue(reloadValueToUse) + 1);
            int counter;
            String toDisplay;
            String units;
            if(period > 0){
                counter = 0;
                double scaledPeriod = period;
                // counter is how many times the period must be multiplied by 10 to reach at least
                // 1. For 5.12e-4 s that is 4, which selects microseconds, and the result is "512.0
                // us". A zero or negative period skips the loop with counter 7.
                while (scaledPeriod < 1) {
                    scaledPeriod *= 10;
                    counter++;
                }
            }
            else{
                counter = 7;
            }
        // 0 shifts selects s, 1 to 3 selects ms, 4 to 6 selects us, and 7 or more selects ns. For
        // example 2e-6 s needs 6 shifts and shows as "2.0 us", and 5e-7 s needs 7 and shows as
        // "500.0 ns".
        if (counter == 0) {
            period = roundFourDecimals(period);
            units = " s";
            }else if (counter > 6) {
            period = roundFourDecimals(period * 1e09);
            units = " ns";
            }else if (counter > 3) {
            period = roundFourDecimals(period * 1e06);
            units = " us";
            }else {
                period = roundFourDecimals(period * 1000.0);
                units = " ms";
            }
            toDisplay = Double.toString(period);
            returnValue = toDisplay + units;
        }
        return returnValue;
    }
    
    /**
     * Calculate period for desired ticker value, based on period adjusted to the
     * reload value specified in the selected initializer
     * @param initializer
     * @param tickerValue ticker multiplier
     * @return formatted string to display, ticker period
     */
    private String computeTickerPeriod(Initializer initializer, int tickerValue){
        String returnValue = "-";
        // The reload comes from the model's selected initializer, not from the initializer
        // argument; each caller passes the selected initializer, so the two agree. The -1 branch
        // applies only if the stored option itself is -1.
        int reloadValue = Integer.parseInt(model.getSelectedInitializer()
                .getOptionByAlias(TIMER_RELOAD_VALUE));
        int reloadValueToUse;
        if (reloadValue == -1) {
            reloadValueToUse = Integer.parseInt(initializer
                    .getOptionByAlias(TIMER_RELOAD_VALUE));
        } else {
            reloadValueToUse = reloadValue;
        }
        double prescaler;
        String usePrescaler = initializer.getOptionByAlias(TIMER_PRESCALER_ENABLE);
        if (usePrescaler.equals(TIMER_PRESCALER_ENABLED)) {
            prescaler = Integer.parseInt(initializer.getOption(TIMER_PRESCALER)
                    .replace("1:", ""));
        } else {
            prescaler = 1;
        }
        double clock;
        double timerPeriod;
        String clockOption = initializer.getOptionByAlias(TIMER_CLOCK_SOURCE);
        if (clockOption.equals(TIMER_CLOCK_SOURCE_EXTERNAL)) {
            clock = getDoubleExtFreqFromString(initializer
                    .getAdditionalSettingOption(TIMER_EXTERNAL_FREQUENCY));
        } else {
            clock = getInitializerClock();
        }
        if (clock > 0) {
            timerPeriod = prescaler / clock;
            // The timer period is multiplied by the ticker factor, so 512 µs with factor 10 gives
            // "5.12 ms". A factor of 0 gives period 0, shown as "0.0 ns".
            double period = timerPeriod
                    * (getReloadValue(reloadValueToUse) + 1) * tickerValue;
            int counter;
            String units, toDisplay;
            if (period > 0) {
                counter = 0;
                double scaledPeriod = period;
                while (scaledPeriod < 1) {
                    scaledPeriod *= 10;
                    counter++;
                }
            } else {
                counter = 7;
            }
            if (counter == 0) {
                period = roundFourDecimals(period);
                units = " s";
            } else if (counter > 6) {
                period = roundFourDecimals(period * 1e09);
                units = " ns";
            } else if (counter > 3) {
                period = roundFourDecimals(period * 1e06);
                units = " us";
            } else {
                period = roundFourDecimals(period * 1000.0);
                units = " ms";
            }
            toDisplay = Double.toString(period);
            returnValue = toDisplay + units;
        }
        return returnValue;
    }

   /**
    * Round number to at most four decimals.
    * @param d double, number to round
    * @return rounded number
    */
    private double roundFourDecimals(double d) {
        // Formats the number with at most four fraction digits and parses the text back, so
        // 1.23456 becomes 1.2346. DecimalFormat rounds half-even by default.
        DecimalFormat df = new DecimalFormat("#.####");
        DecimalFormatSymbols dfs = new DecimalFormatSymbols();
        // The separator is forced to '.' so that Double.valueOf can parse the text under locales
        // that use a comma.
        dfs.setDecimalSeparator('.');
        df.setDecimalFormatSymbols(dfs);
        return Double.valueOf(df.format(d));
    }

    /**
     * Timer period entered in seconds needs to be calculated back to Reload value.
     * ticks = period * clock / Prescaler, reload = 255 - ticks + 1,
     * limited to the reload range
     * return integer
     */
    private int computeTimerReloadValue(double desiredPeriod, Initializer initializer) {
        // The clock and prescaler are chosen exactly as in computeTimerPeriodDouble, so the two
        // computations invert each other.
        double clock, prescaler;
        String clockOption = initializer.getOptionByAlias(TIMER_CLOCK_SOURCE);
        if (clockOption.equals(TIMER_CLOCK_SOURCE_EXTERNAL)) {
            clock = getDoubleExtFreqFromString(initializer.
                    getAdditionalSettingOption(TIMER_EXTERNAL_FREQUENCY));
        } else {
            clock = getInitializerClock();
        }
        String usePrescaler = initializer.getOptionByAlias(TIMER_PRESCALER_ENABLE);
        if (usePrescaler.equals(TIMER_PRESCALER_ENABLED)) {
            prescaler = Integer.parseInt(initializer.getOption(TIMER_PRESCALER)
                    .replace("1:", ""));
        } else {
            prescaler = 1;
        }
        // The int cast truncates the tick count toward zero. At 1 µs per tick, 100 µs gives 100
        // ticks and reload 255 − 100 + 1 = 156.
        double ticks = desiredPeriod * clock / prescaler;
        int reloadValue = getReloadValue((int) ticks) + 1;
        // The derived reload is limited to the reload range. 256 ticks or more yield 0, and
        // less than one tick yields 255.
        if (reloadValue > MAX_RELOAD_VALUE) {
            reloadValue = MAX_RELOAD_VALUE;
        } else if (reloadValue < MIN_RELOAD_VALUE) {
            reloadValue = MIN_RELOAD_VALUE;
        }
        return reloadValue;
    }
    
    /**
     * Timer frequency description for SPI.
     * @return string "prescaler"
     */
    public String getTimerFrequencyForSPI() {
        // Always returns the fixed text "prescaler".
        return "prescaler";
    }
    
    /**
     * Picks Hz below 1000, kHz below 1e6 and MHz below 1e9, divides accordingly and rounds to four
     * decimals. So 100000 gives "100.0 kHz" and 4e6 gives "4.0 MHz".
     */
    public String getStringFrequencyFromDouble(double freq){
        String suffix = null;
        if (freq < 1000.0)
		{
			suffix = " Hz";
		}
		else if (freq < 1e06)
		{
			suffix = " kHz";
			freq /= 1000.0;
		}
		else if (freq < 1e09)
		{
			suffix = " MHz";
			freq /= 1e06;
		}
        return Double.toString(roundFourDecimals(freq)) + suffix;
    }

    @Override
    public void moduleChanged(ModuleEvent me) {
    }

    /**
     * Check the period value entered by the user, return the value if there are no issues.
     * Value is parsed to double and adjusted by the unit suffix.
     * @param period string, period entered by the user
     * @return double, timer period in seconds, -1 on error
     */
    private double checkNewTimerPeriod(String period) {
        String wantedPeriod = period;
        double returnValue = 0;
        double multiplier = 1.0;
        // Units are tested as ns, us and ms before s, because each of those also contains "s";
        // text without "s" returns -1. For example "100us" becomes 100 × 1e-6 = 1e-4 s.
        if (wantedPeriod.contains("ns")) {
            wantedPeriod = wantedPeriod.replace("ns", "");
            multiplier = 1e-09;
        } else if (wantedPeriod.contains("us")) {
            wantedPeriod = wantedPeriod.replace("us", "");
            multiplier = 1e-06;
        } else if (wantedPeriod.contains("ms")) {
            wantedPeriod = wantedPeriod.replace("ms", "");
            multiplier = 0.001;
        } else if (wantedPeriod.contains("s")) {
            wantedPeriod = wantedPeriod.replace("s", "");
            multiplier = 1;
        } else {
            returnValue = -1.0;
        }
        if (returnValue != -1.0) {
            wantedPeriod = wantedPeriod.replaceAll("\\s", "");
            // Minus signs are dropped, so "-5ms" is read as 5 ms. Whatever remains that is not a
            // number gives -1.
            wantedPeriod = wantedPeriod.replaceAll("-", "");
            try {
                returnValue = Double.parseDouble(wantedPeriod);
                returnValue *= multiplier;
            } catch (NumberFormatException e) {
                returnValue = -1.0;
            }
        }
        return returnValue;
    }
    
    /**
     * Return the reload value from the tick count. The relation is inverted:
     * the reload value gets bigger while the count gets smaller.
     * @param value
     * @return int, 255 minus value
     */
    private int getReloadValue(int value) {
        // Reflects a value about 255, so 0 maps to 255 and 156 to 99. Callers add 1 to turn a
        // reload into its tick count, so reload 156 gives 100 ticks.
        value = MAX_RELOAD_VALUE - value;
        return value;
    }
    
    /**
     * Parse suffix units from String frequency and return number multiplied by unit
     * @param freq String frequency, including units
     * @return double frequency
     */
    private double getDoubleExtFreqFromString(String freq){
        // The unit is every letter kept and the number is every digit and dot kept, so "1.5 MHz"
        // gives "MHz" and 1.5, which is 1.5e6 Hz. Text with no digits makes parseDouble throw
        // NumberFormatException.
        String unit = freq.replaceAll("[^A-Za-z]", "");        
        double doubleFreq = Double.parseDouble(freq.replaceAll("[^\\d.]", ""));
        if (unit.equalsIgnoreCase("MHz")) {
            doubleFreq *= 1e06;
        } else if (unit.equalsIgnoreCase("kHz")) {
            doubleFreq *= 1000.0;
        } else if (unit.equalsIgnoreCase("Hz")) {
            //No multiplying
        } else {
            // Any unit other than Hz, kHz or MHz (case ignored), including no unit, discards the
            // parsed number and uses 100000 Hz. That equals the 100 kHz default stored by
            // addNewInitializer.
            doubleFreq = 100000;
        }
        return doubleFreq;
    }

    /**
     * Store the T0CKI pin and set it up for timer use
     * @param pin
     * @param pinName 
     */
    private void setT0CKIPin(Pin pin, String pinName) {
        // The pin is stored first, then named "T0CKI" and set up as a digital input that starts
        // low, with the weak pull-up off. pin must not be null.
        this.pinT0CKI = pin;
        this.pinT0CKI.setCustomName(pinName);
        this.pinT0CKI.setDirection(Pin.INPUT);
        this.pinT0CKI.setDigital(true);
        this.pinT0CKI.setStartingValue(false);
        this.pinT0CKI.enableWpu(false);
    }
}
