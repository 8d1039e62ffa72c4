/*
 * Gives word-based byte access to one PLC memory area, with two kinds of storage. PlcBitMemory
 * keeps one boolean per bit and packs 16 of them per word. PlcWordMemory keeps two raw bytes per
 * word. getData returns null for a range outside the area. setData does no check of its own, so an
 * IndexOutOfBoundsException escapes, and the emulators' command handlers catch it.
 */
package jp.co.elnoro.Vamp.emulator;

import java.io.Serializable;

/**
 * PLCメモリインターフェースです。<br>
 *
 * @see jp.co.elnoro.Vamp.emulator.PlcControl
 */
public interface PlcMemory {
    /**
     * 指定アドレスからのデータをバイト列で返します。<br>
     *
     * @param addr 先頭アドレス
     * @param wsize 取得ワード数
     * @return 取得データ（範囲外の場合は<code>null</code>）
     */
    public byte[] getData(int addr, int wsize);

    /**
     * 指定アドレスにデータを設定します。<br>
     *
     * @param addr 先頭アドレス
     * @param srcdata 設定データ（バイト列）
     */
    public void setData(int addr, byte[] srcdata);
    
    /**
     * この領域における最大アドレスを返します。<br>
     *
     * @return 当該領域の最大アドレス
     */
    public int getAddressMax(); 

    /**
     * ビットデータクラスです。<br>
     * 指定ビット数でビットデータ長を確保します。<br>
     *
     */
    class PlcBitMemory implements PlcMemory, Serializable {
        /** ビットデータ配列 */
        private boolean[] data;
        
        /**
         * 初期化のために準備されたコンストラクタです。<br>
         */
        public PlcBitMemory() {
        }

        /**
         * コンストラクタです。<br>
         *
         * @param bitSize 想定するデータサイズ（ビットデータサイズ）
         */
        public PlcBitMemory(int bitSize) {
            // One spare slot is added, so 8192 bits give 8193 slots.
            data = new boolean[bitSize + 1];
        }

        /**
         * 指定したビットアドレスからワード単位でデータをバイト列にして取得します。<br>
         * 各ワードは上位バイト、下位バイトの順に格納されます。<br>
         *
         * @param addr 取得開始ビットアドレス
         * @param wsize 取得ワード数
         * @return 指定したアドレスの先頭からwsize(ワード)のバイト列（範囲外の場合は<code>null</code>）
         */
        public byte[] getData(int addr, int wsize) {
            // Bounds are summed as long, so a huge wsize * 16 cannot wrap around to a small value
            // and pass. A word count of 0 returns an empty array.
            if (addr < 0 || wsize < 0
                    || data.length < (long) addr + (long) wsize * 16) {
                return null;
            }
            /* 1ワード当たり2バイト */
            byte[] ret = new byte[wsize * 2];
            /* 置換順を強制 */
            for (int i = 0; i + 1 < ret.length; i+=2) {
                /* アドレス計算 */
                int offset = addr + i * 8;
                /* 下位ﾊﾞｲﾄから返す */
                ret[i + 1] = getByte(offset);
                /* 上位ﾊﾞｲﾄ */
                ret[i] = getByte(offset + 8);
            }
            // Word k covers bits addr+16k onward: its first 8 bits form the second byte and the
            // next 8 form the first. For example, with addr 0 and bits 0 and 9 set, the result is
            // {0x02, 0x01}.
            return ret;
        }

        /**
         * 指定したビットアドレスからデータを設定します。<br>
         * バイト列は上位バイト、下位バイトの順のワード単位で扱います。<br>
         *
         * @param addr 設定開始ビットアドレス
         * @param srcdata 設定データ（バイト列）
         */ 
        public void setData(int addr, byte[] srcdata) {
            /* 置換順を強制 */
            for (int i = 0; i + 1 < srcdata.length; i+=2) {
                /* アドレス計算 */
                int offset = addr + i * 8;
                /* 下位ﾊﾞｲﾄ設定 */
                setByte(offset, srcdata[i + 1]);
                /* 上位ﾊﾞｲﾄ */
                setByte(offset + 8, srcdata[i]);
            }
        }

        /**
         * {@inheritDoc}
         */
        public int getAddressMax() {
            // For 8192 bits, this gives 8193 - 17 = 8176.
            return data.length - 17; /* 余分な1bitと1ワード分(16bit)を差し引く */
        }
        
        /**
         * 指定バイトのデータを取得します。<br>
         *
         * @param addr 取得アドレス
         * @return データ
         */
        private byte getByte(int addr) {
            /* データ変換 */
            int mask = 0x01;
            byte ret = 0x00;
            // Slot addr becomes bit 0 of the byte (mask 0x01), and slot addr+7 becomes bit 7.
            for (int i = addr; i < addr + 8; i++) {
                if (data[i]) {
                    ret |= mask;
                }
                mask <<= 1;
            }
            return ret;
        }
        
        /**
         * 指定バイトデータを設定します。<br>
         *
         * @param addr 設定アドレス
         * @param srcData 設定データ
         */
        private void setByte(int addr, byte srcData) {
            /* データ変換 */
            int mask = 0x01;
            // All 8 slots are written, so slots whose bit is 0 in srcData are cleared, and
            // srcData's bit 0 goes to slot addr.
            for (int i = addr; i < addr + 8; i++) {
                if ((srcData & mask) != 0) {
                    data[i] = true;
                } else {
                    data[i] = false;
                }
                mask <<= 1;
            }
        }
    }

    /**
     * ワードデータクラスです。<br>
     * ワードサイズでバイトデータ長を確保します。<br>
     *
     */
    class PlcWordMemory implements PlcMemory, Serializable {
        /** バイトデータ配列 */
        private byte[] data;
        
        /**
         * 初期化のために準備されたコンストラクタです。<br>
         */
        public PlcWordMemory() {
        }
        
        /**
         * コンストラクタです。<br>
         *
         * @param wordSize 対象データサイズ（2バイト単位のワード数）
         */
        public PlcWordMemory(int wordSize) {
            // Two bytes per word, so 6144 words give 12288 bytes.
            data = new byte[wordSize * 2];
        }
        
        /**
         * {@inheritDoc}
         */
        public byte[] getData(int addr, int wsize) {
            // The bound is computed in long to avoid int wrap. For a 13-word area, (0, 13) needs
            // 26 bytes and passes, while (1, 13) needs 28 and returns null.
            if (addr < 0 || wsize < 0
                    || data.length < ((long) addr + (long) wsize) * 2) {
                return null;
            }
            byte[] ret = new byte[wsize * 2];
            System.arraycopy(data, addr * 2, ret, 0, wsize * 2);
            return ret;
        }

        /**
         * {@inheritDoc}
         */
        public void setData(int addr, byte[] srcdata) {
            // A negative address or a run past the end makes arraycopy throw before anything is
            // copied. An odd-length source has its last byte copied too.
            System.arraycopy(srcdata, 0, data, addr * 2, srcdata.length);
        }

        /**
         * {@inheritDoc}
         */
        public int getAddressMax() {
            // For 6144 words, this gives 6143.
            return data.length / 2 - 1; /* 最終ワードのアドレス */
        }
    }
}
