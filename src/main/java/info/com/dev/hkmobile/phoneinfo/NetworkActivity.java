/*
 * Shows the device's network state and, when on Wi-Fi, its link and DHCP details. setUpViews
 * creates a NetworkChangeReceiver, onResume registers it for connectivity broadcasts and onPause
 * unregisters it. So the screen updates only while the activity is in the foreground, and the text
 * views are filled only from its onReceive. On a connected broadcast it shows the active network
 * type, device IP and MAC address, fills the Wi-Fi fields through updateWifiInfo and reads the
 * Wi-Fi security type, first asking for fine location access on newer systems. On a disconnected
 * broadcast it hides the detail layouts and resets the status text.
 */
package info.com.dev.hkmobile.phoneinfo;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.List;

public class NetworkActivity extends AppCompatActivity {
    /**
     * Created in setUpViews, which onCreate runs before onResume registers it; registering and
     * unregistering must stay paired across onResume and onPause.
     */
    private NetworkChangeReceiver changeReceiver;
    private TextView connectionStatusView;
    private TextView dataTypeView;
    private TextView macAddressView;
    private TextView downloadSpeedView;
    private TextView uploadSpeedView;
    private TextView ssidView;
    private TextView bssidView;
    private TextView linkSpeedView;
    private TextView securityView;
    private TextView ipView;
    private TextView netmaskView;
    private TextView gatewayView;
    private TextView dns1View;
    private TextView dns2View;
    private TextView dhcpServerView;
    private TextView dhcpLeaseView;
    private TextView networkAvailabilityView;
    /**
     * Shown while a network is connected and hidden otherwise, together with macAddressLayout.
     */
    private LinearLayout bottomLayout;
    private LinearLayout macAddressLayout;

