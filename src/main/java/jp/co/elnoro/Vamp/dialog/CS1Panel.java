/*
 * Swing row for the CS1 tab of the add-PLC dialog. It lays out network number, node number and EM
 * bank fields, fills them with defaults, and getPlcParams turns the current entries into a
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

public class CS1Panel
	extends JPanel
	implements PlcParam {

	/**
	 * Bank choices. getPlcParams emits the list position, not the label, so "Non" is 0, " 0" is 1
	 * and " C" is 13.
	 */
	private final static String[] CS1_EMB_SEL =
		new String[] {
			"Non",
			" 0",
			" 1",
			" 2",
			" 3",
			" 4",
			" 5",
			" 6",
			" 7",
			" 8",
			" 9",
			" A",
			" B",
			" C" };

	private int nextNode;
	FlowLayout flowLayout1 = new FlowLayout();
	JTextField NodeNo = new JTextField();
	JComboBox Emb = new JComboBox(CS1_EMB_SEL);
	JLabel jLabel8 = new JLabel();
	JLabel jLabel7 = new JLabel();
	JLabel jLabel6 = new JLabel();
	JTextField NetNo = new JTextField();

	/**
	 * nextNode becomes the initial node number. A failure in jbInit is only printed, which leaves
	 * a partly built panel.
	 */
	public CS1Panel(int nextNode) {
		this.nextNode = nextNode;
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void jbInit() throws Exception {
		this.setLayout(flowLayout1);
		NodeNo.setText(String.valueOf(nextNode));
		NodeNo.setPreferredSize(new Dimension(25, 21));
		Emb.setPreferredSize(new Dimension(50, 21));
		jLabel8.setText(VampBundle.getString("net_no"));
		jLabel7.setText(VampBundle.getString("node_no"));
		jLabel6.setText(VampBundle.getString("em_bank"));
		NetNo.setText("1");
		NetNo.setPreferredSize(new Dimension(25, 21));

		this.add(jLabel8, null);
		this.add(NetNo, null);
		this.add(jLabel7, null);
		this.add(NodeNo, null);
		this.add(jLabel6, null);
		this.add(Emb, null);
	}

	/**
	 * @see jp.co.elnoro.Vamp.dialog.PlcParam#getPlcParams()
	 */
	public String getPlcParams() {
		// Fields are passed as typed, without checks. With the defaults and node 3 this gives
		// "CS1\t1\t3\t0".
		return "CS1"+"\t"+NetNo.getText()+"\t"+NodeNo.getText()+"\t"+Emb.getSelectedIndex();
	}
}
