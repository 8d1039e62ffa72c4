/*
 * Swing row for the CVM1 tab of the add-PLC dialog. It has the same network, node and EM bank
 * fields as the CS1 tab but a shorter bank list, and getPlcParams turns the entries into a
 * tab-separated string.
 */
package jp.co.elnoro.Vamp.dialog;

import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import jp.co.elnoro.Vamp.VampBundle;

public class CVM1Panel
	extends JPanel
	implements PlcParam {

	/**
	 * Nine choices, so the emitted index runs from 0 for "Non" to 8 for " 7".
	 */
	private final static String[] CVM1_EMB_SEL = new String[] {
		"Non",
		" 0",
		" 1",
		" 2",
		" 3",
		" 4",
		" 5",
		" 6",
		" 7" };
	private int nextNode;
	FlowLayout flowLayout1 = new FlowLayout();
	JTextField NodeNo = new JTextField();
	JComboBox Emb = new JComboBox(CVM1_EMB_SEL);
	JLabel jLabel5 = new JLabel();
	JLabel jLabel4 = new JLabel();
	JLabel jLabel3 = new JLabel();
	JTextField NetNo = new JTextField();
	public CVM1Panel(int nextNode) {
		this.nextNode = nextNode;
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void jbInit() throws Exception {
		this.setLayout(flowLayout1);
		NodeNo.setPreferredSize(new Dimension(25, 21));
		// Preset to the node number that DlgAddPlc computes, which is one past the existing row
		// count.
		NodeNo.setText(String.valueOf(nextNode));
		Emb.setPreferredSize(new Dimension(50, 21));
		// Focus moving onto the combo box does not trigger the input verifier of the component
		// that loses focus.
		Emb.setVerifyInputWhenFocusTarget(false);
		jLabel5.setText(VampBundle.getString("em_bank"));
		jLabel4.setText(VampBundle.getString("node_no"));
		jLabel3.setText(VampBundle.getString("net_no"));
		NetNo.setText("1");
		NetNo.setPreferredSize(new Dimension(25, 21));

		this.add(jLabel3,null);
		this.add(NetNo, null);
		this.add(jLabel4, null);
		this.add(NodeNo, null);
		this.add(jLabel5, null);
		this.add(Emb, null);

	}
	/**
	 * @see jp.co.elnoro.Vamp.dialog.PlcParam#getPlcParams()
	 */
	public String getPlcParams() {
		// Same layout as the CS1 string but tagged CVM1. Choosing " 7" on node 2 with network 1
		// yields "CVM1\t1\t2\t8".
		return "CVM1"+"\t"+NetNo.getText()+"\t"+NodeNo.getText()+"\t"+Emb.getSelectedIndex();
	}
}
