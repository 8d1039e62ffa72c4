/*
 * Uses its own Swing timer, started in the constructor, to run one tick per second once the first
 * cycleCall has supplied the PLC; cycleCall does nothing else. Ticks follow an 1800-tick period.
 * Every 50 ticks DM 500 to 512 drift randomly as four-digit hex values, and each tick writes the
 * tick and the time remaining to DM 3313 to 3315. curValue rises every 10 ticks, and DM 3306 to
 * 3310 are recomputed every 30 ticks.
 */
package program;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;

import javax.swing.Timer;

import jp.co.elnoro.Vamp.Util;
import jp.co.elnoro.Vamp.emulator.PlcControl;

public class P12Analog implements PlcRunnable, ActionListener {
	
	private Timer timer;
	private PlcControl plc;
	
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
	public P12Analog() {
		timer = new Timer(1000, this);
		timer.start();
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
		if(this.plc == null) this.plc = plc;
	}

	public void actionPerformed(ActionEvent evt) {
		// Ticks before the first cycleCall do nothing and leave second at 0.
		if(plc == null) return;
		if(second % 50 == 0) {
			for(int i = 500; i < 513; i++) {
				plc.writePlcMem("DM", i, randomNumber(plc.readPlcMem("DM", i, 1)));
			}
		}
		
		plc.writePlcMem("DM", 3313, intToByte(second));
		plc.writePlcMem("DM", 3314, intToByte((1800 - 1 - second) / 60));
		plc.writePlcMem("DM", 3315, intToByte((1800 - 1 - second) % 60));
		
		if(second % 10 == 0) {
			curValue = (int)(curValue + Math.random() * keisuu);
			plc.writePlcMem("DM", 3307, intToByte(curValue));
		}
		if(second % 30 == 0) {
			calcDemand();
		}
		
		second++;
		if(1800 <= second) {
			second = 0;
		}
	}
	
	private byte[] randomNumber(byte[] oldData) {
		// The stored value is read as hex and shifted by a random amount from -49 to 49.
		int value = Integer.parseInt(Util.toString(oldData), 16);
		
		value += (int)(Math.random() * 100 - 50);
		
		// Folds past 4000 and mirrors negatives: 4030 becomes 3970, written as "0f82", and -30
		// becomes 30, written as "001e".
		if(value > 4000) value = 4000 - (value % 4000);
		if(value < 0)  value = Math.abs(value);
		
		StringBuffer sb = new StringBuffer(Integer.toString(value, 16));
		while(sb.length() < 4) sb.insert(0, '0');
		return Util.toByteArrey(sb.toString());
	}
	
	private void calcDemand() {
		mokuhyo = byteToInt(plc.readPlcMem("DM", 3301, 1));
		
		if(count == 0) {
			curValue = 0;
			preValue = 0;
			keisuu = keisuu == 20 ? 18 : 20;
		}

		nokori = mokuhyo - curValue;
		if(nokori < 0) nokori = 0;
		
		average = (curValue - preValue) * 60;
		if(average < 0) average = 0;
		
		// Example: preValue 40, curValue 55 and count 20 give 15 * 40 + 55 = 655.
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
