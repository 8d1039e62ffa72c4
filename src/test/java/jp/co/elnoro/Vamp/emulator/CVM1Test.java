/*
 * Checks the CVM1 emulator for a PLC at net 1, node 2 with 8 EM banks on port 12115. One test goes
 * over UDP through ask; the other calls recvPerformed directly through fins. It shows that CIO and
 * AR share one address range under code 80, and which codes and addresses end in error. stop halts
 * the PLC and clears the receivers.
 */
package jp.co.elnoro.Vamp.emulator;

import static jp.co.elnoro.Vamp.PlcPeer.ask;
import static jp.co.elnoro.Vamp.PlcPeer.hex;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import jp.co.elnoro.Vamp.PlcPeer;
import jp.co.elnoro.Vamp.Util;
import jp.co.elnoro.Vamp.receiver.ReceiverFactory;

public class CVM1Test {
    private static final int PORT = 12115;
    private static final String HEAD = "800002 010200 000900 07";
    /**
     * SID 07 comes back unchanged in the answer.
     */
    private static final String ANSWER = "C00002 000900 010200 07";
    private AbstractPlc plc;

    @Before
    public void start() throws Exception {
        // net 1, node 2, the panel's largest choice of 8 EM banks
        plc = PlcPeer.start("Plc2\t" + PORT + "\tCVM1\t1\t2\t8");
    }

    @After
    public void stop() {
        plc.stopPlc();
        ReceiverFactory.allClear();
    }

    private String fins(String command) {
        return Util.toString(plc.recvPerformed(hex(HEAD + command)));
    }

    @Test
    public void answersMemoryAndClockCommandsOverUdp() throws Exception {
        // Code 97 at address 0010 writes EM7 word 16, and the same code reads it back.
        assertEquals(Util.toString(hex(ANSWER + "0102 0000")),
                Util.toString(ask(PORT, hex(HEAD + "0102 97 0010 00 0001 4321"))));
        assertEquals(Util.toString(hex(ANSWER + "0101 0000 4321")),
                Util.toString(ask(PORT, hex(HEAD + "0101 97 0010 00 0001"))));
        assertArrayEquals(hex("4321"), plc.readPlcMem("EM7", 16, 1));
        // The clock answer has 7 data bytes after the 14-byte header, command and end code.
        assertEquals(14 + 7, ask(PORT, hex(HEAD + "0701")).length);
        // Two memory commands plus the clock read make three.
        assertEquals(3, plc.getCommCount());
    }

    @Test
    public void cioAndArShareOneAreaAndOnlyEightBanksExist() {
        // Address 0B03 under code 80 is AR word 3. A two-word read there picks up AR 4, which was
        // written directly.
        fins("0102 80 0B03 00 0001 5A5A");
        assertArrayEquals(hex("5A5A"), plc.readPlcMem("AR", 3, 1));
        plc.writePlcMem("AR", 4, hex("A5A5"));
        assertEquals(Util.toString(hex(ANSWER + "0101 0000 5A5AA5A5")), fins("0101 80 0B03 00 0002"));
        // AR ends at 511, so its last word sits at 0B00 + 511 = 0CFF.
        assertEquals(511, plc.getPlcMemMax("AR"));

        // Code B3, which CS1 uses for AR, and code 98 both answer 1101 here.
        assertEquals(Util.toString(hex(ANSWER + "0101 1101")), fins("0101 B3 0003 00 0001"));
        assertEquals(Util.toString(hex(ANSWER + "0101 1101")), fins("0101 98 0000 00 0001"));
        assertEquals(Util.toString(hex(ANSWER + "0102 1104")), fins("0102 80 09FC 00 0001 0001"));
        // A two-word read from 0CFF runs one word past AR and answers 1104; 09FC is out of range
        // for a write.
        assertEquals(Util.toString(hex(ANSWER + "0101 1104")), fins("0101 80 0CFF 00 0002"));
    }
}
