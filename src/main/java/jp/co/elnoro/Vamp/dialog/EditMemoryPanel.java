/*
 * Lets the user view and edit one or two words of emulated PLC memory through a PlcControl, chosen
 * by memory kind and address. Each button, radio and click handler either changes state held in
 * the widgets (kind, address text, word size, hex or decimal format) or writes to the PLC. It then
 * calls refresh, which reads the memory again and redraws the value and the 16 bit cells. Reads
 * and writes both pass through a word-swap step, so in two-word mode the word at the higher
 * address forms the upper half of the 32-bit value.
 */
package jp.co.elnoro.Vamp.dialog;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigInteger;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import jp.co.elnoro.Vamp.VampBundle;
import jp.co.elnoro.Vamp.emulator.PlcControl;

public class EditMemoryPanel extends JPanel {
    /**
     * Assigned in the constructor after jbInit; every read, write and address limit goes through
     * it, so refresh must not run before it is set.
     */
    private PlcControl plc;
    private Frame parent;


    /**
     * Keep the word-size (1 W / 2 W) and format (HEX / decimal) choices mutually exclusive;
     * getPlcData, setPlcData and refresh read these selections on each call instead of caching
     * them.
     */
    ButtonGroup btnGroup1 = new ButtonGroup();
    ButtonGroup btnGroup2 = new ButtonGroup();
    JPanel jPanel22 = new JPanel();
    JPanel jPanel3 = new JPanel();
    JRadioButton decRadio = new JRadioButton();
    JPanel jPanel2 = new JPanel();
    JRadioButton hexRadio = new JRadioButton();
    JComboBox memoryKind = new JComboBox();
    JPanel jPanel1 = new JPanel();
    JButton writeButton = new JButton();
    JTextField inputData = new JTextField();
    JTextField memoryAddress = new JTextField();
    JLabel viewData = new JLabel();
    GridLayout gridLayout1 = new GridLayout();
    JPanel jPanel21 = new JPanel();
    JLabel jLabel5 = new JLabel();
    JRadioButton word2Radio = new JRadioButton();
    JRadioButton word1Radio = new JRadioButton();
    JLabel jLabel3 = new JLabel();
    JLabel jLabel2 = new JLabel();
    JLabel jLabel1 = new JLabel();
    GridLayout gridLayout2 = new GridLayout();
    JButton stepDecButton = new JButton();
    JButton decButton = new JButton();
    JButton incButton = new JButton();
    JButton stepIncButton = new JButton();
    FlowLayout flowLayout1 = new FlowLayout();
    FlowLayout flowLayout2 = new FlowLayout();
    JPanel jPanel4 = new JPanel();
    JLabel jLabel4 = new JLabel();
    JLabel bitView3 = new JLabel();
    JLabel jLabel7 = new JLabel();
    JLabel bitView2 = new JLabel();
    JLabel bitView1 = new JLabel();
    JLabel bitView0 = new JLabel();
    JLabel jLabel11 = new JLabel();

    /**
     * Turns a 4-bit value into four cells, the leftmost being the highest bit, so 6 becomes □■■□;
     * refresh uses it to draw each nibble of the first word.
     */
    static class HexStat {
        static HexStat instance = new HexStat();

        static final String[] STR_STAT = new String[] {
            "□□□□","□□□■","□□■□","□□■■",
            "□■□□","□■□■","□■■□","□■■■",
            "■□□□","■□□■","■□■□","■□■■",
            "■■□□","■■□■","■■■□","■■■■",
        };
        static final String ERR_STAT = "＿＿＿＿";

        private HexStat() {}

        /**
         * Negative input, which refresh passes when no data could be read, yields the underscore
         * pattern; larger values wrap modulo 16, so 17 is drawn like 1.
         */
        static String valueOf(int index) {
            if (index < 0)
                return ERR_STAT;
            index %= 16;
            return STR_STAT[index];
        }
    }

