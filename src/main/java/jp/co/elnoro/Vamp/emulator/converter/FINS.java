/*
 * Parses and answers binary frames laid out as in the table below. checkCommand accepts a request
 * and keeps it in recvBuffer, and the getters then read it field by field. Every reply builder
 * starts from createSendBuff, which copies routing fields from the stored request, so checkCommand
 * must have accepted a frame before any reply is built. The most recent reply stays in sendBuffer
 * for getSendData. getTimeResponse and setTimeResponse encode and decode clock fields as BCD.
 */
package jp.co.elnoro.Vamp.emulator.converter;

import java.io.Serializable;
import java.util.Calendar;

public class FINS implements Serializable {

	/**
	 * The destination address this instance answers to. Values are stored as bytes, so getInfo and
	 * getParam mask them with 0xff to print them unsigned.
	 */
	private byte btNetNo, btNodeNo, btUnitNo;

	/**
	 * The last accepted request and the last built reply; both arrays are replaced, not copied.
	 */
	private byte[]	recvBuffer, sendBuffer;

	public FINS(int netNo, int nodeNo, int unitNo) {
		btNetNo = (byte)netNo;
		btNodeNo = (byte)nodeNo;
		btUnitNo = (byte)unitNo;
	}

	public String getInfo() {
		return Integer.toString(btNetNo& 0xff) + "." + Integer.toString(btNodeNo& 0xff) + "." + Integer.toString(btUnitNo& 0xff);
	}

	public String getParam() {
		return Integer.toString(btNetNo& 0xff) + "\t" + Integer.toString(btNodeNo& 0xff);
	}

	public boolean checkCommand(byte[] data) {
		// A shorter frame cannot hold the two command bytes at offsets 10 and 11.
		if(data.length < (10+2)) return false;
		// A frame is taken only when its destination net, node and unit all equal this
		// instance's values.
		if( (byte)0x80 == data[0] && 0x00 == data[1] && 0x02 == data[2] && // header check
				(btNetNo == data[3]) && (btNodeNo == data[4]) && (btUnitNo == data[5]) ) { // target NetNo,NodeNo,UnitNo check
			// A rejected frame leaves the previous request in place.
			recvBuffer = data;
			return true;
		} else {
			return false;
		}
	}

	public int getCommandKind() {
		// Big-endian: bytes 0x01 and 0x02 give 0x0102.
		return ((recvBuffer[10]&0x00ff)<<8) |  (recvBuffer[11]&0x00ff);
	}

	public int getMemoryKind() {
		return (recvBuffer[12]&0x00ff);
	}

	public int getMemoryAdder() {
		// Big-endian from offsets 13 and 14; the bit-number byte at 15 is not read.
		return ((recvBuffer[13]&0x00ff)<<8) | ((recvBuffer[14]&0x00ff)<<0);
	}

	public int getWordLength() {
		// Read from offsets 16 and 17, skipping byte 15.
		return ((recvBuffer[16]&0x00ff)<<8) | ((recvBuffer[17]&0x00ff));
	}

	public byte[] getData() {
		// Needs at least one payload byte after offset 17, and throws otherwise.
		if(recvBuffer.length <= 18) throw new ArrayIndexOutOfBoundsException();
		byte[] rData = new byte[recvBuffer.length - 18];
		System.arraycopy(recvBuffer, 18, rData, 0, rData.length);
		return rData;
	}

	public byte[] getErrorResponse(int errCode) {
		// Builds a 14-byte reply, the header plus a big-endian end code; for example, 0x0401 gives
		// 0x04 then 0x01.
		byte[] sendData = createSendBuff(14);
		sendData[12] = (byte)((errCode>>8)&0xff);
		sendData[13] = (byte)((errCode)&0xff);
		return sendData;
	}

	public byte[] getResponse(byte[] data) {
		// The payload is copied unchanged after the 14-byte header.
		byte[] sendData = createSendBuff(14+data.length);
		System.arraycopy(data, 0, sendData, 14, data.length);
		return sendData;
	}

