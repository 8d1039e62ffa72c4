/*
 * Emulates a PLC that answers command frames through the FINS converter, with the same command
 * handling as CS1 but a different memory layout. setPlcParam must run first to build the converter
 * and both maps. The names CIO and AR hold one shared PlcWordMemory, where AR word n is CIO word
 * 0xb00+n. So the PlcControl methods shift AR addresses by 0xb00, while frames with code 0x80
 * reach AR just by addressing from 0xb00 upward. Only codes 0x80, 0x82 and 0x90+i resolve to an
 * area.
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
 * CVM1エミュレータクラスです。<br>
 * コマンド受信時、受信データをCVM1形式FINSに変換し、
 * メモリ処理を行います。<br>
 * その他、本体はCS1と同様です。<br>
 */
public class CVM1 extends AbstractPlc {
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
     * @see jp.co.elnoro.Vamp.emulator.CVM1#commandRead()
     * @see jp.co.elnoro.Vamp.emulator.CVM1#commandWrite()
     * @see jp.co.elnoro.Vamp.receiver.RecvListener#recvPerformed
     */
    public byte[] recvPerformed(byte[] recvData) {
        /* 受信ステータスが不可の場合には処理しない */
        if (!getStat()) {
            // A disabled PLC answers null, and the frame is not counted.
            return null;
        }
        if (!converter.checkCommand(recvData)) {
            // A frame that checkCommand rejects gets null and is not counted either.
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
        // Reads the whole 13-word STAT area as 26 bytes.
        case 0x0601:
            /* コントローラーデータ読み出し */
            return converter.getResponse(
                    ((PlcMemory) memoryMap.get("STAT")).getData(0, 13));
        case 0x0701:
            /* クロックデータ読み出し */
            return converter.getTimeResponse(getPlcTime());
        // The Calendar passed here is the same object the clock advances each second.
        case 0x0702:
            /* クロックデータ書き込み */
            return converter.setTimeResponse(getPlcTime());
        default:
            /* コマンド対象外 */
            return converter.getErrorResponse(0x401);
        }
    }

