/*
 * Builds a Swing panel of labelled rows for one Timer0 mode and turns each user edit into a
 * ViewerEvent for the registered listeners. The mode shows its values back through the public
 * setters. Events of type "action" carry initializer edits and typed text; events of type
 * "setting" carry a chosen option, keyed by a Timerv0DefaultMode constant or a literal name. The
 * updating flag is the state the handlers share: each programmatic change that would trigger a
 * Swing listener sets it, so showing a value never echoes back as an edit.
 */
package timer_v0;

import com.microchip.mplab.modules.pcg.core.ModeContainer;
import com.microchip.mplab.modules.pcg.core.elements.Initializer;
import com.microchip.mplab.modules.pcg.core.elements.Setting;
import com.microchip.mplab.modules.pcg.core.events.ViewerEvent;
import com.microchip.mplab.modules.pcg.core.events.ViewerEventListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;

/**
 * Configuration panel of the default Timer0 mode. Each control sends a ViewerEvent that the mode
 * handles; the mode shows its values through the setters, which send no events. Text fields send
 * their text when Enter is pressed.
 */
public class Timerv0DefaultViewer extends ModeContainer {

    /**
     * Held by reference and only read here, so initializers that the mode adds or removes appear
     * at the next showInitializers call.
     */
    private final List<Initializer> initializers;
    /**
     * fire iterates over a copy, so a listener may remove itself while an event is being
     * delivered.
     */
    private final List<ViewerEventListener> listeners = new ArrayList<>();
    /**
     * Set while the mode's values are shown, so that showing them sends no events.
     */
    private boolean updating;
    /**
     * The controls are package-private; tests in the same package click, type into and read them
     * directly.
     */
    final JComboBox<String> initializerBox = new JComboBox<>();
    final JButton addButton = new JButton("Add");
    final JButton removeButton = new JButton("Remove");
    final JTextField nameField = new JTextField(14);
    final JTextField commentField = new JTextField(24);
    final JCheckBox prescalerAssigned = new JCheckBox("Prescaler assigned");
    /**
     * The prescaler and clock source items are filled in the constructor from the settings' option
     * names, in the settings' order.
     */
    final JComboBox<String> prescalerBox;
    final JComboBox<String> clockSourceBox;
    final JTextField extFreqField = new JTextField(8);
    /**
     * Unlike the prescaler and clock source, the edge choices are fixed to the two constants
     * rather than read from a setting.
     */
    final JComboBox<String> edgeBox = new JComboBox<>(new String[]{
        Timerv0DefaultMode.TIMER_EXT_CLOCK_RISING, Timerv0DefaultMode.TIMER_EXT_CLOCK_FALLING});
    /**
     * Starts disabled; enableT0CKIPinOutput turns it on when the mode reports the pin as the clock
     * input.
     */
    final JLabel t0ckiLabel = new JLabel("T0CKI pin: input");
    final JTextField reloadField = new JTextField(5);
    final JTextField periodField = new JTextField(9);
    final JLabel minPeriodLabel = new JLabel();
    final JLabel maxPeriodLabel = new JLabel();
    final JCheckBox timerStart = new JCheckBox("Start timer");
    final JCheckBox interruptBox = new JCheckBox("Enable Timer0 interrupt");
    /**
     * Ranges from 0 to 65535 in steps of 1 and starts at 1. Its value arrives in events as a boxed
     * Integer.
     */
    final JSpinner tickerSpinner = new JSpinner(new SpinnerNumberModel(1, 0, 65535, 1));
    final JLabel tickerPeriodLabel = new JLabel();

