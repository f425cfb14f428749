/*
 * Lazily created singleton holding one pinyin4j output format (lowercase, no tone marks, ü written
 * as v). It converts text to pinyin and also serves as a Comparator that orders any objects by the
 * pinyin of their string form. compare converts both sides on every call, so a sort performs on
 * the order of n log n conversions.
 */
package com.product.yiqianzhuang.utility;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.Comparator;

/**
 * 汉字转拼音（小写、不带声调，多音字按词取音，如“银行”为yinhang），并按拼音给列表排序：
 * 比较的是两项文字（toString）的拼音。
 */
public class PinyinHelper2 implements Comparator<Object> {

    private static PinyinHelper2 instance;

    private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    private PinyinHelper2() {
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized PinyinHelper2 getInstance() {
        if (instance == null) {
            instance = new PinyinHelper2();
        }
        return instance;
    }

    /** 文字的拼音，非汉字原样保留，如“中国银行”为zhongguoyinhang */
    public String toPinyin(String text) {
        if (text == null) {
            return "";
        }
        try {
            // The empty separator joins syllables with nothing between them, and true keeps
            // characters that are not Chinese.
            return PinyinHelper.toHanYuPinyinString(text, format, "", true);
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            // This exception only arises from an invalid format combination; the raw text is
            // returned instead.
            return text;
        }
    }

    @Override
    public int compare(Object left, Object right) {
        // String.valueOf turns null into "null", so null items sort as the letters n-u-l-l.
        return toPinyin(String.valueOf(left)).compareTo(toPinyin(String.valueOf(right)));
    }
}
