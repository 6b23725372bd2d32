/*
 * Pairs a code with a Sigungu name as a mutable value object; its fields are public and also
 * reachable through getters and setters.
 */
package com.dranerel.aptrentchart.bean;

public class SigunguVo {

    public String Code;
    public String Sigungu;

    public SigunguVo(String code, String sigungu) {
        Code = code;
        Sigungu = sigungu;
    }

    public String getCode() {
        return Code;
    }

    public void setCode(String code) {
        Code = code;
    }

    public String getSigungu() {
        return Sigungu;
    }

    public void setSigungu(String sigungu) {
        Sigungu = sigungu;
    }
}
