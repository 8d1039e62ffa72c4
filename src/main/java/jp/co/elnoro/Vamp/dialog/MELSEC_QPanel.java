/*
 * Shows three text fields (network number, PC number and R size, defaulting to 0, 255 and 32) in
 * one Swing row, and through the PlcParam interface getPlcParams joins their contents into one
 * tab-separated string starting with MELSEC_Q.
 */
package jp.co.elnoro.Vamp.dialog;

import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import jp.co.elnoro.Vamp.VampBundle;

public class MELSEC_QPanel extends JPanel implements PlcParam {
    private int nextNode;
    FlowLayout flowLayout1 = new FlowLayout();
    JTextField NodeNo = new JTextField();
    JTextField RSize = new JTextField();
    JTextField NetNo = new JTextField();

    public MELSEC_QPanel(int nextNode) {
        this.nextNode = nextNode;
        this.setLayout(flowLayout1);
        NetNo.setText("0");
        NetNo.setPreferredSize(new Dimension(19, 21));
        NodeNo.setText("255");
        NodeNo.setPreferredSize(new Dimension(31, 21));
        RSize.setText("32"); //$NON-NLS-1$
        RSize.setPreferredSize(new Dimension(25, 21));
        this.add(new JLabel(VampBundle.getString("net_no")), null); //$NON-NLS-1$
        this.add(NetNo, null);
        this.add(new JLabel(VampBundle.getString("pc_no")), null); //$NON-NLS-1$
        this.add(NodeNo, null);
        this.add(new JLabel(VampBundle.getString("R_size")), null); //$NON-NLS-1$
        this.add(RSize, null);
        this.add(new JLabel(VampBundle.getString("R_sizeUnit")), null); //$NON-NLS-1$
    }
    /**
     * Field text is copied unchecked, so the defaults give MELSEC_Q, 0, 255 and 32 separated by
     * tabs, and an empty field leaves an empty slot.
     */
    public String getPlcParams() {
        return "MELSEC_Q" + //$NON-NLS-1$
            "\t" + NetNo.getText() + //$NON-NLS-1$
            "\t" + NodeNo.getText() + //$NON-NLS-1$
            "\t" + RSize.getText(); //$NON-NLS-1$
    }
}
