/*
 * Shows network and node number fields for SYSNET settings in one Swing row; getPlcParams returns
 * SYSNET, the two field texts and a fixed 0, separated by tabs.
 */
package jp.co.elnoro.Vamp.dialog;

import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import jp.co.elnoro.Vamp.VampBundle;

public class SYSNETPanel extends JPanel implements PlcParam {
    private int nextNode;
    FlowLayout flowLayout1 = new FlowLayout();
    JTextField NodeNo = new JTextField();
    JLabel jLabel5 = new JLabel();
    JLabel jLabel4 = new JLabel();
    JLabel jLabel3 = new JLabel();
    JTextField NetNo = new JTextField();

    public SYSNETPanel(int nextNode) {
        // nextNode must be set before jbInit, which uses it as the default node number; setup
        // errors are only printed.
        this.nextNode = nextNode;
        try {
            jbInit();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
    private void jbInit() throws Exception {
        this.setLayout(flowLayout1);
        NodeNo.setPreferredSize(new Dimension(25, 21));
        NodeNo.setText(String.valueOf(nextNode));
        jLabel4.setText(VampBundle.getString("node_no")); //$NON-NLS-1$
        jLabel3.setText(VampBundle.getString("net_no")); //$NON-NLS-1$
        NetNo.setText("1"); //$NON-NLS-1$
        NetNo.setPreferredSize(new Dimension(25, 21));
        this.add(jLabel3, null);
        this.add(NetNo, null);
        this.add(jLabel4, null);
        this.add(NodeNo, null);
        this.add(jLabel5, null);
    }
    /**
     * The last slot is the constant 0, giving the same four-field shape as the MELSEC_Q string;
     * the defaults with nextNode 3 yield SYSNET, 1, 3, 0.
     */
    public String getPlcParams() {
        return "SYSNET" + //$NON-NLS-1$
            "\t" + NetNo.getText() + //$NON-NLS-1$
            "\t" + NodeNo.getText() + //$NON-NLS-1$
                "\t" + 0; //$NON-NLS-1$
    }
}
