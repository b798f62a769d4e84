/*
 * One shared instance converts strings to toneless lower-case pinyin with pinyin4j and keeps
 * non-Chinese characters as they are.
 */
package telnoza.com.cn.peixunjia.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转换成拼音: each Chinese character becomes its (first) pinyin in lower case without tones,
 * every other character stays, so "张san" gives "zhangsan".
 */
public class CharacterParser_Hs {
    private static final CharacterParser_Hs instance = new CharacterParser_Hs();
    private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    /**
     * The format is set once here and shared by every getSelling call, so output is always lower
     * case with no tone marks.
     */
    private CharacterParser_Hs() {
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
    }

    public static CharacterParser_Hs getInstance() {
        return instance;
    }

    public String getSelling(String chs) {
        StringBuilder pinyin = new StringBuilder();
        for (char c : chs.toCharArray()) {
            String[] readings = null;
            try {
                readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                e.printStackTrace();
            }
            // A null or empty array means pinyin4j has no reading for the character (a letter,
            // digit or symbol), so the character itself is kept. A character with several readings
            // contributes only the first one listed.
            if (readings != null && readings.length > 0) {
                pinyin.append(readings[0]);
            } else {
                pinyin.append(c);
            }
        }
        return pinyin.toString();
    }
}
