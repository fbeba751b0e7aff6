/*
 * Maps Chinese characters to lowercase, toneless pinyin letters and tests whether text is made
 * only of common CJK ideographs. toPinyinInitial builds on firstPinyinLetter, which yields one
 * letter or null.
 */
package com.ixravex.app1.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinyinUtils {
    /**
     * Returns the first character of the first entry in pinyinArray, or null when that is null or
     * empty (a character without pinyin) or the lookup throws.
     */
    public static String firstPinyinLetter(char character) {
        HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
        defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        String[] pinyinArray = null;
        try {
            pinyinArray = PinyinHelper.toHanyuPinyinStringArray(character, defaultFormat);
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            e.printStackTrace();
        }
        return pinyinArray == null || pinyinArray.length == 0 ? null : pinyinArray[0].substring(0, 1);
    }

    /**
     * Replaces each character with its pinyin initial and keeps characters without pinyin as they
     * are, then cuts the result to its first character when the trimmed text is longer than one.
     */
    public static String toPinyinInitial(String inputString) {
        StringBuilder pinyinInitial = new StringBuilder();
        for (int i = 0; i < inputString.length(); i++) {
            char character = inputString.charAt(i);
            String letter = firstPinyinLetter(character);
            if (letter == null)
                pinyinInitial.append(inputString.charAt(i));
            else
                pinyinInitial.append(letter);
        }
        // E.g. "ab" has a trimmed length of 2 and gives "a"; " a" has a trimmed length of 1 and is
        // returned whole with its space; an empty input is returned as is.
        return pinyinInitial.toString().trim().length() > 1 ? pinyinInitial.toString().substring(0, 1) : pinyinInitial.toString();
    }

    public static boolean isChinese(String matchingString) {
        // True only for a non-empty string whose every char lies in U+4E00 to U+9FA5; an empty
        // string gives false because of the +.
        return matchingString.matches("[\\u4E00-\\u9FA5]+");
    }

}
