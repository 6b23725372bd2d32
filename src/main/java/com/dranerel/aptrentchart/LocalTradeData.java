package com.dranerel.aptrentchart;

import com.dranerel.aptrentchart.bean.AptRentVo;

import java.util.ArrayList;

/**
 * The rent records of one sigungu fetched for one gubun and month span, kept for the session.
 */
public class LocalTradeData {

    public String localCode;
    public String aptGubun;
    public int months;
    /**
     * Starts empty. MyData.findLocalTradeData matches a set only when localCode, aptGubun and
     * months are all equal.
     */
    public ArrayList<AptRentVo> list = new ArrayList<>();

    public LocalTradeData(String localCode, String aptGubun, int months) {
        this.localCode = localCode;
        this.aptGubun = aptGubun;
        this.months = months;
    }
}
