/*
 * Emulates a PLC that answers command frames through the FINS converter and keeps its memory as
 * PlcWordMemory areas. setPlcParam must run first, because it builds the converter, the name-keyed
 * memoryMap and the code-keyed memKindMap that every other method reads. recvPerformed hands a
 * frame to the converter and uses the command kind to pick a reply. Reads and writes resolve an
 * area code through memKindMap, and CIO code 0x80 addresses from 0xb00 up are redirected into AR.
 * The PlcControl methods reach the same area objects by name, so a value written either way is
 * seen by both.
 */
package jp.co.elnoro.Vamp.emulator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import jp.co.elnoro.Vamp.Util;
import jp.co.elnoro.Vamp.emulator.converter.FINS;

/**
 * CS1エミュレータクラスです。<br>
 * コマンド受信時、受信データをCS1形式FINSヘッダに変換し、
 * メモリ処理を行います。<br>
 */
public class CS1 extends AbstractPlc {
    /** EMバンク数 */
    private int emBancks;
    /** メモリエリアマップ */
    private Map memoryMap;
    /** メモリ種別マップ */
    private Map memKindMap;
    /** コマンド変換 */
    private FINS converter;

    /**
     * コマンドを受信します。<br>
     * 受信メッセージから応答電文を作成、返信します。<br>
     * メモリ領域の読み出し/書込みでは
     * <code>commandRead</code>、<code>commandWrite</code>を呼び出します。<br>
     *
     * @param recvData 受信データ
     * @return 応答メッセージ
     * @see jp.co.elnoro.Vamp.emulator.CS1#commandRead()
     * @see jp.co.elnoro.Vamp.emulator.CS1#commandWrite()
     * @see jp.co.elnoro.Vamp.receiver.RecvListener#recvPerformed
     */
    public byte[] recvPerformed(byte[] recvData) {
        /* 受信ステータスが不可の場合には処理しない */
        if (!getStat()) {
            // A disabled PLC answers null before the converter sees the frame, so the command
            // counter does not move.
            return null;
        }
        if (!converter.checkCommand(recvData)) {
            // A frame that checkCommand rejects also gets null and is not counted. Accepted frames
            // are counted even when their kind is unsupported.
            return null;
        }
        /* カウンタインクリメント */
        incCount();
        /* FINSコマンドを取得 */
        switch (converter.getCommandKind()) {
        case 0x0101:
            /* メモリ領域読み出し */
            return commandRead();
        case 0x0102:
            /* メモリ領域書込み */
            return commandWrite();
        // Reads all 13 words of STAT, which is its whole size as built in setPlcParam, giving 26
        // bytes.
        case 0x0601:
            /* コントローラーデータ読み出し */
            return converter.getResponse(
                    ((PlcMemory) memoryMap.get("STAT")).getData(0, 13));
        case 0x0701:
            /* クロックデータ読み出し */
            return converter.getTimeResponse(getPlcTime());
        // The Calendar passed here is the same object the clock advances each second, so any
        // change the converter makes to it becomes the PLC time.
        case 0x0702:
            /* クロックデータ書き込み */
            return converter.setTimeResponse(getPlcTime());
        // Every other command kind is answered with error code 0x401.
        default:
            /* コマンド対象外 */
            return converter.getErrorResponse(0x401);
        }
    }

