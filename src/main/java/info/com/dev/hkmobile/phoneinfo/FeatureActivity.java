/*
 * Reports which hardware features the device declares and how many phone slots it has. initViews,
 * run once from onCreate, asks PackageManager about each feature and writes "Supported" or "Not
 * supported" into the matching label. Labels are set once and are not refreshed while the screen
 * is open. The phone-count row is shown only when TelephonyManager can report a count.
 */
package info.com.dev.hkmobile.phoneinfo;

import android.content.Context;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class FeatureActivity extends AppCompatActivity {

    private TextView wifiDirectView;
    private TextView wifiView;
    private TextView bluetoothView;
    private TextView cameraFlashView;
    private TextView nfcView;
    private TextView gpsView;
    private TextView bluetoothLeView;
    private TextView microphoneView;
    private TextView multitouchView;
    private TextView usbHostView;
    private TextView usbAccessoryView;
    private TextView phoneCountView;
    private LinearLayout phoneCountLayout;

    /**
     * Uses the given context's PackageManager, so any context of this app gives the same answer.
     */
    private boolean isBluetoothLeSupported(Context context) {
        PackageManager pm = context.getPackageManager();

        return pm.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    /**
     * Scans the full list of available features instead of asking for one by name. It skips null
     * entries or names and compares case-insensitively, returning false when nothing matches.
     */
    private boolean isWifiDirectSupported(Context context) {
        PackageManager pm = context.getPackageManager();

        FeatureInfo[] features = pm.getSystemAvailableFeatures();

        for (FeatureInfo info : features) {
            if (info != null && info.name != null && info.name.equalsIgnoreCase(PackageManager.FEATURE_WIFI_DIRECT)) {
                return true;
            }
        }

        return false;
    }

    private boolean isGpsSupported() {
        PackageManager pm = getPackageManager();
        return pm.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);
    }

    /**
     * Returns true only while the audio mode is MODE_NORMAL; any other mode, such as an active
     * call, gives false.
     */
    private boolean isAudioModeNormal() {
        AudioManager mgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        switch (mgr.getMode()) {
            case AudioManager.MODE_NORMAL:
                return true;
        }

        return false;
    }

    public boolean isUsbAccessorySupported() {
        PackageManager pm = getPackageManager();

        return pm.hasSystemFeature(PackageManager.FEATURE_USB_ACCESSORY);
    }

    /**
     * Returns the sentinel "N" below API 23, where TelephonyManager has no phone count. Otherwise
     * it returns the count as a decimal string, for example "2" on a dual-SIM device.
     */
    public String getPhoneCount() {
        String result = "N";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            TelephonyManager tManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            result = "" + tManager.getPhoneCount();
        }
        return result;
    }

    public void initViews() {
        wifiDirectView = (TextView) findViewById(R.id.tv_wifi_direct);
        wifiView = (TextView) findViewById(R.id.tv_wifi);
        bluetoothView = (TextView) findViewById(R.id.tv_bluetooth);
        cameraFlashView = (TextView) findViewById(R.id.tv_camera_flash);
        nfcView = (TextView) findViewById(R.id.tv_nfc);
        gpsView = (TextView) findViewById(R.id.tv_gps);
        bluetoothLeView = (TextView) findViewById(R.id.tv_bluetoothle);
        microphoneView = (TextView) findViewById(R.id.tv_microphone);
        multitouchView = (TextView) findViewById(R.id.tv_mutitouch);
        usbHostView = (TextView) findViewById(R.id.tv_usb_host);
        usbAccessoryView = (TextView) findViewById(R.id.tv_usb_accessory);
        phoneCountView = (TextView) findViewById(R.id.tv_count_phone);
        phoneCountLayout = (LinearLayout) findViewById(R.id.ll_count_phone);
        // The row starts hidden and is shown only when getPhoneCount returns something other than
        // the sentinel.
        phoneCountLayout.setVisibility(View.GONE);
        String result = getPhoneCount();
        if(!result.equals("N")){
            phoneCountLayout.setVisibility(View.VISIBLE);
            phoneCountView.setText(result);
        }
        else {
            phoneCountLayout.setVisibility(View.GONE);
        }


        if (isUsbAccessorySupported()) {
            usbAccessoryView.setText("Supported");
        } else {
            usbAccessoryView.setText("Not supported");
        }

        // If the feature query throws, the catch leaves the label with whatever text the layout
        // gave it.
        try {

            if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_USB_HOST)) {
                usbHostView.setText("Supported");
            } else {
                usbHostView.setText("Not supported");
            }
        }catch (Exception e){}

        // Same pattern as the USB host check: a failed query leaves the layout's text in place.
        try {
            if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH)) {
                multitouchView.setText("Supported");
            } else {
                multitouchView.setText("Not supported");
            }
        }catch (Exception e){}

        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_MICROPHONE)) {
            microphoneView.setText("Supported");
        } else {
            microphoneView.setText("Not supported");
        }

        if (isBluetoothLeSupported(this)) {
            bluetoothLeView.setText("Supported");
        } else {
            bluetoothLeView.setText("Not supported");
        }

        if (isGpsSupported()) {
            gpsView.setText("Supported");
        } else {
            gpsView.setText("Not supported");
        }

        // check for device NFC
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC)) {
            nfcView.setText("Supported");
        } else {
            nfcView.setText("Not supported");
        }

        // This check goes through the full feature scan, unlike the direct hasSystemFeature
        // queries around it.
        if (isWifiDirectSupported(this)) {
            wifiDirectView.setText("Supported");
        } else {
            wifiDirectView.setText("Not supported");
        }

        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_WIFI)) {
            wifiView.setText("Supported");
        } else {
            wifiView.setText("Not supported");
        }

        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH)) {
            bluetoothView.setText("Supported");
        } else {
            bluetoothView.setText("Not supported");
        }

        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            cameraFlashView.setText("Supported");
        } else {
            cameraFlashView.setText("Not supported");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feature);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        initViews();

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button

            case android.R.id.home:
                finish();
                break;
        }
        // Home closes the screen, and the item is then still passed to the superclass handler.
        return super.onOptionsItemSelected(item);
    }

}
