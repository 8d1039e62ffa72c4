/*
 * Main window that lists emulated PLCs in a table backed by a PlcTable model and drives them
 * through a toolbar. Open and save move the PLC list to and from a .vmp file: save serializes each
 * row's PLC in table order, and open hands the file to Util.loadPlcTable. Add builds a PLC from
 * the add dialog's parameter string, appends it to the model and registers it as a listener on the
 * receiver for its port. Delete reverses both steps, and when no row remains it clears all
 * receivers. Closing the window clears the receivers and exits the process.
 */
package jp.co.elnoro.Vamp;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import jp.co.elnoro.Vamp.dialog.DlgAddPlc;
import jp.co.elnoro.Vamp.dialog.DlgEditPlc;
import jp.co.elnoro.Vamp.emulator.AbstractPlc;
import jp.co.elnoro.Vamp.emulator.PlcFactory;
import jp.co.elnoro.Vamp.receiver.AbstractReceiver;
import jp.co.elnoro.Vamp.receiver.ReceiverFactory;

public class Frame1 extends JFrame {
    /**
     * Holds the last file picked in either chooser, which need not be a directory; JFileChooser
     * uses a non-directory's parent as its current directory, so the next dialog opens beside that
     * file and preselects it. Null until the first approved choice.
     */
    private File workingDir;
    /**
     * One model shared by the table and every toolbar action; the table's selected row index is
     * used directly as the model index.
     */
    private final PlcTable plcTable;
  JPanel contentPane;

  JToolBar jToolBar = new JToolBar();
  JButton btnOpen = new JButton();
  JButton btnSave = new JButton();
  JButton btnHelp = new JButton();
  ImageIcon image1;
  ImageIcon image2;
  ImageIcon image3;
  BorderLayout borderLayout1 = new BorderLayout();
  JScrollPane jScrollPane1 = new JScrollPane();
  JTable jTable1 = new JTable();
  JButton btnAdd = new JButton();
  JButton btnDel = new JButton();

  //Construct the frame
  public Frame1() {
      this(new PlcTable());
  }

  public Frame1(PlcTable plcTable) {
      this.plcTable = plcTable;
      // Needed so processWindowEvent below receives window events, including the close that ends
      // the program.
      enableEvents(AWTEvent.WINDOW_EVENT_MASK);
      // An exception while building the components is only printed, so the frame can still appear
      // partly built.
      try {
          jbInit();
      }
      catch (Exception e) {
          e.printStackTrace();
      }
  }

