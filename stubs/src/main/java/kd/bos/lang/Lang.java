/*
 * Stand-in for the host platform's language enum: the request context's current language.
 */
package kd.bos.lang;

public enum Lang {
    zh_CN, zh_TW, en_US;

    /**
     * Reads a language name such as en_US, falling back to zh_CN for an empty or unknown one.
     */
    public static Lang from(String name) {
        for (Lang lang : values()) {
            if (lang.name().equals(name)) {
                return lang;
            }
        }
        return zh_CN;
    }
}
