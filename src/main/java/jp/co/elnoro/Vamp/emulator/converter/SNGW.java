/*
 * Parses and answers hex-ASCII frames laid out as in the table below. checkCommand stores an
 * accepted request in recvBuffer, and the getters decode its fields through Util.toByteArray. The
 * reply builders start from createSendBuff, which copies fields from that request, so a frame must
 * have been accepted first. Each reply ends with an XOR check byte that the builder recomputes
 * after filling in the frame, and the latest reply is kept in sendBuffer.
 */
package jp.co.elnoro.Vamp.emulator.converter;

import java.io.Serializable;

import jp.co.elnoro.Vamp.Util;

public class SNGW implements Serializable {

	/**
	 * Indexed by a nibble from 0 to 15 to give its upper-case hex digit character.
	 */
	private static final byte[] TOCHAR = new byte[]{(byte)'0',(byte)'1',(byte)'2',(byte)'3',(byte)'4',(byte)'5',(byte)'6',(byte)'7',(byte)'8',(byte)'9',
												(byte)'A',(byte)'B',(byte)'C',(byte)'D',(byte)'E',(byte)'F'};

	/**
	 * Only the node number takes part in frame matching; the net and unit numbers are only printed
	 * by getInfo and getParam.
	 */
	private byte btNetNo, btNodeNo, btUnitNo;

	private byte[]	recvBuffer, sendBuffer;

	public SNGW(int netNo, int nodeNo, int unitNo) {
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
		// 15 bytes is the minimum length that holds the kind characters at offsets 13 and 14.
		if(data.length < (13+2)) return false;
		// The byte at offset 12 is compared raw against btNodeNo, not as a hex character, and net
		// and unit are not checked.
		if( 0x23 == data[0] && 0x30 == data[1] && 0x30 == data[2] && 0x30 == data[3] &&
				0x30 == data[4] && 0x30 == data[5] && 0x30 == data[6] &&
				(btNodeNo== data[12]) ) { // header '#000000' and node No. check
			// A rejected frame keeps the previous request.
			recvBuffer = data;
			return true;
		} else {
			return false;
		}
	}

	public int getCommandKind() {
		// Returns the first decoded byte of the two characters at offsets 13 and 14. getMemoryKind
		// returns the same value, so one code picks both the operation and the memory area.
		return Util.toByteArray(recvBuffer, 13, 2)[0];
	}

	public int getMemoryKind() {
		return Util.toByteArray(recvBuffer, 13, 2)[0];
	}

	public int getMemoryAdder() {
		// Throws unless all four address characters at offsets 15 to 18 are present; the first two
		// decoded bytes form the address, big-endian.
		if(recvBuffer.length < (15+4)) throw new ArrayIndexOutOfBoundsException();
		byte[] addr = Util.toByteArray(recvBuffer, 15, 4);
		return ((addr[0]&0x00ff)<<8) | ((addr[1]&0x00ff));
	}

	public int getWordLength() {
		// Works like the address getter, using the four characters at offsets 19 to 22.
		if(recvBuffer.length < (19+4)) throw new ArrayIndexOutOfBoundsException();
		byte[] word = Util.toByteArray(recvBuffer, 19, 4);
		return ((word[0]&0x00ff)<<8) | ((word[1]&0x00ff));
	}

	public byte[] getData() {
		if(recvBuffer.length <= 19) throw new ArrayIndexOutOfBoundsException();
		// Decodes from offset 19 up to, but not including, the final byte of the frame.
		return Util.toByteArray(recvBuffer, 19, recvBuffer.length - 20);
	}

	public byte[] getErrorResponse(int errCode) {
		// Builds an 18-byte reply with two end-code characters at offsets 15 and 16; the low eight
		// bits of errCode become two hex characters, so 0x04 gives '0' then '4'.
		byte[] sendData = createSendBuff(18);
		sendData[15] = TOCHAR[(errCode>>4)&0xf];
		sendData[16] = TOCHAR[(errCode)&0xf];
		// Recomputed because createSendBuff took the check byte before the end code was set.
		byte bcc = 0x00;
		for(int i = 1; i < sendData.length -1; i++) {
			bcc ^= sendData[i];
		}
		sendData[sendData.length -1] = bcc;
		return sendData;
	}

