/*
 * Drives the Timer0 mode end to end through its viewer: each test opens a project, builds and
 * enables the mode, then clicks or types in the viewer's package-private controls. It checks the
 * displayed periods, the selected initializer's options, pin ownership, interrupts, alerts, module
 * notifications, the saved configuration and the generated C files. The asserted periods fit one
 * rule: the minimum is one timer tick, the maximum is 256 ticks, and a reload value r gives 256 −
 * r ticks. For example, 100 kHz gives a 10 us tick and a 2.56 ms maximum.
 */
package timer_v0;

import com.microchip.mplab.modules.pcg.core.Module;
import com.microchip.mplab.modules.pcg.core.PCGManager;
import com.microchip.mplab.modules.pcg.core.elements.Initializer;
import com.microchip.mplab.modules.pcg.core.elements.Pin;
import com.microchip.mplab.modules.pcg.core.elements.ReloadModuleData;
import com.microchip.mplab.modules.pcg.modules.models.TimerDefaultModel;
import host.CodeGenerator;
import host.Timer0Host;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javax.swing.JTextField;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The Timer0 mode as the host joins it: module data, Module, mode, enableMode(), and the viewer's
 * controls.
 */
class Timerv0DefaultModeTest {

    /**
     * Reassigned before each test and again by reloadInNewProject, so assertions always read the
     * newest project.
     */
    private Module module;
    private Timerv0DefaultMode mode;
    private Timerv0DefaultViewer viewer;
    private Pin pin;

    @BeforeEach
    void open() {
        module = Timer0Host.openProject();
        mode = new Timerv0DefaultMode(module);
        // The order follows the host: enableMode, then additionalActions, and only then is the
        // viewer fetched.
        mode.enableMode();
        mode.additionalActions();
        viewer = (Timerv0DefaultViewer) mode.getViewer();
        // The pin is looked up by function name in the current manager.
        pin = PCGManager.getManager().getPin("T0CKI");
    }

    /**
     * setText alone sends nothing; postActionEvent runs the field's action listeners as Enter
     * would.
     */
    private static void enter(JTextField field, String text) {
        field.setText(text);
        field.postActionEvent();
    }

    private void assertPeriods(String period, String min, String max) {
        assertEquals(period, viewer.periodField.getText());
        assertEquals(min, viewer.minPeriodLabel.getText());
        assertEquals(max, viewer.maxPeriodLabel.getText());
    }

    /**
     * Reads the model directly to check that what the viewer sent reached the selected
     * initializer.
     */
    private Initializer selected() {
        return ((TimerDefaultModel) mode.getDataModel()).getSelectedInitializer();
    }

    @Test
    void opensWithTheDefaultInitializerAndTheT0ckiPin() {
        assertEquals("InitializerDefault", viewer.initializerBox.getSelectedItem());
        assertEquals("T0CKl", viewer.clockSourceBox.getSelectedItem());
        assertEquals("100 kHz", viewer.extFreqField.getText());
        assertFalse(viewer.prescalerAssigned.isSelected());
        assertEquals("0x00", viewer.reloadField.getText());
        assertPeriods("2.56 ms", "10.0 us", "2.56 ms");
        assertSame(module, pin.getOwner());
        assertTrue(pin.isDigital());
        assertEquals(Pin.INPUT, pin.getDirection());
        assertTrue(viewer.t0ckiLabel.isEnabled());
        assertTrue(mode.isOnGenerateList());
    }

    @Test
    void initializersAreAddedSelectedRenamedCommentedAndRemoved() {
        // Add appends the initializer at index 1, selects it and names it "InitializerNew".
        viewer.addButton.doClick();
        assertEquals(2, viewer.initializerBox.getItemCount());
        assertEquals("InitializerNew", viewer.nameField.getText());
        enter(viewer.nameField, "Fast");
        enter(viewer.commentField, "1 ms tick");
        assertEquals("Fast", viewer.initializerBox.getItemAt(1));
        assertEquals("1 ms tick", selected().getComment());
        // Selecting index 0 in the box sends initializerChanged, and the fields then show that
        // initializer.
        viewer.initializerBox.setSelectedIndex(0);
        assertEquals("InitializerDefault", viewer.nameField.getText());
        // Removing index 0 selects "Fast", which moves into its place. The second remove leaves
        // the count at one, because the model keeps its last initializer.
        viewer.removeButton.doClick();
        assertEquals("Fast", viewer.nameField.getText());
        viewer.removeButton.doClick();
        assertEquals(1, viewer.initializerBox.getItemCount());
    }

