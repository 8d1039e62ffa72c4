/*
 * Fills DM 10000 onward with twenty 44-address records covering the previous minute in 3-second
 * steps. This happens once at startup and again each time the wall clock passes the next minute
 * boundary computed from the PLC clock. Each record holds a BCD timestamp, its record number and
 * the values 2 to 40.
 */
package program;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Calendar;

import jp.co.elnoro.Vamp.Util;
import jp.co.elnoro.Vamp.emulator.PlcControl;

public class MultiLogg3 implements PlcRunnable {
	
	private NumberFormat fmt = new DecimalFormat("0000");
	
	private long nextTime;

	public MultiLogg3() {
	}

	public void startUpCall(PlcControl plc) throws Exception {
		nextTime = getNextMinute(plc);
		Calendar cal = (Calendar)plc.getPlcTime().clone();
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		cal.add(Calendar.MINUTE, -1);
		// The calendar is set to the start of the previous minute; set3SecDatas advances it as it
		// writes.
		set3SecDatas(plc, cal);
	}
	
	public void cycleCall(PlcControl plc) throws Exception {
		if(nextTime <= System.currentTimeMillis()) {
			nextTime = getNextMinute(plc);
			Calendar cal = (Calendar)plc.getPlcTime().clone();
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			cal.add(Calendar.MINUTE, -1);
			set3SecDatas(plc, cal);
		}
	}
	
	private long getNextMinute(PlcControl plc) {
		Calendar cal = (Calendar)plc.getPlcTime().clone();
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		cal.add(Calendar.MINUTE, 1);
		return cal.getTimeInMillis();
	}
	
	private void set3SecDatas(PlcControl plc, Calendar cal) {
		for(int i = 0; i < 20; i++) {
			// For i = 2 the record starts at 10088 with a timestamp 6 seconds into the minute.
			int top = 10000 + 44 * i;
			plc.writePlcMem("DM", top, dateToBcd(cal));
			plc.writePlcMem("DM", top + 4, Util.toByteArrey(fmt.format(i + 1)));
			for(int j = 1; j < 40; j++) {
				// Values 2 to 40 fill offsets 5 to 43, so each record ends just before the next
				// top.
				plc.writePlcMem("DM", top + 4 + j, Util.toByteArrey(fmt.format(j + 1)));
			}
			cal.add(Calendar.SECOND, 3);
		}
	}
	
	private byte[] dateToBcd(Calendar cal) {
		byte[] ret = new byte[8];
		int src;
		src = cal.get(Calendar.YEAR);
		ret[0] = toBcd(src / 100);
		ret[1] = toBcd(src % 100);
		ret[2] = toBcd(cal.get(Calendar.MONTH) + 1);
		ret[3] = toBcd(cal.get(Calendar.DATE));
		ret[4] = toBcd(cal.get(Calendar.DAY_OF_WEEK));
		ret[5] = toBcd(cal.get(Calendar.HOUR_OF_DAY));
		ret[6] = toBcd(cal.get(Calendar.MINUTE));
		ret[7] = toBcd(cal.get(Calendar.SECOND));
		
		return ret;
	}
	
	private byte toBcd(int src) {
		src = src % 100;
		return (byte)((src / 10) * 16 + src % 10);
	}
}
