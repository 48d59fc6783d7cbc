/*
 * Plain public-field holder for a located point: coordinates with their type and radius, address
 * parts, a pid and a location type code. Its equals compares only the coordinates.
 */
package cn.solbetix.mapbase.model;

public class LocationData {
    public String coorType;
    public double Latitude;
    public double Longitude;
    public float radius;
    public String province;
    public String city;
    public String country;
    public String addrStr;
    public String district;
    public String street;
    public String pid;
    public int locType;

    public LocationData() {
    }

    public LocationData(double Latitude, double Longitude) {
        this.Latitude = Latitude;
        this.Longitude = Longitude;
    }

    /**
     * Overloads rather than overrides Object.equals, so code calling equals(Object) still compares
     * by identity. It compares exact doubles with ==, and a null argument throws
     * NullPointerException.
     */
    public boolean equals(LocationData Location) {
        return (Location.Latitude == this.Latitude && Location.Longitude == this.Longitude);
    }
}
