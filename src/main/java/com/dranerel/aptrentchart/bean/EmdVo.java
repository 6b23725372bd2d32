/*
 * Holds a code paired with an Emd name as a mutable value object, with public fields plus matching
 * getters and setters.
 */
package com.dranerel.aptrentchart.bean;

public class EmdVo {

    public String Code;
    public String Emd;

    public EmdVo(String code, String emd) {
        Code = code;
        Emd = emd;
    }

    public String getCode() {
        return Code;
    }

    public void setCode(String code) {
        Code = code;
    }

    public String getEmd() {
        return Emd;
    }

    public void setEmd(String emd) {
        Emd = emd;
    }
}