    /**
     * @param initializers the mode's initializers, listed by name
     * @param prescalerSetting the PS setting, whose options are the prescaler ratios
     * @param clockSourceSetting the TMRCS setting, whose options are the clock sources
     * @param useInterrupt whether the Timer0 interrupt is enabled
     * @param hasTMR0ON whether the module can start the timer, which shows the timer start
     */
    public Timerv0DefaultViewer(List<Initializer> initializers, Setting prescalerSetting,
            Setting clockSourceSetting, boolean useInterrupt, boolean hasTMR0ON) {
        this.initializers = initializers;
        prescalerBox = new JComboBox<>(prescalerSetting.getOptionNames().toArray(new String[0]));
        clockSourceBox = new JComboBox<>(clockSourceSetting.getOptionNames().toArray(new String[0]));
        // Set before any listener is attached, so the starting state sends no event.
        interruptBox.setSelected(useInterrupt);
        timerStart.setVisible(hasTMR0ON);
        t0ckiLabel.setEnabled(false);
        // Rows stack vertically in the order the row calls below add them.
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        row("Initializer:", initializerBox, addButton, removeButton);
        row("Name:", nameField, new JLabel("Comment:"), commentField);
        row(null, prescalerAssigned, new JLabel("Prescaler:"), prescalerBox);
        row("Clock source:", clockSourceBox, new JLabel("External frequency:"), extFreqField,
                new JLabel("Edge:"), edgeBox, t0ckiLabel);
        row("Reload:", reloadField, new JLabel("Period:"), periodField, new JLabel("Min:"),
                minPeriodLabel, new JLabel("Max:"), maxPeriodLabel);
        row(null, timerStart, interruptBox, new JLabel("Ticker factor:"), tickerSpinner,
                new JLabel("Ticker period:"), tickerPeriodLabel);

        // JComboBox also sends action events when items are removed, added or selected in code,
        // which is why showInitializers sets updating around its rebuild.
        initializerBox.addActionListener(e -> fire("action", "initializerChanged",
                initializerBox.getSelectedIndex()));
        addButton.addActionListener(e -> fire("action", "addInitializer", null));
        removeButton.addActionListener(e -> fire("action", "removeInit", null));
        // After the new name is sent, the list is rebuilt at the same index. The box shows the new
        // name only if the mode renamed the initializer before fire returned.
        nameField.addActionListener(e -> {
            fire("action", "initializerNameChanged", nameField.getText());
            showInitializers(initializerBox.getSelectedIndex());
        });
        commentField.addActionListener(e -> fire("action", "initializerComment", commentField.getText()));
        reloadField.addActionListener(e -> fire("action", Timerv0DefaultMode.RELOAD_CHANGED,
                reloadField.getText()));
        periodField.addActionListener(e -> fire("action", Timerv0DefaultMode.PERIOD_CHANGED,
                periodField.getText()));
        extFreqField.addActionListener(e -> fire("action",
                Timerv0DefaultMode.TIMER_EXTERNAL_FREQUENCY_CHANGED, extFreqField.getText()));
        // The check box maps to the two prescaler-enable constants rather than to a boolean.
        prescalerAssigned.addActionListener(e -> fire("setting", Timerv0DefaultMode.TIMER_PRESCALER_ENABLE,
                prescalerAssigned.isSelected() ? Timerv0DefaultMode.TIMER_PRESCALER_ENABLED
                        : Timerv0DefaultMode.TIMER_PRESCALER_DISABLED));
        prescalerBox.addActionListener(e -> fire("setting", Timerv0DefaultMode.TIMER_PRESCALER,
                prescalerBox.getSelectedItem()));
        clockSourceBox.addActionListener(e -> fire("setting", Timerv0DefaultMode.TIMER_CLOCK_SOURCE,
                clockSourceBox.getSelectedItem()));
        edgeBox.addActionListener(e -> fire("setting", Timerv0DefaultMode.TIMER_EXT_CLOCK_EDGE,
                edgeBox.getSelectedItem()));
        // Literal "enabled" or "disabled"; displayCurrentInitializerSettings reads the start state
        // back with the same word.
        timerStart.addActionListener(e -> fire("setting", Timerv0DefaultMode.TIMER_START,
                timerStart.isSelected() ? "enabled" : "disabled"));
        interruptBox.addActionListener(e -> fire("setting", "interrupt",
                interruptBox.isSelected() ? "enabled" : "disabled"));
        // A change listener fires for every value change, including setValue from code, so
        // setTickerFactor must hold events off while it sets the value.
        tickerSpinner.addChangeListener(e -> fire("setting", Timerv0DefaultMode.TICKER_CHANGED,
                tickerSpinner.getValue()));
    }

    /**
     * A null label adds no leading label, so the row starts directly with its components.
     */
    private void row(String label, JComponent... components) {
        JPanel row = new JPanel(new FlowLayout(FlowLayout.LEFT));
        if (label != null) {
            row.add(new JLabel(label));
        }
        for (JComponent component : components) {
            row.add(component);
        }
        add(row);
    }

