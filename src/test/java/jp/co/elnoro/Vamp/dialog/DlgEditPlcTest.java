/*
 * Tests the PLC edit dialog's memory and control tabs against a live CS1 PLC on port 12150. open
 * starts the PLC and its receiver through PlcPeer, adds it to a PlcTable, and shows the dialog
 * over a Frame1 on the event thread; the two panels are then taken from dlg.MemPanel and
 * dlg.CtrlPanel. Each test sets panel fields and clicks buttons inside Gui.onEdt, then checks
 * memory with readPlcMem. Alternatively it changes memory from a UDP client or writePlcMem and
 * polls until the view follows. close presses jButton2, disposes the owner, empties the table and
 * clears the receivers.
 */
package jp.co.elnoro.Vamp.dialog;

import static jp.co.elnoro.Vamp.PlcPeer.hex;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.event.MouseEvent;
import java.util.concurrent.CountDownLatch;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import jp.co.elnoro.Vamp.Frame1;
import jp.co.elnoro.Vamp.Gui;
import jp.co.elnoro.Vamp.PlcPeer;
import jp.co.elnoro.Vamp.PlcTable;
import jp.co.elnoro.Vamp.Util;
import jp.co.elnoro.Vamp.VampBundle;
import jp.co.elnoro.Vamp.emulator.AbstractPlc;
import jp.co.elnoro.Vamp.emulator.PlcFactory;
import jp.co.elnoro.Vamp.receiver.ReceiverFactory;

public class DlgEditPlcTest {
    private static final int PORT = 12150;
    private static final String HEAD = "800002 010100 000900 01";
    private PlcTable table;
    private Frame1 owner;
    private AbstractPlc plc;
    private DlgEditPlc dlg;
    private EditMemoryPanel mem;
    private EditControlPanel ctrl;

    @Before
    public void open() throws Exception {
        // A tab-separated record like the one DlgAddPlc makes: name, port, kind, then three
        // numbers.
        plc = PlcPeer.start("Plc1\t" + PORT + "\tCS1\t1\t1\t0");
        table = new PlcTable();
        table.addPlc(plc);
        Gui.onEdt(() -> {
            owner = new Frame1(table);
            dlg = new DlgEditPlc(owner, plc);
            dlg.setVisible(true);
        });
        // setVisible returned inside invokeAndWait, so the dialog is not modal and its panels can
        // be read straight away.
        mem = dlg.MemPanel;
        ctrl = dlg.CtrlPanel;
    }

    @After
    public void close() throws Exception {
        Gui.onEdt(() -> {
            dlg.jButton2.doClick();
            owner.dispose();
            table.removeAllPlc();
        });
        ReceiverFactory.allClear();
    }

    /**
     * Each bit label shows four bits, one per quarter of its width. x is one pixel inside the
     * chosen quarter; for example, a width of 80 with quarter 3 gives x = 61.
     */
    private static void click(JLabel bits, int quarter) {
        int x = bits.getWidth() * quarter / 4 + 1;
        bits.dispatchEvent(new MouseEvent(bits, MouseEvent.MOUSE_CLICKED, 0L, 0, x, 1, 1, false));
    }

    @Test
    public void memoryTabWritesStepsTheAddressAndFollowsWhatAClientWrites() throws Exception {
        Gui.onEdt(() -> {
            mem.memoryKind.setSelectedItem("DM");
            mem.memoryAddress.setText("100");
            mem.inputData.setText("12ab");
            // Lower-case input is accepted; the word stored at DM 100 and the view both read 12AB.
            mem.writeButton.doClick();
        });
        assertArrayEquals(hex("12AB"), plc.readPlcMem("DM", 100, 1));
        assertEquals("12AB", mem.viewData.getText());
        assertEquals("the radix-16 choice is the one labelled HEX", "HEX", mem.hexRadio.getText());

        // inc and dec move the address by 1 and the step buttons by 10, so 100 goes to 101, then
        // 111, then back to 100.
        Gui.onEdt(() -> mem.incButton.doClick());
        assertEquals("101", mem.memoryAddress.getText());
        Gui.onEdt(() -> mem.stepIncButton.doClick());
        assertEquals("111", mem.memoryAddress.getText());
        Gui.onEdt(() -> mem.stepDecButton.doClick());
        Gui.onEdt(() -> mem.decButton.doClick());
        assertEquals("100", mem.memoryAddress.getText());

        // A client writes 0042 at address 0064 (100). The view changes without any click, so it is
        // polled.
        PlcPeer.ask(PORT, hex(HEAD + "0102 82 0064 00 0001 0042"));
        Gui.waitUntil("the view shows the client's value", () -> "0042".equals(mem.viewData.getText()));
    }

    @Test
    public void anotherDialogClosesWhenItsPlcStopsAndThisOneGoesOnFollowingMemory() throws Exception {
        // A second PLC on the same port gets its own dialog. Removing it from the table stops it,
        // and that dialog disposes itself.
        final AbstractPlc other = PlcFactory.createPlc("Plc2\t" + PORT + "\tCS1\t1\t1\t0");
        final DlgEditPlc[] second = new DlgEditPlc[1];
        Gui.onEdt(() -> {
            mem.memoryKind.setSelectedItem("DM");
            table.addPlc(other);
            second[0] = new DlgEditPlc(owner, other);
            second[0].setVisible(true);
            table.removePlc(other);
        });
        Gui.waitUntil("the stopped PLC's dialog closes", () -> !second[0].isDisplayable());
        // The first dialog still follows memory after the other one closed. Its address was never
        // set, so it views DM 0.
        plc.writePlcMem("DM", 0, hex("0042"));
        Gui.waitUntil("the view follows memory", () -> "0042".equals(mem.viewData.getText()));
    }