    /**
     * FINSパラメータ、EMバンク数を設定します。<br>
     * また、メモリエリアを生成します。<br>
     * AR領域はCIO領域と分離して実装しています。<br>
     *
     * @param st PLC設定パラメータ
     * @see jp.co.elnoro.Vamp.emulator.AbstractPlc#setPlcParam
     */
    public void setPlcParam(StringTokenizer st) {
        /* FINSパラメータの設定 */
        converter = new FINS(Integer.parseInt(st.nextToken("\t")), 
                Integer.parseInt(st.nextToken("\t")), 0x00);
        /* EMバンク数設定 */
        emBancks = Integer.parseInt(st.nextToken("\t"));

        /* メモリエリア生成 */
        memoryMap = new HashMap();
        // STAT is sized at 13 words, exactly the amount the 0x0601 reply reads.
        memoryMap.put("STAT", new PlcMemory.PlcWordMemory(13));
        memoryMap.put("CIO", new PlcMemory.PlcWordMemory(6144));
        memoryMap.put("WR", new PlcMemory.PlcWordMemory(512));
        memoryMap.put("HR", new PlcMemory.PlcWordMemory(512));
        memoryMap.put("AR", new PlcMemory.PlcWordMemory(960));
        memoryMap.put("DM", new PlcMemory.PlcWordMemory(32768));
        // At most 13 banks are made, whatever the parameter says, and each is named by its hex
        // index. A count of 13 or more gives EM0 to EM9, EMa, EMb and EMc; a count of zero or less
        // gives none.
        for (int i = 0; i < emBancks && i < 0x0d; i++) {
            memoryMap.put("EM" + Integer.toHexString(i),
                    new PlcMemory.PlcWordMemory(32768));
        }
        /* F/Wと領域コードを関連付け */
        memKindMap = new HashMap();
        // Codes 0x80 and 0xb0 reach the same CIO object. Only 0x80 goes through the address gap
        // check and the AR redirect in commandRead and commandWrite, so 0xb0 reaches every CIO
        // word directly.
        memKindMap.put(new Integer(0x80), memoryMap.get("CIO"));
        memKindMap.put(new Integer(0xb0), memoryMap.get("CIO"));
        memKindMap.put(new Integer(0xb1), memoryMap.get("WR"));
        memKindMap.put(new Integer(0xb2), memoryMap.get("HR"));
        memKindMap.put(new Integer(0xb3), memoryMap.get("AR"));
        memKindMap.put(new Integer(0x82), memoryMap.get("DM"));
        // Banks 0 to 7 get two codes, 0x90+i and 0xa0+i, both mapped to the same object. Banks 8
        // to 12 are reachable only through 0xa8 to 0xac. For example, with 10 banks 0x90..0x97 map
        // to EM0..EM7 and 0xa0..0xa9 map to EM0..EM9.
        for (int i = 0; i < emBancks && i < 0x08; i++) {
            memKindMap.put(new Integer(0x90 + i), memoryMap.get("EM" + Integer.toHexString(i)));
        }
        for (int i = 0; i < emBancks && i < 0x0d; i++) {
            memKindMap.put(new Integer(0xa0 + i), memoryMap.get("EM" + Integer.toHexString(i)));
        }
    }
    
    /**
     * PLCの設定値を文字列で取得します。<br>
     *
     * @return PLCの設定値
     * @see jp.co.elnoro.Vamp.emulator.AbstractPlc#getPlcParam()
     */
    public String getPlcParam() {
        // Fields are tab-separated in the order createPlc reads them: name, port and the class
        // name it loads, then the converter's parameter text and the EM bank count.
        return getName() + "\t" + String.valueOf(getPortNo()) + "\tCS1\t" + 
                converter.getParam() + "\t" + String.valueOf(emBancks);
    }

    /**
     * PLCのステータスを返します。<br>
     *
     * @return PLCのステータス
     * @see jp.co.elnoro.Vamp.emulator.AbstractPlc#getPlcInfo()
     */
    public String getPlcInfo() {
        return "CS1 " + converter.getInfo() + " EM " +
                String.valueOf(emBancks);
    }

    /**
     * メモリエリア名リストを取得します。<br>
     *
     * @return メモリエリア名リスト
     * @see jp.co.elnoro.Vamp.emulator.PlcControl#getPlcMemNames()
     */
    public List getPlcMemNames() {
        // The key set is copied, so the caller may change the list without touching the map. Names
        // sort as strings, so with 13 banks EMa follows EM9, and the order runs AR, CIO, DM, the
        // EM banks, HR, STAT, WR.
        List list = new ArrayList(memoryMap.keySet());
        Collections.sort(list);
        return list;
    }

    /**
     * メモリエリアにデータを設定します。<br>
     *
     * @param memName メモリエリア名
     * @param addr 先頭アドレス
     * @param data 設定データ
     * @see jp.co.elnoro.Vamp.emulator.PlcControl#writePlcMem
     */
    public void writePlcMem(String memName, int addr, byte[] data) {
        PlcMemory mem = (PlcMemory) memoryMap.get(memName);
        // An unknown area name is ignored. A range outside the area is not caught here, so the
        // IndexOutOfBoundsException from PlcWordMemory.setData reaches the caller.
        if (mem != null) {
            mem.setData(addr, data);
        }
    }

    /**
     * メモリエリアのデータを取得します。<br>
     *
     * @param memName メモリエリア名
     * @param addr 先頭アドレス
     * @param wordLen 取得ワード数
     * @return 対象データ
     * @see jp.co.elnoro.Vamp.emulator.PlcControl#readPlcMem
     */
    public byte[] readPlcMem(String memName, int addr, int wordLen) {
        PlcMemory mem = (PlcMemory) memoryMap.get(memName);
        if (mem != null) {
            return mem.getData(addr, wordLen);
        }
        // Null for an unknown name; a known area also yields null when the range falls outside it.
        return null;
    }