    /**
     * Builds the widgets, fills the memory-kind list from the PLC, selects one-word hex mode and
     * shows the memory at address 0.
     */
    public EditMemoryPanel(Frame parent, PlcControl plc) {
        this.parent = parent;
        try {
            jbInit();
            // plc is assigned before items are added, because adding to the combo box can fire its
            // action listener, which calls refresh and so reads through plc.
            this.plc = plc;
            List list = plc.getPlcMemNames();
            if (list != null) {
                Iterator it = list.iterator();
                while (it.hasNext()) {
                    memoryKind.addItem(it.next());
                }
            }
            // Selections are set before the first refresh, since refresh and getPlcData pick
            // length and format from them.
            word1Radio.setSelected(true);
            hexRadio.setSelected(true);
            refresh();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
    private void jbInit() throws Exception {
        decRadio.setText("BCD");
        decRadio.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                decRadio_actionPerformed(e);
            }
        });
        hexRadio.setText("HEX");
        hexRadio.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                hexRadio_actionPerformed(e);
            }
        });
        memoryKind.setPreferredSize(new Dimension(70, 21));
        memoryKind.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                memoryKind_actionPerformed(e);
            }
        });
        writeButton.setText(VampBundle.getString("commit"));
        inputData.setPreferredSize(new Dimension(80, 21));
        memoryAddress.setPreferredSize(new Dimension(64, 21));
        memoryAddress.setText("0");
        viewData.setBorder(BorderFactory.createLoweredBevelBorder());
        viewData.setPreferredSize(new Dimension(80, 21));
        gridLayout1.setRows(3);
        gridLayout1.setHgap(1);
        gridLayout1.setVgap(1);
        jLabel5.setText(VampBundle.getString("newvalue"));
        word2Radio.setText("2 W");
        word2Radio.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                word2Radio_actionPerformed(e);
            }
        });
        word1Radio.setText("1 W");
        word1Radio.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                word1Radio_actionPerformed(e);
            }
        });
        jLabel3.setText(VampBundle.getString("mem_type"));
        jLabel2.setText(VampBundle.getString("mem_value"));
        jLabel1.setText(VampBundle.getString("mem_add"));
        // Four full-width rows, filled in the order added below: kind and address, bit cells, word
        // size and format, then value and write.
        this.setLayout(gridLayout2);
        gridLayout2.setColumns(1);
        gridLayout2.setRows(4);
        jPanel21.setBorder(BorderFactory.createLoweredBevelBorder());
        jPanel21.setLayout(flowLayout1);
        jPanel22.setBorder(BorderFactory.createLoweredBevelBorder());
        jPanel22.setLayout(flowLayout2);
        stepDecButton.setMargin(new Insets(0, 0, 0, 0));
        stepDecButton.setText("<<");
        stepDecButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                stepDecButton_actionPerformed(e);
            }
        });
        decButton.setPreferredSize(new Dimension(21, 23));
        decButton.setMargin(new Insets(0, 0, 0, 0));
        decButton.setText("<");
        decButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                decButton_actionPerformed(e);
            }
        });
        incButton.setPreferredSize(new Dimension(21, 23));
        incButton.setMargin(new Insets(0, 0, 0, 0));
        incButton.setText(">");
        incButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                incButton_actionPerformed(e);
            }
        });
        stepIncButton.setMargin(new Insets(0, 0, 0, 0));
        stepIncButton.setText(">>");
        stepIncButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                stepIncButton_actionPerformed(e);
            }
        });
        flowLayout1.setVgap(0);
        flowLayout2.setVgap(0);
        jLabel4.setText("15");
        bitView3.setBackground(Color.white);
        bitView3.setBorder(BorderFactory.createLoweredBevelBorder());
        bitView3.setOpaque(true);
        // Matches HexStat.valueOf(0) until the first refresh redraws it.
        bitView3.setText("□□□□");
        bitView3.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                bitView3_mouseClicked(e);
            }
        });
        jLabel7.setText("00");
        bitView2.setBackground(Color.white);
        bitView2.setBorder(BorderFactory.createLoweredBevelBorder());
        bitView2.setOpaque(true);
        bitView2.setText("□□□□");
        bitView2.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                bitView2_mouseClicked(e);
            }
        });
        bitView1.setBackground(Color.white);
        bitView1.setBorder(BorderFactory.createLoweredBevelBorder());
        bitView1.setOpaque(true);
        bitView1.setText("□□□□");
        bitView1.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                bitView1_mouseClicked(e);
            }
        });
        bitView0.setBackground(Color.white);
        bitView0.setBorder(BorderFactory.createLoweredBevelBorder());
        bitView0.setOpaque(true);
        bitView0.setText("□□□□");
        bitView0.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                bitView0_mouseClicked(e);
            }
        });
        jLabel11.setText(VampBundle.getString("click_bit"));
        jPanel22.add(hexRadio, null);
        jPanel22.add(decRadio, null);
        jPanel3.add(jLabel2, null);
        jPanel3.add(viewData, null);
        jPanel3.add(jLabel5, null);
        jPanel3.add(inputData, null);
        jPanel3.add(writeButton, null);
        jPanel21.add(word1Radio, null);
        jPanel21.add(word2Radio, null);
        jPanel2.add(jPanel21, null);
        jPanel2.add(jPanel22, null);
        jPanel1.add(jLabel3, null);
        jPanel1.add(memoryKind, null);
        jPanel1.add(jLabel1, null);
        jPanel1.add(memoryAddress, null);
        jPanel1.add(stepDecButton, null);
        jPanel1.add(decButton, null);
        jPanel1.add(incButton, null);
        jPanel1.add(stepIncButton, null);
        jPanel4.add(jLabel4,null);
        jPanel4.add(bitView3,null);
        jPanel4.add(bitView2,null);
        jPanel4.add(bitView1,null);
        jPanel4.add(bitView0,null);
        jPanel4.add(jLabel7,null);
        jPanel4.add(jLabel11,null);
        btnGroup1.add(word1Radio);
        btnGroup1.add(word2Radio);
        btnGroup2.add(hexRadio);
        btnGroup2.add(decRadio);
        this.add(jPanel1, null);
        this.add(jPanel4,null);
        this.add(jPanel2, null);
        this.add(jPanel3, null);
        writeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                writeButton_actionPerformed(e);
            }
        });
    }
    /**
     * bitView3 shows bits 15 to 12; the click's x position picks one of four equal columns, e.g.
     * x=25 on a 40-pixel label gives 25*4/40 = 2, mask 0x8000>>>2 = 0x2000, bit 13. The bit is
     * toggled in the PLC and the view re-read.
     */
    void bitView3_mouseClicked(MouseEvent e) {
        xorPlcData(0x8000>>>(e.getX()*4/bitView3.getWidth()));
        refresh();
    }
    /**
     * Same scheme one nibble lower: bits 11 to 8.
     */
    void bitView2_mouseClicked(MouseEvent e) {
        xorPlcData(0x0800>>>(e.getX()*4/bitView2.getWidth()));
        refresh();
    }
    /**
     * Bits 7 to 4.
     */
    void bitView1_mouseClicked(MouseEvent e) {
        xorPlcData(0x0080>>>(e.getX()*4/bitView1.getWidth()));
        refresh();
    }
    /**
     * Bits 3 to 0, the rightmost column being bit 0.
     */
    void bitView0_mouseClicked(MouseEvent e) {
        xorPlcData(0x0008>>>(e.getX()*4/bitView0.getWidth()));
        refresh();
    }
    /**
     * Jumps the address by ten whatever the word size; addMemoryAddress clamps the result.
     */
    void stepDecButton_actionPerformed(ActionEvent e) {
        addMemoryAddress(-10);
        refresh();
    }
    void decButton_actionPerformed(ActionEvent e) {
        // In two-word mode the address moves by two so each step shows the next non-overlapping
        // pair.
        if (word2Radio.isSelected()) {
            addMemoryAddress(-2);
        } else {
            addMemoryAddress(-1);
        }
        refresh();
    }
    void incButton_actionPerformed(ActionEvent e) {
        if (word2Radio.isSelected()) {
            addMemoryAddress(2);
        } else {
            addMemoryAddress(1);
        }
        refresh();
    }
    void stepIncButton_actionPerformed(ActionEvent e) {
        addMemoryAddress(10);
        refresh();
    }
    /**
     * Size and format changes need nothing else, as every read and display step looks up the radio
     * state again.
     */
    void word1Radio_actionPerformed(ActionEvent e) {
        refresh();
    }
    void word2Radio_actionPerformed(ActionEvent e) {
        refresh();
    }
    void hexRadio_actionPerformed(ActionEvent e) {
        refresh();
    }
    void decRadio_actionPerformed(ActionEvent e) {
        refresh();
    }
    /**
     * Parses the typed value as hex or base 10 according to the format radio, writes it at the
     * current address, shows the text in upper case and re-reads. Unparsable input, including an
     * empty field, returns without writing and leaves the text as typed.
     */
    private void writeButton_actionPerformed(ActionEvent e) {
        String text;
        text = inputData.getText();
        if (text == null) {
            return;
        }
        long data = 0;
        try {
            if (hexRadio.isSelected()) {
                data = Long.parseLong(text,16);
            } else {
                data = Long.parseLong(text);
            }
        } catch(Exception ex) {
            return;
        }
        // setPlcData keeps only the low 2 or 4 bytes, so the refresh afterwards shows what the PLC
        // now holds, e.g. hex 12345 in one-word mode is stored and shown as 2345.
        setPlcData(data);
        inputData.setText(text.toUpperCase());
        refresh();
    }
    void memoryKind_actionPerformed(ActionEvent e) {
        refresh();
    }


    /**
     * データ表示のリフレッシュ
     */
    public void refresh() {
        // plcDataConvToInt swaps the array in place, so the bit cells are drawn from the raw bytes
        // first and the array is converted only once per call.
        byte[] data;
        data = getPlcData();
        // A bad address text or a null read marks all cells with underscores and shows the error
        // text instead of a value.
        if (data == null) {
            bitView0.setText(HexStat.valueOf(-1));
            bitView1.setText(HexStat.valueOf(-1));
            bitView2.setText(HexStat.valueOf(-1));
            bitView3.setText(HexStat.valueOf(-1));
            viewData.setText("Addr Over!");
            return;
        }
        // data[0] is treated as the high byte and data[1] as the low byte of the first word; in
        // two-word mode only that word's bits are drawn.
        bitView0.setText(HexStat.valueOf(data[1]&0x0F));
        bitView1.setText(HexStat.valueOf((data[1]>>>4)&0x0F));
        bitView2.setText(HexStat.valueOf(data[0]&0x0F));
        bitView3.setText(HexStat.valueOf((data[0]>>>4)&0x0F));
        if (hexRadio.isSelected()) {
            String hexstr;
            // Padding with zeros and keeping the last 4 or 8 digits gives a fixed width; 0x1A
            // becomes 001A, and -1 from bytes FF FF, whose hex string is FFFFFFFF, still shows as
            // FFFF in one-word mode.
            hexstr = "00000000"+Integer.toHexString(plcDataConvToInt(data)).toUpperCase();
            if (word2Radio.isSelected()) {
                viewData.setText(hexstr.substring(hexstr.length()-8));
            } else {
                viewData.setText(hexstr.substring(hexstr.length()-4));
            }
        } else {
            // Decimal shows the signed value, so bytes FF FF read as -1 and 80 00 as -32768.
            viewData.setText(String.valueOf(plcDataConvToInt(data)));
        }
    }
    /**
     * メモリアドレスの変更
     * @param offset 変更量マイナスも可
     */
    private void addMemoryAddress(long offset) {
        // Adds offset to the typed address, clamps it between 0 and the kind's maximum and writes
        // it back to the field; the caller's refresh then reads the new address.
        long addr;

        addr = 0;
        try {
            // Unparsable text counts as 0, so the step starts from address 0.
            addr = Long.parseLong(memoryAddress.getText());
        } catch(Exception ex) {}
        addr += offset;
        long addrMax = plc.getPlcMemMax((String)memoryKind.getSelectedItem());
        // A two-word read also needs address+1, so the top allowed address drops by one.
        if (word2Radio.isSelected()) {
            addrMax -=1;
        }
        // The upper clamp runs first, so a negative maximum still ends at 0; e.g. max 1023,
        // address 1020, +10 gives 1030, clamped to 1023 (1022 in 2 W).
        if (addrMax < addr)
            addr = addrMax;
        if (addr < 0)
            addr = 0;
        memoryAddress.setText(String.valueOf(addr));
    }
    /**
     * PLCメモリの指定bitを反転
     * @param mask ビットマスク
     */
    private void xorPlcData(int mask) {
        // Reads the current value, flips the masked bits and writes the same number of words back;
        // nothing happens if the read gives null. Masks from the bit cells reach only bits 0 to
        // 15, the low half of the converted value, which is the word at the typed address.
        byte[] data;
        data = getPlcData();
        if (data != null) {
            int srcdata;
            srcdata = plcDataConvToInt(data);
            srcdata ^= mask;
            setPlcData(srcdata);
        }
    }
    /**
     * PLCメモリデータ読み出し
     */
    private byte[] getPlcData() {
        // Returns the raw bytes for one or two words at the typed address, or null when the
        // address does not parse as an int; whatever readPlcMem returns, null included, is passed
        // on to the caller.
        String memkind;
        int addr = 0;
        int len = 1;

        memkind = (String)memoryKind.getSelectedItem();
        try {
            addr = Integer.parseInt(memoryAddress.getText());
        } catch (Exception e) {
            return null;
        }
        if (word2Radio.isSelected()) {
            len = 2;
        }
        // len counts words; setPlcData sends two bytes per word.
        return plc.readPlcMem(memkind,addr,len);
    }
    /**
     * PLCメモリデータ書き込み
     * @param data 書き込む数値
     */
    private void setPlcData(long data) {
        // Converts data to two bytes per selected word and writes it at the typed address.
        int len = 1;
        if (word2Radio.isSelected()) {
            len = 2;
        }
        // Bytes above the length are dropped, so 0x12345 with one word becomes 23 45.
        byte[] bdata = plcDataConvToByteArray(data, len * 2);

        String memkind = (String)memoryKind.getSelectedItem();
        int addr;
        // A bad address or a failed write is ignored; the following refresh shows the error state
        // or the unchanged value.
        try {
            addr = Integer.parseInt(memoryAddress.getText());
            plc.writePlcMem(memkind,addr,bdata);
        } catch (Exception e) {
        }
    }
    /**
     * PLCデータのエンディアン変換
     * @param data バイト配列
     * @return エンディアン変形後の数値
     */
    private int plcDataConvToInt(byte[] data) {
        // With four or more bytes, the first two and next two bytes trade places in the caller's
        // array: 12 34 56 78 becomes 56 78 12 34, making the word at address+1 the upper half.
        if (4<=data.length) {
            // ワード単位のリトルエンディアン
            byte[] bb = new byte[2];
            System.arraycopy(data, 0, bb, 0, 2);
            System.arraycopy(data, 2, data, 0, 2);
            System.arraycopy(bb, 0, data, 2, 2);
        }
        // BigInteger reads the bytes as a signed big-endian number, so one word FF FF gives -1;
        // intValue keeps the low 32 bits.
        BigInteger bi = new BigInteger(data);
        return bi.intValue();
    }
    /**
     * PLCデータのエンディアン逆変換
     * @param data
     * @return 書き込みバイト配列
     */
    private byte[] plcDataConvToByteArray(long data, int byteLen) {
        // Stores data big-endian from the last byte backwards, shifting right eight bits per byte;
        // e.g. 0x56781234 with byteLen 4 gives 56 78 12 34.
        byte[] ret = new byte[byteLen];
        for (int i = byteLen - 1; 0<=i; i--) {
            ret[i] = (byte)(data & 0xFF);
            data >>= 8;
        }
        // Undoes the swap done by plcDataConvToInt: 56 78 12 34 becomes 12 34 56 78, so the low
        // word goes to the typed address.
        if (4<=ret.length) {
            byte[] bb = new byte[2];
            System.arraycopy(ret, 0, bb, 0, 2);
            System.arraycopy(ret, 2, ret, 0, 2);
            System.arraycopy(bb, 0, ret, 2, 2);
        }
        return ret;
    }
}