    @Test
    void reloadEntryShowsItsPeriod() {
        // 0xC8 is stored as decimal "200" and shown back in hex; 256 − 200 = 56 ticks of 10 us
        // gives 560 us.
        enter(viewer.reloadField, "0xC8");
        assertEquals("0xC8", viewer.reloadField.getText());
        assertEquals("560.0 us", viewer.periodField.getText());
        assertEquals("200", selected().getOptionByAlias("TMR"));
    }

    @Test
    void prescalerAssignedAtOneToEight() {
        // At 1:8 a tick is 8 × 10 us = 80 us, so the maximum is 256 × 80 us = 20.48 ms.
        viewer.prescalerAssigned.doClick();
        viewer.prescalerBox.setSelectedItem("1:8");
        assertPeriods("20.48 ms", "80.0 us", "20.48 ms");
        assertEquals("assigned", selected().getOptionByAlias("PSA"));
    }

    @Test
    void clockSourceAndExternalFrequency() {
        // FOSC/4 gives a 250 ns tick and a 64 us maximum, and the mode releases T0CKI. Back on
        // T0CKl, 32 kHz gives 31.25 us × 256 = 8 ms, and the pin is taken again.
        viewer.clockSourceBox.setSelectedItem("FOSC/4");
        assertPeriods("64.0 us", "250.0 ns", "64.0 us");
        assertFalse(pin.getOwner() == module);
        viewer.clockSourceBox.setSelectedItem("T0CKl");
        enter(viewer.extFreqField, "32 kHz");
        assertPeriods("8.0 ms", "31.25 us", "8.0 ms");
        assertSame(module, pin.getOwner());
    }

    @Test
    void timerStartOff() {
        // Timer start begins selected, so one click turns it off; the state is stored as the
        // additional setting "timerstart".
        viewer.timerStart.doClick();
        assertEquals("disabled", selected().getAdditionalSettingOption("timerstart"));
    }

    @Test
    void interruptTickerFactorAndTickerPeriod() {
        // With the factor at 1 the ticker period equals the 2.56 ms timer period; a factor of 10
        // gives 25.6 ms. Turning the interrupt off hides the spinner, empties the label and drops
        // the interrupt.
        viewer.interruptBox.doClick();
        assertTrue(viewer.tickerSpinner.isVisible());
        assertEquals(1, viewer.tickerSpinner.getValue());
        assertEquals("2.56 ms", viewer.tickerPeriodLabel.getText());
        assertEquals(List.of("Timer0 Overflow Interrupt"), List.copyOf(mode.getDataModel().getInterrupts().values()));
        viewer.tickerSpinner.setValue(10);
        assertEquals("25.6 ms", viewer.tickerPeriodLabel.getText());
        viewer.interruptBox.doClick();
        assertFalse(viewer.tickerSpinner.isVisible());
        assertEquals("", viewer.tickerPeriodLabel.getText());
        assertTrue(mode.getDataModel().getInterrupts().isEmpty());
    }

    @Test
    void clockChangeRecomputesThePeriods() {
        // FOSC/4 at 1:8 gives a 2 us tick. After the clock becomes 4 MHz, FOSC/4 at 1:8 gives 8 us
        // and 2.048 ms, and the clock change puts the mode back on the generate list.
        viewer.clockSourceBox.setSelectedItem("FOSC/4");
        viewer.prescalerAssigned.doClick();
        viewer.prescalerBox.setSelectedItem("1:8");
        assertPeriods("512.0 us", "2.0 us", "512.0 us");
        mode.removeFromGenerateList();
        PCGManager.getManager().setClockFrequency(4_000_000L);
        assertPeriods("2.048 ms", "8.0 us", "2.048 ms");
        assertTrue(mode.isOnGenerateList());
    }

