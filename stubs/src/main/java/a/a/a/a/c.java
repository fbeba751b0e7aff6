// Stand-in for an obfuscated pinyin library's case setting (not available): stands for
// pinyin4j's HanyuPinyinCaseType. The one constant the app uses, b, is lowercase output
// (the app compares the first pinyin letter with a typed Latin letter).
package a.a.a.a;

import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;

public final class c {

    public static final c b = new c(HanyuPinyinCaseType.LOWERCASE);

    final HanyuPinyinCaseType type;

    private c(HanyuPinyinCaseType type) {
        this.type = type;
    }
}
