/*
 * Drives a fresh launch with no saved language through the splash into the language list, picks
 * pt_BR, and checks two things: the player receives its translate and sign endpoints, and text
 * typed in the footer is sent together with a speed value.
 */
package com.Solnerex.ProDeafMovel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import com.Solnerex.ProDeafMovel.UI.ProDeafFragment;
import com.Solnerex.ProDeafMovel.UI.Fragments.LanguageListFragment;

import org.junit.Test;

import java.util.Arrays;

/** The first run picks a language and translates typed text. */
public class FirstRunTest extends AppTest {
    @Test
    public void firstRunChoosesLanguageThenTranslatesFromTheFooter() {
        launch(null);
        assertFalse(shown(view(R.id.loading_player)));
        assertTrue(shown(view(R.id.linear_footer)));
        // 3500 ms of scheduler time carries the launch past the splash, so the list is up in
        // splash mode.
        advance(3500);
        assertTrue(ProDeafFragment.currentFragment instanceof LanguageListFragment);
        assertTrue(LanguageListFragment.isSplash);

        activity.getSupportFragmentManager().findFragmentByTag("pt_BR").getView().performClick();
        view(R.id.language_splash_ok).performClick();
        // idle() lets posted work run before the closed screen and the sent URLs are checked.
        idle();
        assertNull(ProDeafFragment.currentFragment);
        assertTrue(activity.getSupportActionBar().isShowing());
        assertEquals(Arrays.asList("http://localhost:8089/translate/pt_BR"), sent("SetURL"));
        assertEquals(Arrays.asList("http://localhost:8089/sign/pt_BR"), sent("SetSignURL"));

        sendFromFooter("bom dia");
        assertEquals(Arrays.asList("1.1"), sent("SetSpeed"));
        assertEquals(Arrays.asList("bom dia"), sent("OpenText"));
    }
}