    /**
     * FINSパラメータ、EMバンク数を設定します。<br>
     * また、メモリエリアを生成します。<br>
     * CIOとARはエリアを共用します。<br>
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
        memoryMap.put("STAT", new PlcMemory.PlcWordMemory(13));
        /* AR領域を内部的にCIOと共用 */
        memoryMap.put("CIO", new PlcMemory.PlcWordMemory(3328));
        // One object sits under both names, so a write through either name shows in the other, and
        // getPlcMemNames lists it twice.
        memoryMap.put("AR", memoryMap.get("CIO"));
        // DM holds 24576 words, at addresses 0 to 24575.
        memoryMap.put("DM", new PlcMemory.PlcWordMemory(24576));
        /* EMバンク生成 */
        for (int i = 0; i < emBancks && i < 0x08; i++) {
            // Up to 8 banks are built, EM0 to EM7, each holding 32766 words. A larger count is cut
            // to 8, and a count of zero or less makes none.
            memoryMap.put("EM" + Integer.toHexString(i),
                    new PlcMemory.PlcWordMemory(32766));
        }
        /* F/Wと領域コードを関連付け */
        memKindMap = new HashMap();
        // Codes 0xb0 to 0xb3 and the 0xa0 range that CS1 maps are absent here, so frames using
        // them get 0x1101.
        memKindMap.put(new Integer(0x80), memoryMap.get("CIO"));
        memKindMap.put(new Integer(0x82), memoryMap.get("DM"));
        for (int i = 0; i < emBancks && i < 0x08; i++) {
            memKindMap.put(new Integer(0x90 + i), memoryMap.get("EM" + Integer.toHexString(i)));
        }
    }

    /**
     * PLCの設定値を文字列で取得します。<br>
     *
     * @return PLCの設定値
     * @see jp.co.elnoro.Vamp.emulator.AbstractPlc#getPlcParam()
     */
    public String getPlcParam() {
        // Uses the same field order as CS1.getPlcParam, with CVM1 as the class name createPlc
        // loads.
        return getName() + "\t" + String.valueOf(getPortNo()) + "\tCVM1\t" + 
                converter.getParam() + "\t" + String.valueOf(emBancks);
    }

    /**
     * PLCのステータスを返します。<br>
     *
     * @return PLCのステータス
     * @see jp.co.elnoro.Vamp.emulator.AbstractPlc#getPlcInfo()
     */
    public String getPlcInfo() {
        return "CVM1 " + converter.getInfo() + " EM " +
                String.valueOf(emBancks);
    }

    /**
     * メモリエリア名リストを取得します。<br>
     *
     * @return メモリエリア名リスト
     * @see jp.co.elnoro.Vamp.emulator.PlcControl#getPlcMemNames()
     */
    public List getPlcMemNames() {
        // Both AR and CIO appear in the list, although they are one area.
        List list = new ArrayList(memoryMap.keySet());
        Collections.sort(list);
        return list;
    }

    /**
     * メモリエリアにデータを設定します。<br>
     * ARエリアを指定した際には0x0b00を加算して設定します。<br>
     *
     * @param memName メモリエリア名
     * @param addr 先頭アドレス
     * @param data 設定データ
     * @see jp.co.elnoro.Vamp.emulator.PlcControl#writePlcMem
     */
    public void writePlcMem(String memName, int addr, byte[] data) {
        PlcMemory mem = (PlcMemory) memoryMap.get(memName);
        if (mem != null) {
            // An AR address n is written at CIO word 0xb00+n; for example, AR 5 lands at CIO word
            // 0xb05.
            if ("AR".equals(memName)) {
                addr += 0xb00;
            }
            // A range outside the area is not caught here, so the IndexOutOfBoundsException
            // reaches the caller.
            mem.setData(addr, data);
        }
    }

    /**
     * メモリエリアのデータを取得します。<br>
     * ARエリアを指定した際には0x0b00を加算してデータを取得します。<br>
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
            if ("AR".equals(memName)) {
                // Applies the same shift as writePlcMem, so AR 0 reads CIO word 0xb00.
                addr += 0xb00;
            }
            return mem.getData(addr, wordLen);
        }
        return null;
    }

    /**
     * メモリサイズの最大アドレスを取得します。<br>
     * ARエリアを指定した際には0x0b00を減算してメモリサイズを取得します。<br>
     *
     * @param memName メモリエリア名
     * @return メモリエリアの最大値
     * @see jp.co.elnoro.Vamp.emulator.PlcControl#getPlcMemMax
     */
    public int getPlcMemMax(String memName) {
        PlcMemory mem = (PlcMemory) memoryMap.get(memName);
        if (mem != null) {
            if ("AR".equals(memName)) {
                // CIO has 3328 words, so its maximum is 3327, and AR reports 3327 - 0xb00 = 511.
                return mem.getAddressMax() - 0xb00;
            } else {
                return mem.getAddressMax();
            }
        }
        return 0;
    }

    /**
     * 読み出しコマンドを行い、応答メッセージを返します。<br>
     * コマンドから対象メモリ、対象領域、対象アドレス、対象ビット、
     * 対象ワード長を読み取り、
     * 対象データを取得し応答メッセージを作成します。<br>
     *
     * @return 応答メッセージ
     */
    private byte[] commandRead() {
        Integer kind = new Integer(converter.getMemoryKind());
        int addr = converter.getMemoryAdder();
        int wlen = converter.getWordLength();
        // Under code 0x80, addresses 0x9fc to 0xaff are refused. From 0xb00 up the read stays in
        // the shared CIO/AR object, so no redirect is needed. Past word 3327 getData returns null,
        // which is answered with 0x1104.
        if (0x80 == kind.intValue()) {
            if (0x9fb < addr && addr < 0xb00) {
                return converter.getErrorResponse(0x1104);
            }
        }
        // An unmapped code, including an EM bank that was not built, gets 0x1101.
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
     *
     * @return 応答メッセージ
     */
    private byte[] commandWrite() {
        Integer kind = new Integer(converter.getMemoryKind());
        int addr = converter.getMemoryAdder();
        // Applies the same gap check as commandRead. Writes at 0xb00 and above land in the AR part
        // of the shared area.
        if (0x80 == kind.intValue()) {
            if (0x9fb < addr && addr < 0xb00) {
                return converter.getErrorResponse(0x1104);
            }
        }
        PlcMemory mem = (PlcMemory) memKindMap.get(kind);
        if (mem != null) {
            // arraycopy checks bounds before copying, so a failing write changes nothing and is
            // answered with 0x1104.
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
