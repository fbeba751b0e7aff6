// Stand-in for an obfuscated pinyin library's output format (not available): hands on to
// pinyin4j's HanyuPinyinOutputFormat (a(c) = setCaseType, a(d) = setToneType).
package a.a.a.a;

import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;

public class b_2 {

    final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    public void a(c caseType) {
        format.setCaseType(caseType.type);
    }

    public void a(d toneType) {
        format.setToneType(toneType.type);
    }

    public HanyuPinyinOutputFormat getFormat() {
        return format;
    }
}
