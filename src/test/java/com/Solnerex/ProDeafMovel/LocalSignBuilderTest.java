package com.Solnerex.ProDeafMovel;

import static org.junit.Assert.assertEquals;

import com.Solnerex.ProDeafMovel.IO.LocalSignBuilder;
import com.Solnerex.ProDeafMovel.Location.ProDeafLocalizationManager;

import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

public class LocalSignBuilderTest extends AppTest {
    static void download() throws Exception {
        File dir = new File(context().getFilesDir(), "pt_BR");
        dir.mkdirs();
        for (String entry : new String(Files.readAllBytes(new File("src/main/assets/pt_BR.txt").toPath()), "UTF-8").split(":")) {
            String index = entry.split("~")[0];
            Files.write(new File(dir, "f" + index + ".txt").toPath(), ("f" + index).getBytes());
        }
    }

    @Before
    public void startWithDictionary() throws Exception {
        download();
        startIn("pt_BR");
    }

    private static List<String> signs(String text) {
        return LocalSignBuilder.ConvertTextToSign(text);
    }

    // Compound signs take their words, the words after them are still signed.
    @Test
    public void compoundSignConsumesItsWords() {
        assertEquals(Arrays.asList("f36", "f38"), signs("bom dia amigo"));
        assertEquals(Arrays.asList("f30", "f36", "f29"), signs("Obrigado, bom dia casa"));
    }

    // Exact keys (accents kept), "AMIG@" entries, and "E1" entries for a single letter missing from the map.
    @Test
    public void exactAtAndNumberedEntries() {
        assertEquals(Arrays.asList("f5", "f31", "f38", "f32"), signs("e água amigo eu"));
        ProDeafLocalizationManager.currentLocalization.getSignMap().files.remove("E");
        assertEquals(Arrays.asList("f37"), signs("e"));
    }

    // A sign file missing from the download gives an empty sign; the others still play.
    @Test
    public void missingSignFileGivesEmptySign() {
        new File(context().getFilesDir(), "pt_BR/f31.txt").delete();
        ProDeafLocalizationManager.currentLocalization.ResetSignMap();
        assertEquals(Arrays.asList("f5", "", "f38"), signs("e água amigo"));
    }

    // Unknown words are fingerspelled; characters without a sign are dropped.
    @Test
    public void unknownWordsAreFingerspelled() {
        assertEquals(Arrays.asList("f24", "f25", "f26", "f1", "f2", "f3", "f16"), signs("xyz! ab-c3 pé"));
    }
}
