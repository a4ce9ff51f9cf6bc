/*
 * Converts between .NET-style JSON date strings and Date objects, formats them for display and
 * rounds doubles.
 */
package com.RalroFen.utils;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Utilities {

    public static Date returnDateFromJson(String json) {
        Date date;
        if (json.equals("null")) date = null;
        else {
            // Takes the text between the parentheses and cuts it at the first sign after a digit.
            // So "/Date(1500000000000+0300)/" gives 1500000000000 with the offset dropped, and a
            // leading minus is kept.
            long timeN = Long.valueOf(json.substring(json.indexOf("(") + 1, json.indexOf(")")).split("(?<=\\d)[+-]")[0]);
            date = new Date(timeN);
        }
        return date;
    }
    public static double round(double unrounded, int precision, int roundingMode)
    {
        // valueOf uses the double's decimal string, so round(2.675, 2, BigDecimal.ROUND_HALF_UP)
        // gives 2.68.
        BigDecimal bd = BigDecimal.valueOf(unrounded);
        BigDecimal rounded = bd.setScale(precision, roundingMode);
        return rounded.doubleValue();
    }
    public static String returnJsonFromDate(Date date){
        long timeN = date.getTime();
        return "/Date("+String.valueOf(timeN)+")/";
    }
    public static String getDateFromJson(String dateDotNetFormat) {
        // Formats in the default time zone, and the literal "null" or an empty string yields the
        // placeholder text.
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm");
        String reportDate="нет данных";
        if(!dateDotNetFormat.equals("null")&&!dateDotNetFormat.equals("")){
            reportDate = sdf.format(returnDateFromJson(dateDotNetFormat));}
        return reportDate;
    }
}
