/*
 * Runs a background thread that opens a connection, receives data in a loop and passes each
 * payload to the registered listeners in order, sending the first non-null reply back after a
 * configurable delay. Subclasses supply open, close, recv and send. stop clears the volatile
 * thread field, which ends the loop at its next check, and then waits for the thread to close the
 * connection.
 */
package jp.co.elnoro.Vamp.receiver;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 受信部の抽象クラス
 */
public abstract class AbstractReceiver implements Runnable{
	
	/** 受信通知リスナ */
	private List recvListeners = new ArrayList();
	
	/** Thread部品 */
	private volatile Thread thread;
	
	/** 遅延時間 */
	private long delay;

	/** ポート番号 */
    protected final int portNo;
	
	/**
	 * コンストラクタ
	 * @param portNo
	 * @param delay
	 */
	public AbstractReceiver(int portNo, long delay) {
		this.portNo = portNo;
		this.delay = delay;
		// The thread is only created here; the loop does not run until start is called.
		thread = new Thread(this);
	}
	
	/**
	 * 受信リスナを追加する
	 * @param listener
	 */
	public synchronized void addRecvListener(RecvListener listener){
		recvListeners.add(listener);
		System.out.println("Receiver(" + String.valueOf(portNo) + ") listener add : " + String.valueOf(recvListeners.size()));
	}
	
	/**
	 * 受信リスナを削除する
	 * @param listener
	 */
	public synchronized void removeRecvListener(RecvListener listener){
		recvListeners.remove(listener);
		System.out.println("Receiver(" + String.valueOf(portNo) + ") listener remove : " + String.valueOf(recvListeners.size()));
	}
	
	/**
	 * 受信リスナに対して受信通知
	 * @param recvData
	 * @return 同期返信メッセージ。なければnull。
	 */
	private synchronized byte[] fireRecvPerformed(byte[] recvData){
		// Runs under the object lock, so adding or removing a listener waits until dispatch of the
		// current payload ends.
		Iterator it = recvListeners.iterator();
		while(it.hasNext()){
			RecvListener listener = (RecvListener)it.next();
			byte[] sendData = listener.recvPerformed(recvData);
			// Later listeners are not called once one returns a reply.
			if(sendData != null) return sendData;
		}
		
		return null;
	}
	
	/**
	 * コネクションをオープンする
	 * @return 成功の時trueを返す
	 */
	protected abstract boolean open();
	
	/**
	 * コネクションをクローズする
	 */
	protected abstract void close();
	
	/**
	 * データを受信する。
	 * @return 受信データ
	 */
	protected abstract byte[] recv();
	
	/**
	 * データを送信する
	 * @param sendData 送信データ
	 */
	protected abstract void send(byte[] sendData) throws Exception;
	
	/**
	 * スレッドを起動する
	 */
	public void start() {
		thread.start();
	}

	/**
	 * スレッドを終了する
	 */
	public void stop() {
		Thread th = thread;
		// Clearing the reference is the stop signal: run compares it with the current thread
		// before each receive.
		thread = null;
		try {
			while (th.isAlive()) {
				th.join();
			}
		} catch (InterruptedException ee) {
			ee.printStackTrace();
		}
	}
	
	/**
	 * スレッド本体
	 */
	public void run() {
		if (!open()) return;
		
		System.out.println("start!");
		
		while (thread == Thread.currentThread()) {
			byte[] recvData = recv();
			// A null receive, such as a timeout, just loops back so the stop check runs again.
			if (recvData == null) continue;
			
			byte[] sendData = fireRecvPerformed(recvData);
			if(sendData != null){
				long delayTime;
				synchronized (this) {
					delayTime = delay;
				}
				try{
					Thread.sleep(delayTime);
					send(sendData);
				}catch(Exception ex){
					// 送信エラーはログに残す
					ex.printStackTrace();
				}
			}
		}
		
		close();
		
		System.out.println("stop!");
	}
	
	/**
	 * 遅延時間設定
	 * @param delay 遅延時間
	 */
	public synchronized void setDelay(long delay) {
		this.delay = delay; 
	}
}
