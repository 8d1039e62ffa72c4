package jp.co.elnoro.Vamp.emulator.converter;

import java.io.Serializable;

/**
 * All multi-byte fields in this format are little-endian.
 */
public class MC3E implements Serializable {

	private byte btNetNo, btPcNo;

	private byte[]	recvBuffer, sendBuffer;

	public MC3E(int netNo, int pcNo) {
		btNetNo = (byte)netNo;
		btPcNo = (byte)pcNo;
	}

	public String getInfo() {
		return Integer.toString(btNetNo& 0xff) + "." + Integer.toString(btPcNo& 0xff);
	}

	public String getParam() {
		return Integer.toString(btNetNo& 0xff) + "\t" + Integer.toString(btPcNo& 0xff);
	}

	public boolean checkCommand(byte[] data) {
		// 21 bytes reaches the end of the device-length field, the last one the getters read.
		if(data.length < (21)) return false;
		if( 0x50 == data[0] && 0x00 == data[1] && // subheader check
				(btNetNo == data[2]) && (btPcNo == data[3]) &&
				(byte)0xff == data[4] && 0x03 == data[5] && 0x00 == data[6] ) { // target NetNo,PcNo check
			// The request length counts the bytes after byte 8, so a 21-byte frame carries 12. Any
			// mismatch rejects the frame.
			int reqlen = (data[7]&0x00ff) | ((data[8]&0x00ff)<<8);
			if((reqlen+9) != data.length) return false; // length error check
			recvBuffer = data;
			return true;
		} else {
			return false;
		}
	}

	public int getCommandCode() {
		return (recvBuffer[11]&0x00ff) | ((recvBuffer[12]&0x00ff)<<8);
	}

	public int getSubCommandCode() {
		return (recvBuffer[13]&0x00ff) | ((recvBuffer[14]&0x00ff)<<8);
	}
	
	public int getDeviceAdder() {
		// Three bytes, low first: 0x10 0x27 0x00 gives 10000.
		return (recvBuffer[15]&0x00ff) | ((recvBuffer[16]&0x00ff)<<8) | ((recvBuffer[17]&0x00ff)<<16);
	}

	public int getDeviceCode() {
		return (recvBuffer[18]&0x00ff);
	}
	
	public int getDeviceLength() {
		return (recvBuffer[19]&0x00ff) | ((recvBuffer[20]&0x00ff)<<8);
	}
	
	public byte[] getData() { // swap WordData byte Order
		// Words arrive low byte first and are returned high byte first, so 0x34 0x12 becomes 0x12
		// 0x34. The data is handled in 2-byte pairs.
		if(recvBuffer.length <= 21) throw new ArrayIndexOutOfBoundsException();
		byte[] rData = new byte[recvBuffer.length - 21];
		for(int s = 21, d = 0; d < rData.length; d+=2, s+=2) {
			rData[d] = recvBuffer[s+1]; // exchange upper byte
			rData[d+1] = recvBuffer[s]; // and lower byte
		}
		return rData;
	}

	public byte[] createResponse(byte[] data) { // swap WordData byte Order
		byte[] sendData;
		if(data != null) {
			sendData =createBuff(data.length, 0x0000);
			for(int s = 0, d = 11; s < data.length; s+=2, d+=2) {
				sendData[d] = data[s+1]; // exchange upper byte
				sendData[d+1] = data[s]; // and lower byte
			}
		} else { // no data response
			sendData =createBuff(0, 0x0000);
		}
		return sendData;
	}
	
	public byte[] createErrorResponse(int errcode) {
		byte[] sendData = createBuff(9, errcode);
		// The 9 error bytes echo request bytes 2–6 (network, PC, destination, station), then bytes
		// 11–14 (command and subcommand).
		System.arraycopy(recvBuffer, 2, sendData, 11, 5);
		System.arraycopy(recvBuffer, 11, sendData, 16, 4);
		return sendData;
	}

//subheader			 2byte[0,1]
//network No.		 1byte[2]
//PC No.			 1byte[3]
//request dest.		 2byte[4,5]		0x03ff
//station No.		 1byte[6]		0x00
//response data size 2byte[7,8]		(end code+data)
//end code			 2byte[9,10]
//response data		 [11～]

	private byte[] createBuff(int datalen, int endCode) {
		if(datalen < 0) datalen = 0;
		sendBuffer = new byte[11+datalen];
		sendBuffer[0] = (byte)0xd0;	// subheader
		sendBuffer[1] = 0x00;
		sendBuffer[2] = recvBuffer[2];	// network No.
		sendBuffer[3] = recvBuffer[3];	// PC No.
		sendBuffer[4] = (byte)0xff;	// request dest.
		sendBuffer[5] = 0x03;
		sendBuffer[6] = 0x00;	// station No.
		// The size includes the 2-byte end code: 4 data bytes give 6, sent as 0x06 0x00.
		sendBuffer[7] = (byte)((datalen+2)&0xff);
		sendBuffer[8] = (byte)(((datalen+2)>>8)&0xff);
		sendBuffer[9] = (byte)((endCode)&0xff);	// end code
		sendBuffer[10] = (byte)((endCode>>8)&0xff);
		return sendBuffer;
	}

	public byte[] getRecvData() {
		return recvBuffer;
	}
	public byte[] getSendData() {
		return sendBuffer;
	}
}
