/*
 * Holds one Lang as a Response subtype, and getLang returns null until setLang runs.
 */
package cz.galrania.aaa_auto.client.response;

import cz.galrania.aaa_auto.entity.Lang;

public class LangResponse extends Response {

    private Lang mLang;

    public Lang getLang() {
        return mLang;
    }

    public void setLang(Lang lang) {
        this.mLang = lang;
    }
}
