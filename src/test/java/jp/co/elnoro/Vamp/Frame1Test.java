/*
 * Drives the main window end to end on the Swing event thread. Each test builds a fresh PlcTable
 * and Frame1, presses toolbar buttons through Gui, fills in or answers the modal dialogs they
 * open, then checks the table model, the receiver count in ReceiverFactory and the UDP answers
 * PlcPeer gets back. Buttons that open modal dialogs are pressed with Gui.press, so the test
 * thread can find and answer the dialog while the click is still running; Gui.await then waits for
 * the click to return. The @After step empties the table, disposes the frame and clears every
 * receiver, so each test starts with a count of zero.
 */
package jp.co.elnoro.Vamp;

import static jp.co.elnoro.Vamp.PlcPeer.hex;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import jp.co.elnoro.Vamp.dialog.DlgAddPlc;
import jp.co.elnoro.Vamp.emulator.AbstractPlc;
import jp.co.elnoro.Vamp.receiver.ReceiverFactory;

public class Frame1Test {
    /** FINS to net 1 node 1, the CS1 tab's defaults for the first PLC. */
    private static final String HEAD = "800002 010100 000900 01";
    /**
     * The answering header: HEAD with its two address blocks swapped and a different first byte.
     * Tests compare whole answers against it.
     */
    private static final String ANSWER = "C00002 000900 010100 01";
    /**
     * Command 0101 on area 82 at address 0000 for a count of 0001. It is used only to make a PLC
     * answer and count one command.
     */
    private static final byte[] READ_DM0 = hex(HEAD + "0101 82 0000 00 0001");

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private PlcTable table;
    private Frame1 frame;

    /**
     * Swing components are built and shown inside invokeAndWait, so the frame exists before any
     * test step reads it.
     */
    @Before
    public void open() throws Exception {
        table = new PlcTable();
        Gui.onEdt(() -> {
            frame = new Frame1(table);
            frame.setVisible(true);
        });
    }

    @After
    public void close() throws Exception {
        // Rows are removed before the frame goes away, and the receivers are cleared afterwards.
        // Tests assert exact receiver counts, so none may carry over.
        Gui.onEdt(() -> {
            table.removeAllPlc();
            frame.dispose();
        });
        ReceiverFactory.allClear();
    }

    /** Fills the Add dialog and presses its add button; the dialog numbers PLCs from the row count. */
    private CountDownLatch add(final String port, final int tab) throws Exception {
        // doClick on this button blocks until the modal Add dialog closes, so the click is queued
        // rather than waited for.
        CountDownLatch done = Gui.press(frame.btnAdd);
        final DlgAddPlc dlg = Gui.waitFor(DlgAddPlc.class);
        // The dialog's fields are private and are reached by reflection. Tab index 0 to 3 picks
        // the PLC kind, in the order of the kinds array below.
        Gui.onEdt(() -> {
            ((JTextField) Gui.field(dlg, "PortNo")).setText(port);
            ((JTabbedPane) Gui.field(dlg, "jTabbedPane1")).setSelectedIndex(tab);
            ((JButton) Gui.field(dlg, "OK")).doClick();
        });
        // The latch is returned unawaited because the add can open an error box that the caller
        // must answer first, as with port "abc".
        return done;
    }