    /**
     * Maps the telephony network type to a short label; any constant not listed here falls to the
     * default text. It reads the mobile radio type no matter which network is active.
     */
    public static String getNetworkTypeName(final Context context) {
        final TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        switch (tm.getNetworkType()) {
            case TelephonyManager.NETWORK_TYPE_UNKNOWN: {
                return "Unknown";
            }
            case TelephonyManager.NETWORK_TYPE_1xRTT: {
                return "1xRTT";
            }
            case TelephonyManager.NETWORK_TYPE_CDMA: {
                return "CDMA";
            }
            case TelephonyManager.NETWORK_TYPE_EDGE: {
                return "EDGE";
            }
            case TelephonyManager.NETWORK_TYPE_EHRPD: {
                return "eHRPD";
            }
            case TelephonyManager.NETWORK_TYPE_EVDO_0: {
                return "EVDO rev. 0";
            }
            case TelephonyManager.NETWORK_TYPE_EVDO_A: {
                return "EVDO rev. A";
            }
            case TelephonyManager.NETWORK_TYPE_EVDO_B: {
                return "EVDO rev. B";
            }
            case TelephonyManager.NETWORK_TYPE_GPRS: {
                return "GPRS";
            }
            case TelephonyManager.NETWORK_TYPE_HSDPA: {
                return "HSDPA";
            }
            case TelephonyManager.NETWORK_TYPE_HSPA: {
                return "HSPA";
            }
            case TelephonyManager.NETWORK_TYPE_HSPAP: {
                return "HSPA+";
            }
            case TelephonyManager.NETWORK_TYPE_HSUPA: {
                return "HSUPA";
            }
            case TelephonyManager.NETWORK_TYPE_IDEN: {
                return "iDen";
            }
            case TelephonyManager.NETWORK_TYPE_LTE: {
                return "LTE";
            }
            case TelephonyManager.NETWORK_TYPE_UMTS: {
                return "UMTS";
            }
            default: {
                return "New type of network";
            }
        }
    }
    private void requestWifiInfo() {
        // From Android 6.0 (M) the permission must be granted at run time. Without it, the method
        // asks for it and returns, and onRequestPermissionsResult fills the security text under
        // the same request code 74565.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && this.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            this.requestPermissions(new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, 74565);
            return;
        }
        // Reached when the permission is already granted or this system version does not need the
        // check.
        this.securityView.setText(this.getWifiSecurity());
    }
    private void setUpViews() {
        this.connectionStatusView = (TextView)this.findViewById(R.id.tv_network_connection);
        this.dataTypeView = (TextView)this.findViewById(R.id.tv_data_type);
        this.macAddressView = (TextView)this.findViewById(R.id.tv_mac_address);
        this.downloadSpeedView = (TextView)this.findViewById(R.id.tv_download_speed);
        this.uploadSpeedView = (TextView)this.findViewById(R.id.tv_upload_speed);
        this.ssidView = (TextView)this.findViewById(R.id.tv_ssid);
        this.ipView = (TextView)this.findViewById(R.id.tv_ip);
        this.netmaskView = (TextView)this.findViewById(R.id.tv_netmask);
        this.gatewayView = (TextView)this.findViewById(R.id.tv_gateway);
        this.dns1View = (TextView)this.findViewById(R.id.tv_dns1);
        this.dns2View = (TextView)this.findViewById(R.id.tv_dns2);
        this.dhcpServerView = (TextView)this.findViewById(R.id.tv_dhcp_server);
        this.dhcpLeaseView = (TextView)this.findViewById(R.id.tv_dhcp_lease);
        this.networkAvailabilityView = (TextView)this.findViewById(R.id.tv_network);
        this.bottomLayout = (LinearLayout)this.findViewById(R.id.ll_bottom);
        this.macAddressLayout = (LinearLayout)this.findViewById(R.id.ll_mac_address);
        this.securityView = (TextView)this.findViewById(R.id.tv_security);
        this.linkSpeedView = (TextView)this.findViewById(R.id.tv_link_speed);
        this.bssidView = (TextView)this.findViewById(R.id.tv_bssid);
        // Built once here and reused by every register and unregister call.
        this.changeReceiver = new NetworkChangeReceiver();
    }
    /**
     * Fills the Wi-Fi views only when Wi-Fi is on, connection info exists and the supplicant state
     * maps to CONNECTED or OBTAINING_IPADDR; otherwise each view keeps its previous text. Address
     * fields from DhcpInfo go through intToIpString, and the lease duration is shown as the raw
     * number.
     */
    public String updateWifiInfo(final Context context) {
        String ipAddr = null;
        final WifiManager wifi = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        if (wifi.isWifiEnabled()) {
            final WifiInfo connectionInfo = wifi.getConnectionInfo();
            final DhcpInfo dhcpInfo = wifi.getDhcpInfo();
            if (connectionInfo != null) {
                final NetworkInfo.DetailedState state = WifiInfo.getDetailedStateOf(connectionInfo.getSupplicantState());
                if (state == NetworkInfo.DetailedState.CONNECTED || state == NetworkInfo.DetailedState.OBTAINING_IPADDR) {
                    this.ssidView.setText(connectionInfo.getSSID());
                    // String concatenation turns a null BSSID into the text "null".
                    this.bssidView.setText("" + connectionInfo.getBSSID());
                    // Example: a link speed of 72 shows as "72Mbps".
                    this.linkSpeedView.setText(connectionInfo.getLinkSpeed() + "Mbps");
                    this.dns1View.setText(this.intToIpString(dhcpInfo.dns1));
                    this.dns2View.setText(this.intToIpString(dhcpInfo.dns2));
                    this.netmaskView.setText(this.intToIpString(dhcpInfo.netmask));
                    this.dhcpServerView.setText(this.intToIpString(dhcpInfo.serverAddress));
                    this.gatewayView.setText(this.intToIpString(dhcpInfo.gateway));
                    this.dhcpLeaseView.setText(String.valueOf(dhcpInfo.leaseDuration));
                }
            }
        }
        return ipAddr;
    }
    /**
     * Shows the active network's type name with the telephony type in parentheses, for example
     * "MOBILE(LTE)". The part in parentheses comes from getNetworkTypeName even when the active
     * network is Wi-Fi. States other than CONNECTED or CONNECTING leave the view unchanged.
     */
    public void showNetworkType(final Context context) {
        final ConnectivityManager connManager = (ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo.State state = connManager.getActiveNetworkInfo().getState();
        if (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING) {
            final NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
            this.dataTypeView.setText(networkInfo.getTypeName() + "(" + getNetworkTypeName(context) + ")");
        }
    }
    // the address is stored with its lowest byte first
    public String intToIpString(final int ipAddr) {
        return (ipAddr & 0xFF) + "." + (ipAddr >>> 8 & 0xFF) + "." + (ipAddr >>> 8 >>> 8 & 0xFF) + "." + (ipAddr >>> 8 >>> 8 >>> 8 & 0xFF);
    }
    /**
     * True only when there is an active network and it reports being connected; with no active
     * network the result is false.
     */
    public boolean isNetworkConnected(final Context context) {
        final NetworkInfo networkInfo = ((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
    /**
     * Compares the connected SSID, with its surrounding quotes removed, against each scan result
     * and reads that network's capabilities string. WPA2 is tested before WPA because "WPA2"
     * contains "WPA". If several results share the SSID the last match wins, and no match leaves
     * the empty string. Any exception, including one from empty scan results, gives "Unknow".
     */
    public String getWifiSecurity() {
        final WifiManager wifiManager = (WifiManager)this.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        String value = "";
        if (wifiManager != null) {
            try {
                final List<ScanResult> scanResults = wifiManager.getScanResults();
                final String currentNetwork = wifiManager.getConnectionInfo().getSSID().replace("\"", "");
                // throws when there are no scan results, which is reported as unknown
                final ScanResult scanResult = scanResults.get(0);
                value = "";
                if (scanResults != null) {
                    for (final ScanResult network : scanResults) {
                        if (currentNetwork.equals(network.SSID)) {
                            final String Capabilities = network.capabilities;
                            if (Capabilities.contains("WPA2")) {
                                value = "WPA2";
                            }
                            else if (Capabilities.contains("WPA")) {
                                value = "WPA";
                            }
                            else if (Capabilities.contains("WEP")) {
                                value = "WEP";
                            }
                        }
                    }
                }
            }
            catch (Exception e) {
                value = "Unknow";
            }
        }
        return value;
    }
    /**
     * Walks every interface and address in the order the system lists them and returns the first
     * IPv4 address that is not loopback, which may belong to a mobile or other interface rather
     * than Wi-Fi. Returns the empty string, after logging, if there is none or the lookup throws.
     */
    public String getIpAddress() {
        try {
            Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
            while (nis.hasMoreElements()) {
                NetworkInterface ni = nis.nextElement();
                Enumeration<InetAddress> ias = ni.getInetAddresses();
                while (ias.hasMoreElements()) {
                    InetAddress ia = ias.nextElement();
                    if (!ia.isLoopbackAddress() && ia instanceof Inet4Address) {
                        return ia.getHostAddress().toString();
                    }
                }
            }
        }
        catch (Exception ex) {
            Log.e("IP Address", ex.toString());
        }
        return "";
    }
    /**
     * Below API 12 the address comes from the Wi-Fi connection info, formatted by Formatter;
     * otherwise it comes from the interface scan in getIpAddress.
     */
    public String getDeviceIpAddress() {
        final WifiManager mWifiManager = (WifiManager)this.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        String ipAddress = null;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
            ipAddress = Formatter.formatIpAddress(mWifiManager.getConnectionInfo().getIpAddress());
        }
        else {
            ipAddress = this.getIpAddress();
        }
        return ipAddress;
    }
    /**
     * The MAC address as the Wi-Fi connection info reports it.
     */
    public String getMacAddress() {
        final WifiManager wifiManager = (WifiManager)this.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager.getConnectionInfo().getMacAddress();
    }
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_network);
        final ActionBar actionBar = this.getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        this.setUpViews();
    }
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        // Up finishes the activity, and the call still goes on to the superclass, whose return
        // value is used.
        return super.onOptionsItemSelected(item);
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume; each pause must follow a resume that registered
        // this same receiver.
        this.unregisterReceiver(this.changeReceiver);
    }
    /**
     * Handles only the request made in requestWifiInfo, matched by code 74565. Each granted entry
     * reads the security type again, and the first denied entry shows a toast and stops. An empty
     * result array, as when the request is cancelled, does nothing.
     */
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        if (requestCode != 74565) {
            return;
        }
        for (final int result : grantResults) {
            if (result == PackageManager.PERMISSION_GRANTED) {
                this.securityView.setText(this.getWifiSecurity());
            }
            else {
                Toast.makeText(this, "permission denied", Toast.LENGTH_LONG).show();
                return;
            }
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Connectivity changes arrive only between this registration and the matching unregister
        // in onPause.
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        this.registerReceiver(this.changeReceiver, intentFilter);
    }
    private class NetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // The receiver's context is used for the connection test and the type label, while the
            // Wi-Fi lookups go through the activity.
            if (NetworkActivity.this.isNetworkConnected(context)) {
                NetworkActivity.this.connectionStatusView.setText("Connected");
                NetworkActivity.this.networkAvailabilityView.setText("Available");
                NetworkActivity.this.showNetworkType(context);
                NetworkActivity.this.bottomLayout.setVisibility(View.VISIBLE);
                NetworkActivity.this.macAddressLayout.setVisibility(View.VISIBLE);
                NetworkActivity.this.ipView.setText(NetworkActivity.this.getDeviceIpAddress());
                NetworkActivity.this.macAddressView.setText(NetworkActivity.this.getMacAddress());
                NetworkActivity.this.updateWifiInfo(NetworkActivity.this);
                // Security is filled last and may wait on the permission request.
                NetworkActivity.this.requestWifiInfo();
            }
            else {
                NetworkActivity.this.connectionStatusView.setText("Disconnected");
                NetworkActivity.this.networkAvailabilityView.setText("Unavailable");
                NetworkActivity.this.dataTypeView.setText("Network unavailable");
                NetworkActivity.this.bottomLayout.setVisibility(View.GONE);
                NetworkActivity.this.macAddressLayout.setVisibility(View.GONE);
                // The speed views are written only here; the connected branch does not update
                // them.
                NetworkActivity.this.downloadSpeedView.setText("0 B/s");
                NetworkActivity.this.uploadSpeedView.setText("0 B/s");
            }
        }
    }
}
