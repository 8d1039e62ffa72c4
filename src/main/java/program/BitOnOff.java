/*
 * Once started, drives PLC memory from a java.util.Timer rather than from cycleCall. One task
 * rewrites DM 500 to 599 with random four-digit values every second. Another refreshes computed
 * values at DM 3307 to 3310 and 3318 every 30 seconds, using a 30-step counter kept at DM 3316.
 */
package program;

import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.elnoro.Vamp.Util;
import jp.co.elnoro.Vamp.emulator.PlcControl;

/**
 * サンプル
 */
public class BitOnOff implements PlcRunnable {
	
	/** タイマー */
	private final Timer timer = new Timer();
	
	/**
	 * コンストラクタ
	 */
	public BitOnOff() {
	}

	/**
	 * 起動時パターンを受信する
	 */
	public void startUpCall(PlcControl plc) throws Exception {
		// Both tasks start at once; the DemandTask constructor reads DM 3301 here, before the
		// first run.
		timer.schedule(new AnalogTask(plc), 0, 1000);
		timer.schedule(new DemandTask(plc), 0, 30 * 1000);
	}
	
	/**
	 * 周期的に実行されるプログラム
	 */
	public void cycleCall(PlcControl plc) throws Exception {
		
	}

	static class Randomizer {
		static byte[] get(int base) {
			DecimalFormat f = new DecimalFormat("0000");
			// Values fall in base to base + 999, capped at 4000; with base 1000 that is 1000 to
			// 1999.
			int random = (int)(Math.random() * 1000 + base);
			if(random > 4000) random = 4000;
			
			return Util.toByteArrey(f.format(random));
		}
	}
	
	static class AnalogTask extends TimerTask {
		
		private final PlcControl plc;
		
		AnalogTask(PlcControl plc) {
			this.plc = plc;
		}

		public void run() {
			for(int i = 500; i < 600; i++) {
				plc.writePlcMem("DM", i, randomNumber());
			}
		}
		
		private byte[] randomNumber() {
			return Randomizer.get(1000);
		}
	};
	
	static class DemandTask extends TimerTask {
		
		private final PlcControl plc;
		
		private int count;

		private int mokuhyouti;
		private int zenkaiti;
		private int genzaiti;
		private int nokoriti;
		private int heikinti;
		private int yosouti;
		private int saidaiti;
		
		DemandTask(PlcControl plc) {
			this.plc = plc;
			this.mokuhyouti = readPlc("DM", 3301, 1);
		}
		
		public void run() {
			// incCount runs first, so when the count wraps, zenkaiti takes the genzaiti of the
			// previous run.
			incCount();
			calc();
		}
		
		private int readPlc(String mem, int address, int length) {
			return Integer.parseInt(Util.toString(plc.readPlcMem(mem, address, length)));
		}
		
		private void writePlc(String mem, int address, int value) {
			DecimalFormat f = new DecimalFormat("0000");
			plc.writePlcMem(mem, address, Util.toByteArrey(f.format(value)));
		}
		
		private void calc() {
			genzaiti = Integer.parseInt(Util.toString(Randomizer.get(100)));
			if(saidaiti < genzaiti) saidaiti = genzaiti;
			nokoriti = regularization(mokuhyouti - genzaiti);
			heikinti = regularization((genzaiti - zenkaiti) * 1800 / 30);
			// Example: zenkaiti 300, genzaiti 350 and count 10 give heikinti 50 * 60 = 3000 and
			// yosouti 50 * 50 + 350 = 2850, both inside the 0 to 9999 clamp.
			yosouti = regularization((genzaiti - zenkaiti) * (60 - count) + genzaiti);

			System.out.println(genzaiti);
			System.out.println(saidaiti);
			System.out.println(nokoriti);
			System.out.println(heikinti);
			System.out.println(yosouti);
			
			writePlc("DM", 3307, genzaiti);
			writePlc("DM", 3318, saidaiti);
			writePlc("DM", 3308, nokoriti);
			writePlc("DM", 3309, heikinti);
			writePlc("DM", 3310, yosouti);
		}
		
		private void incCount() {
			count++;
			if(count >= 30) {
				count = 0;
				zenkaiti = genzaiti;
			}
			
			writePlc("DM", 3316, count);
		}
		
		private int regularization(int value) {
			return value < 0 ? 0 : (value > 9999 ? 9999 : value);
		}
	}	
}