    private void choose(JButton button, final File file) throws Exception {
        CountDownLatch done = Gui.press(button);
        final JFileChooser chooser = Gui.waitFor(JFileChooser.class);
        Gui.onEdt(() -> {
            // The chooser's current filter must accept the .vmp name, or the file would not be
            // offered to a user.
            assertTrue(chooser.getFileFilter().accept(file));
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
        Gui.await(done);
    }

    @Test
    public void mainWindowShowsToolbarAndTableAndClosingEndsTheProgram() throws Exception {
        assertEquals("Vamp", frame.getTitle());
        // Six toolbar components, and 16-pixel-wide icons on Open, Save and Help.
        assertEquals(6, frame.jToolBar.getComponentCount());
        assertEquals(16, ((ImageIcon) frame.btnOpen.getIcon()).getIconWidth());
        assertEquals(16, ((ImageIcon) frame.btnSave.getIcon()).getIconWidth());
        assertEquals(16, ((ImageIcon) frame.btnHelp.getIcon()).getIconWidth());
        String[] heads = {"status", "name", "port", "sent", "attributes"};
        assertEquals(heads.length, frame.jTable1.getColumnCount());
        for (int i = 0; i < heads.length; i++) {
            assertEquals(VampBundle.getString(heads[i]), frame.jTable1.getColumnName(i));
        }

        // Closing the main window ends its whole process, so this runs in a child JVM with the
        // same classpath. StartAndClose exits with 3 if no window closed it, so only exit code 0
        // passes.
        Process program = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-cp", System.getProperty("java.class.path"), StartAndClose.class.getName())
                .inheritIO().start();
        // waitFor returns false after 60 seconds if the child is still running, which fails the
        // test instead of hanging it.
        assertTrue(program.waitFor(60, TimeUnit.SECONDS));
        assertEquals(0, program.exitValue());
    }

    @Test
    public void addFromEachTabListensAndCountsAnsweredCommands() throws Exception {
        // A one-element array lets the listener lambda count refreshes of column 3, the sent
        // column.
        final int[] sentRefreshes = new int[1];
        table.addTableModelListener(e -> {
            if (e.getColumn() == 3) sentRefreshes[0]++;
        });
        // Each entry is the expected start of the attributes text for tabs 0 to 3, which get ports
        // 12131 to 12134.
        String[] kinds = {"CS1 1.1.0", "CVM1 1.2.0", "SYSNET 1.3.0", "MELSEC_Q 0.255"};
        for (int tab = 0; tab < kinds.length; tab++) {
            Gui.await(add(String.valueOf(12131 + tab), tab));
            // Names come from the row count, so the fourth add gives Plc4.
            assertEquals("Plc" + (tab + 1), table.getValueAt(tab, 1));
            assertEquals(String.valueOf(12131 + tab), table.getValueAt(tab, 2));
            assertTrue(((String) table.getValueAt(tab, 4)).startsWith(kinds[tab]));
        }
        assertEquals(4, ReceiverFactory.getReceiverCount());
        // ask retries because a receiver opens its socket on its own thread. Once one command is
        // answered, the sent count reads "1".
        PlcPeer.ask(12131, READ_DM0);
        assertEquals("1", table.getValueAt(0, 3));
        // The model event for column 3 may arrive later than the value, so it is polled.
        Gui.waitUntil("sent column refreshed", () -> sentRefreshes[0] > 0);

        // "abc" is no port number. The not_make_plc box appears, and rows and receivers both stay
        // at four.
        CountDownLatch done = add("abc", 0);
        Gui.answer(VampBundle.getString("not_make_plc"), JOptionPane.OK_OPTION);
        Gui.await(done);
        assertEquals(4, table.getRowCount());
        assertEquals(4, ReceiverFactory.getReceiverCount());
    }

    @Test
    public void deleteAsksThenRemovesTheRowAndStopsThePlcAndEveryReceiver() throws Exception {
        Gui.await(add("12135", 0));
        AbstractPlc plc = table.getPlc(0);
        PlcPeer.ask(12135, READ_DM0);
        Gui.onEdt(() -> frame.jTable1.setRowSelectionInterval(0, 0));

        CountDownLatch done = Gui.press(frame.btnDel);
        // Answering NO leaves the row in place.
        Gui.answer(VampBundle.getString("plc_delete_msg"), JOptionPane.NO_OPTION);
        Gui.await(done);
        assertEquals(1, table.getRowCount());

        done = Gui.press(frame.btnDel);
        Gui.answer(VampBundle.getString("plc_delete_msg"), JOptionPane.YES_OPTION);
        Gui.await(done);
        assertEquals(0, table.getRowCount());
        // Answering YES stops the PLC and drops the last receiver. The port then gives no answer
        // within 500 ms.
        assertTrue(plc.isStoped());
        assertEquals(0, ReceiverFactory.getReceiverCount());
        assertNull(PlcPeer.send(12135, READ_DM0, 500));
    }

    @Test
    public void openBringsBackWhatSaveWroteStartedAndAnswering() throws Exception {
        Gui.await(add("12136", 0));
        AbstractPlc saved = table.getPlc(0);
        // Writes 1234 to the word at address 0007 before saving, so the reopened PLC can be
        // checked for it.
        PlcPeer.ask(12136, hex(HEAD + "0102 82 0007 00 0001 1234"));
        saved.setRunProgram("MultiLogg3");
        // Clear DM 10004, the first block number that MultiLogg3 writes on start-up.
        PlcPeer.ask(12136, hex(HEAD + "0102 82 2714 00 0001 0000"));
        File file = new File(folder.getRoot(), "plcs.vmp");

        // Save then Open with the same file. Opening replaces the saved PLC, which ends stopped,
        // with one rebuilt from the file.
        choose(frame.btnSave, file);
        choose(frame.btnOpen, file);
        assertEquals(1, table.getRowCount());
        AbstractPlc opened = table.getPlc(0);
        assertTrue(saved.isStoped());
        assertEquals("Plc1", opened.getName());
        assertEquals(saved.getPlcInfo(), opened.getPlcInfo());
        assertEquals("MultiLogg3", opened.getRunProgram());
        // Word 0007 still reads 1234, so memory contents survive the file round trip.
        assertEquals(Util.toString(hex(ANSWER + "0101 0000 1234")),
                Util.toString(PlcPeer.ask(12136, hex(HEAD + "0101 82 0007 00 0001"))));
        // The word at 2714 was cleared before saving but reads 0001 now, so the reopened PLC
        // started MultiLogg3 again.
        assertEquals(Util.toString(hex(ANSWER + "0101 0000 0001")),
                Util.toString(PlcPeer.ask(12136, hex(HEAD + "0101 82 2714 00 0001"))));
    }

    @Test
    public void aboutBoxShowsTheVersionAndChangesTheDelayOfEveryReceiver() throws Exception {
        Gui.await(add("12137", 0));
        // The about box is modal; its latch is awaited only after button1 is pressed at the end.
        CountDownLatch closed = Gui.press(frame.btnHelp);
        final Frame1_AboutBox box = Gui.waitFor(Frame1_AboutBox.class);
        assertEquals("Vamp", ((JLabel) Gui.field(box, "label1")).getText());
        assertEquals("1.7", ((JLabel) Gui.field(box, "label2")).getText());
        assertTrue(((JLabel) Gui.field(box, "label3")).getText().startsWith("Copyright"));

        // addDelay(0L) changes nothing and returns the current delay, so it serves as a read.
        long delay = ReceiverFactory.addDelay(0L);
        // but_up raises the shared delay by one and the delay label shows the new value; but_dw
        // lowers it back.
        Gui.onEdt(() -> ((JButton) Gui.field(box, "but_up")).doClick());
        assertEquals(delay + 1, ReceiverFactory.addDelay(0L));
        assertEquals(String.valueOf(delay + 1), ((JLabel) Gui.field(box, "delay")).getText());
        Gui.onEdt(() -> ((JButton) Gui.field(box, "but_dw")).doClick());
        assertEquals(delay, ReceiverFactory.addDelay(0L));

        PlcPeer.ask(12137, READ_DM0);
        // With 600 ms added, the answer must take at least 600,000,000 ns. The finally block takes
        // the delay off again, because it applies to every receiver.
        ReceiverFactory.addDelay(600L);
        try {
            long sent = System.nanoTime();
            assertNotNull(PlcPeer.send(12137, READ_DM0, 3000));
            assertTrue(System.nanoTime() - sent >= 600000000L);
        } finally {
            ReceiverFactory.addDelay(-600L);
        }
        // button1 closes the box, which lets the pressed Help click return.
        Gui.onEdt(() -> ((JButton) Gui.field(box, "button1")).doClick());
        Gui.await(closed);
    }
}
