/*
 * Checks that PinyinComparator, with simplified Chinese as the default locale, files a Chinese
 * name by the first letter of its pinyin reading among Latin names. Sorting by code point would
 * put that name last, but the expected order puts it between the two Latin names.
 */
package app.sort;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class PinyinComparatorTest {

    @Test
    public void aChineseNameSortsUnderItsPinyinLetterAmongLatinNames() {
        Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
        List<String> names = new ArrayList<>(Arrays.asList("Zoom", "\u5fae\u4fe1", "Alipay"));
        names.sort(new PinyinComparator()::compare);
        assertEquals(Arrays.asList("Alipay", "\u5fae\u4fe1", "Zoom"), names);
    }
}
