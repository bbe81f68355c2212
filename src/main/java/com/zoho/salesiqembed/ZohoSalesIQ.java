package com.zoho.salesiqembed;

import java.util.Locale;

public class ZohoSalesIQ {

    public static class LocaleHelper {
        /** The language code the server takes: the language, with the country for Chinese ("zh_TW"). */
        public static String getLanguageCode(Locale locale) {
            if (locale == null) {
                return null;
            }
            String language = locale.getLanguage();
            return "zh".equals(language) && !locale.getCountry().isEmpty() ? language + "_" + locale.getCountry() : language;
        }
    }
}
