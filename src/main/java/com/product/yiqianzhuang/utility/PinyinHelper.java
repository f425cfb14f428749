/*
 * Replaces each character by the distinct lowercase first letters of all its pinyin4j readings and
 * leaves characters without readings unchanged.
 */
package com.product.yiqianzhuang.utility;

/**
 * 汉字转拼音首字母（pinyin4j）：每个汉字换成它各个读音的首字母（小写，多音字有几个不同的首字母就依次都给出，
 * 如“单”为“dsc”），其他字符原样保留。调用者在这些字母里挑分组字母。
 */
public class PinyinHelper {

    /**
     * A null text throws NullPointerException.
     */
    public String toPinyin(String text) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            String[] readings = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(c);
            if (readings == null || readings.length == 0) {
                result.append(c);
                continue;
            }
            StringBuilder initials = new StringBuilder();
            for (String reading : readings) {
                String initial = reading.substring(0, 1).toLowerCase();
                // Readings that share a first letter add it only once; the order follows
                // pinyin4j's list of readings.
                if (initials.indexOf(initial) < 0) {
                    initials.append(initial);
                }
            }
            result.append(initials);
        }
        return result.toString();
    }
}
