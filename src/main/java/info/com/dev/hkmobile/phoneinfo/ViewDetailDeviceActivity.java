/*
 * Shows hardware, build and screen details for the device. onCreate inflates the layout and calls
 * bindViews. bindViews looks up each text view, fills it from Build constants, reads the device id
 * through the telephony service when phone-state permission allows, and then fills the screen rows
 * from display metrics. On API 23 and later a missing permission triggers a runtime request with
 * code 100, and onRequestPermissionsResult fills the id row once it is granted. The up button
 * closes the screen.
 */
package info.com.dev.hkmobile.phoneinfo;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.widget.TextView;

import java.text.SimpleDateFormat;

public class ViewDetailDeviceActivity extends AppCompatActivity {

    private TextView deviceName, model, manufacturer, brand, board, hardware,
            screenSize, resolution, screenDensity, serialNumber, imei, host, display, product;

    /**
     * Must run after setContentView, because every lookup searches the inflated layout. It also
     * enables the action bar's up button at the end.
     */
    public void bindViews() {
        deviceName = (TextView) findViewById(R.id.tv_device_name);
        model = (TextView) findViewById(R.id.tv_model);
        manufacturer = (TextView) findViewById(R.id.tv_manufacturer);
        brand = (TextView) findViewById(R.id.tv_brand);
        board = (TextView) findViewById(R.id.tv_broad);
        hardware = (TextView) findViewById(R.id.tv_hardware);
        screenSize = (TextView) findViewById(R.id.tv_screen_size);
        resolution = (TextView) findViewById(R.id.tv_resolution);
        screenDensity = (TextView) findViewById(R.id.tv_screen_density);
        serialNumber = (TextView) findViewById(R.id.tv_serial_number);
        imei = (TextView) findViewById(R.id.tv_imei);
        host = (TextView) findViewById(R.id.tv_host);
        display = (TextView) findViewById(R.id.tv_display);
        product = (TextView) findViewById(R.id.tv_product);
        serialNumber = (TextView) findViewById(R.id.tv_serial_number);
        imei = (TextView) findViewById(R.id.tv_imei);

        display.setText(Build.DISPLAY);
        product.setText(Build.PRODUCT);
        host.setText(Build.HOST);
        model.setText(Build.MODEL);
        manufacturer.setText(Build.MANUFACTURER);
        brand.setText(Build.BRAND);
        board.setText(Build.BOARD);
        deviceName.setText(Build.DEVICE);
        hardware.setText(Build.HARDWARE);
        serialNumber.setText(Build.SERIAL);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        // Below API 23 no runtime check is made and the id is read directly. From API 23 on, the
        // permission is checked at run time and, if absent, requested asynchronously, which leaves
        // the row as laid out until the callback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, "android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.READ_PHONE_STATE"}, 100);
            } else {
                try {
                    // A null id leaves the row unchanged, and any exception shows "Not Known".
                    String myIMEI = getImei();
                    if(myIMEI!=null)
                    {
                        imei.setText(myIMEI);
                    }
                } catch (Exception e) {
                    imei.setText("Not Known");
                }

            }
        } else {
            try {
                String myIMEI = getImei();
                if(myIMEI!=null)
                {
                    imei.setText(myIMEI);
                }
            } catch (Exception e) {
                imei.setText("Not Known");
            }
        }

        screenSize = (TextView) findViewById(R.id.tv_screen_size);
        resolution = (TextView) findViewById(R.id.tv_resolution);
        screenDensity = (TextView) findViewById(R.id.tv_screen_density);

        showScreenDetails();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Reads the device id from the telephony service. Every caller wraps this call in try/catch
     * and skips a null result.
     */
    public String getImei() {
        TelephonyManager mTelephonyMgr;
        mTelephonyMgr = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        return mTelephonyMgr.getDeviceId();
    }

    /**
     * Fills the resolution, density and diagonal-size rows from the default display's metrics, so
     * those three views must already be looked up.
     */
    public void showScreenDetails() {
        DisplayMetrics metrics = new DisplayMetrics();

        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int heightPixels = metrics.heightPixels;
        int widthPixels = metrics.widthPixels;

        float density = metrics.density;
        int densityDpi = metrics.densityDpi;

        resolution.setText(widthPixels + " x " + heightPixels + " pixels");
        // For example, densityDpi 480 and density 3.0 give "480(3.0) dpi".
        screenDensity.setText(densityDpi + "(" + density + ") dpi");


        // The diagonal in inches is the hypotenuse of width and height in inches, each being
        // pixels divided by that axis's dpi. For example, 1080/400 = 2.7 and 1920/400 = 4.8 give
        // sqrt(7.29 + 23.04) ≈ 5.51, which is shown with two decimals.
        double x = Math.pow(metrics.widthPixels / metrics.xdpi, 2);
        double y = Math.pow(metrics.heightPixels / metrics.ydpi, 2);
        double screenInches = Math.sqrt(x + y);
        String inch = String.format("%.02f", screenInches);

        screenSize.setText(inch + " inches");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_detail_device);
        bindViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Handles only request code 100, the phone-state request from bindViews. A denied or empty
     * result leaves the id row untouched.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 100:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    try {
                        String myIMEI = getImei();
                        if(myIMEI!=null)
                        {
                            imei.setText(myIMEI);
                        }
                    } catch (Exception e) {
                        imei.setText("Not Known");
                    }
                }
                break;
            default:
        }
    }
}
