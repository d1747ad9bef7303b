/*
 * Builds a SignMap from seven "index~word" entries on a pt_BR localization. It checks how the
 * words are grouped by first letter and how GetPrevious and GetNext walk through the groups.
 */
package com.Solnerex.ProDeafMovel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.Solnerex.ProDeafMovel.Location.ProDeafLocalization;
import com.Solnerex.ProDeafMovel.Location.SignMap;

import org.junit.Test;

import java.util.Arrays;

/** SignMap letter grouping and previous/next across letters and at the ends. */
public class SignMapTest extends AppTest {
    private static SignMap map() {
        ProDeafLocalization lo = new ProDeafLocalization(context(), "Português", "LIBRAS", "pt_BR", "pt-BR",
                R.drawable.flag_br, R.array.url_pt_BR, R.array.example_pt_BR);
        // One entry per rule: a digit start, an accented and a plain A, an underscore, an "@"
        // start, and a C and a Z word.
        return new SignMap(lo, new String[]{"1~9x", "2~ábaco", "3~Alfa", "4~_pausa", "5~casa", "6~@r", "7~zebra"}, false);
    }

    /**
     * Looks the word up and returns the key of its neighbour in the chosen direction, or null at
     * either end.
     */
    private static String key(SignMap m, String word, boolean next) {
        com.Solnerex.ProDeafMovel.IO.LocalFile f = next ? m.GetNext(m.GetLocalFile(word)) : m.GetPrevious(m.GetLocalFile(word));
        return f == null ? null : f.key;
    }

    // Grouping: upper case, accents to their letter, digits/others to "-", "_" entries skipped
    @Test
    public void groupsWordsByFirstLetter() {
        SignMap m = map();
        assertEquals(Arrays.asList("9X", "@R"), m.map.get("-"));
        assertEquals(Arrays.asList("ÁBACO", "ALFA"), m.map.get("A"));
        assertEquals(Arrays.asList("CASA"), m.map.get("C"));
        // Only the three filled groups are checked by content; files holds the six kept words.
        assertEquals(27, m.headers.size());
        assertEquals(6, m.files.size());
        assertNull(m.GetLocalFile("_PAUSA"));
    }

    // GetPrevious/GetNext: within and across letters, over empty letters; null at the ends
    @Test
    public void previousAndNextCrossLetters() {
        SignMap m = map();
        // Trace: "-" comes first, so 9X has no previous; CASA's next is ZEBRA, across the empty
        // letters between.
        assertNull(key(m, "9X", false));
        assertEquals("@R", key(m, "9X", true));
        assertEquals("ÁBACO", key(m, "@R", true));
        assertEquals("@R", key(m, "ÁBACO", false));
        assertEquals("ÁBACO", key(m, "ALFA", false));
        assertEquals("CASA", key(m, "ALFA", true));
        assertEquals("ALFA", key(m, "CASA", false));
        assertEquals("ZEBRA", key(m, "CASA", true));
        assertEquals("CASA", key(m, "ZEBRA", false));
        assertNull(key(m, "ZEBRA", true));
    }
}