    @Test
    void pinDeallocatedAndAllocatedAgain() {
        // Taking the pin away in the pin manager raises an alert and makes the pin non-digital.
        // Giving it back clears the alert and restores a digital input.
        PCGManager.getManager().deallocatePin(pin);
        assertEquals(List.of("The T0CKI pin is not assigned to the Timer0 module"), List.copyOf(mode.getAlerts().values()));
        assertFalse(pin.isDigital());
        PCGManager.getManager().allocatePin(pin, module);
        assertTrue(mode.getAlerts().isEmpty());
        assertTrue(pin.isDigital());
        assertEquals(Pin.INPUT, pin.getDirection());
    }

    @Test
    void notificationsToOtherModules() {
        List<String> received = new ArrayList<>();
        // Each module notification is recorded as "name value", in the order it arrives.
        PCGManager.getManager().addModuleListener(me -> received.add(me.getName() + " " + me.getValue()));
        PCGManager.getManager().setClockFrequency(4_000_000L);
        viewer.clockSourceBox.setSelectedItem("FOSC/4");
        viewer.prescalerAssigned.doClick();
        viewer.prescalerBox.setSelectedItem("1:8");
        // 1 ms at 8 us per tick is 125 ticks, so the reload is 256 − 125 = 131, which is 0x83.
        enter(viewer.periodField, "1 ms");
        assertEquals(List.of("prescalerchanged 1:256", "prescalerchanged 8", "timer0_reload 131"), received);
        assertEquals("0x83", viewer.reloadField.getText());
    }

    @Test
    void cleanUpReleasesThePinAndTheInterrupt() {
        viewer.interruptBox.doClick();
        // cleanUp frees the T0CKI pin and empties the interrupt map.
        mode.cleanUp();
        assertNull(pin.getOwner());
        assertTrue(mode.getDataModel().getInterrupts().isEmpty());
        // The mode no longer listens to the host: a clock change would reach its emptied model.
        PCGManager.getManager().setClockFrequency(4_000_000L);
    }

    /**
     * "InitializerDefault" (comment "slow", reload 0xC8, timer start off) and "Fast" (FOSC/4,
     * prescaler 1:8 assigned), interrupt on, ticker 5.
     */
    private void configureTwoInitializersWithTheInterrupt() {
        // The first initializer is edited before Add, so its comment, reload and timer-start-off
        // stay with it. "Fast" keeps the default reload and timer start.
        enter(viewer.commentField, "slow");
        enter(viewer.reloadField, "0xC8");
        viewer.timerStart.doClick();
        viewer.addButton.doClick();
        enter(viewer.nameField, "Fast");
        viewer.clockSourceBox.setSelectedItem("FOSC/4");
        viewer.prescalerAssigned.doClick();
        viewer.prescalerBox.setSelectedItem("1:8");
        viewer.interruptBox.doClick();
        viewer.tickerSpinner.setValue(5);
    }

    /**
     * The configuration is reloaded into a new mode on a newly opened module before enableMode.
     * The test fields are then pointed at the new module, pin and viewer.
     */
    private Timerv0DefaultMode reloadInNewProject(Path file) throws IOException {
        module = Timer0Host.openProject();
        pin = PCGManager.getManager().getPin("T0CKI");
        Timerv0DefaultMode reloaded = new Timerv0DefaultMode(module);
        reloaded.reloadConfiguration(new ReloadModuleData(file));
        reloaded.enableMode();
        viewer = (Timerv0DefaultViewer) reloaded.getViewer();
        return reloaded;
    }

