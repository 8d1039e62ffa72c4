/*
 * Keeps one started UDPReceiver per port in a singleton map keyed by the port number as a string.
 * It also holds a shared reply delay in milliseconds that starts at 30 and is pushed to every
 * cached receiver whenever it changes.
 */
package jp.co.elnoro.Vamp.receiver;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * リシーバファクトリークラス
 */
public class ReceiverFactory {
	
	/** インスタンス */
	private static ReceiverFactory instance = new ReceiverFactory();
	
	/** リシーバリスト */
	private Map receivers;
	
	/** 遅延時間（ミリ秒） */
	private long delayTimer = 30;
	
	/**
	 * コンストラクタ
	 */
	private ReceiverFactory(){
		receivers = new HashMap();
	}
	
	/**
	 * リシーバを取得する。<br>
	 * 無ければ作る
	 * @param portNo ポート番号
	 * @return 受信部
	 */
	public static AbstractReceiver getReceiver(int portNo){
		AbstractReceiver receiver = (AbstractReceiver)instance.receivers.get(String.valueOf(portNo));
		
		if(receiver == null){
			// New receivers take the current total delay, and later addDelay calls still reach
			// them through the map.
			receiver = new UDPReceiver(portNo, instance.delayTimer);
			receiver.start();
			instance.receivers.put(String.valueOf(portNo), receiver);
		}
		
		return receiver;
	}
	
	/**
	 * リストにあるもの全てを停止する
	 */
	public static void allClear(){
		Iterator it = instance.receivers.values().iterator();
		while(it.hasNext()){
			AbstractReceiver receiver = (AbstractReceiver)it.next();
			receiver.stop();
		}
		instance.receivers.clear();
	}
	
	/**
	 * リストの数を取得する
	 * @return サイズ
	 */
	public static int getReceiverCount(){
		return instance.receivers.size();
	}
	
	/**
	 * 遅延時間を加算する
	 * @param l ミリ秒
	 * @return 遅延時間
	 */
	public static long addDelay(long l){
		// The change is cumulative: from 30, addDelay(20) returns 50 and a following addDelay(-10)
		// returns 40.
		instance.delayTimer += l;
		Iterator it = instance.receivers.keySet().iterator();
		while(it.hasNext()){
			AbstractReceiver receiver = (AbstractReceiver)instance.receivers.get(String.valueOf(it.next()));
			receiver.setDelay(instance.delayTimer);
		}
		return instance.delayTimer;
	}
}
