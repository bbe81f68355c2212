package country;

/**
 * A country of the phone input card's picker: its name and its calling code ("+91").
 */
public class CountryInfo {
    private final String name;
    private final String dialCode;

    /**
     * Neither value is checked, so a null passes straight through to the getters.
     */
    public CountryInfo(String name, String dialCode) {
        this.name = name;
        this.dialCode = dialCode;
    }

    public String getName() {
        return name;
    }

    public String getDialCode() {
        return dialCode;
    }
}
