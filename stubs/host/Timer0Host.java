// The start: plays the PCG host for the Timer0 mode. It opens a project on a device with the
// Timer0 module, runs the real Timerv0DefaultMode in it and shows the mode's panel in a window.
package host;

import com.microchip.mplab.modules.pcg.core.Module;
import com.microchip.mplab.modules.pcg.core.PCGManager;
import com.microchip.mplab.modules.pcg.core.elements.ModuleData;
import com.microchip.mplab.modules.pcg.core.elements.Pin;
import com.microchip.mplab.modules.pcg.core.elements.Register;
import com.microchip.mplab.modules.pcg.core.elements.Setting;
import timer_v0.Timerv0DefaultMode;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import java.util.ArrayList;
import java.util.List;

public class Timer0Host {

    /**
     * Opens a new project: system clock 16 MHz, the T0CKI function on pin RA4, free, and the
     * Timer0 module.
     *
     * @return the TMR0 module
     */
    public static Module openProject() {
        PCGManager.newProject(16_000_000L, new Pin("RA4", "T0CKI"));
        List<String> prescaler = new ArrayList<>();
        for (int ratio = 2; ratio <= 256; ratio *= 2) {
            prescaler.add("1:" + ratio);
        }
        List<String> reload = new ArrayList<>();
        for (int value = 0; value <= 255; value++) {
            reload.add(Integer.toString(value));
        }
        Register t0con = new Register("T0CON", 0xFF,
                new Setting("TMR0ON", "TMR0ON", 7, 1, List.of("disabled", "enabled")),
                new Setting("T0CS", "TMRCS", 5, 1, List.of("FOSC/4", "T0CKl")),
                new Setting("T0SE", "TMRSE", 4, 1, List.of("Increment_lo_hi", "Increment_hi_lo")),
                new Setting("PSA", "PSA", 3, 1, List.of("assigned", "not_assigned")),
                new Setting("PS", "PS", 0, 3, prescaler));
        Register tmr0l = new Register("TMR0L", 0x00, new Setting("TMR0L", "TMR", 0, 8, reload));
        return new Module("TMR0", new ModuleData(List.of(t0con, tmr0l), List.of("TMRI")));
    }

    public static void main(String[] args) {
        SwingUtilities.invokeLater(() -> {
            Timerv0DefaultMode mode = new Timerv0DefaultMode(openProject());
            mode.enableMode();
            mode.additionalActions();
            JFrame frame = new JFrame("PCG - " + mode.getModuleName() + " - " + mode.getConfigurationDescription());
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            frame.add(mode.getViewer());
            frame.pack();
            frame.setVisible(true);
        });
    }
}
