// Stand-in for an obfuscated pinyin library's exception (not available): stands for pinyin4j's
// BadHanyuPinyinOutputFormatCombination (an output format that cannot be produced).
package a.a.a.a.a;

public class a_2 extends Exception {

    public a_2(String message) {
        super(message);
    }
}
