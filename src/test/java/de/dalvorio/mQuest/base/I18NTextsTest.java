/*
 * Checks how I18NTexts.getI18NText resolves a key. A text from the installed text property source
 * wins, with "<br>" turned into a line break. Otherwise the language bundles answer in the
 * language set through setSystemLanguage, with English as the fallback. The property source,
 * system language, application language and default locale are all static, so tearDown puts each
 * of them back after every test.
 */
package de.dalvorio.mQuest.base;

import static org.junit.Assert.assertEquals;

import de.dalvorio.mQuest.base.businesslogic.impl.InMemoryCore;

import java.util.Hashtable;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Lookup order of {@link I18NTexts}: the text properties of the running questionnaire, then the language bundles
 * Client_i18n_qning/admin/intern in the system language, then in English; a missing key gives "".
 */
@RunWith(RobolectricTestRunner.class)
public class I18NTextsTest {

    /**
     * Captured when the test instance is created, before any test changes the default locale, so
     * tearDown can restore it after a test sets Locale.GERMANY.
     */
    private final Locale deviceLocale = Locale.getDefault();

    @Before
    public void setUp() {
        // Triggers InMemoryCore's static initialiser, which installs the properties DAO that
        // reports InMemoryCore.appLanguage as the application language.
        InMemoryCore.init();
    }

    @After
    public void tearDown() {
        // A null system language lets the next test fall back to the application language again,
        // which is reset to English two lines below.
        I18nTextPropertyAccess.getInstance().setITextPropertySource(null);
        I18NTexts.setSystemLanguage(null);
        InMemoryCore.appLanguage = "en";
        Locale.setDefault(deviceLocale);
    }

    @Test
    public void questionnaireTextPropertiesComeBeforeTheBundles() {
        Hashtable<String, String> texts = new Hashtable<>();
        texts.put("GENERIC_CAUTION", "Careful!<br>Please read");
        I18nTextPropertyAccess.getInstance().setITextPropertySource(() -> texts);
        I18NTexts.setSystemLanguage("de");
        assertEquals("Careful!\nPlease read", I18NTexts.getI18NText("GENERIC_CAUTION"));
        // Only GENERIC_CAUTION is in the property source, so any other key still goes on to the
        // German bundle.
        assertEquals("Abbrechen", I18NTexts.getI18NText("CANCEL_COMMAND_LABEL"));
    }

    @Test
    public void bundlesAreReadInTheSystemLanguageElseInEnglish() {
        I18NTexts.setSystemLanguage("de");
        assertEquals("Achtung", I18NTexts.getI18NText("GENERIC_CAUTION"));
        assertEquals("Info", I18NTexts.getI18NText("ABOUT_BOX_TITLE"));
        I18NTexts.setSystemLanguage("en");
        assertEquals("Caution", I18NTexts.getI18NText("GENERIC_CAUTION"));
        assertEquals("About", I18NTexts.getI18NText("ABOUT_BOX_TITLE"));
        // no application language
        I18NTexts.setSystemLanguage("it");
        assertEquals("Caution", I18NTexts.getI18NText("GENERIC_CAUTION"));
        // an application language without own texts on a German device: English, not the device language
        Locale.setDefault(Locale.GERMANY);
        I18NTexts.setSystemLanguage("fr");
        assertEquals("Caution", I18NTexts.getI18NText("GENERIC_CAUTION"));
    }

    @Test
    public void systemLanguageIsTheApplicationLanguageUntilSet() {
        InMemoryCore.appLanguage = "de";
        I18NTexts.setSystemLanguage(null);
        assertEquals("Achtung", I18NTexts.getI18NText("GENERIC_CAUTION"));
    }

    @Test
    public void missingKeyGivesEmptyText() {
        // System.nanoTime makes the key practically certain to be absent from every bundle.
        assertEquals("", I18NTexts.getI18NText("NO_SUCH_KEY_" + System.nanoTime()));
        assertEquals("", I18NTexts.getI18NText(null));
        // Passing an explicit "de" as the second argument gives "" for a missing key just the
        // same.
        assertEquals("", I18NTexts.getI18NText("NO_SUCH_KEY", "de"));
    }
}
