package jp.co.elnoro.Vamp.receiver;

/**
 * 受信部からのリスナ
 */
public interface RecvListener {
	
	/**
	 * 受信したイベントを処理する
	 * @param recvData 受信データ
	 * @return 返信データ
	 */
	public byte[] recvPerformed(byte[] recvData);
}
