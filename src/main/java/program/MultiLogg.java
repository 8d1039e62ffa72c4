/*
 * Each cycle writes six 8-byte BCD timestamps from the PLC clock, each followed four addresses
 * later by a four-digit tag. Now minus 30 minutes goes to DM 1600, now minus 12 hours to DM 7512
 * and now minus 15 days to DM 7768. The current time goes to DM 7312, 7576 and 7832.
 */
package program;

import java.util.Calendar;

import jp.co.elnoro.Vamp.Util;
import jp.co.elnoro.Vamp.emulator.PlcControl;

public class MultiLogg implements PlcRunnable {

	public MultiLogg() {
	}

	public void startUpCall(PlcControl plc) throws Exception {
	}
	
	public void cycleCall(PlcControl plc) throws Exception {
		// Cloning keeps the add calls below from changing the Calendar returned by getPlcTime.
		Calendar cal = (Calendar)plc.getPlcTime().clone();
		Calendar cal2;
		
		cal2 = (Calendar)cal.clone();
		cal2.add(Calendar.MINUTE, -30);
		plc.writePlcMem("DM", 1600, dateToBcd(cal2));
		plc.writePlcMem("DM", 1604, Util.toByteArrey("0001"));
		
		plc.writePlcMem("DM", 7312, dateToBcd(cal));
		plc.writePlcMem("DM", 7316, Util.toByteArrey("0002"));

		cal2 = (Calendar)cal.clone();
		cal2.add(Calendar.HOUR, -12);
		plc.writePlcMem("DM", 7512, dateToBcd(cal2));
		plc.writePlcMem("DM", 7516, Util.toByteArrey("0003"));

		plc.writePlcMem("DM", 7576, dateToBcd(cal));
		plc.writePlcMem("DM", 7580, Util.toByteArrey("0004"));

		cal2 = (Calendar)cal.clone();
		cal2.add(Calendar.DATE, -15);
		plc.writePlcMem("DM", 7768, dateToBcd(cal2));
		plc.writePlcMem("DM", 7772, Util.toByteArrey("0005"));

		plc.writePlcMem("DM", 7832, dateToBcd(cal));
		plc.writePlcMem("DM", 7836, Util.toByteArrey("0006"));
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
		// Packs two decimal digits into one byte, so 45 becomes 4 * 16 + 5 = 0x45; only the last
		// two digits are kept.
		return (byte)((src / 10) * 16 + src % 10);
	}
}
