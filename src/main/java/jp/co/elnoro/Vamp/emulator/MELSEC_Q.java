/*
 * Emulates a PLC that answers MC3E command frames, keeping bit devices as PlcBitMemory and word
 * devices as PlcWordMemory. setPlcParam must run before anything else. It builds the converter,
 * the name-keyed memoryMap used by the PlcControl methods, and the device-code memKindMap used by
 * frames. recvPerformed counts each accepted frame and handles only subcommand 0x0000 with command
 * 0x0401 or 0x1401. commandRead and commandWrite resolve the device code and call the area,
 * turning a missing device or a bad range into an error reply.
 */
package jp.co.elnoro.Vamp.emulator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import jp.co.elnoro.Vamp.Util;
import jp.co.elnoro.Vamp.emulator.converter.MC3E;

/**
 * Qシリーズエミュレータクラスです。<br>
 * コマンド受信時、受信データをMC3E形式に変換し、
 * メモリ処理を行います。<br>
 */
public class MELSEC_Q extends AbstractPlc {
    /** Rファイルレジスタ使用ブロック数 */
    private int fileRegisterSize;
    /** メモリエリアマップ */
    private Map memoryMap;
    /** メモリ種別マップ */
    private Map memKindMap;
    /** コマンド変換 */
    private MC3E converter;

    /**
     * MC3Eパラメータ、Rファイルレジスタ使用ブロック数を設定します。<br>
     * また、メモリエリアを生成します。<br>
     *
     * @param st PLC設定パラメータ
     * @see jp.co.elnoro.Vamp.emulator.AbstractPlc#setPlcParam
     */
    public void setPlcParam(StringTokenizer st) {
        // Tokens are read tab-separated: two numbers for the converter, then the R block count.
        converter = new MC3E(Integer.parseInt(st.nextToken("\t")),
                Integer.parseInt(st.nextToken("\t")));
        fileRegisterSize = Integer.parseInt(st.nextToken("\t"));
        // The block count is capped at 1018, so R holds at most 1018 * 1024 = 1,042,432 words. For
        // example, 2 blocks give 2048 words, at addresses 0 to 2047.
        if (1018 < fileRegisterSize) {
            fileRegisterSize = 1018;
        }
        /* メモリエリア生成 */
        memoryMap = new HashMap();
        // Bit areas are sized and addressed in bits, but reads and writes still move 16-bit words.
        // For example, one word from X address 16 covers bits 16 to 31.
        memoryMap.put("X(Bit)", new PlcMemory.PlcBitMemory(8192));
        memoryMap.put("Y(Bit)", new PlcMemory.PlcBitMemory(8192));
        memoryMap.put("M(Bit)", new PlcMemory.PlcBitMemory(8192));
        memoryMap.put("L(Bit)", new PlcMemory.PlcBitMemory(8192));
        memoryMap.put("B(Bit)", new PlcMemory.PlcBitMemory(8192));
        memoryMap.put("SM(Bit)", new PlcMemory.PlcBitMemory(2048));
        // Word areas are sized in words, two bytes each.
        memoryMap.put("D", new PlcMemory.PlcWordMemory(12288));
        memoryMap.put("W", new PlcMemory.PlcWordMemory(8192));
        memoryMap.put("R", new PlcMemory.PlcWordMemory(fileRegisterSize * 1024));
        memoryMap.put("SD", new PlcMemory.PlcWordMemory(2048));

        /* F/Wと領域コードを関連付け */
        memKindMap = new HashMap();
        /* ビットデバイス */
        memKindMap.put(new Integer(0x9c), memoryMap.get("X(Bit)"));
        memKindMap.put(new Integer(0x9d), memoryMap.get("Y(Bit)"));
        memKindMap.put(new Integer(0x90), memoryMap.get("M(Bit)"));
        memKindMap.put(new Integer(0x92), memoryMap.get("L(Bit)"));
        memKindMap.put(new Integer(0xa0), memoryMap.get("B(Bit)"));
        memKindMap.put(new Integer(0x91), memoryMap.get("SM(Bit)"));
        /* ワードデバイス */
        memKindMap.put(new Integer(0xa8), memoryMap.get("D"));
        memKindMap.put(new Integer(0xb4), memoryMap.get("W"));
        // Codes 0xb0 and 0xaf both reach the same R object.
        memKindMap.put(new Integer(0xb0), memoryMap.get("R"));
        memKindMap.put(new Integer(0xaf), memoryMap.get("R"));
        memKindMap.put(new Integer(0xa9), memoryMap.get("SD"));
    }
    
