package jp.co.elnoro.Vamp.emulator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Calendar;
import java.util.StringTokenizer;

import jp.co.elnoro.Vamp.receiver.RecvListener;

import program.PlcRunnable;

/**
 * PLCの抽象クラスです。<br>
 *
 */
public abstract class AbstractPlc implements 
        ActionListener, PlcControl, RecvListener, Serializable {
    /** アイドリングクロック */
    private transient PlcClock timer;
    /** 受信可能ステータス */
    private boolean enable = true;
    /** PLC名 */
    private String name;
    /** ポート番号 */
    private int portNo;
    /** 受信処理したコマンド数 */
    private int commCount;
    /** PLC内時間 */
    private Calendar calendar = Calendar.getInstance();
    /** 停止処理済み */
    private boolean stoped = false; 
    /** 実行プログラム名 */
    private String progName;
    /** PLC内ユーザ処理 */
    private transient PlcRunnable runprogram;
    
    /**
     * 各PLCエミュレータのパラメータを設定します。<br>
     *
     * @param st PLC設定パラメータ
     */
    public abstract void setPlcParam(StringTokenizer st);
    
    /**
     * 各PLCエミュレータの設定値を文字列で取得します。<br>
     *
     * @return PLCの設定値
     */
    public abstract String getPlcParam();

    /**
     * 各PLCのステータスを返します。<br>
     *
     * @return PLCのステータス
     */
    public abstract String getPlcInfo();
    
    /**
     * エミュレータを開始します。<br>
     * PLC内時間を初期化し、アイドリングクロックにリスナー登録します。
     * 以後、クロック毎にユーザ処理のサイクルコールが呼び出されます。<br>
     */
    public void startPlc() {
        // PLC time restarts from the host clock on every start; after that it moves only by the
        // one-second ticks.
        calendar = Calendar.getInstance();
        /* 規定の1sインターバルで制御 */
        timer = PlcClock.getInstance();
        // The clock keeps a plain list, so calling startPlc twice without stopPlc registers this
        // PLC twice and it gets two ticks per second.
        timer.addActionListener(this);
    }

    /**
     * エミュレータを終了します。<br>
     */
    public void stopPlc() {
        if (timer != null) {
            /* タイマ停止 */
            timer.removeActionListener(this);
        }
        timer = null;
        // With runprogram cleared, a tick that still arrives no longer calls user code.
        runprogram = null;
        stoped = true;
    }

    /**
     * 停止処理済みかを調べます。<br>
     *
     * @return <code>true</code> ： コマンド処理停止　<br>
     *         <code>false</code> ： コマンド受信可能
     */
    public boolean isStoped() {
        return stoped;
    }

    /**
     * 受信ステータスを返します。<br>
     *
     * @return <code>true</code> ： 受信可能　<br>
     *         <code>false</code> ： 受信不可能
     */
    public boolean getStat() {
        return enable;
    }

    /**
     * 受信ステータスを設定します。<br>
     *
     * @param enable 受信ステータス
     */
    public void setStat(boolean enable) {
        this.enable = enable;
    }

    /**
     * PLC名を設定します。<br>
     *
     * @param name PLC名
     */
    public void setName(String name) {
        this.name = name;
    }
    
    /**
     * PLC名を取得します。<br>
     *
     * @return PLC名
     */
    public String getName() {
        return name;
    }

    /**
     * ポート番号を設定します。<br>
     *
     * @param portNo ポート番号
     */
    public void setPortNo(int portNo) {
        this.portNo = portNo;
    }

    /**
     * ポート番号を取得します。<br>
     *
     * @return ポート番号
     */
    public int getPortNo() {
        return portNo;
    }

    /**
     * コマンドカウンタを取得します。<br>
     *
     * @return コマンドカウンタ
     */
    public int getCommCount() {
        return commCount;
    }
    
    /**
     * コマンドカウンタをインクリメントします。<br>
     */
    protected void incCount() {
        commCount++;
    }
    
    /**
     * PLC内時間を取得します。<br>
     *
     * @return PLC内時間
     */
    public Calendar getPlcTime() {
        return calendar;
    }

    /**
     * ユーザ処理を設定します。<br>
     * ユーザ処理名からプログラムモジュールを生成し、
     * 生成されたプログラムモジュールの起動処理を呼び出します。<br>
     * 名前が空の場合はユーザ処理を解除します。
     *
     * @param progName ユーザ処理名
     * @throws Exception プログラムモジュール生成時の例外
     */
    public void setRunProgram(String progName) throws Exception {
        if (progName != null && progName.length() > 0) {
            String className = PlcRunnable.class.getName();
            // The class is looked up in the package of PlcRunnable, so progName "Foo" loads
            // "program.Foo".
            className = className.substring(
                    0, className.lastIndexOf('.')) + "." + progName;
            // If loading or instantiation throws, the exception reaches the caller and the
            // previous program and name are kept.
            runprogram = 
                    (PlcRunnable) Class.forName(className).newInstance();
            try {
                runprogram.startUpCall(this);
                this.progName = progName;
            } catch (Exception e) {
                // A failing startUpCall clears the program and reaches the caller.
                this.progName = null;
                runprogram = null;
                throw e;
            }
        } else {
            this.progName = null;
            runprogram = null;
        }
    }
    
    /**
     * ユーザ処理名を取得します。<br>
     *
     * @return ユーザ処理名
     */
    public String getRunProgram() {
        if (runprogram == null) {
            return null;
        }
        // Dropping the first 8 characters removes the "program." prefix; this must change if the
        // package of PlcRunnable changes.
        return runprogram.getClass().getName().substring(8);
    }
    
    /**
     * 内部アイドリングクロックを受信します。
     * 内部時間１秒加算し、ユーザ処理のサイクルコールを呼び出します。<br>
     * サイクルコールで想定外の例外が発生した場合は, 
     * 処理を継続し標準出力にエラーをレポートします。<br> 
     *
     * @param evt イベント
     */
    public void actionPerformed(ActionEvent evt) {
        // Time advances on every tick, whether or not a user program is set.
        calendar.add(Calendar.SECOND, 1);
        /* ユーザ処理呼び出し */
        // One read of the field, so a program cleared or stopped on another thread meanwhile
        // cannot make the calls below throw outside the catch.
        PlcRunnable program = runprogram;
        if (program != null) {
            // Exceptions are caught here because an exception escaping a listener ends the shared
            // clock thread for every PLC.
            try {
                program.cycleCall(this);
            } catch (Exception ex) {
                /* 想定外の事象 */
                System.out.println(program.getClass().getName() + " Error!!");
                System.out.println(ex.toString());
            }
        }
    }
    
    /**
     * エミュレータのオブジェクトを復元します。<br>
     *
     * @param in 入力ストリーム
     * @throws Exception 復元時の例外
     */
    private void readObject(ObjectInputStream in) throws Exception {
        // The timer is transient and is not restored here, so a restored PLC gets no ticks until
        // startPlc is called.
        in.defaultReadObject();
    }

    /**
     * エミュレータのオブジェクト復元後にユーザ処理を再設定します。<br>
     *
     * @return 復元したPLC
     * @throws Exception プログラムモジュール生成時の例外
     */
    protected Object readResolve() throws Exception {
        // Called once the subclass's fields (memory, converter) are read too. The transient
        // program is rebuilt from the saved name; a null name leaves no program.
        setRunProgram(progName);
        return this;
    }
}
