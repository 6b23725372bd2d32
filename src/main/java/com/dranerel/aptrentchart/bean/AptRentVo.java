package com.dranerel.aptrentchart.bean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * One rent record of the open API. The amounts keep the API's commas (만원), the date parts stay
 * as the API sends them ("2024", "5", "3").
 */
public class AptRentVo {

    public String deposit;
    public String rental;
    public String year;
    public String dong;
    public String name;
    public String month;
    public String day;
    public String area;
    public String jibun;
    public String lcode;
    public String floor;
    public String gubun;
    public String build;

    public AptRentVo(String deposit, String rental, String year, String dong, String name, String month, String day,
                     String area, String jibun, String lcode, String floor, String gubun, String build) {
        this.deposit = deposit;
        this.rental = rental;
        this.year = year;
        this.dong = dong;
        this.name = name;
        this.month = month;
        this.day = day;
        this.area = area;
        this.jibun = jibun;
        this.lcode = lcode;
        this.floor = floor;
        this.gubun = gubun;
        this.build = build;
    }

    public String getDeposit() { return deposit; }
    public String getRental() { return rental; }
    public String getYear() { return year; }
    public String getMonth() { return month; }
    public String getDay() { return day; }
    public String getDong() { return dong; }
    public String getName() { return name; }
    public String getArea() { return area; }
    public String getFloor() { return floor; }
    public String getGubun() { return gubun; }

    /** 전세 when the monthly rent is "0", else 월세. */
    public String getRentType() {
        // This is a text comparison: a rental of "0" means 전세, while a blank value or "00" counts
        // as 월세.
        return "0".equals(rental) ? "전세" : "월세";
    }

    /** yyyyMMdd */
    public String getTradeDate() {
        // Throws NumberFormatException on a blank part, and a missing API field arrives as "". For
        // example, "2024", "5" and "3" give "20240503".
        return String.format(Locale.KOREA, "%04d%02d%02d", Integer.parseInt(year), Integer.parseInt(month), Integer.parseInt(day));
    }

    /** The area's whole number, e.g. "84.97" gives "84". */
    public String getAreaIntString() {
        // Truncates instead of rounding: "59.99" gives "59". A blank area throws.
        return String.valueOf((int) Double.parseDouble(area));
    }

    /** Days from startDate (yyyyMMdd) to the trade date, the index of the chart's day labels. */
    public String getX(String startDate) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.KOREA);
        // Both dates are parsed in UTC, so no daylight shift makes the difference a fraction of a
        // day. The division then yields whole days.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        long days = (format.parse(getTradeDate()).getTime() - format.parse(startDate).getTime()) / (24L * 60 * 60 * 1000);
        return String.valueOf(days);
    }
}