    /**
     * PLCの設定値を文字列で取得します。<br>
     *
     * @return PLCの設定値
     * @see jp.co.elnoro.Vamp.emulator.AbstractPlc#getPlcParam()
     */
    public String getPlcParam() {
        // Writes the tab-separated fields name, port, the class name createPlc loads, the
        // converter's parameter text and the R block count. Because the count is stored after
        // capping, an input above 1018 comes back as 1018.
        return getName() + "\t" + String.valueOf(getPortNo()) + "\tMELSEC_Q\t" + 
                converter.getParam() + "\t" + String.valueOf(fileRegisterSize);
    }

    /**
     * PLCのステータスを返します。<br>
     *
     * @return PLCのステータス
     * @see jp.co.elnoro.Vamp.emulator.AbstractPlc#getPlcInfo()
     */
    public String getPlcInfo() {
        return "MELSEC_Q " + converter.getInfo() + " R " +
                String.valueOf(fileRegisterSize);
    }

    /**
     * メモリエリア名リストを取得します。<br>
     *
     * @return メモリエリア名リスト
     * @see jp.co.elnoro.Vamp.emulator.PlcControl#getPlcMemNames()
     */
    public List getPlcMemNames() {
        // Names sort as strings: B(Bit), D, L(Bit), M(Bit), R, SD, SM(Bit), W, X(Bit), Y(Bit).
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
        // An unknown name is ignored. A range outside the area throws from the area's setData, and
        // that exception is not caught here.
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
        return 0;
    }

    /**
     * コマンドを受信します。<br>
     * 受信メッセージから応答電文を作成、返信します。<br>
     * 一括読み出し/一括書込みでは
     * <code>commandRead</code>、<code>commandWrite</code>を呼び出します。<br>
     *
     * @param recvData 受信データ
     * @return 応答メッセージ
     * @see MELSEC_Q#commandRead()
     * @see MELSEC_Q#commandWrite()
     * @see jp.co.elnoro.Vamp.receiver.RecvListener#recvPerformed
     */
    public byte[] recvPerformed(byte[] recvData) {
        /* 受信ステータスが不可の場合には処理しない */
        if (!getStat()) {
            // A disabled PLC answers null, and the frame is not counted.
            return null;
        }
        if (!converter.checkCommand(recvData)) {
            // A frame that checkCommand rejects gets null and is not counted.
            return null;
        }
        /* カウンタインクリメント */
        incCount();
        // A nonzero subcommand, or any command other than the two below, is still counted and is
        // answered with error 0x0050.
        if (converter.getSubCommandCode() == 0x0000) {
            switch (converter.getCommandCode()) {
            case 0x0401:
                /* メモリ領域読み出し */
                return commandRead();
            case 0x1401:
                /* メモリ領域書込み */
                return commandWrite();
            }
        }
        /* コマンド対象外 */
        return converter.createErrorResponse(0x0050);
    }

    /**
     * 読み出しコマンドを行い、応答メッセージを返します。<br>
     * コマンドから対象デバイス、対象アドレス、対象点数を読み取り、
     * 対象データを取得し応答メッセージを作成します。<br>
     *
     * @return 応答メッセージ
     */
    private byte[] commandRead() {
        int addr = converter.getDeviceAdder();
        int wlen = converter.getDeviceLength();
        // The device length is passed on as a word count. For bit devices each word takes 16 bits,
        // so a length of 2 from X address 0 reads bits 0 to 31 into 4 bytes.
        PlcMemory mem = (PlcMemory) memKindMap.get(new Integer(converter.getDeviceCode()));
        if (mem != null) {
            byte[] data = mem.getData(addr, wlen);
            if (data != null) {
                return converter.createResponse(data);
            } else {
                // A negative address or length, or a range past the area, makes getData return
                // null, which is answered with 0x0002.
                return converter.createErrorResponse(0x0002);
            }
        } else {
            /* 対象デバイスなし */
            return converter.createErrorResponse(0x0056);
        }
    }
    
    /**
     * 書き込みコマンドを行い、応答メッセージを返します。<br>
     * コマンドから対象デバイス、対象アドレスを読み取り、
     * 対象アドレスにデータを設定します。<br>
     *
     * @return 応答メッセージ
     */
    private byte[] commandWrite() {
        int addr = converter.getDeviceAdder();
        PlcMemory mem = (PlcMemory) memKindMap.get(new Integer(converter.getDeviceCode()));
        if (mem != null) {
            try {
                // Both area types throw an IndexOutOfBoundsException, or a subclass of it, when
                // the address runs out of range, and that is answered with 0x0002.
                mem.setData(addr, converter.getData());
            } catch (IndexOutOfBoundsException ex) {
                return converter.createErrorResponse(0x0002);
            }
            // A successful write gets a reply with no data.
            return converter.createResponse(null);
        } else {
            /* 対象デバイスなし */
            return converter.createErrorResponse(0x0056);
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
