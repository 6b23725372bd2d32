/*
 * Pairs a code with a Sido name as a mutable value object whose public fields are also reachable
 * through getters and setters.
 */
package com.dranerel.aptrentchart.bean;

public class SidoVo {

    public String Code;
    public String Sido;

    public SidoVo(String code, String sido) {
        Code = code;
        Sido = sido;
    }

    public String getCode() {
        return Code;
    }

    public void setCode(String code) {
        Code = code;
    }

    public String getSido() {
        return Sido;
    }

    public void setSido(String sido) {
        Sido = sido;
    }
}
