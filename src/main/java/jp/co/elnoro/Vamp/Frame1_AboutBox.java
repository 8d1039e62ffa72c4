/*
 * About dialog that shows fixed product text and lets the user tune the response delay held by
 * ReceiverFactory. The constructor builds the layout and then packs, so the caller can read a
 * settled preferred size to center it. The plus and minus buttons step the delay by one through
 * ReceiverFactory.addDelay and show the value it returns. The Ok button and the window close
 * button both dispose the dialog.
 */
package jp.co.elnoro.Vamp;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import jp.co.elnoro.Vamp.receiver.ReceiverFactory;

public class Frame1_AboutBox extends JDialog implements ActionListener {
  private JPanel mainPanel = new JPanel();
  private JPanel panel2 = new JPanel();
  private JPanel buttonPanel = new JPanel();
  private JPanel imagePanel = new JPanel();
  private JPanel msgPanel = new JPanel();
  private JButton button1 = new JButton();
  private JLabel imageLabel = new JLabel();
  private JLabel label1 = new JLabel();
  private JLabel label2 = new JLabel();
  private JLabel label3 = new JLabel();
  private JLabel label4 = new JLabel();
  private BorderLayout borderLayout1 = new BorderLayout();
  private BorderLayout borderLayout2 = new BorderLayout();
  private FlowLayout flowLayout1 = new FlowLayout();
  private GridLayout gridLayout1 = new GridLayout();
  private JLabel label5 = new JLabel();
  private JLabel delay = new JLabel();
  private JButton but_up = new JButton();
  private JButton but_dw = new JButton();
  private JPanel delayPanel = new JPanel();

  public Frame1_AboutBox(Frame parent) {
    super(parent);
    // Lets processWindowEvent see the close event so the dialog is disposed.
    enableEvents(AWTEvent.WINDOW_EVENT_MASK);
    try  {
      jbInit();
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Packing after jbInit sizes the dialog to its components; Frame1 reads getPreferredSize right
    // after construction to center it.
    pack();
  }

  //Component initialization
  private void jbInit() throws Exception  {
    setTitle("Version");
    setResizable(false);
    label1.setText("Vamp");
    label2.setText("1.7");
    label3.setText("Copyright (c) 2002..2005 Example Co. All Rights Reserved.");
    label4.setText("Vamp is a emulater for OMRON FINS and MITSUBISI MC3E protocol.");
    // Four rows in a single column, one for each text label.
    gridLayout1.setRows(4);
    gridLayout1.setColumns(1);
    msgPanel.setLayout(gridLayout1);
    // The wide left inset keeps the text clear of the image panel placed to its west.
    msgPanel.setBorder(BorderFactory.createEmptyBorder(10,60,10,10));
    msgPanel.add(label1,  null);

    msgPanel.add(label2,  null);
    msgPanel.add(label3,  null);
    msgPanel.add(label4, null);
    imagePanel.setLayout(flowLayout1);
    imagePanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
    imagePanel.add(imageLabel, null);
    but_up.addActionListener(new ActionListener() {
    	public void actionPerformed(ActionEvent e) {
    		btnup_actionPerformed(e);
    	}
    });
    but_dw.addActionListener(new ActionListener() {
    	public void actionPerformed(ActionEvent e) {
    		btndw_actionPerformed(e);
    	}
    });
    delayPanel.setLayout(new FlowLayout());
    label5.setText("Response delay timer.(ms)");
    delayPanel.add(label5, null);
    // Adding zero reads the current delay without changing it, so the label starts with the live
    // value.
    delay.setText(String.valueOf(ReceiverFactory.addDelay(0L)));
    delayPanel.add(delay, null);
    but_up.setMargin(new Insets(0, 5, 0, 5));
    but_up.setText("+");
    delayPanel.add(but_up, null);
    but_dw.setMargin(new Insets(0, 5, 0, 5));
    but_dw.setText("-");
    delayPanel.add(but_dw, null);
    panel2.setLayout(borderLayout2);
    panel2.add(msgPanel,  BorderLayout.CENTER);
    panel2.add(imagePanel, BorderLayout.WEST);
    panel2.add(delayPanel,  BorderLayout.SOUTH);
    button1.setText("Ok");
    button1.addActionListener(this);
    buttonPanel.setLayout(flowLayout1);
    buttonPanel.add(button1, null);
    mainPanel.setLayout(borderLayout1);
    mainPanel.add(buttonPanel,BorderLayout.SOUTH);

    mainPanel.add(panel2,  BorderLayout.NORTH);
    getContentPane().add(mainPanel,  null);
  }
  //Overridden so the dialog is disposed when the window is closed
  protected void processWindowEvent(WindowEvent e) {
    // Disposing before passing the event on releases the dialog whichever way it is closed.
    if (e.getID() == WindowEvent.WINDOW_CLOSING) {
      cancel();
    }
    super.processWindowEvent(e);
  }

  //Close the dialog
  void cancel() {
    dispose();
  }
  //Close the dialog on a button event
  public void actionPerformed(ActionEvent e) {
    // The source check makes sure that only the Ok button closes the dialog through this listener.
    if (e.getSource() == button1) {
      cancel();
    }
  }
  void btnup_actionPerformed(ActionEvent e) {
      // Each press raises the delay by one, and the label shows the value that addDelay returns.
      delay.setText(String.valueOf(ReceiverFactory.addDelay(1L)));
  }
  void btndw_actionPerformed(ActionEvent e) {
      // Subtracts one; any lower limit on the delay is left to ReceiverFactory.
      delay.setText(String.valueOf(ReceiverFactory.addDelay(-1L)));
  }
}
