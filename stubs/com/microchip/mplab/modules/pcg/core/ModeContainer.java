// Stand-in for the PCG host: the panel in which the host shows a mode's configuration.
package com.microchip.mplab.modules.pcg.core;

import javax.swing.JPanel;

/**
 * Base of a mode's configuration panel.
 */
public class ModeContainer extends JPanel {
}
