package com.zoho.livechat.android.utils;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import country.CountryInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

/**
 * Countries and their calling codes for the phone input card, from libphonenumber's metadata.
 */
public final class CountryCodeUtils {

    private CountryCodeUtils() {
    }

    /** Every country with a calling code, sorted by its name in the device language. */
    public static ArrayList<CountryInfo> getCountries() {
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        ArrayList<CountryInfo> countries = new ArrayList<>();
        for (String region : util.getSupportedRegions()) {
            // The locale has no language, and getDisplayCountry() names the region in the device's
            // default language.
            String name = new Locale("", region).getDisplayCountry();
            countries.add(new CountryInfo(name, "+" + util.getCountryCodeForRegion(region)));
        }
        // compareToIgnoreCase compares characters, not locale collation, so accented names sort by
        // code point.
        Collections.sort(countries, (first, second) -> first.getName().compareToIgnoreCase(second.getName()));
        return countries;
    }

    /** The countries whose name contains the query or whose calling code starts with it. */
    public static ArrayList<CountryInfo> searchCountries(String query) {
        // A null query throws here. The whole country list is rebuilt on every search.
        String needle = query.toLowerCase(Locale.getDefault());
        // A "+" is put in front so that "44" matches "+44". A name only matches the query as
        // typed, so "+44" matches codes only. An empty query matches every country.
        String digits = needle.startsWith("+") ? needle : "+" + needle;
        ArrayList<CountryInfo> matches = new ArrayList<>();
        for (CountryInfo country : getCountries()) {
            if (country.getName().toLowerCase(Locale.getDefault()).contains(needle) || country.getDialCode().startsWith(digits)) {
                matches.add(country);
            }
        }
        return matches;
    }

    /** The calling code ("+1") of a two-letter country code ("us" or "US"); null when unknown. */
    public static String getDialCode(String countryIso) {
        if (countryIso == null || countryIso.isEmpty()) {
            return null;
        }
        int code = PhoneNumberUtil.getInstance().getCountryCodeForRegion(countryIso.toUpperCase(Locale.ROOT));
        // getCountryCodeForRegion gives 0 for a region it does not know.
        return code == 0 ? null : "+" + code;
    }
}