    @Test
    void savedConfigurationReloadsIntoANewMode(@TempDir Path dir) throws IOException {
        configureTwoInitializersWithTheInterrupt();
        Path file = dir.resolve("project.properties");
        mode.getSaveConfiguration().write(file);
        mode.cleanUp();

        Timerv0DefaultMode reloaded = reloadInNewProject(file);
        assertEquals("InitializerDefault", viewer.nameField.getText());
        assertEquals("slow", viewer.commentField.getText());
        assertEquals("0xC8", viewer.reloadField.getText());
        assertEquals("560.0 us", viewer.periodField.getText());
        assertFalse(viewer.timerStart.isSelected());
        assertSame(module, pin.getOwner());
        assertEquals(List.of("Timer0 Overflow Interrupt"), List.copyOf(reloaded.getDataModel().getInterrupts().values()));
        assertEquals(5, viewer.tickerSpinner.getValue());
        // The second initializer kept its own settings; its timer start stays selected because
        // only the first one's was turned off.
        viewer.initializerBox.setSelectedIndex(1);
        assertEquals("Fast", viewer.nameField.getText());
        assertEquals("FOSC/4", viewer.clockSourceBox.getSelectedItem());
        assertEquals("1:8", viewer.prescalerBox.getSelectedItem());
        assertTrue(viewer.prescalerAssigned.isSelected());
        assertTrue(viewer.timerStart.isSelected());
        assertEquals("512.0 us", viewer.periodField.getText());

        // The regex deletes the whole "setting.ticker=" line with its newline; reloading then
        // yields factor 0, not the model's starting 1.
        Files.writeString(file, Files.readString(file).replaceAll("setting.ticker=.*\n", ""));
        assertEquals("0", ((TimerDefaultModel) reloadInNewProject(file).getDataModel()).getTickerFactor());
    }

    @Test
    void generatesTheDriverFromTheTemplates(@TempDir Path dir) throws IOException {
        configureTwoInitializersWithTheInterrupt();
        // The reload of 200 appears as TMR0L = 200 in the first function and 0 in "Fast", and the
        // ticker factor of 5 appears in the overflow check.
        CodeGenerator.generate(mode, dir);
        String c = Files.readString(dir.resolve("tmr0.c"));
        assertTrue(c.contains("/* slow */\nvoid InitializerDefault(void)\n{\n    TMR0L = 200;"), c);
        assertTrue(c.contains("T0CON = 0x7F;"), c);
        assertTrue(c.contains("void Fast(void)\n{\n    TMR0L = 0;\n    timer0ReloadVal = 0;\n"
                + "    INTCONbits.TMR0IF = 0;\n    INTCONbits.TMR0IE = 1;\n"), c);
        assertTrue(c.contains("T0CON = 0xD2;"), c);
        assertTrue(c.contains("if (++overflows >= 5)"), c);
        String h = Files.readString(dir.resolve("tmr0.h"));
        assertTrue(h.contains("void InitializerDefault(void);\n\nvoid Fast(void);"), h);
        assertTrue(h.contains("void TMR0_ISR(void);"), h);
        // After generation the mode is off the generate list, and any later setting change, here
        // the edge, puts it back.
        assertFalse(mode.isOnGenerateList());
        viewer.edgeBox.setSelectedItem("Increment_lo_hi");
        assertTrue(mode.isOnGenerateList());
    }

    @Test
    void periodAtOrAboveTheMaximumGivesReloadZero() {
        // A 5 ms request exceeds the 2.56 ms maximum, so the reload clamps to 0. A 1 us request is
        // below one 10 us tick, so the reload becomes 0xFF and the period shows 10 us.
        enter(viewer.periodField, "5 ms");
        assertEquals("0x00", viewer.reloadField.getText());
        assertPeriods("2.56 ms", "10.0 us", "2.56 ms");
        enter(viewer.periodField, "1 us");
        assertEquals("0xFF", viewer.reloadField.getText());
        assertEquals("10.0 us", viewer.periodField.getText());
    }

    @Test
    void t0ckiPinHeldByAnotherModuleWhenT0cklIsChosen() {
        // Another module takes T0CKI while FOSC/4 is chosen. Choosing T0CKl again then raises an
        // alert, and the other module keeps the pin.
        viewer.clockSourceBox.setSelectedItem("FOSC/4");
        Module other = new Module("CCP1", null);
        assertSame(pin, PCGManager.getManager().requestPin("T0CKI", other));
        viewer.clockSourceBox.setSelectedItem("T0CKl");
        assertEquals(List.of("The T0CKI pin is not available"), List.copyOf(mode.getAlerts().values()));
        assertSame(other, pin.getOwner());
    }
}