    /**
     * While updating is set, the event is dropped and never built.
     */
    private void fire(String type, String property, Object value) {
        if (!updating) {
            ViewerEvent event = new ViewerEvent(type, property, value);
            for (ViewerEventListener listener : new ArrayList<>(listeners)) {
                listener.viewerChanged(event);
            }
        }
    }

    /**
     * index must lie between -1 and the new item count minus one, or JComboBox.setSelectedIndex
     * throws IllegalArgumentException.
     */
    private void showInitializers(int index) {
        updating = true;
        initializerBox.removeAllItems();
        for (Initializer initializer : initializers) {
            initializerBox.addItem(initializer.getName());
        }
        initializerBox.setSelectedIndex(index);
        updating = false;
    }

    /**
     * Shows the selected initializer.
     */
    public void displayCurrentInitializerSettings(int index, String psa, String ps,
            String clockSource, String edge, String reload, String period, String minPeriod,
            String maxPeriod, String extFreq, String start) {
        // The list is rebuilt first, so index selects an existing entry. The remaining controls
        // are then set under updating, which is cleared before the text setters run; text fields
        // send only on Enter, so those setters need no guard.
        showInitializers(index);
        updating = true;
        // Name and comment come from the initializer list at index, not from parameters.
        nameField.setText(initializers.get(index).getName());
        commentField.setText(initializers.get(index).getComment());
        // Only an exact match with TIMER_PRESCALER_ENABLED ticks the box; any other value, null
        // included, clears it.
        prescalerAssigned.setSelected(Timerv0DefaultMode.TIMER_PRESCALER_ENABLED.equals(psa));
        // A name that is not among the box's items leaves the current selection unchanged.
        prescalerBox.setSelectedItem(ps);
        clockSourceBox.setSelectedItem(clockSource);
        edgeBox.setSelectedItem(edge);
        timerStart.setSelected("enabled".equals(start));
        updating = false;
        // reload must be decimal text such as "200"; anything else makes setReloadValue throw
        // NumberFormatException.
        setReloadValue(reload);
        setTimerPeriod(period);
        setMinTimerPeriod(minPeriod);
        setMaxTimerPeriod(maxPeriod);
        setExternalFreq(extFreq);
    }

    public void setTimerPeriod(String period) {
        periodField.setText(period);
    }

    /**
     * Another name for setTimerPeriod; both write the period field.
     */
    public void setPeriodValue(String period) {
        setTimerPeriod(period);
    }

    public void setMinTimerPeriod(String period) {
        minPeriodLabel.setText(period);
    }

    public void setMaxTimerPeriod(String period) {
        maxPeriodLabel.setText(period);
    }

    /**
     * @param reload the reload value as decimal text, shown in hexadecimal
     */
    public void setReloadValue(String reload) {
        // %02X pads to at least two uppercase hex digits: "200" shows as "0xC8" and "0" as "0x00".
        reloadField.setText(String.format("0x%02X", Integer.parseInt(reload)));
    }

    public void setExternalFreq(String frequency) {
        extFreqField.setText(frequency);
    }

    /**
     * @param factor the ticker factor, or null when the interrupt is off
     */
    public void setTickerFactor(String factor) {
        // A null factor hides the spinner but keeps its last value.
        tickerSpinner.setVisible(factor != null);
        if (factor != null) {
            updating = true;
            // The value is guarded because setValue triggers the spinner's change listener, which
            // would otherwise send TICKER_CHANGED back to the mode.
            tickerSpinner.setValue(Integer.parseInt(factor));
            updating = false;
        }
    }

    /**
     * @param period the ticker period, or null when the interrupt is off
     */
    public void setTickerPeriod(String period) {
        // Null gives an empty label, so a stale period does not remain once the interrupt is off.
        tickerPeriodLabel.setText(period == null ? "" : period);
    }

    /**
     * Shows that the T0CKI pin is the timer's clock input.
     */
    public void enableT0CKIPinOutput(boolean enabled) {
        // Only the label's enabled look changes; no event is sent.
        t0ckiLabel.setEnabled(enabled);
    }

    public void addViewerListener(ViewerEventListener listener) {
        listeners.add(listener);
    }

    public void removeViewerListener(ViewerEventListener listener) {
        listeners.remove(listener);
    }

    /**
     * Once the listeners are cleared, later control changes reach no mode, though the controls
     * stay in place.
     */
    public void cleanUp() {
        listeners.clear();
    }
}
