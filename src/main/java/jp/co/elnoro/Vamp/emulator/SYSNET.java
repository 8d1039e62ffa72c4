/*
 * Emulates a PLC that answers SNGW-framed requests against three memory areas named CIO, HR and
 * DM. setPlcParam must run first, because it builds the converter and the areas that every other
 * method reads. recvPerformed passes a frame to the converter, which keeps it as its current
 * request. The kind code the converter returns picks a read or write handler, which finds the area
 * in memKindMap and builds the reply through the same converter. writePlcMem, readPlcMem and
 * getPlcMemMax reach the same area objects by name through memoryMap, so their changes show in
 * protocol replies.
 */
package jp.co.elnoro.Vamp.emulator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import jp.co.elnoro.Vamp.emulator.converter.SNGW;

/**
 * SYSNET形式のPLCエミュレータ
 */
public class SYSNET extends AbstractPlc {

	/**
	 * Maps an area name to its memory object; the name-based accessors and getPlcMemNames use this
	 * map.
	 */
	private Map memoryMap;

	/**
	 * Maps a kind code to a memory object, holding the same instances as memoryMap; the read and
	 * write codes of one area (0/1, 4/5, 10/11) point at one object.
	 */
	private Map memKindMap;

	private SNGW converter;

	public byte[] recvPerformed(byte[] recvData) {
		// A null result means no reply: it is returned when stopped or when the frame is not
		// accepted, and in both cases the counter is not incremented.
		if(!getStat()) return null;	// 停止中
		if(!converter.checkCommand(recvData)) return null;	// プロトコルが合わない
		incCount();
		// The cases match the memKindMap keys; any other code gets error reply 0x0001.
		switch(converter.getCommandKind()) {
		case 0x0000 : // CIO read
			return commandRead();
		case 0x0001 : // CIO write
			return commandWrite();
		case 0x0004 : // HR read
			return commandRead();
		case 0x0005 : // HR write
			return commandWrite();
		case 0x000a : // DM read
			return commandRead();
		case 0x000b : // DM write
			return commandWrite();
		default :
			return converter.getErrorResponse(0x0001);
		}
	}

	@Override
	public void setPlcParam(StringTokenizer st) {
		// Reads two tab-delimited tokens as net and node number, with the unit number fixed at 0;
		// a missing or non-numeric token throws before any area is created.
		converter = new SNGW( Integer.parseInt(st.nextToken("\t")), Integer.parseInt(st.nextToken("\t")), 0);
		// メモリ領域を作成
		this.memoryMap = new HashMap();
		this.memoryMap.put("CIO", new PlcMemory.PlcWordMemory(2555));
		this.memoryMap.put("HR", new PlcMemory.PlcWordMemory(2555));
		this.memoryMap.put("DM", new PlcMemory.PlcWordMemory(24576));
		this.memKindMap = new HashMap();
		// Codes 0 and 1 share the CIO object, so data written under code 1 is read back under code
		// 0.
		this.memKindMap.put(new Integer(0), this.memoryMap.get("CIO"));
		this.memKindMap.put(new Integer(1), this.memoryMap.get("CIO"));
		this.memKindMap.put(new Integer(4), this.memoryMap.get("HR"));
		this.memKindMap.put(new Integer(5), this.memoryMap.get("HR"));
		this.memKindMap.put(new Integer(10), this.memoryMap.get("DM"));
		this.memKindMap.put(new Integer(11), this.memoryMap.get("DM"));
	}

	@Override
	public String getPlcParam() {
		// The converter part is the net and node numbers separated by a tab, the same two values
		// setPlcParam parses.
		return getName() + "\t" + String.valueOf(getPortNo()) + "\tSYSNET\t"+converter.getParam()+"\t";
	}

	@Override
	public String getPlcInfo() {
		return "SYSNET "+converter.getInfo();
	}

	public List getPlcMemNames() {
		List list = new ArrayList( this.memoryMap.keySet());
		// Sorted by name, so the list is CIO, DM, HR.
		Collections.sort(list);
		return list;
	}

	public void writePlcMem(String memName, int addr, byte[] data) {
		PlcMemory mem = (PlcMemory)this.memoryMap.get(memName);
		// An unknown name is ignored without error.
		if(mem != null) mem.setData(addr, data);
	}

	public byte[] readPlcMem(String memName /*mem type*/, int addr, int wordLen) {
		PlcMemory mem = (PlcMemory)this.memoryMap.get(memName);
		if(mem != null) return mem.getData(addr, wordLen);
		return null;
	}

	public int getPlcMemMax(String memName) {
		PlcMemory mem = (PlcMemory)this.memoryMap.get(memName);
		if(mem != null) return mem.getAddressMax();
		// Returns 0 for an unknown name.
		return 0;
	}

	/**
	 * Looks up the area by the kind code of the current request. An unknown kind gives 0x0002; an
	 * address or length that cannot be parsed, or a null read, gives 0x0004.
	 */
	private byte[] commandRead() {
		Integer kind = new Integer(converter.getMemoryKind());
		PlcMemory mem = (PlcMemory)this.memKindMap.get(kind);
		if(mem != null) {
			int addr, wlen;
			try {
				addr = converter.getMemoryAdder();
				wlen = converter.getWordLength();
			} catch (IndexOutOfBoundsException ex) {
				return converter.getErrorResponse(0x0004);
			}
			byte[] data = mem.getData(addr, wlen);
			if(data != null ) {
				return converter.getResponse(data);
			} else {
				return converter.getErrorResponse(0x0004);
			}
		} else {
			return converter.getErrorResponse(0x0002);
		}
	}

	private byte[] commandWrite() {
		Integer kind = new Integer(converter.getMemoryKind());
		PlcMemory mem = (PlcMemory)this.memKindMap.get(kind);
		if(mem != null) {
			try {
				int addr = converter.getMemoryAdder();
				mem.setData(addr, converter.getData());
				// A successful write is answered with an error frame carrying end code 0x0000.
				return converter.getErrorResponse(0x0000);
			} catch (IndexOutOfBoundsException ex) {
				return converter.getErrorResponse(0x0004);
			}
		} else {
			return converter.getErrorResponse(0x0002);
		}
	}

	public String getRecvMessage() {
		byte[] data = converter.getRecvData();
		if(data != null) {
			StringBuffer sb = new StringBuffer();
			// Each byte is printed as a signed decimal, because a byte widens to int in append, so
			// '#' shows as 35. At most 40 bytes are shown, with a bar before offset 13, where the
			// command field of an SNGW frame begins.
			for(int i = 0; i < 40 && i < data.length; i++) { // バイナリを1バイト毎にスペースで区切って表示
				if(i == 13) sb.append("|");
				sb.append(data[i]).append(" ");
			}
			return sb.toString();
		} else {
			// Returns "no" before any frame has been accepted.
			return "no";
		}
	}

	public String getSendMessage() {
		// Shows the last reply the converter built, in the same format as getRecvMessage.
		byte[] data = converter.getSendData();
		if(data != null) {
			StringBuffer sb = new StringBuffer();
			for(int i = 0; i < 40 && i < data.length; i++) { // バイナリを1バイト毎にスペースで区切って表示
				if(i == 13) sb.append("|");
				sb.append(data[i]).append(" ");
			}
			return sb.toString();
		} else {
			return "no";
		}
	}
}
