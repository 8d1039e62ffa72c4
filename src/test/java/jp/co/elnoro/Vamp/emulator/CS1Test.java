/*
 * Checks the CS1 emulator's FINS handling for a PLC at net 1, node 3 on port 12110, joined to its
 * receiver through PlcPeer.start. Some tests go over UDP with ask; others call recvPerformed
 * directly through fins, which returns the answer bytes or null when no answer is due. stop halts
 * the PLC and clears the receivers so the port is free for the next test class.
 */
package jp.co.elnoro.Vamp.emulator;

import static jp.co.elnoro.Vamp.PlcPeer.ask;
import static jp.co.elnoro.Vamp.PlcPeer.hex;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import jp.co.elnoro.Vamp.PlcPeer;
import jp.co.elnoro.Vamp.Util;
import jp.co.elnoro.Vamp.receiver.ReceiverFactory;

public class CS1Test {
    private static final int PORT = 12110;
    /** ICF, RSV, GCT, to net 1 node 3 unit 0, from net 0 node 9 unit 0, SID 01. */
    private static final String HEAD = "800002 010300 000900 01";
    /**
     * The answer header swaps the two address blocks of HEAD and keeps SID 01.
     */
    private static final String ANSWER = "C00002 000900 010300 01";
    private AbstractPlc plc;

    @Before
    public void start() throws Exception {
        // net 1, node 3, all 13 EM banks
        plc = PlcPeer.start("Plc1\t" + PORT + "\tCS1\t1\t3\t13");
    }

    @After
    public void stop() {
        plc.stopPlc();
        ReceiverFactory.allClear();
    }

    /**
     * Skips UDP and the receiver; the answer is built in the calling thread.
     */
    private String fins(String command) {
        return Util.toString(plc.recvPerformed(hex(HEAD + command)));
    }

    @Test
    public void answersMemoryControllerAndClockCommandsOverUdp() throws Exception {
        // Writes two words at address 0064 (100); end code 0000 means success, and DM 100 then
        // holds 12345678.
        assertEquals(Util.toString(hex(ANSWER + "0102 0000")),
                Util.toString(ask(PORT, hex(HEAD + "0102 82 0064 00 0002 1234 5678"))));
        assertArrayEquals(hex("12345678"), plc.readPlcMem("DM", 100, 2));
        assertEquals(Util.toString(hex(ANSWER + "0101 0000 12345678")),
                Util.toString(ask(PORT, hex(HEAD + "0101 82 0064 00 0002"))));
        // The 0601 answer is 14 bytes of header, command and end code, plus 26 bytes of data.
        assertEquals(14 + 26, ask(PORT, hex(HEAD + "0601")).length);

        assertEquals(Util.toString(hex(ANSWER + "0702 0000")),
                Util.toString(ask(PORT, hex(HEAD + "0702 26 12 17 10 20 30"))));
        // year, month, day, hour, minute, then the second and Thursday as 4
        String clock = Util.toString(ask(PORT, hex(HEAD + "0701")));
        // The first 38 hex characters run through the minute. Characters 38 and 39 hold the
        // running second and are skipped, leaving the day of week, 04.
        assertEquals(Util.toString(hex(ANSWER + "0701 0000 2612171020")), clock.substring(0, 38));
        assertEquals("04", clock.substring(40));
        // All five commands above were answered, so each one is counted.
        assertEquals(5, plc.getCommCount());
    }

    @Test
    public void endCodesForUnknownCommandUnknownAreaAndAddressOutOfRange() {
        // An unknown command answers 0401; area 98 answers 1101; two words from 7FFF run past the
        // end and answer 1104 for reads and writes alike.
        assertEquals(Util.toString(hex(ANSWER + "0501 0401")), fins("0501"));
        // banks 8 to 12 have no 0x90-based code
        assertEquals(Util.toString(hex(ANSWER + "0101 1101")), fins("0101 98 0000 00 0001"));
        assertEquals(Util.toString(hex(ANSWER + "0101 1104")), fins("0101 82 7FFF 00 0002"));
        assertEquals(Util.toString(hex(ANSWER + "0102 1104")), fins("0102 82 7FFF 00 0002 0001 0002"));
        // Address 0A00 under code 80 is out of range and answers 1104, while 0B00 and above map to
        // AR.
        assertEquals(Util.toString(hex(ANSWER + "0101 1104")), fins("0101 80 0A00 00 0001"));
        // A clock write with too few bytes also answers 0401.
        assertEquals(Util.toString(hex(ANSWER + "0702 0401")), fins("0702 26 12"));
    }

    @Test
    public void cioFromB00UnderCode80IsArAndEmBanksAnswerOnBothCodes() {
        // Address 0B05 under code 80 lands on AR word 5, which code B3 reads back at address 0005.
        fins("0102 80 0B05 00 0001 ABCD");
        assertArrayEquals(hex("ABCD"), plc.readPlcMem("AR", 5, 1));
        assertEquals(Util.toString(hex(ANSWER + "0101 0000 ABCD")), fins("0101 B3 0005 00 0001"));
        // under 0xB0 the same address stays in CIO
        assertEquals(Util.toString(hex(ANSWER + "0101 0000 0000")), fins("0101 B0 0B05 00 0001"));

        // Codes 90 and A0 reach the same bank, and code AC writes the bank named EMc.
        fins("0102 90 000A 00 0001 1111");
        assertEquals(Util.toString(hex(ANSWER + "0101 0000 1111")), fins("0101 A0 000A 00 0001"));
        fins("0102 AC 000A 00 0001 2222");
        assertArrayEquals(hex("2222"), plc.readPlcMem("EMc", 10, 1));
    }

    @Test
    public void framesForAnotherNodeOrToADisabledPlcGetNoAnswerAndAreNotCounted() {
        // The destination node is 04, not this PLC's 03, so the frame is ignored.
        assertNull(plc.recvPerformed(hex("800002 010400 000900 01 0101 82 0000 00 0001")));
        plc.setStat(false);
        assertNull(plc.recvPerformed(hex(HEAD + "0101 82 0000 00 0001")));
        // Neither ignored frame is counted.
        assertEquals(0, plc.getCommCount());
    }
}
