/*
 * Shared by settings panels that render their inputs as one parameter string.
 */
package jp.co.elnoro.Vamp.dialog;

public interface PlcParam {

    public String getPlcParams();

}
