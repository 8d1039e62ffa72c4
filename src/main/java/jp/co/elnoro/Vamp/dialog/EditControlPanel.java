/*
 * Control tab of the PLC editor, bound to one PlcControl. Radio buttons switch the PLC on or off,
 * arrow buttons shift its clock by a second, a text field with a commit button sets the program it
 * runs, and two colored labels show the latest received and sent messages. Each handler writes to
 * the PLC and then calls refresh, which reads the state back into the widgets. DlgEditPlc also
 * calls refresh on each timer tick, so the display follows changes made outside this panel.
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
import java.util.Calendar;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import jp.co.elnoro.Vamp.VampBundle;
import jp.co.elnoro.Vamp.emulator.PlcControl;

public class EditControlPanel extends JPanel {
	private PlcControl plc;
        private Frame      parent;
        ButtonGroup btnGroup3 = new ButtonGroup();
	JPanel jPanel6 = new JPanel();
	JPanel jPanel5 = new JPanel();
	JPanel jPanel4 = new JPanel();
        JLabel plcName= new JLabel();
        JRadioButton rbStop = new JRadioButton();
	FlowLayout flowLayout1 = new FlowLayout();
        JRadioButton rbStart = new JRadioButton();
	GridLayout gridLayout2 = new GridLayout();
        JLabel jLabel8 = new JLabel();
	GridLayout gridLayout1 = new GridLayout();
        JLabel plcTime = new JLabel();
	JButton incButton = new JButton();
	JButton decButton = new JButton();
        JTextField jTextField1 = new JTextField();
        JButton jButton1 = new JButton();

        JPanel jPanel7  = new JPanel(new GridLayout(0,1));
        JLabel recvMsg  = new JLabel("");
        JLabel sendMsg  = new JLabel("");

	/**
         * コンストラクタ。
         *
         */
	public EditControlPanel(Frame parent, PlcControl plc)
        {
                super();
                this.parent = parent;
		try
                {
			jbInit();
                        // plc is assigned after jbInit, which works because the listeners
                        // registered there only read it when they fire. If jbInit throws, plc
                        // stays null and the first refresh is skipped.
                        this.plc = plc;
                        // Replaces the placeholder text that jbInit put in the field with the
                        // program the PLC currently runs.
                        jTextField1.setText(plc.getRunProgram());
			refresh();
		}
                catch (Exception e) { e.printStackTrace(); }
	}
	private void jbInit() throws Exception
        {
		jPanel5.setLayout(flowLayout1);
		plcName.setText(VampBundle.getString("plc_run"));
		rbStop.setText(VampBundle.getString("off"));
		flowLayout1.setHgap(20);
		rbStart.setToolTipText("");
		rbStart.setText(VampBundle.getString("on"));
		gridLayout2.setRows(3);
		gridLayout2.setColumns(1);
		gridLayout2.setVgap(1);
		jLabel8.setText(VampBundle.getString("communication"));
		// Four rows in one column, filled in the order the panels are added below: communication
		// switch, clock, program and messages.
		setLayout(gridLayout1);
		gridLayout1.setColumns(1);
		gridLayout1.setRows(4);
		plcTime.setText(VampBundle.getString("plctime"));
                incButton.setPreferredSize(new Dimension(21, 23));
		incButton.setMargin(new Insets(0, 0, 0, 0));
		incButton.setText(">");
                incButton.addActionListener(new java.awt.event.ActionListener()
                {
			public void actionPerformed(ActionEvent e)
                        {
				incButton_actionPerformed(e);
			}
		} );

                decButton.setPreferredSize(new Dimension(21, 23));
		decButton.setMargin(new Insets(0, 0, 0, 0));
		decButton.setText("<");
                decButton.addActionListener(new java.awt.event.ActionListener()
                {
			public void actionPerformed(ActionEvent e)
                        {
                                decButton_actionPerformed(e);
			}
		} );

                jTextField1.setMinimumSize(new Dimension(70, 21));
                jTextField1.setPreferredSize(new Dimension(70, 21));
                jTextField1.setText("jTextField1");
                jButton1.setMinimumSize(new Dimension(79, 23));
                jButton1.setPreferredSize(new Dimension(79, 23));
                jButton1.setText(VampBundle.getString("commit"));
                jButton1.addActionListener(new java.awt.event.ActionListener()
                {
			public void actionPerformed(ActionEvent e)
                        {
				jButton1_actionPerformed(e);
			}
		} );

                jPanel5.add(plcName, null);
		jPanel5.add(jTextField1, null);
		jPanel5.add(jButton1, null);
		jPanel4.add(jLabel8, null);
		jPanel4.add(rbStart,  null);
		jPanel4.add(rbStop,null);
		jPanel6.add(plcTime, null);
		jPanel6.add(decButton, null);
		jPanel6.add(incButton, null);

                jPanel7.add(recvMsg,null);
                recvMsg.setBackground(Color.green);
                // JLabel is not opaque by default, so without this the green background would not
                // be painted.
                recvMsg.setOpaque(true);
                jPanel7.add(sendMsg,null);
                sendMsg.setBackground(Color.yellow);
                sendMsg.setOpaque(true);

		// Grouping makes start and stop mutually exclusive, so refresh only needs to select one of
		// them.
		btnGroup3.add(rbStart);
		btnGroup3.add(rbStop);
		add(jPanel4,null);
		add(jPanel6,null);
		add(jPanel5,null);
                add(jPanel7,null);
		rbStart.addActionListener(new java.awt.event.ActionListener()
                {
			public void actionPerformed(ActionEvent e)
                        {
				rbStart_actionPerformed(e);
			}
		} );
		rbStop.addActionListener(new java.awt.event.ActionListener()
                {
			public void actionPerformed(ActionEvent e)
                        {
				rbStop_actionPerformed(e);
			}
		});
	}
	private void rbStart_actionPerformed(ActionEvent e)
        {
		plc.setStat(true);
                // Repaints the owning frame after the state change, then reads the state back into
                // this panel.
                parent.repaint();
                refresh();
	}
	private void rbStop_actionPerformed(ActionEvent e)
        {
		plc.setStat(false);
                parent.repaint();
                refresh();
	}
	void incButton_actionPerformed(ActionEvent e)
        {
		// Changes the Calendar returned by getPlcTime in place. Calendar.add carries over, so
		// 12:00:59 becomes 12:01:00.
		Calendar cal = plc.getPlcTime();
                cal.add(Calendar.SECOND,1);
		refresh();
	}

	void decButton_actionPerformed(ActionEvent e)
        {
		Calendar cal = plc.getPlcTime();
                cal.add(Calendar.SECOND,-1);
                refresh();
	}


	public void refresh()
        {
		plcTime.setText(plc.getPlcTime().getTime().toString());
		// setSelected fires no ActionEvent, so updating the buttons here does not call setStat
		// again.
		if (plc.getStat())
                        rbStart.setSelected(true);
		else
                        rbStop.setSelected(true);

                String msg;
                msg = plc.getRecvMessage();
                // A null message keeps the previous text. Longer messages are cut to 30
                // characters, so a 45-character message shows characters 0 to 29 and a
                // 10-character one is shown whole.
                if ( null != msg )
                     recvMsg.setText(msg.substring(0,Math.min(30, msg.length())));
                msg = plc.getSendMessage();
                if ( null != msg )
                    sendMsg.setText(msg.substring(0,Math.min(30, msg.length())));
	}
        void jButton1_actionPerformed(ActionEvent e)
        {
                try {
                     // If setRunProgram throws, the error is printed and a one-button dialog with
                     // no parent frame is shown, and the field keeps the rejected text.
                     plc.setRunProgram(jTextField1.getText());
                }
                catch (Exception ex) { System.out.println(ex.toString());
                    JOptionPane.showConfirmDialog(null,
                                                  VampBundle.getString("plc_run_err"),
                                                  VampBundle.getString("err"),
                                                  JOptionPane.DEFAULT_OPTION);
                }
        }
}
