package entities;

/**
 * A place found near the visitor. Any of the name fields may be empty; latitude and longitude are
 * decimal degrees kept as strings.
 */
public class Place {
    private final String name;
    private final String title;
    private final String locality;
    private final String region;
    private final String address;
    private final String latitude;
    private final String longitude;

    /**
     * No value is checked or parsed, and any field may be null.
     */
    public Place(String name, String title, String locality, String region, String address, String latitude, String longitude) {
        this.name = name;
        this.title = title;
        this.locality = locality;
        this.region = region;
        this.address = address;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getLocality() {
        return locality;
    }

    public String getRegion() {
        return region;
    }

    public String getAddress() {
        return address;
    }

    /**
     * Returned as stored text. Parsing it to a number, and handling text that does not parse, is
     * left to the caller.
     */
    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }
}
