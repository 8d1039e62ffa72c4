package jp.co.elnoro.Vamp.emulator;

import java.util.StringTokenizer;

/**
 * PLCファクトリークラスです。<br>
 * <p>設定情報からPLCを生成します。</p>
 * 
 */
public class PlcFactory {
    
    /** インスタンス */
    private static final PlcFactory instance = new PlcFactory();

    /**
     * コンストラクタ
     */
    private PlcFactory() {
    }

    /**
     * <p>設定情報からPLCを生成します。</p>
     * 
     * @param params PLC設定情報
     * @return 対象PLC
     * @throws Exception 例外
     */
    public static AbstractPlc createPlc(String params) throws Exception {
        // The parameters are tab-separated as name, port, class name, then the PLC's own fields;
        // for example "CS1" loads jp.co.elnoro.Vamp.emulator.CS1.
        StringTokenizer st = new StringTokenizer(params);
        String plcName = st.nextToken("\t");
        String plcPortNo = st.nextToken("\t");
        String className = AbstractPlc.class.getName().substring(0, 
                AbstractPlc.class.getName().lastIndexOf('.')) + "." 
                + st.nextToken("\t");
        AbstractPlc plc = (AbstractPlc)Class.forName(className).newInstance();
        plc.setName(plcName);
        plc.setPortNo(Integer.parseInt(plcPortNo));
        // setPlcParam reads the remaining tokens, and it must run before startPlc so the first
        // tick finds the memory set up.
        plc.setPlcParam(st);
        plc.startPlc();
        return plc;
    }
}
