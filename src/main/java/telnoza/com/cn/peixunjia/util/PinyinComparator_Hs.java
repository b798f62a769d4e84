package telnoza.com.cn.peixunjia.util;

import java.util.Comparator;

import telnoza.com.cn.peixunjia.bean.SortModel_Hs;

/**
 * Orders the followed users A-Z by their letter, "#" (names not starting with a letter) last, and
 * within a letter by the pinyin of the name.
 */
public class PinyinComparator_Hs implements Comparator<SortModel_Hs> {

    @Override
    public int compare(SortModel_Hs o1, SortModel_Hs o2) {
        if (!o1.sortLetters.equals(o2.sortLetters)) {
            if (o1.sortLetters.equals("#")) {
                return 1;
            } else if (o2.sortLetters.equals("#")) {
                return -1;
            }
            return o1.sortLetters.compareTo(o2.sortLetters);
        }
        CharacterParser_Hs parser = CharacterParser_Hs.getInstance();
        return parser.getSelling(o1.name).toLowerCase().compareTo(parser.getSelling(o2.name).toLowerCase());
    }
}
