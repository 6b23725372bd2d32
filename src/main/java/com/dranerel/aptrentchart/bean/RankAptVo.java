/*
 * Holds one apartment trade row for ranking. It builds two grouping keys and a numeric price from
 * the strings passed in. count, totalPrice and meanPrice start at zero for callers to accumulate.
 */
package com.dranerel.aptrentchart.bean;

public class RankAptVo {

    public String aptGubun;
    public String aptName;
    public String aptArea; //28.9541
    public String aptPrice; //22,400 -> 2억2천4백만원
    public String aptDongname;
    public String aptBuildyear;

    public String aptTagNameArea; //아파트 이름 + 평수
    public String aptTagName; //아파트 이름

    public int priceManwon;

    public int count;
    public double totalPrice;
    public double meanPrice = 0;

    public String tradeYear;
    public String tradeMonth;
    public String tradeDay;
    public String tradeFloor;
    public String lcode;

    public RankAptVo(String aptGubun, String aptName, String aptArea, String aptPrice, String aptDongname, String aptBuildyear, String lcode) {
        this.aptGubun = aptGubun;
        this.aptName = aptName;
        this.aptArea = aptArea;
        this.aptPrice = aptPrice;
        this.aptDongname = aptDongname;
        this.aptBuildyear = aptBuildyear;

        // The parts are joined with no separator, so the area key splits one building by area
        // while the name key groups all of its areas.
        this.aptTagNameArea = aptGubun + aptName + aptArea;
        this.aptTagName = aptGubun + aptName;

        this.count = 0; //예: 오크벨리 계명대아파트 1건

        // aptPrice must be digits with optional commas, since any other text makes the parse below
        // throw. For example "10,100" becomes 10100.
        totalPrice = 0;
        //예: 6040만원 or 10,100만원 ==> 6040, 10100
        priceManwon = Integer.parseInt(aptPrice.replace(",", ""));

        // Trade date and floor start as empty strings rather than null, because the constructor
        // takes no values for them.
        tradeYear = "";
        tradeMonth = "";
        tradeDay = "";
        tradeFloor = "";

        this.lcode = lcode;
    }

    public String getRankAptTagNameArea() {
        return this.aptTagNameArea;
    }

    public String getRankAptTagName() {
        return this.aptTagName;
    }
}
