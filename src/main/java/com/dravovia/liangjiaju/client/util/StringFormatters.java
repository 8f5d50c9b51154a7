/*
 * Provides string helpers: a yyyy-MM-dd pattern with a formatter for today's date, and a routine
 * that round-trips CJK characters through GB2312.
 */
package com.dravovia.liangjiaju.client.util;

import android.text.format.DateFormat;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * StringFormatters.java :  String format functions
 * <p>
 */
public class StringFormatters {
    //String format types
    public static final String FORMAT_ORDER = "yyyy-MM-dd";

    public static final SimpleDateFormat DATE_FORMAT_DB = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * 将汉字的字节按 gb2312 重新解码
     * @param s
     * @return String
     */
    public static String getCnString(String s) {
        StringBuilder sb = new StringBuilder();
        // Walks one UTF-16 unit at a time. Each unit in U+4E00–U+9FA5 is encoded to GB2312 and
        // decoded back, so a character GB2312 cannot represent comes back as '?'. Everything else,
        // including surrogate halves, is copied unchanged.
        for (int i = 0; i < s.length(); i++) {
            String s1 = s.substring(i, i + 1);
            if (s1.matches("[\u4E00-\u9FA5]")) { // 汉字  
                try {
                    byte[] b = s1.getBytes("gb2312");
                    sb.append(new String(b,"gb2312"));
                } catch (UnsupportedEncodingException e) {
                    sb.append(s1);
                }
            } else { // 非汉字  
                sb.append(s1);
            }
        }
        return sb.toString();
    }

    public static String getOrderTime(){
        return DateFormat.format(FORMAT_ORDER, new Date()).toString();
    }


}
