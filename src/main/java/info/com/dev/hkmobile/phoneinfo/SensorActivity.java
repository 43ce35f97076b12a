/*
 * Lists every sensor the device reports, one per row, in the platform's simple text layout, so
 * each row shows that sensor's toString text. The up button closes the screen.
 */
package info.com.dev.hkmobile.phoneinfo;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.List;

public class SensorActivity extends AppCompatActivity
{

    SensorManager sensorManager;
    List<Sensor> sensors;
    ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sensor);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        sensorManager = (SensorManager) getSystemService(Activity.SENSOR_SERVICE);
        listView = (ListView) findViewById(R.id.list_view);

        // TYPE_ALL requests sensors of every type rather than a single kind.
        sensors = sensorManager.getSensorList(Sensor.TYPE_ALL);
        listView.setAdapter(new ArrayAdapter<Sensor>(this,android.R.layout.simple_list_item_1, sensors));

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        // After finish on the up button, the item is still passed to the superclass, and its
        // result is returned.
        return super.onOptionsItemSelected(item);
    }
}
