package country;

/**
 * A country of the phone input card's picker: its name and its calling code ("+91").
 */
public class CountryInfo {
    private final String isoCode;
    private final String name;
    private final String dialCode;

    public CountryInfo(String isoCode, String name, String dialCode) {
        this.isoCode = isoCode;
        this.name = name;
        this.dialCode = dialCode;
    }

    public String getIsoCode() {
        return isoCode;
    }

    public String getName() {
        return name;
    }

    public String getDialCode() {
        return dialCode;
    }
}
