// The start: plays the PCG host for the Timer0 mode. It opens a project on a device with the
// Timer0 module, runs the real Timerv0DefaultMode in it and shows the mode's panel in a window,
// beside a host bar: the system clock, the T0CKI pin of the pin manager, Save, Generate and a
// status list.
package host;

import com.microchip.mplab.modules.pcg.core.Module;
import com.microchip.mplab.modules.pcg.core.PCGManager;
import com.microchip.mplab.modules.pcg.core.elements.ModuleData;
import com.microchip.mplab.modules.pcg.core.elements.Pin;
import com.microchip.mplab.modules.pcg.core.elements.Register;
import com.microchip.mplab.modules.pcg.core.elements.ReloadModuleData;
import com.microchip.mplab.modules.pcg.core.elements.Setting;
import timer_v0.Timerv0DefaultMode;
import timer_v0.Timerv0DefaultViewer;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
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

    /**
     * @param args the project file; Save writes it, and the start reloads it when it exists
     */
    public static void main(String[] args) {
        Path project = Path.of(args.length > 0 ? args[0] : "timer0.pcg.properties");
        SwingUtilities.invokeLater(() -> {
            Module module = openProject();
            Timerv0DefaultMode mode = new Timerv0DefaultMode(module);
            if (Files.exists(project)) {
                try {
                    mode.reloadConfiguration(new ReloadModuleData(project));
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
            mode.enableMode();
            mode.additionalActions();
            show(mode, module, project);
        });
    }

    private static void show(Timerv0DefaultMode mode, Module module, Path project) {
        PCGManager manager = PCGManager.getManager();
        Pin pin = manager.getPin("T0CKI");
        List<String> log = new ArrayList<>();
        JTextField clock = new JTextField(Long.toString(manager.getClockFrequency()), 10);
        JLabel pinLabel = new JLabel();
        JButton pinButton = new JButton();
        JButton save = new JButton("Save");
        JButton generate = new JButton("Generate");
        JTextArea status = new JTextArea(9, 60);
        status.setEditable(false);
        Runnable refresh = () -> {
            pinLabel.setText(pin.toString());
            pinButton.setText(pin.getOwner() == module ? "Take T0CKI from TMR0" : "Give T0CKI to TMR0");
            pinButton.setEnabled(pin.getOwner() == module || pin.getOwner() == null);
            status.setText("Alerts: " + mode.getAlerts().values()
                    + "\nInterrupts: " + mode.getDataModel().getInterrupts().values()
                    + "\nGenerate list: " + (mode.isOnGenerateList() ? "TMR0 is on it" : "empty")
                    + "\nLog: notifications to other modules, host actions:\n" + String.join("\n", log));
        };
        clock.addActionListener(e -> {
            manager.setClockFrequency(Long.parseLong(clock.getText().trim()));
            refresh.run();
        });
        pinButton.addActionListener(e -> {
            if (pin.getOwner() == module) {
                manager.deallocatePin(pin);
            } else {
                manager.allocatePin(pin, module);
            }
            refresh.run();
        });
        save.addActionListener(e -> {
            try {
                mode.getSaveConfiguration().write(project);
                log.add("Saved to " + project.toAbsolutePath());
            } catch (IOException ex) {
                log.add("Not saved: " + ex);
            }
            refresh.run();
        });
        generate.addActionListener(e -> {
            log.add(CodeGenerator.generate(mode, Path.of("generated")));
            refresh.run();
        });
        manager.addModuleListener(me -> {
            log.add(me.getModuleName() + ": " + me.getName() + " " + me.getValue());
            refresh.run();
        });
        // After the mode, which listens first, has handled a change in its panel.
        ((Timerv0DefaultViewer) mode.getViewer()).addViewerListener(ve -> refresh.run());
        refresh.run();

        JPanel bar = new JPanel();
        bar.setLayout(new BoxLayout(bar, BoxLayout.Y_AXIS));
        JPanel controls = new JPanel(new FlowLayout(FlowLayout.LEFT));
        controls.add(new JLabel("System clock (Hz):"));
        controls.add(clock);
        controls.add(pinButton);
        controls.add(pinLabel);
        controls.add(save);
        controls.add(generate);
        bar.add(controls);
        bar.add(new JScrollPane(status));
        JFrame frame = new JFrame("PCG - " + mode.getModuleName() + " - " + mode.getConfigurationDescription());
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                mode.cleanUp();
                System.out.println("TMR0 closed: " + pin + "; interrupts: " + mode.getDataModel().getInterrupts().values());
            }
        });
        frame.add(mode.getViewer(), BorderLayout.CENTER);
        frame.add(bar, BorderLayout.SOUTH);
        frame.pack();
        frame.setVisible(true);
    }
}