	public byte[] getTimeResponse(java.util.Calendar cal) {
		// 21 bytes: the header, six BCD fields for year (last two digits), month, day, hour,
		// minute and second, and then the weekday.
		byte[] sendData = createSendBuff(21);
		sendData[14] = toBcd(cal.get(java.util.Calendar.YEAR)%100);
		// Calendar months start at 0, so 1 is added.
		sendData[15] = toBcd(cal.get(java.util.Calendar.MONTH)+1);
		sendData[16] = toBcd(cal.get(java.util.Calendar.DAY_OF_MONTH));
		sendData[17] = toBcd(cal.get(java.util.Calendar.HOUR_OF_DAY));
		sendData[18] = toBcd(cal.get(java.util.Calendar.MINUTE));
		sendData[19] = toBcd(cal.get(java.util.Calendar.SECOND));
		// Writes Sunday as 0 through Saturday as 6, whereas Calendar numbers Sunday as 1.
		switch(cal.get(java.util.Calendar.DAY_OF_WEEK)) {
		case java.util.Calendar.SUNDAY:
			sendData[20] = 0x00;break;
		case java.util.Calendar.MONDAY:
			sendData[20] = 0x01;break;
		case java.util.Calendar.TUESDAY:
			sendData[20] = 0x02;break;
		case java.util.Calendar.WEDNESDAY:
			sendData[20] = 0x03;break;
		case java.util.Calendar.THURSDAY:
			sendData[20] = 0x04;break;
		case java.util.Calendar.FRIDAY:
			sendData[20] = 0x05;break;
		case java.util.Calendar.SATURDAY:
			sendData[20] = 0x06;break;
			default: sendData[20] = 0x00;break;
		}
		return sendData;
	}

	public byte[] setTimeResponse(java.util.Calendar cal) {
		// Accepts 17 to 19 bytes: five BCD fields at offsets 12 to 16 and an optional seconds byte
		// at 17. The calendar passed in is changed in place.
		if((17 <= recvBuffer.length) && (19 >= recvBuffer.length)) { // set now
			int sec =0;
			if(17 < recvBuffer.length) {sec = toBin(recvBuffer[17]);}
			// The year is taken as 2000 plus the two BCD digits, and the month is shifted back to
			// Calendar's zero base.
			cal.set(2000+toBin(recvBuffer[12]), toBin(recvBuffer[13])-1, toBin(recvBuffer[14]),
					toBin(recvBuffer[15]), toBin(recvBuffer[16]), sec);
			return getErrorResponse(0x0000);
		} else { // illegal
			return getErrorResponse(0x0401);
		}
	}

///	 recv data structure
//	[0]		ICF
//	[1]		RSV
//	[2]		GCT
//	[3]		DNA
//	[4]		DA1
//	[5]		DA2
//	[6]		SNA
//	[7]		SA1
//	[8]		SA2
//	[9]		SID
//	[10]	command[H]
//	[11]	command[L]
//	[12]	KIND
//	[13]	Address[H]
//	[14]	Address[L]
//	[15]	BIT NO
//	[16]	Wordlen[H]
//	[17]	Wordlen[L]
//	[18～]	data
///	send data structure
//	[0]		ICF
//	[1]		RSV
//	[2]		GCT
//	[3]		DNA
//	[4]		DA1
//	[5]		DA2
//	[6]		SNA
//	[7]		SA1
//	[8]		SA2
//	[9]		SID
//	[10]	command[H]
//	[11]	command[L]
//	[12]	endcode[H]
//	[13]	endcode[L]
//	[14]～	data

	private byte[] createSendBuff(int len) {
		// A reply is never shorter than the 14-byte header.
		if(len < 14) len = 14;
		sendBuffer = new byte[len];
		sendBuffer[0] = (byte)0xc0;	// ICF
		sendBuffer[1] = recvBuffer[1];		// RSV
		sendBuffer[2] = recvBuffer[2];		// GCT
		// The destination and source address triples are swapped so the reply is addressed to the
		// requester.
		sendBuffer[3] = recvBuffer[6];		// DNA
		sendBuffer[4] = recvBuffer[7];		// DA1
		sendBuffer[5] = recvBuffer[8];		// DA2
		sendBuffer[6] = recvBuffer[3];		// SNA
		sendBuffer[7] = recvBuffer[4];		// SA1
		sendBuffer[8] = recvBuffer[5];		// SA2
		// SID and the command code are echoed so the reply can be matched to its request.
		sendBuffer[9] = recvBuffer[9];		// SID
		sendBuffer[10] = recvBuffer[10];
		sendBuffer[11] = recvBuffer[11];
		sendBuffer[12] = 0x00;
		sendBuffer[13] = 0x00;
		return sendBuffer;
	}
	/**
	 * Packs two decimal digits into one byte: 45 becomes 4*16+5 = 0x45, for values 0 to 99.
	 */
	private byte toBcd(int data) {
		return (byte)((data/10)*16+(data%10));
	}

	/**
	 * The inverse of toBcd: 0x45 (69) gives 4*10+5 = 45.
	 */
	private int toBin(byte data) {
		return (data/16)*10+(data%16);
	}

	/**
	 * Returns the stored array itself, or null before any frame has been accepted.
	 */
	public byte[] getRecvData() {
		return recvBuffer;
	}
	public byte[] getSendData() {
		return sendBuffer;
	}
}