	public byte[] getResponse(byte[] data) {
		// Each data byte becomes two characters starting at offset 17; for example, 2 bytes give a
		// 22-byte frame with the check byte at 21.
		byte[] sendData = createSendBuff(18+data.length*2); // one nibble to one ascii code.
		int spos=0, dpos=17;
		while(spos < data.length) { // 1byte to 2ascii
			// The upper nibble comes first, so 0x3A gives '3' then 'A'.
			sendData[dpos++] = TOCHAR[(data[spos]>>4)&0xf]; // upper nibble
			sendData[dpos++] = TOCHAR[(data[spos])&0xf]; // lower nibble
			spos++;
		}
		// Recomputed because createSendBuff's check byte covered the data area while it was still
		// empty.
		byte bcc = 0x00;
		for(int i = 1; i < sendData.length -1; i++) {
			bcc ^= sendData[i];
		}
		sendData[sendData.length -1] = bcc;
		return sendData;
	}

///	 recv data structure
//	[0]		'#'
//	[1]～[6]	'000000'
//	[12]	node No.
//	[13]～[14]	command / memory kind (hex ascii)
//	[15]～[18]	address (hex ascii)
//	[19]～[22]	word length (hex ascii)
//	[19～]	write data (hex ascii)
///	send data structure
//	[0]		'#'
//	[1]～[6]	'100000'
//	[7]～[10]	length (hex ascii, total length - 12)
//	[11]～[14]	copied from request
//	[15]～[16]	end code (hex ascii)
//	[17～]	data (hex ascii)
//	[B-1]	BCC XOR of [1]～[B-2]

	private byte[] createSendBuff(int len) {
		// Never shorter than 18 bytes, the size of a reply with no data.
		if(len < 18) len = 18;
		sendBuffer = new byte[len];
		sendBuffer[0] = (byte)0x23; // '#'
		sendBuffer[1] = (byte)0x31; // '1'
		sendBuffer[2] = (byte)0x30; 
		sendBuffer[3] = (byte)0x30; 
		sendBuffer[4] = (byte)0x30; 
		sendBuffer[5] = (byte)0x30; 
		sendBuffer[6] = (byte)0x30; 
		// The length field counts the frame minus its first 12 bytes; an 18-byte frame gives 6,
		// written as "0006".
		int slen = len-12;
		sendBuffer[7] = TOCHAR[(slen>>12)&0xf];		// length (hex ascii)
		sendBuffer[8] = TOCHAR[(slen>>8)&0xf];
		sendBuffer[9] = TOCHAR[(slen>>4)&0xf];
		sendBuffer[10] = TOCHAR[(slen)&0xf];
		// The node number and the two kind characters are echoed from the request.
		sendBuffer[11] = recvBuffer[11]; // copied from request
		sendBuffer[12] = recvBuffer[12]; 
		sendBuffer[13] = recvBuffer[13]; 
		sendBuffer[14] = recvBuffer[14]; 
		sendBuffer[15] = 0x30; // end code '00'
		sendBuffer[16] = 0x30;
		// XOR of every byte from offset 1 up to the one before the last; builders that fill in
		// more bytes afterwards redo this.
		byte bcc = 0x00;
		for(int i = 1; i < sendBuffer.length -1; i++) {
			bcc ^= sendBuffer[i];
		}
		sendBuffer[sendBuffer.length -1] = bcc; // BCC XOR ascii of data excluding '#' and the BCC itself
		return sendBuffer;
	}
	private byte toBcd(int data) {
		return (byte)((data/10)*16+(data%10));
	}

	private int toBin(byte data) {
		return (data/16)*10+(data%16);
	}

	/**
	 * Returns the stored array itself, or null before any frame has been accepted.
	 */
	public byte[] getRecvData() {
		return recvBuffer;
	}
	/**
	 * The last reply built, or null before any reply has been built.
	 */
	public byte[] getSendData() {
		return sendBuffer;
	}
}
