/*
 * Every third cycle shifts the word at DM 19000 one bit left; after the top bit shifts out it
 * reads zero, and the next step restarts it at 1.
 */
package program;

import jp.co.elnoro.Vamp.emulator.PlcControl;

/**
 * PLC内部のデータ生成クラス
 */
public class AlarmPot implements PlcRunnable {

	private int cnt = 0;
	
	public void startUpCall(PlcControl plc) throws Exception {
		
	}

	public void cycleCall(PlcControl plc) throws Exception {
		cnt++;
		if((cnt % 3) != 0) return;
		cnt = 0;
		byte[] data = plc.readPlcMem("DM", 19000, 1);
		int i = (data[0] << 8) | (data[1] & 0xFF);
		i = i << 1;
		if(i == 0) i = 1;
		data[0] = (byte)(i >> 8);
		data[1] = (byte)(i & 0xFF);
		plc.writePlcMem("DM", 19000, data);
	}
}
