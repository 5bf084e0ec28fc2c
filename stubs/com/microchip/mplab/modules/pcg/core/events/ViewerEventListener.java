// Stand-in for the PCG host: receives the changes made in a mode's panel.
package com.microchip.mplab.modules.pcg.core.events;

public interface ViewerEventListener {

    void viewerChanged(ViewerEvent ve);
}
