/*
 * Single background thread that acts as a shared clock. About every one and a half seconds it
 * calls each registered ActionListener with an event whose source is the timer. Listeners are
 * called on this thread, not the Swing event thread, so any Swing work they do must be handed over
 * by them.
 */
package jp.co.elnoro.Vamp.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DlgEditRefreshTimer extends Thread {

        private static final DlgEditRefreshTimer instance
                = new DlgEditRefreshTimer();
        private List listeners;

        /**
         * コンストラクタ。
         *
         */
        private DlgEditRefreshTimer () {
		super();
                listeners = new ArrayList();
                // The thread starts as soon as the class initializes, which happens on the first
                // getInstance call.
                start();
        }

        /**
         * このクラスのインスタンスを返します。
         *
         */
	public static DlgEditRefreshTimer getInstance() {
		return instance;
	}

        /**
         * アクションリスナを追加します。
         *
         */
        public synchronized void addActionListener(ActionListener listener) {
                listeners.add(listener);
	}

        /**
         * アクションリスナを削除します。
         *
         */
	public synchronized void removeActionListener(ActionListener listener) {
                listeners.remove(listener);
	}

        /**
         * アクションリスナを発動します。
         *
         */
	protected synchronized void fireActionPerformed(ActionEvent e) {
                // Holding the lock keeps add and remove calls from other threads waiting until
                // every listener has returned.
                Iterator it = listeners.iterator();
                while (it.hasNext()) {
                        ActionListener listener
                                = (ActionListener) it.next();
                        listener.actionPerformed(e);
	        }
	}

        /**
         * @see Runnable#run()
         */
        public void run() {
                long tick = System.currentTimeMillis();
                try {
                        // The loop runs only while this thread is the singleton instance. An
                        // interrupt ends it through the catch below.
                        while (instance == currentThread()) {
                                sleep(480);
                                // Each pass sleeps 480 ms and fires only after more than 1000 ms
                                // have passed, so ticks come about every 1440 ms, after the third
                                // sleep. Math.abs also makes a clock step backwards of over a
                                // second fire at once.
                                if ( Math.abs(tick - System.currentTimeMillis()) > 1000 ) {
                                    tick = System.currentTimeMillis();
                                    fireActionPerformed(new ActionEvent(this,0,"hatene"));
                                }
                        }
                } catch (InterruptedException ex) { ex.printStackTrace(); }
        }
}
