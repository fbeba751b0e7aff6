package com.ixravex.app1.util;

public class PinyinUtils {
    /**
     * Returns the first character of the first entry in pinyinArray, or null when that is null or
     * the lookup throws.
     */
    public static String firstPinyinLetter(char character) {
        a.a.a.a.b_2 defaultFormat = new a.a.a.a.b_2();
        defaultFormat.a(a.a.a.a.c.b);
        defaultFormat.a(a.a.a.a.d.c);
        String[] pinyinArray = null;
        try {
            pinyinArray = a.a.a.c.a(character, defaultFormat);
        } catch (a.a.a.a.a.a_2 e) {
            e.printStackTrace();
        }
        return pinyinArray == null ? null : pinyinArray[0].substring(0, 1);
    }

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
        // When the trimmed result has more than one character, only the first is kept, e.g. "ab"
        // gives "a".
        return pinyinInitial.toString().trim().length() > 1 ? pinyinInitial.toString().substring(0, 1) : pinyinInitial.toString();
    }

    public static boolean isChinese(String matchingString) {
        // True only when every character is in U+4E00..U+9FA5; an empty string gives false.
        return matchingString.matches("[\\u4E00-\\u9FA5]+");
    }

}