    /**
     * メモリエリアの最大値を取得します。<br>
     *
     * @param memName メモリエリア名
     * @return メモリエリアの最大値
     * @see jp.co.elnoro.Vamp.emulator.PlcControl#getPlcMemMax
     */
    public int getPlcMemMax(String memName) {
        PlcMemory mem = (PlcMemory) memoryMap.get(memName);
        if (mem != null) {
            return mem.getAddressMax();
        }
        // Returns 0 for an unknown name; otherwise it returns the last word address, for example
        // 6143 for CIO.
        return 0;
    }

    /**
     * 読み出しコマンドを行い、応答メッセージを返します。<br>
     * コマンドから対象メモリ、対象領域、対象アドレス、対象ビット、
     * 対象ワード長を読み取り、
     * 対象データを取得し応答メッセージを作成します。<br>
     * CIOの0xb00以降のアドレスはAR領域を指します。
     *
     * @return 応答メッセージ
     */
    private byte[] commandRead() {
        Integer kind = new Integer(converter.getMemoryKind());
        int addr = converter.getMemoryAdder();
        int wlen = converter.getWordLength();
        // For code 0x80, addresses 0x9fc to 0xaff are refused, and addresses from 0xb00 up are
        // read from AR instead. For example, 0xb05 reads AR word 5. AR has 960 words, so 0x80
        // addresses up to 0xebf map into it, and anything beyond that fails in getData.
        if (0x80 == kind.intValue()) {
            if (0x9fb < addr && addr < 0xb00) {
                return converter.getErrorResponse(0x1104);
            } else if (0xb00 <= addr) {
                kind = new Integer(0xb3);
                addr -= 0xb00;
            }
        }
        // An unmapped code, including an EM code for a bank that was not built, gets 0x1101. A
        // range outside the area makes getData return null, which is answered with 0x1104.
        PlcMemory mem = (PlcMemory) memKindMap.get(kind);
        if (mem != null) {
            byte[] data = mem.getData(addr, wlen);
            if (data != null) {
                return converter.getResponse(data);
            } else {
                return converter.getErrorResponse(0x1104);
            }
        } else {
            return converter.getErrorResponse(0x1101);
        }
    }
    
    /**
     * 書き込みコマンドを行い、応答メッセージを返します。<br>
     * コマンドから対象メモリ、対象領域、対象アドレス、対象ワード長を読み取り、
     * 対象アドレスにデータを設定します。<br>
     * CIOの0xb00以降のアドレスはAR領域を指します。
     *
     * @return 応答メッセージ
     */
    private byte[] commandWrite() {
        // Applies the same 0x80 gap check and AR redirect as commandRead. The length comes from
        // the data the converter extracts rather than from a word count.
        Integer kind = new Integer(converter.getMemoryKind());
        int addr = converter.getMemoryAdder();
        if (0x80 == kind.intValue()) {
            if (0x9fb < addr && addr < 0xb00) {
                return converter.getErrorResponse(0x1104);
            } else if (0xb00 <= addr) {
                kind = new Integer(0xb3);
                addr -= 0xb00;
            }
        }
        PlcMemory mem = (PlcMemory) memKindMap.get(kind);
        if (mem != null) {
            // System.arraycopy checks bounds before copying, so a write at a negative address or
            // one that runs past the area changes nothing. It is answered with 0x1104.
            try {
                mem.setData(addr, converter.getData());
            } catch (IndexOutOfBoundsException ex) {
                return converter.getErrorResponse(0x1104);
            }
            // A successful write is answered through getErrorResponse with code 0x0000.
            return converter.getErrorResponse(0x0000);
        } else {
            return converter.getErrorResponse(0x1101);
        }
    }

    /**
     * 受信メッセージを文字列で取得します。<br>
     *
     * @return 受信メッセージの16進表示文字列
     * @see jp.co.elnoro.Vamp.emulator.PlcControl#getRecvMessage
     */
    public String getRecvMessage() {
        return Util.toString(converter.getRecvData());
    }

    /**
     * 送信メッセージを文字列で取得します。<br>
     *
     * @return 送信メッセージの16進表示文字列
     * @see jp.co.elnoro.Vamp.emulator.PlcControl#getSendMessage
     */
    public String getSendMessage() {
        return Util.toString(converter.getSendData());
    }
}
