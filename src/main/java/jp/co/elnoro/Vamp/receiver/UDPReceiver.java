/*
 * Implements the receiver over UDP. A socket bound to the port, with a 200 ms receive timeout,
 * yields one copied payload per datagram, and each reply goes to the address and port of the most
 * recent sender.
 */
package jp.co.elnoro.Vamp.receiver;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

/**
 * UDP受信部
 */
public class UDPReceiver extends AbstractReceiver {
	private byte[] recvBuff = new byte[4096];
	private InetAddress hostIpAddr;
    private int hostPortNo;
    private DatagramSocket socket;

	/**
	 * コンストラクタ
	 * @param portNo ポート番号
	 * @param delay 遅延（ミリ秒）
	 */
	public UDPReceiver(int portNo, long delay) {
		super(portNo, delay);
	}

	/**
	 * ソケットをオープンする
	 */
	protected boolean open() {
		try {
			socket = new DatagramSocket(portNo);
			// The timeout makes recv return null regularly so the run loop can notice stop.
			socket.setSoTimeout(200);
		} catch (SocketException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * ソケットを閉じる
	 */
	protected void close(){
        socket.close();
	}

	/**
	 * 受信する。
	 */
	protected byte[] recv() {
		DatagramPacket packet = new DatagramPacket(recvBuff, recvBuff.length);
		try {
			socket.receive(packet);
		} catch (IOException e) {
			return null;
		}
		hostIpAddr = packet.getAddress();
		hostPortNo = packet.getPort();
		byte[] recvData = new byte[packet.getLength()];
		// Copying just the received length keeps the reused 4096-byte buffer out of the returned
		// data.
		System.arraycopy(recvBuff, 0, recvData, 0, packet.getLength());
		return recvData;
	}
	
	/**
	 * 最後の受信元へ送信する
	 * @param sendData 送信データ
	 */
	protected void send(byte[] sendData) throws Exception{
		
		DatagramPacket packet = new DatagramPacket(sendData, sendData.length, hostIpAddr, hostPortNo);
		socket.send(packet);
	}
}
