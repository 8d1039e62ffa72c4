package jp.co.elnoro.Vamp.emulator;

import static jp.co.elnoro.Vamp.PlcPeer.ask;
import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import jp.co.elnoro.Vamp.PlcPeer;
import jp.co.elnoro.Vamp.receiver.ReceiverFactory;

public class SYSNETTest {
    private static final int PORT = 12120;
    private AbstractPlc plc;

    @Before
    public void start() throws Exception {
        // net 1, node 5
        plc = PlcPeer.start("Plc3\t" + PORT + "\tSYSNET\t1\t5\t0");
    }

    @After
    public void stop() {
        plc.stopPlc();
        ReceiverFactory.allClear();
    }

    /** '#000000', length, one free byte, the node number as a byte, the text, then the check byte. */
    private static byte[] frame(String text) {
        byte[] frame = ("#0000000000" + "0" + "\u0005" + text + "?").getBytes();
        frame[frame.length - 1] = xor(frame);
        return frame;
    }

    private static byte xor(byte[] frame) {
        byte check = 0;
        for (int i = 1; i < frame.length - 1; i++) check ^= frame[i];
        return check;
    }

    /** Checks the check byte and returns the answer without it. */
    private static String text(byte[] answer) {
        assertEquals(xor(answer), answer[answer.length - 1]);
        return new String(answer, 0, answer.length - 1);
    }

    @Test
    public void readAndWriteCodesReachCioHrAndDmWithLengthAndCheckByte() throws Exception {
        assertEquals("#1000000006" + "0\u000501" + "00", text(ask(PORT, frame("0100641111"))));
        ask(PORT, frame("0500642222"));
        ask(PORT, frame("0B006433334444"));
        assertEquals("#100000000A" + "0\u000500" + "00" + "1111", text(ask(PORT, frame("0000640001"))));
        assertEquals("#100000000A" + "0\u000504" + "00" + "2222", text(ask(PORT, frame("0400640001"))));
        assertEquals("#100000000E" + "0\u00050A" + "00" + "33334444", text(ask(PORT, frame("0A00640002"))));
        assertEquals(6, plc.getCommCount());
    }

    @Test
    public void endCodesForUnknownCommandAndAddressOutOfRange() {
        assertEquals("#1000000006" + "0\u000502" + "01", text(plc.recvPerformed(frame("0200000001"))));
        // CIO holds 2555 words, 0 to 0x9FA
        assertEquals("#1000000006" + "0\u000500" + "04", text(plc.recvPerformed(frame("0009FA0002"))));
        assertEquals("#1000000006" + "0\u000501" + "04", text(plc.recvPerformed(frame("0109FB1111"))));
        assertEquals("#1000000006" + "0\u000500" + "04", text(plc.recvPerformed(frame("000000"))));
    }
}
