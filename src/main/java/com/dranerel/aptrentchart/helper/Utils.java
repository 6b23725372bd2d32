/*
 * Builds the month and day axes of a search span and formats dates and 만원 amounts for display.
 * Every span is anchored by startMonth at the first day of the month months-1 before the current
 * one, in UTC. That way getYearMonthList, getStartDateByYearMonthDay and getXLabelbyYearMonthDay
 * agree on where it begins. Label index 0 is also the start date that AptRentVo.getX counts from.
 */
package com.dranerel.aptrentchart.helper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Months of a search span, the day axis of the charts and the Korean display of dates and amounts.
 */
public class Utils {

    /** Exactly months "yyyyMM" entries, oldest first, the newest the current month. */
    public static ArrayList<String> getYearMonthList(int months) {
        ArrayList<String> list = new ArrayList<>();
        Calendar cal = startMonth(months);
        // With months 3 and current month M, the entries are M-2, M-1 and M; months 0 gives an
        // empty list.
        for (int i = 0; i < months; i++) {
            // Calendar.MONTH is zero-based, hence the +1.
            list.add(String.format(Locale.KOREA, "%04d%02d", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1));
            cal.add(Calendar.MONTH, 1);
        }
        return list;
    }

    /** yyyyMMdd of the first day of the span's oldest month. */
    public static String getStartDateByYearMonthDay(int months) {
        return dayFormat("yyyyMMdd").format(startMonth(months).getTime());
    }

    /** One label a day from the span's start date to today; index = AptRentVo.getX. */
    public static ArrayList<String> getXLabelbyYearMonthDay(int months) {
        ArrayList<String> labels = new ArrayList<>();
        SimpleDateFormat format = dayFormat("yy.MM.dd");
        SimpleDateFormat key = dayFormat("yyyyMMdd");
        Calendar cal = startMonth(months);
        Calendar now = Calendar.getInstance();
        // Today is read from the default-zone calendar, while cal runs in UTC; the equal-length
        // yyyyMMdd strings compare in date order, so the loop ends after today's label.
        String today = String.format(Locale.KOREA, "%04d%02d%02d", now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH));
        while (key.format(cal.getTime()).compareTo(today) <= 0) {
            labels.add(format.format(cal.getTime()));
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }
        return labels;
    }

    public static String getYearMonthDay(String year, String month, String day) {
        return year + "." + twoDigits(month) + "." + twoDigits(day);
    }

    public static String getYear(String year) {
        return year + "년";
    }

    public static String getMonthDay(String month, String day) {
        return twoDigits(month) + "." + twoDigits(day);
    }

    /** 만원 with commas in Korean units: "22,400" gives "2억2천4백만원". */
    public static String getMoneyManwonToHangul(String manwon) {
        // Commas are stripped before parsing, so "22,400" becomes 22400; a non-numeric value
        // throws NumberFormatException.
        int value = Integer.parseInt(manwon.replace(",", "").trim());
        // Without this case, zero would come out as just "원".
        if (value == 0) return "0원";
        StringBuilder sb = new StringBuilder();
        // Whole 억 are value / 10000: 22400 gives "2억", leaving man = 2400.
        if (value >= 10000) sb.append(value / 10000).append("억");
        int man = value % 10000;
        String[] units = {"천", "백", "십", ""};
        // Walks the thousands, hundreds, tens and ones of man, skipping zero digits: 2400 gives
        // "2천4백", and "만" is then added once.
        for (int i = 0, unit = 1000; i < units.length; i++, unit /= 10) {
            int digit = man / unit % 10;
            if (digit > 0) sb.append(digit).append(units[i]);
        }
        if (man > 0) sb.append("만");
        return sb.append("원").toString();
    }

    private static Calendar startMonth(int months) {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        Calendar now = Calendar.getInstance();
        cal.clear();
        // The year and month come from the local calendar but are set on the cleared UTC calendar
        // at day 1, with time zeroed; stepping back months-1 gives the current month's first day
        // for months 1.
        cal.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), 1);
        cal.add(Calendar.MONTH, 1 - months);
        return cal;
    }

    private static SimpleDateFormat dayFormat(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.KOREA);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    private static String twoDigits(String number) {
        // The text is parsed first, so "5" and "05" both give "05".
        return String.format(Locale.KOREA, "%02d", Integer.parseInt(number.trim()));
    }
}
