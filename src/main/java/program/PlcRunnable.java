package program;

import java.io.Serializable;

import jp.co.elnoro.Vamp.emulator.PlcControl;

/**
 * PLC内部データ生成のためのインターフェース
 */
public interface PlcRunnable extends Serializable {
	
	/**
	 * 起動時に呼び出される
	 * @param plc PLCイメージ
	 */
	public void startUpCall(PlcControl plc) throws Exception;
	
	/**
	 * 周期的に呼び出され、データの生成を行う
	 * @param plc PLCイメージ
	 */
	public void cycleCall(PlcControl plc) throws Exception;
}
