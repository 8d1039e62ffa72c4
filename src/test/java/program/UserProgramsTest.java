/*
 * Starts emulated CS1 PLCs, each running a named user program, and checks the data memory words
 * those programs write. Each test makes its PLCs through run, which records them so the teardown
 * stops every one even after a failed assertion. Reads go through dm, which gives one DM word in
 * the four-digit text form compared here, such as "0001".
 */
package program;

import static jp.co.elnoro.Vamp.PlcPeer.hex;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import jp.co.elnoro.Vamp.Gui;
import jp.co.elnoro.Vamp.Util;
import jp.co.elnoro.Vamp.emulator.AbstractPlc;
import jp.co.elnoro.Vamp.emulator.PlcFactory;

public class UserProgramsTest {
    private final List<AbstractPlc> plcs = new ArrayList<AbstractPlc>();

    @After
    public void stop() {
        for (AbstractPlc plc : plcs) plc.stopPlc();
    }

    private AbstractPlc run(String program) throws Exception {
        // The port is 12160 plus the number of PLCs already made in this test, so the seven PLCs
        // of the first test get ports 12160 to 12166 and never share one.
        AbstractPlc plc = PlcFactory.createPlc("Plc\t" + (12160 + plcs.size()) + "\tCS1\t1\t1\t0");
        plcs.add(plc);
        plc.setRunProgram(program);
        assertEquals(program, plc.getRunProgram());
        return plc;
    }

    private static String dm(AbstractPlc plc, int address) {
        return Util.toString(plc.readPlcMem("DM", address, 1));
    }

    @Test
    public void eachProgramWritesItsDmWordsOnThePlcClock() throws Exception {
        PrintStream out = System.out;
        final ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Sample1 shows it has run only by printing, so standard output goes to a buffer;
        // autoflush makes each print visible to the polling condition at once.
        System.setOut(new PrintStream(printed, true));
        try {
            final AbstractPlc alarmPot = run("AlarmPot");
            final AbstractPlc bitOnOff = run("BitOnOff");
            final AbstractPlc moveAnalog = run("MoveAnalog");
            final AbstractPlc multiLogg = run("MultiLogg");
            final AbstractPlc multiLogg3 = run("MultiLogg3");
            final AbstractPlc p12Analog = run("P12Analog");
            run("Sample1");
            // Polls until each listed program has left its mark, so the checks below do not race
            // the PLC clock; MultiLogg3 is checked only afterwards.
            Gui.waitUntil("every program has written", () -> !"0000".equals(dm(alarmPot, 19000))
                    && "0001".equals(dm(bitOnOff, 3316))
                    && "0029".equals(dm(moveAnalog, 3314))
                    && "0006".equals(dm(multiLogg, 7836))
                    && "0029".equals(dm(p12Analog, 3314))
                    && printed.toString().contains("Sample 1"));

            // Exactly one bit of the alarm word is set, whichever one the program chose.
            assertEquals(1, Integer.bitCount(Integer.parseInt(dm(alarmPot, 19000), 16)));
            assertTrue(dm(bitOnOff, 500).startsWith("1"));
            assertTrue(dm(moveAnalog, 3315).matches("00[0-5][0-9]"));
            assertEquals("0001", dm(multiLogg, 1604));
            assertTrue(dm(multiLogg, 7312).startsWith("20"));
            assertEquals("0001", dm(multiLogg3, 10004));
            assertEquals("0020", dm(multiLogg3, 10840));
            assertEquals("0040", dm(multiLogg3, 10879));
        } finally {
            // Restored in finally so a failed wait does not leave later tests printing into the
            // buffer.
            System.setOut(out);
        }
    }

    @Test
    public void aProgramThatFailsToStartIsDropped() throws Exception {
        AbstractPlc plc = run("Sample1");
        // BitOnOff starts by reading DM 3301 as decimal digits
        plc.writePlcMem("DM", 3301, hex("00AB"));
        try {
            plc.setRunProgram("BitOnOff");
            fail("the failed start is not told to the caller");
        } catch (NumberFormatException e) {
            // The exception reaches the caller, and the PLC is left with no program at all, not
            // even the Sample1 it ran before.
            assertNull(plc.getRunProgram());
        }
    }
}
