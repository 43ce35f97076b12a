/*
 * Shows the full raw text of /proc/cpuinfo in one label. onCreate runs cat on that file as a child
 * process, reading on the UI thread, and passes the collected output to the TextView before the
 * screen appears.
 */
package info.com.dev.hkmobile.phoneinfo;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

public class GetDetailCpuActivity extends AppCompatActivity {
    /**
     * Reads the child process output in 1024-byte chunks, echoing each decoded chunk to System.out
     * and appending it to the result. On an IOException it returns whatever was collected,
     * possibly an empty string.
     */
    private String getCpuInfoText() {
        InputStream in = null;
        String result = "";
        try {
            final String[] args = {"/system/bin/cat", "/proc/cpuinfo"};
            ProcessBuilder cmd = new ProcessBuilder(args);

            Process process = cmd.start();
            in = process.getInputStream();
            byte[] re = new byte[1024];
            int count;
            while ((count = in.read(re)) != -1) {
                System.out.println(new String(re, 0, count));
                result = result + new String(re, 0, count);
            }
            in.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_detail_cpu);
        TextView CPUinfo = (TextView)findViewById(R.id.CPUinfo);
        String s = getCpuInfoText();
        CPUinfo.setText(s);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button

            case android.R.id.home:
                finish();
                break;
        }
        // Home closes the screen, and the item still goes to the superclass handler.
        return super.onOptionsItemSelected(item);
    }
}
