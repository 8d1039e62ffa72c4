package jp.co.elnoro.Vamp;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.Arrays;

import jp.co.elnoro.Vamp.emulator.AbstractPlc;
import jp.co.elnoro.Vamp.emulator.PlcFactory;
import jp.co.elnoro.Vamp.receiver.ReceiverFactory;

/**
 * Test helper: starts a PLC the way Frame1 joins it and talks to it over UDP on 127.0.0.1.
 */
public class PlcPeer {

    /** Makes the PLC from a DlgAddPlc record and registers it with the receiver of its port. */
    public static AbstractPlc start(String params) throws Exception {
        AbstractPlc plc = PlcFactory.createPlc(params);
        ReceiverFactory.getReceiver(plc.getPortNo()).addRecvListener(plc);
        return plc;
    }

    /** Sends one datagram; returns the answer, or null when none comes within the timeout. */
    public static byte[] send(int port, byte[] frame, int timeoutMs) throws IOException {
        InetAddress local = InetAddress.getByName("127.0.0.1");
        DatagramSocket socket = new DatagramSocket(0, local);
        try {
            socket.setSoTimeout(timeoutMs);
            socket.send(new DatagramPacket(frame, frame.length, local, port));
            DatagramPacket answer = new DatagramPacket(new byte[8192], 8192);
            socket.receive(answer);
            return Arrays.copyOf(answer.getData(), answer.getLength());
        } catch (SocketTimeoutException e) {
            return null;
        } finally {
            socket.close();
        }
    }

    /** Sends until answered: a receiver opens its socket on its own thread, a moment after it starts. */
    public static byte[] ask(int port, byte[] frame) throws IOException {
        for (int i = 0; i < 10; i++) {
            byte[] answer = send(port, frame, 500);
            if (answer != null) return answer;
        }
        throw new AssertionError("no answer on port " + port);
    }

    /** Hex text, spaces allowed, to bytes. */
    public static byte[] hex(String text) {
        return Util.toByteArrey(text.replace(" ", ""));
    }
}
