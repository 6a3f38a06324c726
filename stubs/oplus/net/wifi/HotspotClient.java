// Stand-in for the vendor's hotspot client record: MAC address, device name and connection time.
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
}
