/*
 * Each cycleCall counts as one tick of an 1800-tick period. It writes random values to DM 500 to
 * 512 and the tick with the remaining minutes and seconds to DM 3313 to 3315. It raises curValue
 * by a random step every 10 ticks and recomputes values at DM 3306 to 3310 every 30 ticks. Sixty
 * recomputations make one period, so count wraps together with second.
 */
package program;

import java.text.DecimalFormat;

import jp.co.elnoro.Vamp.Util;
import jp.co.elnoro.Vamp.emulator.PlcControl;

/**
 * サンプル
 */
public class MoveAnalog implements PlcRunnable {
	
	private int second = 0;
	private int mokuhyo;
	private int preValue;
	private int curValue;
	private int nokori;
	private int average;
	private int yosou;
	private int count;
	private int keisuu = 20;
	
	/**
	 * コンストラクタ
	 */
	public MoveAnalog() {
	}

	/**
	 * 起動時パターンを受信する
	 */
	public void startUpCall(PlcControl plc) throws Exception {
	}
	
	/**
	 * 周期的に実行されるプログラム
	 */
	public void cycleCall(PlcControl plc) throws Exception {
		actionPerformed(plc);
	}

	public void actionPerformed(PlcControl plc) {
		if(null != plc) {
			for(int i = 500; i < 513; i++) {
				plc.writePlcMem("DM", i, randomNumber());
			}
			
			plc.writePlcMem("DM", 3313, intToByte(second));
			// At tick 0 this writes 29 and 59; at tick 1799 it writes 0 and 0.
			plc.writePlcMem("DM", 3314, intToByte((1800 - 1 - second) / 60));
			plc.writePlcMem("DM", 3315, intToByte((1800 - 1 - second) % 60));
			
			if(second % 10 == 0) {
				curValue = (int)(curValue + Math.random() * keisuu);
				plc.writePlcMem("DM", 3307, intToByte(curValue));
			}
			if(second % 30 == 0) {
				calcDemand(plc);
			}
			
			second++;
			if(1800 <= second) {
				second = 0;
			}
		}
	}
	
	private byte[] randomNumber() {
		long value = Math.abs(Math.round(Math.random() * 10000));

		// Folds values above 4000 back down, so 6500 becomes 4000 - 2500 = 1500 and results stay
		// between 0 and 4000.
		if(value > 4000) value = 4000 - (value % 4000);
		if(value < 0)  value = Math.abs(value);
		
		StringBuffer sb = new StringBuffer(Integer.toString((int)value));
		while(sb.length() < 4) sb.insert(0, '0');
		return Util.toByteArrey(sb.toString());
	}
	
	private void calcDemand(PlcControl plc) {
		mokuhyo = byteToInt(plc.readPlcMem("DM", 3301, 1));
		
		if(count == 0) {
			curValue = 0;
			preValue = 0;
			// At tick 0 curValue was just raised, then is zeroed here and written to DM 3307 as 0;
			// the random step alternates between 20 and 18 per period.
			keisuu = keisuu == 20 ? 18 : 20;
		}

		nokori = mokuhyo - curValue;
		if(nokori < 0) nokori = 0;
		
		average = (curValue - preValue) * 60;
		if(average < 0) average = 0;
		
		yosou = (curValue - preValue) * (60 - count) + curValue;
		if(yosou < 0) yosou = 0;
		
		plc.writePlcMem("DM", 3306, intToByte(preValue));
		plc.writePlcMem("DM", 3307, intToByte(curValue));
		plc.writePlcMem("DM", 3308, intToByte(nokori));
		plc.writePlcMem("DM", 3309, intToByte(average));
		plc.writePlcMem("DM", 3310, intToByte(yosou));
		plc.writePlcMem("DM", 3316, intToByte(count));
		plc.writePlcMem("DM", 19063, intToByte(count));
		
		preValue = curValue;
		
		count++;
		if(60 <= count) count = 0;
	}
	
	private byte[] intToByte(int value) {
		DecimalFormat f = new DecimalFormat("0000");
		return Util.toByteArrey(f.format(value));
	}
	
	private int byteToInt(byte[] value) {
		return Integer.parseInt(Util.toString(value));
	}
}