    @Test
    public void twoWordViewSwapsWordsStepsWithinTheAreaAndBitClicksToggleOneBit() throws Exception {
        plc.writePlcMem("DM", 200, hex("12345678"));
        Gui.onEdt(() -> {
            mem.memoryKind.setSelectedItem("DM");
            mem.memoryAddress.setText("200");
            mem.word2Radio.doClick();
        });
        // The two-word view puts the word at 201 first, so 1234 at 200 and 5678 at 201 show as
        // 56781234.
        assertEquals("56781234", mem.viewData.getText());
        Gui.onEdt(() -> mem.decRadio.doClick());
        // In decimal the same 32-bit value shows as 1450709556.
        assertEquals(String.valueOf(0x56781234), mem.viewData.getText());
        Gui.onEdt(() -> {
            mem.hexRadio.doClick();
            mem.inputData.setText("ABCD0001");
            mem.writeButton.doClick();
        });
        // Input is split the same way: the low word 0001 goes to 200 and ABCD to 201.
        assertArrayEquals(hex("0001ABCD"), plc.readPlcMem("DM", 200, 2));

        // DM ends at 32767, so two words start at 32766 at the most
        Gui.onEdt(() -> {
            mem.memoryAddress.setText("32760");
            // A step of 10 from 32760 would reach 32770, so it stops at 32766, the last start for
            // two words.
            mem.stepIncButton.doClick();
        });
        assertEquals("32766", mem.memoryAddress.getText());
        // In two-word mode dec moves by 2, from 32766 to 32764.
        Gui.onEdt(() -> mem.decButton.doClick());
        assertEquals("32764", mem.memoryAddress.getText());

        Gui.onEdt(() -> {
            mem.word1Radio.doClick();
            mem.memoryAddress.setText("300");
            // Label n holds bits 4n to 4n+3 with the highest on the left. These clicks set bits
            // 15, 4 and 0, which gives 8000 + 0010 + 0001 = 8011.
            click(mem.bitView3, 0);
            click(mem.bitView1, 3);
            click(mem.bitView0, 3);
        });
        assertArrayEquals(hex("8011"), plc.readPlcMem("DM", 300, 1));
        // A set bit shows as ■, so bit 15 alone reads ■□□□.
        assertEquals("■□□□", mem.bitView3.getText());
        // A second click on the same spot clears bit 0 again, leaving 8010.
        Gui.onEdt(() -> click(mem.bitView0, 3));
        assertArrayEquals(hex("8010"), plc.readPlcMem("DM", 300, 1));
    }

    @Test
    public void controlTabSwitchesCommunicationStepsTheClockAndSetsPrograms() throws Exception {
        byte[] read = hex(HEAD + "0101 82 0000 00 0001");
        PlcPeer.ask(PORT, read);
        // rbStop disables the PLC: the status column shows disconnected and a frame gets no answer
        // within 500 ms.
        Gui.onEdt(() -> ctrl.rbStop.doClick());
        assertFalse(plc.getStat());
        assertEquals(VampBundle.getString("disconnected"), table.getValueAt(0, 0));
        assertNull(PlcPeer.send(PORT, read, 500));
        Gui.onEdt(() -> ctrl.rbStart.doClick());
        assertEquals(VampBundle.getString("connect"), table.getValueAt(0, 0));
        PlcPeer.ask(PORT, read);
        // refresh shows the last frames. The received text holds only the first 30 hex characters
        // of the 18-byte request.
        Gui.onEdt(() -> ctrl.refresh());
        assertEquals(Util.toString(read).substring(0, 30), ctrl.recvMsg.getText());
        assertTrue(ctrl.sendMsg.getText().startsWith("C00002000900010100010101"));

        final long[] time = new long[3];
        Gui.onEdt(() -> {
            time[0] = plc.getPlcTime().getTimeInMillis();
            // doClick(0) presses without a hold time. Both clicks run in one event-thread step, so
            // each changes the clock by exactly one second.
            ctrl.incButton.doClick(0);
            time[1] = plc.getPlcTime().getTimeInMillis();
            ctrl.decButton.doClick(0);
            time[2] = plc.getPlcTime().getTimeInMillis();
        });
        assertEquals(1000L, time[1] - time[0]);
        assertEquals(-1000L, time[2] - time[1]);

        Gui.onEdt(() -> {
            ctrl.jTextField1.setText("Sample1");
            ctrl.jButton1.doClick();
        });
        assertEquals("Sample1", plc.getRunProgram());
        Gui.onEdt(() -> ctrl.jTextField1.setText("NoSuchProgram"));
        // An unknown program name opens the plc_run_err box and keeps Sample1; empty text then
        // clears the run program to null.
        CountDownLatch done = Gui.press(ctrl.jButton1);
        Gui.answer(VampBundle.getString("plc_run_err"), JOptionPane.OK_OPTION);
        Gui.await(done);
        assertEquals("Sample1", plc.getRunProgram());
        Gui.onEdt(() -> {
            ctrl.jTextField1.setText("");
            ctrl.jButton1.doClick();
        });
        assertNull(plc.getRunProgram());
    }
}
