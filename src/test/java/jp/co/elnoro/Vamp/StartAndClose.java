package jp.co.elnoro.Vamp;

import java.awt.Frame;
import java.awt.event.WindowEvent;

/**
 * Test helper run in its own JVM: starts the program, gives it an answering PLC, then closes the
 * main window. Exit code 0 can only come from Frame1 itself; 3 means no main window was closed.
 */
public class StartAndClose {

    public static void main(String[] args) throws Exception {
        Application1.main(args);
        PlcPeer.start("Plc1\t12191\tCS1\t1\t1\t0");
        PlcPeer.ask(12191, PlcPeer.hex("800002 010100 000900 01 0101 82 0000 00 0001"));
        Gui.onEdt(() -> {
            for (Frame frame : Frame.getFrames()) {
                if (frame.isShowing() && "Vamp".equals(frame.getTitle())) {
                    frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
                }
            }
        });
        System.exit(3);
    }
}