  //Component initialization
  private void jbInit() throws Exception  {
    image1 = new ImageIcon(Frame1.class.getResource("/images/openFile.gif"));
    image2 = new ImageIcon(Frame1.class.getResource("/images/closeFile.gif"));
    image3 = new ImageIcon(Frame1.class.getResource("/images/help.gif"));
    contentPane = (JPanel) this.getContentPane();
    contentPane.setLayout(borderLayout1);
    this.setSize(new Dimension(400, 300));
    setTitle(VampBundle.getString("title"));

    btnOpen.setIcon(image1);
    btnOpen.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e)
      {
        btnOpen_actionPerformed(e);
      }
    });
    btnOpen.setToolTipText(VampBundle.getString("open"));
    btnSave.setIcon(image2);
    btnSave.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e)
      {
        btnSave_actionPerformed(e);
      }
    });
    btnSave.setToolTipText(VampBundle.getString("save"));
    btnHelp.setIcon(image3);
    btnHelp.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e)
      {
        btnHelp_actionPerformed(e);
      }
    });
    btnHelp.setToolTipText(VampBundle.getString("version"));
    jTable1.setCellSelectionEnabled(false);
    jTable1.setModel(plcTable);
    TableColumnModel tcm = jTable1.getColumnModel();

    // Widths come from PlcTable by column index; the loop runs over the model's column count,
    // which must not exceed the width table's length.
    for (int i = 0; i < jTable1.getColumnCount(); i++) {
    	TableColumn tc = tcm.getColumn(i);
    	tc.setPreferredWidth(PlcTable.getColumnWidth(i));
    }
    jTable1.setRowSelectionAllowed(true);
    jTable1.addMouseListener(new java.awt.event.MouseAdapter() {
		public void mouseClicked(MouseEvent e) {
	        jTable1_mouseClicked(e);
		}
    });
    btnAdd.setText(VampBundle.getString("add"));
    btnAdd.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e)
      {
        btnAdd_actionPerformed(e);
      }
    });
    btnDel.setText(VampBundle.getString("delete"));
    btnDel.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e)
      {
        btnDel_actionPerformed(e);
      }
    });
    JButton btnProp = new JButton(VampBundle.getString("property"));
    btnProp.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e)
      {
        btnProp_actionPerformed(e);
      }
    });

    jToolBar.add(btnOpen);
    jToolBar.add(btnSave);
    jToolBar.add(btnHelp);
    jToolBar.add(btnAdd, null);
    jToolBar.add(btnDel, null);
    jToolBar.add(btnProp, null);
    contentPane.add(jToolBar, BorderLayout.NORTH);
    contentPane.add(jScrollPane1, BorderLayout.CENTER);
    jScrollPane1.getViewport().add(jTable1, null);
    // With single selection, getSelectedRow gives the one row that delete and properties act on,
    // or -1 when nothing is selected.
    jTable1.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
  }

  /**
   * Overridden so we can exit when window is closed.
   */
  protected void processWindowEvent(WindowEvent e) {
      // Normal handling runs first; on closing, all receivers are cleared before System.exit stops
      // the JVM.
      super.processWindowEvent(e);
      if (e.getID() == WindowEvent.WINDOW_CLOSING) {
          //全接続を切断
          ReceiverFactory.allClear();
          //システムを終了
          System.exit(0);
      }
  }

  void btnHelp_actionPerformed(ActionEvent e) {
      Frame1_AboutBox dlg = new Frame1_AboutBox(this);
      //Centre the dialog
      Dimension dlgSize = dlg.getPreferredSize();
      Dimension frmSize = getSize();
      Point loc = getLocation();
      // Centers the dialog on the frame: a 400x300 frame at (100, 100) with a 200x100 dialog gives
      // ((400-200)/2+100, (300-100)/2+100) = (200, 200); a dialog larger than the frame gets a
      // negative offset.
      dlg.setLocation((frmSize.width - dlgSize.width) / 2 + loc.x, (frmSize.height - dlgSize.height) / 2 + loc.y);
      // Modal, so setVisible blocks until the about box is closed.
      dlg.setModal(true);
      dlg.setVisible(true);
  }

  void btnOpen_actionPerformed(ActionEvent e) {
      JFileChooser chooser = new JFileChooser();
      //カレントディレクトリを設定する
      if (workingDir != null) {
        chooser.setCurrentDirectory(workingDir);
        chooser.setSelectedFile(workingDir);
      }

      //vmpファイルに制限
      VampFileFilter filter = new VampFileFilter();
      chooser.setFileFilter(filter);
      int returnVal = chooser.showOpenDialog(this);
      if (returnVal == JFileChooser.APPROVE_OPTION) {
          // The chosen file is remembered even when it is a directory, so the next dialog starts
          // there; a directory choice then loads nothing.
          workingDir = chooser.getSelectedFile();
          if (workingDir.isDirectory()) return;
          System.out.println("You chose to open this file: " + chooser.getSelectedFile().getName());
          // Loading clears the existing receivers and PLCs first, so the current table is
          // replaced, not merged.
          Util.loadPlcTable(workingDir, plcTable);
      }
  }
  void btnSave_actionPerformed(ActionEvent e) {
      JFileChooser chooser = new JFileChooser();
      //カレントディレクトリを設定する
      if (workingDir != null) {
          chooser.setCurrentDirectory(workingDir);
          chooser.setSelectedFile(workingDir);
      }

      //vmpファイルに制限
      VampFileFilter filter = new VampFileFilter();
      chooser.setFileFilter(filter);
      int returnVal = chooser.showSaveDialog(this);
      if (returnVal == JFileChooser.APPROVE_OPTION) {
          workingDir = chooser.getSelectedFile();
          if (workingDir.isDirectory()) return;
          System.out.println("You chose to sava this file: " + chooser.getSelectedFile().getName());
          FileOutputStream file = null;
          try {
              // Each row's PLC is written as one object in table order, with no count or end
              // marker; loading reads objects until the stream ends.
              ObjectOutputStream out = new ObjectOutputStream(file = new FileOutputStream(workingDir));
              for (int i = 0; i < plcTable.getRowCount(); i++) out.writeObject(plcTable.getPlc(i));
              out.flush();
              out.close();
          } catch (Exception ex) {
              ex.printStackTrace();
              // A failed write still closes the file.
              if (file != null) try { file.close(); } catch (Exception e1) {}
              JOptionPane.showConfirmDialog(null, VampBundle.getString("write_file_err"), VampBundle.getString("err"), JOptionPane.DEFAULT_OPTION);
          }
      }
  }
  void btnAdd_actionPerformed(ActionEvent e) {
      DlgAddPlc dlg = new DlgAddPlc(this, plcTable.getRowCount());
      //Centre the dialog
      Dimension dlgSize = dlg.getPreferredSize();
      Dimension frmSize = getSize();
      Point loc = getLocation();
      dlg.setLocation((frmSize.width - dlgSize.width) / 2 + loc.x, (frmSize.height - dlgSize.height) / 2 + loc.y);
      dlg.setModal(true);
      dlg.setVisible(true);
      // Read after the modal dialog returns; a null result means no PLC is made.
      String params = dlg.getPlcParams();
      System.out.println(params);
      if (params != null) {
          try {
              // Creation, model insert and receiver registration happen in this order; if the
              // receiver step throws, the PLC stays in the table without that registration and the
              // error dialog is shown.
              AbstractPlc plc = PlcFactory.createPlc(params);
              plcTable.addPlc(plc);
              // The receiver is looked up by the PLC's port number, and the PLC is added as its
              // listener.
              AbstractReceiver receiver = ReceiverFactory.getReceiver(plc.getPortNo());
              receiver.addRecvListener(plc);
          } catch (Exception ex) {
              ex.printStackTrace();
              JOptionPane.showConfirmDialog(null, VampBundle.getString("not_make_plc"), VampBundle.getString("err"), JOptionPane.DEFAULT_OPTION);
          }
      }
  }
  void btnDel_actionPerformed(ActionEvent e) {
      // getPlc returns null for -1 or any out-of-range index, which ends the action silently.
      AbstractPlc plc = plcTable.getPlc(jTable1.getSelectedRow());
      if (plc == null) return;
      if (JOptionPane.YES_OPTION != 
          JOptionPane.showConfirmDialog(null, VampBundle.getString("plc_delete_msg"), 
                  VampBundle.getString("delete"), JOptionPane.YES_NO_OPTION)
      ) return;
      // removePlc stops the PLC before dropping it from the list; only after that is it
      // unregistered from its port's receiver.
      plcTable.removePlc(plc);
      AbstractReceiver receiver = ReceiverFactory.getReceiver(plc.getPortNo());
      receiver.removeRecvListener(plc);
      // Once the table is empty every receiver is cleared, the same call used on load and on
      // window close.
      if (plcTable.getRowCount() <= 0) {
          ReceiverFactory.allClear();
      }
  }
  void btnProp_actionPerformed(ActionEvent e) {
      AbstractPlc plc = plcTable.getPlc(jTable1.getSelectedRow());
      if (plc == null) return;
      DlgEditPlc dlg = new DlgEditPlc(this, plc);
      // The title joins the PLC's name and its info string, the same values shown in columns 1 and
      // 4 of the table.
      dlg.setTitle(plc.getName() + " : " + plc.getPlcInfo());
      //Centre the dialog
      Dimension dlgSize = dlg.getPreferredSize();
      Dimension frmSize = getSize();
      Point loc = getLocation();
      dlg.setLocation((frmSize.width - dlgSize.width) / 2 + loc.x, (frmSize.height - dlgSize.height) / 2 + loc.y);
      dlg.setVisible(true);
  }
  void jTable1_mouseClicked(MouseEvent e) {
      // A single click only selects; a double click opens the properties of the row just selected,
      // passing null as the event, which that handler never reads.
      if (e.getClickCount() < 2) return;
      btnProp_actionPerformed(null);
  }
  /**
   * Limits both choosers to .vmp files while still listing directories so the user can browse into
   * them.
   */
  private static class VampFileFilter extends FileFilter {
      private static final String extension = ".vmp";
      /**
       * The description is read from the message bundle once, when the class is initialised.
       */
      private static final String description = VampBundle.getString("vamp_file");
      public VampFileFilter() {}
      public boolean accept(File f) {
          if (f.isDirectory()) return true;
          String name = f.getName();
          // A name shorter than the extension cannot end with it and would give substring a
          // negative start index.
          if (name.length() < extension.length()) return false;
          // The match is case sensitive: "plant.vmp" passes, while "plant.VMP" and "plantvmp" do
          // not.
          return extension.equals(name.substring(name.length() - extension.length()));
      }
    
      public String getDescription() {
          return description;
      }
  }
}
