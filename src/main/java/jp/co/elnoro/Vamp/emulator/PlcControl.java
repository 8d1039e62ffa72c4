package jp.co.elnoro.Vamp.emulator;

import java.util.Calendar;
import java.util.List;

/**
 * PLC内部データ処理インターフェース<br>
 * 外部から各PLCのメモリデータを参照/設定する為の命令を定義します。
 * 
 */
public interface PlcControl {
    /**
     * メモリエリア名リストを取得します。<br>
     *
     * @return メモリエリア名リスト
     */
    public List getPlcMemNames();
    
    /**
     * メモリエリアにデータを設定します。<br>
     *
     * @param memName メモリエリア名
     * @param addr 先頭アドレス
     * @param data 設定データ
     */
    public void writePlcMem(String memName, int addr, byte[] data);

    /**
     * メモリエリアのデータを取得します。<br>
     *
     * @param memName メモリエリア名
     * @param addr 先頭アドレス
     * @param wordLen 取得ワード数
     * @return 対象データ
     */
    public byte[] readPlcMem(String memName, int addr, int wordLen);
    
    /**
     * メモリエリアの最大値を取得します。<br>
     *
     * @param memName メモリエリア名
     * @return メモリエリアの最大値
     */
    public int getPlcMemMax(String memName);
    
    /**
     * PLC内時間を取得します。<br>
     *
     * @return PLC内時間
     */
    public Calendar getPlcTime();
    
    /**
     * 受信ステータスを返します。<br>
     *
     * @return <code>true</code> ： 受信可能　<br>
     *         <code>false</code> ： 受信不可能
     */
    public boolean getStat();

    /**
     * 受信ステータスを設定します。<br>
     *
     * @param enable 受信ステータス
     */
    public void setStat(boolean enable);
    
    /**
     * ユーザ処理を設定します。<br>
     *
     * @param progName ユーザ処理名
     * @throws Exception プログラムモジュール生成時の例外
     */
    public void setRunProgram(String progName) throws Exception;
    
    /**
     * ユーザ処理名を取得します。<br>
     *
     * @return ユーザ処理名
     */
    public String getRunProgram();
    
    /**
     * 停止処理済みかを調べます。<br>
     *
     * @return <code>true</code> ： コマンド処理停止　<br>
     *         <code>false</code> ： コマンド受信可能
     */
    public boolean isStoped();
    
    /**
     * 受信メッセージを文字列で取得します。<br>
     *
     * @return 受信メッセージの16進表示文字列
     */
    public String getRecvMessage();

    /**
     * 送信メッセージを文字列で取得します。<br>
     *
     * @return 送信メッセージの16進表示文字列
     */
    public String getSendMessage();
}
