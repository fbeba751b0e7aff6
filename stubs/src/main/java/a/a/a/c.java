// Stand-in for an obfuscated pinyin library's helper (not available): hands on to pinyin4j's
// PinyinHelper.toHanyuPinyinStringArray. A character without pinyin (not a Hanzi) gives null, as
// the app expects; pinyin4j 2.5.1 itself gives an empty array for it.
package a.a.a;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import a.a.a.a.a.a_2;
import a.a.a.a.b_2;

public class c {

    public static String[] a(char ch, b_2 format) throws a_2 {
        try {
            String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(ch, format.getFormat());
            return pinyin == null || pinyin.length == 0 ? null : pinyin;
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            throw new a_2(e.getMessage());
        }
    }
}
