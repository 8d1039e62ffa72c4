/*
 * Static helpers for hex conversion and for refilling the PLC table from a .vmp file. toByteArrey
 * and both toByteArray overloads turn pairs of hex digits into bytes, and toString does the
 * reverse with upper-case digits. loadPlcTable clears the receivers and the table, then reads
 * serialized PLCs, starting each one and registering it with its port's receiver in the same way
 * Frame1 does when adding one.
 */
package jp.co.elnoro.Vamp;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;

import jp.co.elnoro.Vamp.emulator.AbstractPlc;
import jp.co.elnoro.Vamp.receiver.AbstractReceiver;
import jp.co.elnoro.Vamp.receiver.ReceiverFactory;

/**
 * Miscellaneous helper methods.
 */
public class Util {
    /**
     * The first half holds upper-case digits at their values and the second half lower-case ones;
     * indexOf gives 0 to 15 for upper case and 16 to 31 for lower case.
     */
    static final String hexString = "0123456789ABCDEF0123456789abcdef";
    private Util() {}
    public static byte[] toByteArrey(String srcData) throws IllegalArgumentException {
        if (srcData == null) return null;
        // An odd length is rejected because each byte needs two digits; null input returns null.
        if (srcData.length() % 2 != 0) throw new IllegalArgumentException("length % 2 != 0");
        byte[] retData = new byte[srcData.length() / 2];
        // Uppercasing first keeps every index within 0 to 15: "1f" becomes "1F", '1' gives 0x10
        // and OR with 15 then gives 0x1F.
        String data = srcData.toUpperCase();
        int srcPos = 0;
        for (int retPos = 0; retPos < retData.length; retPos++) {
            int h = hexString.indexOf(data.charAt(srcPos++));
            if (h < 0) throw new IllegalArgumentException("0~9 or A~F " + h);
            retData[retPos] = (byte)((h & 0xff) << 4);
            int l = hexString.indexOf(data.charAt(srcPos++));
            if (l < 0) throw new IllegalArgumentException("0~9 or A~F " + l);
            retData[retPos] |= (byte)(l & 0xff);
        }
        return retData;
    }

    public static String toString(byte[] srcData) {
        if (srcData == null) return null;
        StringBuffer retData = new StringBuffer();
        for (int i = 0; i < srcData.length; i++) {
            // Masking after the shift drops sign extension: byte -1 gives (-1 >> 4) & 0xf = 15 and
            // -1 & 0xf = 15, so "FF".
            retData.append(hexString.charAt((srcData[i] >> 4) & 0xf));
            retData.append(hexString.charAt(srcData[i] & 0xf));
        }
        return retData.toString();
    }

    /**
     * Loads the PLCs stored in a vmp file into the table.
     * @param vmpFile
     * @param plcTable
     */
    public static void loadPlcTable(File vmpFile, PlcTable plcTable) {
        //Clear all receivers
        ReceiverFactory.allClear();
        //Remove all current PLCs
        plcTable.removeAllPlc();

        FileInputStream file = null;
        ObjectInputStream in = null;
        try {
            // The file is kept apart, so it is closed even when the stream header is not valid.
            in = new ObjectInputStream(file = new FileInputStream(vmpFile));
            // Frame1's save writes no end marker, so the loop normally stops when the stream runs
            // out, which lands in the IOException handler; a null object also stops it.
            while (true) {
                AbstractPlc plc = (AbstractPlc)in.readObject();
                if (plc == null) break;
                // Each PLC is started, then added and registered, in that order; PLCs already read
                // stay loaded if a later read fails.
                plc.startPlc();
                plcTable.addPlc(plc);
                AbstractReceiver receiver = ReceiverFactory.getReceiver(plc.getPortNo());
                receiver.addRecvListener(plc);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            // Only the file stream is closed, which also ends reading through the object stream
            // built on it.
            if (file != null) {
                try {
                    file.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }
    
    public static byte[] toByteArray(byte[] chars, int spos) {
        if (chars == null) return null;
        // Converts everything from spos to the end of the array; an odd remaining count throws.
        return toByteArray(chars, spos, chars.length - spos);
    }
    public static byte[] toByteArray(byte[] chars, int spos, int clen) {
        if (chars == null) return null;
        if (clen % 2 != 0) throw new IllegalArgumentException("clen % 2 != 0");
        // The range check runs before any reading, so an array that is too short fails before any
        // byte is built.
        if (chars.length < spos + clen) throw new IllegalArgumentException("chars.length < spos + clen");
        byte[] retData = new byte[clen / 2];
        for (int retPos = 0; retPos < clen / 2; retPos++) {
            // Each raw byte is widened for indexOf; lower-case digits give 16 to 31, and the cast
            // keeps only the low byte of the shifted value: 'a' at index 26 becomes (byte)(26 <<
            // 4) = 0xA0.
            int h = hexString.indexOf(chars[spos++]);
            if (h < 0) throw new IllegalArgumentException("0~9 or A~F " + h);
            retData[retPos] = (byte)((h & 0xff) << 4);
            int l = hexString.indexOf(chars[spos++]);
            if (l < 0) throw new IllegalArgumentException("0~9 or A~F " + l);
            // Masking with 0xf maps the lower-case half back to 0 to 15, so "aB" gives 0xA0 | 0xB
            // = 0xAB.
            retData[retPos] |= (byte)(l & 0xf);
        }
        return retData;
    }
}
