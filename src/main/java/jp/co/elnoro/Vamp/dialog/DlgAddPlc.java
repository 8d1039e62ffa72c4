/*
 * Dialog that collects settings for a new PLC. A shared strip holds the port number and name, and
 * a tabbed pane offers one parameter panel per PLC type. Pressing the add button reads the
 * selected tab through PlcParam, joins name, port and that tab's string with tabs into plcParams,
 * and disposes the dialog. Cancel or closing the window disposes it with plcParams left null, so
 * getPlcParams tells the caller whether anything was entered.
 */
package jp.co.elnoro.Vamp.dialog;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import jp.co.elnoro.Vamp.VampBundle;

public class DlgAddPlc
	extends JDialog
	implements ActionListener {
	/**
	 * Stays null until the add button is pressed.
	 */
	private String plcParams;
	JPanel BasePanel = new JPanel();
	JTabbedPane jTabbedPane1 = new JTabbedPane();
	BorderLayout borderLayout1 = new BorderLayout();
	JPanel ButtonPanel = new JPanel();
	JButton CANCEL = new JButton();
	JButton OK = new JButton();
	JPanel SharePanel = new JPanel();
	JLabel jLabel1 = new JLabel();
	JTextField PortNo = new JTextField();
	JLabel jLabel2 = new JLabel();
	JTextField Name = new JTextField();

	public DlgAddPlc(Frame parent, int rowCount) {
		super(parent);

		// Makes processWindowEvent see window events, so closing the window can be turned into
		// cancel.
		enableEvents(AWTEvent.WINDOW_EVENT_MASK);
		plcParams = null;

		try {
			jbInit();
			// init must run after jbInit because it overwrites the default name that jbInit set.
			init(rowCount);
		} catch (Exception e) {
			e.printStackTrace();
		}
		pack();
	}
	private void jbInit() throws Exception {
		CANCEL.setText(VampBundle.getString("cancel"));
		CANCEL.setPreferredSize(new Dimension(95, 27));
		CANCEL.addActionListener(this);
		OK.setText(VampBundle.getString("add"));
		OK.setPreferredSize(new Dimension(95, 27));
		OK.addActionListener(this);

		ButtonPanel.add(OK, null);
		ButtonPanel.add(CANCEL, null);

		PortNo.setText("9600");
		PortNo.setPreferredSize(new Dimension(46, 21));
		Name.setText(VampBundle.getString("unknown"));
		jLabel1.setText(VampBundle.getString("port_no"));
		jLabel2.setText(VampBundle.getString("plc_name"));

		SharePanel.add(jLabel1, null);
		SharePanel.add(PortNo, null);
		SharePanel.add(jLabel2, null);
		SharePanel.add(Name, null);

		BasePanel.setLayout(borderLayout1);
		BasePanel.add(jTabbedPane1, BorderLayout.CENTER);
		BasePanel.add(ButtonPanel, BorderLayout.SOUTH);
		BasePanel.add(SharePanel, BorderLayout.NORTH);

		this.getContentPane().add(BasePanel, BorderLayout.CENTER);
	}

	private void init(int rowCount) {
		// rowCount 2 gives the name Plc3 and node number 3 on each tab.
		Name.setText("Plc" + String.valueOf(rowCount + 1));

		Component cvm1Panel = new CVM1Panel(rowCount + 1);
		Component cs1Panel = new CS1Panel(rowCount + 1);
		Component melq1Panel = new MELSEC_QPanel(rowCount + 1);
		Component sysnetPanel = new SYSNETPanel(rowCount + 1);

		// CS1 is added first, so it is the selected tab when the dialog opens.
		jTabbedPane1.add(cs1Panel, "CS1");
		jTabbedPane1.add(cvm1Panel, "CVM1");
		jTabbedPane1.add(sysnetPanel,"SYSNET");
		jTabbedPane1.add(melq1Panel,"MELSEC_Q");
	}

	protected void processWindowEvent(WindowEvent e) {
		if (e.getID() == WindowEvent.WINDOW_CLOSING) {
			cancel();
		}

		super.processWindowEvent(e);
	}

	void cancel() {
		dispose();
	}

	/*
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == CANCEL) {
			cancel();
		} else if (e.getSource() == OK) {
			// Every tab component must implement PlcParam, otherwise this cast throws.
			PlcParam pa = (PlcParam) jTabbedPane1.getSelectedComponent();

			// With the defaults on the CS1 tab and rowCount 2 this is Plc3, 9600, CS1, 1, 3 and 0,
			// separated by tabs.
			plcParams = Name.getText() + "\t" + PortNo.getText() + "\t"
				+ pa.getPlcParams();
			cancel();
		}
	}

	/**
	 * Méthode getPlcParams.
	 * @return String
	 */
	public String getPlcParams() {
		return plcParams;
	}

}
