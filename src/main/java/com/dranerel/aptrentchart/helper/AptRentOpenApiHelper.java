/*
 * Fetches one month of a sigungu's rent records over HTTP and turns each item element of the XML
 * reply into an AptRentVo. getAptRentList builds the query from the code and a yyyyMM month,
 * checks the status, parses the body with the platform DOM parser and hands the document to parse,
 * which reads each field through text.
 */
package com.dranerel.aptrentchart.helper;

import com.dranerel.aptrentchart.bean.AptRentVo;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Fetches one month of a sigungu's apartment rent records from the land ministry's open API
 * (getRTMSDataSvcAptRent). The service address and key are the settings (system properties)
 * "aptrent.api.url" and "aptrent.api.key".
 */
public class AptRentOpenApiHelper {

    public static final String URL_SETTING = "aptrent.api.url";
    public static final String KEY_SETTING = "aptrent.api.key";

    public static ArrayList<AptRentVo> getAptRentList(String localCode, String yearMonth) throws Exception {
        String service = System.getProperty(URL_SETTING);
        // Without a configured address there is nothing to call, so it fails before opening any
        // connection.
        if (service == null) throw new IOException("the setting " + URL_SETTING + " names no service address");
        // The code and month are URL-encoded; the key setting is appended as given, and an unset
        // key gives an empty serviceKey.
        String address = service + "?LAWD_CD=" + URLEncoder.encode(localCode, "UTF-8")
                + "&DEAL_YMD=" + URLEncoder.encode(yearMonth, "UTF-8") + "&serviceKey=" + System.getProperty(KEY_SETTING, "");
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(20000);
        try {
            // Any status other than 200 becomes an IOException naming the month; the finally block
            // still disconnects.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + yearMonth);
            }
            try (InputStream in = connection.getInputStream()) {
                return parse(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in));
            }
        } finally {
            connection.disconnect();
        }
    }

    private static ArrayList<AptRentVo> parse(Document document) {
        ArrayList<AptRentVo> list = new ArrayList<>();
        NodeList items = document.getElementsByTagName("item");
        for (int i = 0; i < items.getLength(); i++) {
            Element item = (Element) items.item(i);
            // Fields are read by their tag names, and the gubun is always "아파트" for these records.
            list.add(new AptRentVo(text(item, "보증금액"), text(item, "월세금액"), text(item, "년"), text(item, "법정동"),
                    text(item, "아파트"), text(item, "월"), text(item, "일"), text(item, "전용면적"), text(item, "지번"),
                    text(item, "지역코드"), text(item, "층"), "아파트", text(item, "건축년도")));
        }
        return list;
    }

    private static String text(Element item, String field) {
        NodeList nodes = item.getElementsByTagName(field);
        // Only the first matching descendant counts, with surrounding whitespace trimmed; a
        // missing tag gives an empty string.
        return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent().trim();
    }
}
