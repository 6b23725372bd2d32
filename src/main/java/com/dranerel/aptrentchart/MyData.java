package com.dranerel.aptrentchart;

import com.dranerel.aptrentchart.bean.AptRentVo;

import java.util.ArrayList;

/**
 * The searched complex and the data the tabs read: the kept sigungu data sets, the current one's
 * whole list (mLocalList) and its rows of the searched complex (the main list).
 */
public class MyData {

    public static String mAptName = "";
    public static String mAptAddress = "";
    public static String mLocalCode = "";
    public static String mAptGubun = "";
    public static String mLocalName = "";
    public static int mLinechartMonths = 0;

    public static ArrayList<AptRentVo> mLocalList = new ArrayList<>();
    /**
     * Holds the kept sets for the session; setCurrentData only reads this list.
     */
    public static ArrayList<LocalTradeData> myLocalDataList = new ArrayList<>();
    private static ArrayList<AptRentVo> mainList = new ArrayList<>();

    public static String getmAptName() { return mAptName; }
    public static String getmLocalCode() { return mLocalCode; }
    public static String getmAptGubun() { return mAptGubun; }
    public static int getmLinechartMonths() { return mLinechartMonths; }
    public static ArrayList<AptRentVo> getMainlist() { return mainList; }

    public static boolean existLocalTradeData(String localCode, String aptGubun, int months) {
        return findLocalTradeData(localCode, aptGubun, months) != null;
    }

    /** Makes the kept data of that code, gubun and months current; with none, both lists are empty. */
    public static void setCurrentData(String aptName, String localCode, String address, String aptGubun, int months) {
        mAptName = aptName;
        mLocalCode = localCode;
        mAptAddress = address;
        mAptGubun = aptGubun;
        mLinechartMonths = months;

        // New lists replace the old ones instead of clearing them, so a list already taken from
        // getMainlist or mLocalList keeps its old rows.
        mLocalList = new ArrayList<>();
        mainList = new ArrayList<>();
        LocalTradeData data = findLocalTradeData(localCode, aptGubun, months);
        if (data == null) return;
        mLocalList.addAll(data.list);
        for (AptRentVo vo : data.list) {
            // This is an exact name match. Rows of other complexes stay only in mLocalList.
            if (vo.getName().equals(aptName)) mainList.add(vo);
        }
    }

    private static LocalTradeData findLocalTradeData(String localCode, String aptGubun, int months) {
        for (LocalTradeData data : myLocalDataList) {
            // The first match wins, so a later set with the same three keys is never reached.
            if (data.localCode.equals(localCode) && data.aptGubun.equals(aptGubun) && data.months == months) return data;
        }
        return null;
    }
}
