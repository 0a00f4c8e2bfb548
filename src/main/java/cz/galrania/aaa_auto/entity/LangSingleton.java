/*
 * Keeps one shared Lang for the app: getInstance creates the holder on its first call, and getLang
 * returns null until setLang has stored a value.
 */
package cz.galrania.aaa_auto.entity;

public class LangSingleton {

    private static LangSingleton mInstance = null;
    private Lang mLang = null;

    public static LangSingleton getInstance() {
        if (mInstance == null) {
            mInstance = new LangSingleton();
        }
        return mInstance;
    }

    public void setLang(Lang lang) {
        this.mLang = lang;
    }

    public Lang getLang() {
        return mLang;
    }
}
