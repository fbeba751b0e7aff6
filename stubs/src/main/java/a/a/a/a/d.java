// Stand-in for an obfuscated pinyin library's tone setting (not available): stands for
// pinyin4j's HanyuPinyinToneType. The one constant the app uses, c, is output without tone
// (the app compares the first pinyin letter with a typed Latin letter).
package a.a.a.a;

import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;

public final class d {

    public static final d c = new d(HanyuPinyinToneType.WITHOUT_TONE);

    final HanyuPinyinToneType type;

    private d(HanyuPinyinToneType type) {
        this.type = type;
    }
}
