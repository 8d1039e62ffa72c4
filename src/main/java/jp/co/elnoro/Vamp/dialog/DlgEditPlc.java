/*
 * Editor for one PLC with a memory tab and a control tab. While open it subscribes to the shared
 * refresh timer. Each tick refreshes both tabs on the event thread, or closes the dialog once the
 * PLC reports that it has stopped. The close button and the window's close box both go through
 * cancel, which unsubscribes before disposing.
 */
package jp.co.elnoro.Vamp.dialog;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import jp.co.elnoro.Vamp.VampBundle;
import jp.co.elnoro.Vamp.emulator.PlcControl;

public class DlgEditPlc
	extends JDialog
	implements ActionListener {

	private PlcControl plc;
	/**
	 * The first use of getInstance starts the single timer thread that every open editor shares.
	 */
	DlgEditRefreshTimer timer = DlgEditRefreshTimer.getInstance();
	JPanel BasePanel = new JPanel();
	BorderLayout borderLayout1 = new BorderLayout();
	JPanel ExitPanel = new JPanel();
	JButton jButton2 = new JButton();
	JTabbedPane jTabbedPane1 = new JTabbedPane();
	EditMemoryPanel MemPanel;
	EditControlPanel CtrlPanel;

	public DlgEditPlc(Frame parent, PlcControl plc) {
		super(parent);
		enableEvents(AWTEvent.WINDOW_EVENT_MASK);
		this.plc = plc;
		// The panels are created before jbInit because jbInit adds them as tabs.
		MemPanel = new EditMemoryPanel(parent, plc);
		CtrlPanel = new EditControlPanel(parent, plc);
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		pack();
	}
	private void jbInit() throws Exception {
		BasePanel.setLayout(borderLayout1);
		jButton2.setText(VampBundle.getString("close"));
		jButton2.addActionListener(this);
		getContentPane().add(BasePanel, BorderLayout.NORTH);
		BasePanel.add(ExitPanel, BorderLayout.SOUTH);
		ExitPanel.add(jButton2, null);
		BasePanel.add(jTabbedPane1, BorderLayout.CENTER);
		jTabbedPane1.add(MemPanel, VampBundle.getString("mem_tab_name"));
		jTabbedPane1.add(CtrlPanel, VampBundle.getString("con_tab_name"));
		// From here on this dialog receives ticks until cancel removes it.
		timer.addActionListener(this);
	}

	protected void processWindowEvent(WindowEvent e) {
		if (e.getID() == WindowEvent.WINDOW_CLOSING) {
			cancel();
		}

		super.processWindowEvent(e);
	}

	private void cancel() {
		// Unsubscribing first stops ticks from refreshing a disposed dialog and drops the timer's
		// reference to it.
		timer.removeActionListener(this);
		dispose();
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == jButton2) {
			cancel();
		} else if (e.getSource() == timer) {
			// The tick is handed to the event thread, which alone may touch Swing, and where
			// cancel no longer changes the timer's listener list while the timer walks it.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					if (plc.isStoped()) {
						cancel();
						return;
					}
					MemPanel.refresh();
					CtrlPanel.refresh();
				}
			});
		}
	}
}
