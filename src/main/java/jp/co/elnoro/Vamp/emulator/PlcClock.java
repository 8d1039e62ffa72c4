/*
 * Runs one background thread, created and started when the class is initialized, that sends an
 * ActionEvent to every registered listener about once a second. AbstractPlc.startPlc registers a
 * PLC through getInstance, and stopPlc removes it. The listener list is shared with the thread and
 * guarded by the instance lock.
 */
package jp.co.elnoro.Vamp.emulator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * １秒アイドリングクロッククラスです。<br>
 * クラス初期化時、スレッド起動を行います。<br>
 * 常時100ｍs単位で処理し、その合計が1sを超えた場合
 * 登録リスナーを呼び出します。<br>
 * リスナーの処理メソッド内で例外が発生した場合は
 * 処理が終了しますので、リスナー側での例外処理が必要です。
 *
 * @see jp.co.elnoro.Vamp.emulator.AbstractPlc#actionPerformed
 * @see java.awt.event.ActionListener
 */
public class PlcClock extends Thread {
    /** 制御クラスのインスタンス */
    private static final PlcClock instance = new PlcClock();
    /** オブザーバリスト(AbstractPlcが実装) */
    private List listeners = new ArrayList();
    
    /**
     * コンストラクタです。<br>
     * インターバルクロックのスレッドを開始します。
     */
    private PlcClock() {
        start();
    }
    
    /**
     * インスタンスを返します。<br>
     *
     * @return インスタンス
     */
    public static PlcClock getInstance() {
        return instance;
    }
    
    /**
     * 処理リスナーを追加します。<br>
     *
     * @param listener 追加リスナー
     */
    public synchronized void addActionListener(ActionListener listener) {
        // Duplicates are kept, so a listener added twice is called twice per tick; remove drops
        // one occurrence.
        listeners.add(listener);
    }
    
    /**
     * 処理リスナーを削除します。<br />
     *
     * @param listener 削除リスナー
     */
    public synchronized void removeActionListener(ActionListener listener) {
        listeners.remove(listener);
    }
    
    /**
     * 登録されたリスナーへイベントを通知します。
     * @param e イベント
     */
    protected synchronized void fireActionPerformed(ActionEvent e) {
        // Runs under the lock, so add and remove calls from other threads wait until every
        // listener has been called.
        Iterator it = listeners.iterator();
        while(it.hasNext()) {
            ActionListener l = (ActionListener)it.next();
            l.actionPerformed(e);
        }
    }
    
    /**
     * スレッドの実行です。
     * 100ms周期で経過時間を監視し、1秒経過ごとにリスナーへ通知します。
     */
    public void run() {
        long tick = System.currentTimeMillis();
        try {
            while(instance == Thread.currentThread()) {
                sleep(100);
                /* 1 Sのインターバル */
                if (1000 <=
                        java.lang.Math.abs(tick - System.currentTimeMillis())) {
                    // tick restarts from now rather than advancing by 1000, so a late check never
                    // triggers catch-up events. With 100 ms sleeps, each interval lasts roughly
                    // 1000 to 1100 ms.
                    tick = System.currentTimeMillis();
                    fireActionPerformed(new ActionEvent(this, 0, "hatene"));
                }
            }
        } catch (InterruptedException ex) {
            // An interrupt ends the loop and the thread, after which no PLC receives any further
            // ticks.
            ex.printStackTrace();
        }
    }
}
