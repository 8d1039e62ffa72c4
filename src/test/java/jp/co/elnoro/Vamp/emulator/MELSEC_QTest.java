/*
 * Checks the MELSEC_Q emulator's binary frames, where multi-byte fields go low byte first, for a
 * PLC with network 0 and PC 255 on port 12125. One test goes over UDP through ask; the others call
 * recvPerformed directly through mc3e, which returns null when no answer is due. Error answers
 * carry an end code and echo the request's routing, command and subcommand. stop halts the PLC and
 * clears the receivers.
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

public class MELSEC_QTest {
    private static final int PORT = 12125;
    /** Subheader, network 0, PC 0xFF, module 0x03FF, station 0; the length and timer follow. */
    private static final String HEAD = "5000 00FF FF0300";
    /**
     * The answer subheader differs from the request's; the routing bytes come back as sent.
     */
    private static final String ANSWER = "D000 00FF FF0300";
    private AbstractPlc plc;

    @Before
    public void start() throws Exception {
        // the panel's defaults: network 0, PC 255, 32 K words of R
        plc = PlcPeer.start("Plc4\t" + PORT + "\tMELSEC_Q\t0\t255\t32");
    }

    @After
    public void stop() {
        plc.stopPlc();
        ReceiverFactory.allClear();
    }

    /**
     * Adds the header; the body starts with the low-byte-first length of everything after the
     * timer.
     */
    private String mc3e(String body) {
        return Util.toString(plc.recvPerformed(hex(HEAD + body)));
    }

    @Test
    public void batchReadAndWriteWordsLowByteFirstOverUdp() throws Exception {
        // Length 1000 is 16 bytes. Device 640000 is 100, code A8 is D, and count 0200 is 2. The
        // data bytes 3412 7856 store as 1234 and 5678, and the answer length 0200 covers just the
        // end code.
        assertEquals(Util.toString(hex(ANSWER + "0200 0000")),
                Util.toString(ask(PORT, hex(HEAD + "1000 1000 0114 0000 640000 A8 0200 3412 7856"))));
        assertArrayEquals(hex("12345678"), plc.readPlcMem("D", 100, 2));
        // A two-word read answers length 0600: 2 bytes of end code plus 4 of data, with the bytes
        // again swapped.
        assertEquals(Util.toString(hex(ANSWER + "0600 0000 3412 7856")),
                Util.toString(ask(PORT, hex(HEAD + "0C00 1000 0104 0000 640000 A8 0200"))));
        assertEquals(2, plc.getCommCount());
    }

    @Test
    public void bitDevicesAreAddressedByBit() {
        // Code 90 writes one bit at 100, after which M(Bit) word 100 reads 0005. Reading one bit
        // at 101 answers 0200, so these devices are numbered by bit, not by word.
        mc3e("0E00 1000 0114 0000 640000 90 0100 0500");
        assertArrayEquals(hex("0005"), plc.readPlcMem("M(Bit)", 100, 1));
        assertEquals(Util.toString(hex(ANSWER + "0400 0000 0200")), mc3e("0C00 1000 0104 0000 650000 90 0100"));
        // Code 9D at 100 reads 0000, so the bit written under 90 does not show there.
        assertEquals(Util.toString(hex(ANSWER + "0400 0000 0000")), mc3e("0C00 1000 0104 0000 640000 9D 0100"));
    }

    @Test
    public void errorAnswersCarryEndCodeAndEchoTheRequest() {
        // Length 0B00 is 11 bytes: a 2-byte end code, 5 echoed routing bytes, then the 4 bytes of
        // command and subcommand. Device code 01 answers 5600.
        assertEquals(Util.toString(hex(ANSWER + "0B00 5600 00FFFF0300 0104 0000")),
                mc3e("0C00 1000 0104 0000 000000 01 0100"));
        // Unknown command 1906 and an unknown subcommand 0100 for a read both answer 5000.
        assertEquals(Util.toString(hex(ANSWER + "0B00 5000 00FFFF0300 1906 0000")),
                mc3e("0C00 1000 1906 0000 000000 A8 0100"));
        assertEquals(Util.toString(hex(ANSWER + "0B00 5000 00FFFF0300 0104 0100")),
                mc3e("0C00 1000 0104 0100 000000 A8 0100"));
        // D holds 12288 words, 0 to 0x2FFF
        assertEquals(Util.toString(hex(ANSWER + "0B00 0200 00FFFF0300 0104 0000")),
                mc3e("0C00 1000 0104 0000 FF2F00 A8 0200"));
        // A two-word write from 0x2FFF fails the same way as the read, with 0200.
        assertEquals(Util.toString(hex(ANSWER + "0B00 0200 00FFFF0300 0114 0000")),
                mc3e("1000 1000 0114 0000 FF2F00 A8 0200 0100 0200"));
    }

    @Test
    public void framesWithAnotherPcNumberOrAWrongLengthGetNoAnswer() {
        // PC number 01 instead of FF means the frame is not for this PLC, so there is no answer.
        assertNull(plc.recvPerformed(hex("5000 0001 FF0300 0C00 1000 0104 0000 640000 A8 0100")));
        // Length 0D00 claims 13 bytes but 12 follow, so the frame is dropped and, like the other,
        // not counted.
        assertNull(plc.recvPerformed(hex(HEAD + "0D00 1000 0104 0000 640000 A8 0100")));
        assertEquals(0, plc.getCommCount());
    }
}
