// Stand-in for the vendor's hotspot client record: MAC address, device name and connection time; one client per address.
package oplus.net.wifi;

public class HotspotClient {
    public String deviceAddress;
    public String name;
    public String conTime;

    public HotspotClient(String deviceAddress) {
        this.deviceAddress = deviceAddress;
    }

    public HotspotClient(String deviceAddress, String name, String conTime) {
        this.deviceAddress = deviceAddress;
        this.name = name;
        this.conTime = conTime;
    }

    /** The device names one client by its MAC address, whatever name or time it reports. */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof HotspotClient)) {
            return false;
        }
        String other = ((HotspotClient) o).deviceAddress;
        return deviceAddress == null ? other == null : deviceAddress.equalsIgnoreCase(other);
    }

    @Override
    public int hashCode() {
        return deviceAddress == null ? 0 : deviceAddress.toLowerCase(java.util.Locale.ROOT).hashCode();
    }
}
