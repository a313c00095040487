package app.language;

public class LanguageConstants {

    // Display names, in the same order as LanguageCode
    public static String[] languageNames = {"English", "العربية", "বাংলা", "اردو", "Filipino"};

    /**
     * Pairs with languageNames by index. A code without a name ends getLanguages early.
     */
    public enum LanguageCode {
        en,
        ar,
        bn,
        ur,
        ph
    }
}
