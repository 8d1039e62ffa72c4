/*
 * Table model over a list of emulated PLCs, one row per PLC, with five columns: state, name, port,
 * sent count and info. It subscribes to the PlcClock instance at construction. On each tick it
 * marks the sent column of every row as updated, so the view repaints the counts. Adding, removing
 * and clearing fire a full data change, and PLCs are stopped as they leave the list.
 */
package jp.co.elnoro.Vamp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import jp.co.elnoro.Vamp.emulator.AbstractPlc;
import jp.co.elnoro.Vamp.emulator.PlcClock;

public class PlcTable extends AbstractTableModel implements ActionListener {
    private static final long serialVersionUID = -7209067215071126157L;

    /**
     * Marked transient so the clock is left out of serialization; it is the instance returned by
     * PlcClock.getInstance.
     */
    private transient PlcClock timer;
    private static final String[] STAT = new String[2];
    private static final String[] COLUMN_NAME = new String[5];
    /**
     * One width per column, in the same order and of the same length as COLUMN_NAME.
     */
    private static final int[] COLUMN_WIDTH = new int[]{30, 60, 30, 30, 60};
    private static final String ETC_MSG = "???";
    private List plcList = new ArrayList();

    static {
        STAT[0] = VampBundle.getString("connect");
        STAT[1] = VampBundle.getString("disconnected");
        COLUMN_NAME[0] = VampBundle.getString("status");
        COLUMN_NAME[1] = VampBundle.getString("name");
        COLUMN_NAME[2] = VampBundle.getString("port");
        COLUMN_NAME[3] = VampBundle.getString("sent");
        COLUMN_NAME[4] = VampBundle.getString("attributes");
    }

    public PlcTable() {
        timer = PlcClock.getInstance();
        timer.addActionListener(this);
    }

    /* (non-Javadoc)
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed(ActionEvent e) {
        for (int i = 0; i < plcList.size(); i++) {
            // Only the sent count changes with time, so only column 3 of each row is refreshed,
            // not the whole table.
            fireTableCellUpdated(i, 3);
        }
    }

    public void addPlc(AbstractPlc plc) {
        plcList.add(plc);
        fireTableDataChanged();
    }

    public AbstractPlc getPlc(int index) {
        // A -1 or out-of-range index yields null instead of throwing, so callers can pass the
        // table's selection straight in.
        if (index >= 0 && plcList.size() > index) {
            return (AbstractPlc)plcList.get(index);
        } else {
            return null;
        }
    }

    public void removePlc(AbstractPlc plc) {
        // The PLC is stopped before removal; List.remove drops only the first element equal to it.
        plc.stopPlc();
        plcList.remove(plc);
        fireTableDataChanged();
    }

    public void removeAllPlc() {
        for (int i = 0; i < plcList.size(); i++) {
            ((AbstractPlc)plcList.get(i)).stopPlc();
        }
        plcList.clear();
        fireTableDataChanged();
    }

    public static int getColumnWidth(int index) {
        // No bounds check: only indices 0 to 4 are valid.
        return COLUMN_WIDTH[index];
    }

    /* (non-Javadoc)
     * @see javax.swing.table.TableModel#getRowCount()
     */
    public int getRowCount() {
        return plcList.size();
    }

    /* (non-Javadoc)
     * @see javax.swing.table.TableModel#getColumnCount()
     */
    public int getColumnCount() {
        return COLUMN_NAME.length;
    }

    /* (non-Javadoc)
     * @see javax.swing.table.TableModel#getValueAt(int, int)
     */
    public Object getValueAt(int row, int column) {
        // The row must be valid; the list throws for an index outside 0 to size-1.
        AbstractPlc plc = (AbstractPlc)plcList.get(row);
        switch (column) {
        case 0:
            // Shows the connect text when getStat is true, otherwise the disconnected text.
            return plc.getStat()?STAT[0]:STAT[1];
        case 1:
            return plc.getName();
        case 2:
            return String.valueOf(plc.getPortNo());
        case 3:
            return String.valueOf(plc.getCommCount());
        case 4:
            return plc.getPlcInfo();
        default:
            return ETC_MSG;
        }
    }

    public String getColumnName(int column) {
        return COLUMN_NAME[column];
    }

}
