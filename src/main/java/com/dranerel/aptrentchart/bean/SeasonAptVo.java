/*
 * Holds a trade count for one dong name in one year and month, set once through the constructor
 * into public fields.
 */
package com.dranerel.aptrentchart.bean;

public class SeasonAptVo {

    public String dongName;
    public String tradeYear;
    public String tradeMonth;
    public int count;

    public SeasonAptVo(String dongName, String tradeYear, String tradeMonth, int count) {
        this.dongName = dongName;
        this.tradeYear = tradeYear;
        this.tradeMonth = tradeMonth;
        this.count = count;
    }
}
