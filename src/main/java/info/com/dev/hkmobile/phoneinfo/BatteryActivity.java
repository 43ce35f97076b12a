/*
 * Shows the device's battery state on one screen and keeps it current while the screen is in the
 * foreground. onCreate inflates the layout and binds the views, onResume registers a receiver for
 * battery-change broadcasts and onPause removes it, so updates arrive only between those two
 * calls. Each broadcast is decoded into status, health, power source, level, voltage, temperature
 * and technology text. The capacity row is shown or hidden depending on whether the reflective
 * capacity lookup succeeds.
 */
package info.com.dev.hkmobile.phoneinfo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;

public class BatteryActivity extends android.support.v7.app.AppCompatActivity {

    private LinearLayout capacityLayout;
    private TextView batteryLevelView, capacityView, voltageView, healthView, powerSourceView, technologyView, temperatureView, statusView;
    private final String tag = "SDP_BATTERY";
    private final String degreeSymbol = "°";

    //Binding the views of the layout
    private void initViews() {
        batteryLevelView = (TextView) findViewById(R.id.tv_battery_level);
        capacityView = (TextView) findViewById(R.id.tv_capacity);
        voltageView = (TextView) findViewById(R.id.tv_voltage);
        healthView = (TextView) findViewById(R.id.tv_health);
        powerSourceView = (TextView) findViewById(R.id.tv_power_source);
        technologyView = (TextView) findViewById(R.id.tv_technology);
        temperatureView = (TextView) findViewById(R.id.tv_temperature);
        statusView = (TextView) findViewById(R.id.tv_status);
        capacityLayout = (LinearLayout) findViewById(R.id.ll_capacity);
    }

    //Converts Celsius to Fahrenheit
    public double celsiusToFahrenheit(double celsius) {
        // Example: 31.5 gives 1.8 × 31.5 + 32 = 88.7.
        return 1.8 * celsius + 32;
    }

    //Computes the battery level percentage from level and scale, 50 when either is unknown
    public float batteryPercent(int level, int scale) {
        // Example: level 45 and scale 100 give 45 / 100 × 100 = 45.0; the float casts keep the
        // fraction, since int division 45 / 100 would give 0.
        float batteryPercent = 50;

        if (level != -1 && scale != -1) {
            batteryPercent = ((float) level / (float) scale) * 100.0f;
        }

        return batteryPercent;
    }

    //Gets battery capacity information using PowerProfile class
    public double getBatteryCapacity() {
        // The two steps have separate try blocks: if the constructor fails this stays null, the
        // invoke below then throws and is caught, and -1 is returned as the failure marker.
        Object mPowerProfile_ = null;

        final String POWER_PROFILE_CLASS = "com.android.internal.os.PowerProfile";
        double batteryCapacity = -1;

        try {

            mPowerProfile_ = Class.forName(POWER_PROFILE_CLASS)
                    .getConstructor(Context.class).newInstance(this);

        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // getAveragePower returns a boxed Double, which this cast unboxes; the receiver shows
            // the result with an mAh suffix.
            batteryCapacity = (double) Class
                    .forName(POWER_PROFILE_CLASS)
                    .getMethod("getAveragePower", String.class)
                    .invoke(mPowerProfile_, "battery.capacity");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return batteryCapacity;
    }

    //Create a broadcast receiver for battery every time when it changes
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        private boolean healthGood = false;

        @Override
        public void onReceive(Context context, Intent intent) {
            DecimalFormat df = new DecimalFormat();
            String action = intent.getAction();

            // The filter in onResume registers only this action, and because the battery broadcast
            // is sticky, registering delivers the current state at once.
            if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
                Log.d(tag, "Received battery status information.");
                int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
                int health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);
                boolean present = intent.getBooleanExtra(BatteryManager.EXTRA_PRESENT, false);
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
                int iconSmall = intent.getIntExtra(BatteryManager.EXTRA_ICON_SMALL, 0);
                int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
                int voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
                int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
                String technology = intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
                double batteryPercentage = batteryPercent(level, scale);

                String strStatus = "";

                // Status codes outside the five listed leave strStatus empty, so the status view
                // is cleared.
                switch (status) {
                    case BatteryManager.BATTERY_STATUS_UNKNOWN:
                        strStatus = "Unknown";
                        break;
                    case BatteryManager.BATTERY_STATUS_CHARGING:
                        strStatus = "Charging";
                        break;
                    case BatteryManager.BATTERY_STATUS_DISCHARGING:
                        strStatus = "Discharging";
                        break;
                    case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                        strStatus = "Not charging";
                        break;
                    case BatteryManager.BATTERY_STATUS_FULL:
                        strStatus = "Full";
                        break;
                    default:
                        break;

                }


                String strHealth = "";

                switch (health) {
                    case BatteryManager.BATTERY_HEALTH_DEAD:
                        strHealth = "Dead";
                        break;
                    case BatteryManager.BATTERY_HEALTH_GOOD:
                        strHealth = "Good";

                        healthGood = true;
                        break;
                    case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                        strHealth = "Overheat";
                        break;
                    case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                        strHealth = "Over voltage";
                        break;
                    case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
                        strHealth = "Unspecified failure";
                        break;
                    case BatteryManager.BATTERY_HEALTH_UNKNOWN:
                        strHealth = "unknown";
                        break;
                    default:
                        break;

                }

                String strPlugged = "Battery";

                // EXTRA_PLUGGED is 0 when running on battery; that value and any source not listed
                // here keep the text Battery.
                switch (plugged) {
                    case BatteryManager.BATTERY_PLUGGED_AC:
                        strPlugged = "Plugged AC";
                        break;

                    case BatteryManager.BATTERY_PLUGGED_USB:
                        strPlugged = "Plugged USB";
                        break;
                }

                statusView.setText(strStatus);
                // The float percentage is widened to double, so 45 of 100 shows as 45.0%.
                batteryLevelView.setText(batteryPercentage + "%");
                healthView.setText(strHealth);
                // String.valueOf turns a missing technology extra into the text null instead of
                // throwing.
                technologyView.setText(String.valueOf(technology));
                powerSourceView.setText(strPlugged);
                voltageView.setText(voltage + " mV");
                // The temperature extra is in tenths of a degree Celsius: 315 becomes 31.5, shown
                // as 31.5°C (88.70°F) after %.02f rounds the Fahrenheit value.
                double temperatureCelcius = (double) temperature / 10;
                temperatureView.setText(String.valueOf(temperatureCelcius) + degreeSymbol + "C (" + String.format("%.02f", celsiusToFahrenheit(temperatureCelcius)) + degreeSymbol + "F)");
                // The reflective lookup runs here and again for the text on every broadcast; -1
                // means it failed, and the whole capacity row is then hidden.
                if (getBatteryCapacity() == -1) {
                    capacityLayout.setVisibility(View.GONE);
                } else {
                    capacityLayout.setVisibility(View.VISIBLE);
                    capacityView.setText(getBatteryCapacity() + " mAh");
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_battery);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Must follow setContentView, since findViewById only finds views in the inflated layout;
        // called earlier, every view field would be null and the first broadcast would fail.
        this.initViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The Up button enabled in onCreate closes this screen; every item is reported as
            // handled by returning true.
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Must mirror the registration in onResume, since Android throws IllegalArgumentException
        // when unregistering a receiver that is not registered.
        unregisterReceiver(batteryReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(batteryReceiver, filter);
    }
}
