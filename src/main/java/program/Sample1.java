/*
 * Does nothing at startup and prints "Sample 1" to standard output on every cycle.
 */
package program;

import jp.co.elnoro.Vamp.emulator.PlcControl;

public class Sample1 implements PlcRunnable {

	/**
	 * コンストラクタ
	 */
	public Sample1() {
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
		System.out.println("Sample 1");
	}

}
