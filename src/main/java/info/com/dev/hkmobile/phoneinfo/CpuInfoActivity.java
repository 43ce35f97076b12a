/*
 * Shows CPU details on one screen, filled once by initViews from onCreate. It reads /proc/cpuinfo
 * into a key map for the model and cache size, and counts cpuN entries under sysfs. It also reads
 * the cpu0 governor and frequency limits from sysfs and takes the ABIs from Build. A background
 * thread started there samples /proc/stat through getCpuUsage and posts the busy percentage to the
 * load label until onDestroy sets the destroyed flag. The detail button opens GetDetailCpuActivity
 * for the raw cpuinfo text.
 */
package info.com.dev.hkmobile.phoneinfo;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Pattern;

public class CpuInfoActivity extends AppCompatActivity {

    private TextView governorView,modelView,clockSpeedView, architectureView, coreCountView,
            cacheSizeView, loadView,hostView;
    private Button detailButton;
    // set in onDestroy; ends the load thread
    private volatile boolean destroyed;
    /**
     * Splits each cpuinfo line at the first two ": "-separated parts and stores the trimmed key
     * and value. Lines with no ": " (blank lines, or keys with an empty value) are skipped. Keys
     * repeated in later processor blocks overwrite earlier ones, so each key keeps the last value
     * seen. Any exception is logged and the entries gathered so far are returned, which may be an
     * empty map.
     */
    public static Map<String, String> readCpuInfo() {
        Map<String, String> cpuInfoMap = new HashMap<String, String>();
        try {
            Scanner s = new Scanner(new File("/proc/cpuinfo"));
            while (s.hasNextLine()) {
                final String str = s.nextLine();
                // Reading stops at a line that is exactly a single colon.
                if (str.equals(":")) break;
                final String[] data = str.split(": ");
                if (data.length > 1) {
                    cpuInfoMap.put(data[0].trim(), data[1].trim());
                }
            }
            s.close();
        } catch (final Exception e) {
            Log.e("getCpuInfoMap", Log.getStackTraceString(e));
        }
        return cpuInfoMap;
    }
    /**
     * Returns null when no segment contains the key.
     */
    public static String getBogoMips() {
        final String BogoMips = "BogoMIPS";
        String temp = null;
        // Splitting the whole text on every colon makes each segment end with the next key name,
        // so the value is the segment after the one naming the key.
        String[] lines = readCpuInfoText().split(":");

        // The value follows the first segment that names the BogoMIPS key
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].contains(BogoMips)) {
                temp = lines[i + 1];
                break;
            }
        }
        if (temp != null) temp = temp.trim();
        return temp;
    }
    /**
     * Runs cat as a child process and reads its output in 1024-byte chunks. Each chunk is decoded,
     * echoed to System.out and appended. On an IOException the text read so far is returned, which
     * may be empty.
     */
    public static String readCpuInfoText() {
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
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }
    /**
     * Takes two samples of the aggregate cpu line of /proc/stat 360 ms apart and returns the busy
     * share of the elapsed jiffies as a fraction from 0 to 1. The indices assume the double space
     * after "cpu", which leaves an empty token at index 1. That puts user, nice and system at 2 to
     * 4, idle at 5, and iowait, irq and softirq at 6 to 8. Example: busy 1000 then 1090 and idle
     * 4000 then 4270 give 90 / (5360 - 5000) = 0.25. Returns 0 on an IOException.
     */
    private float getCpuUsage() {
        try {
            RandomAccessFile reader = new RandomAccessFile("/proc/stat", "r");
            String[] toks = reader.readLine().split(" ");

            long idle1 = Long.parseLong(toks[5]);
            long cpu1 = Long.parseLong(toks[2]) + Long.parseLong(toks[3]) + Long.parseLong(toks[4])
                    + Long.parseLong(toks[6]) + Long.parseLong(toks[7]) + Long.parseLong(toks[8]);

            try {
                Thread.sleep(360);
            } catch (Exception e) {
            }

            // Rewinding and re-reading the same open file gives the second sample.
            reader.seek(0);
            String load = reader.readLine();
            reader.close();

            toks = load.split(" ");

            long idle2 = Long.parseLong(toks[5]);
            long cpu2 = Long.parseLong(toks[2]) + Long.parseLong(toks[3]) + Long.parseLong(toks[4])
                    + Long.parseLong(toks[6]) + Long.parseLong(toks[7]) + Long.parseLong(toks[8]);

            // If no jiffies elapse between the samples, this is 0f / 0 and yields NaN.
            return (float) (cpu2 - cpu1) / ((cpu2 + idle2) - (cpu1 + idle1));

        } catch (IOException ex) {
            ex.printStackTrace();
        }

        return 0;
    }
    /**
     * The pattern matches only names of "cpu" plus exactly one digit, so sysfs entries such as
     * cpufreq or cpuidle are not counted. If the directory cannot be listed, listFiles returns
     * null and the resulting exception makes the count 1.
     */
    private int getCoreCount(){
        class CpuFilter implements FileFilter {
            public boolean accept(File pathname) {
                if(Pattern.matches("cpu[0-9]", pathname.getName())) {
                    return true;
                }
                return false;
            }
        }
        try {
            File dir = new File("/sys/devices/system/cpu/");
            File[] files = dir.listFiles(new CpuFilter());
            return files.length;
        } catch(Exception e) {
            return 1;
            }
    }
    /**
     * Every line read gets a trailing newline, so a non-empty result ends with "\n". The result is
     * empty when the file is missing or unreadable.
     */
    private String getGovernor(){
        File fileGovern = new File("/sys/devices/system/cpu/cpu0/cpufreq/scaling_governor");

        StringBuffer sbBuffer = new StringBuffer();

        if (fileGovern.exists()){
            try{
                BufferedReader brBufferedReader = new BufferedReader(new FileReader(new File("/sys/devices/system/cpu/cpu0/cpufreq/scaling_governor")));

                String text = null;

                while((text = brBufferedReader.readLine()) != null){
                    sbBuffer.append(text + "\n");
                }

                if(brBufferedReader != null)
                {
                    brBufferedReader.close();
                }


            }catch (IOException e){
                e.printStackTrace();
            }
        }

        return sbBuffer.toString() ;


    }
    /**
     * Returns the raw sysfs text, a kHz figure with a trailing newline, or an empty string when
     * the file is missing or unreadable.
     */
    private String getMaxFreq(){
        File fileMaxFreq = new File("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");

        StringBuffer sbBuffer = new StringBuffer();

        if (fileMaxFreq.exists()){
            try{
                BufferedReader brBufferedReader = new BufferedReader(new FileReader(new File("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq")));

                String text = null;

                while((text = brBufferedReader.readLine()) != null){
                    sbBuffer.append(text + "\n");
                }

                if(brBufferedReader != null)
                {
                    brBufferedReader.close();
                }


            }catch (IOException e){
                e.printStackTrace();
            }
        }
        return sbBuffer.toString();


    }
    /**
     * Reads the minimum frequency like getMaxFreq and formats it with the same kHz thresholds as
     * initViews.
     */
    private String getMinFreqFormatted(){
        File fileMinFreq = new File("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq");

        StringBuffer sbBuffer = new StringBuffer();

        if (fileMinFreq.exists()){
            try{
                BufferedReader brBufferedReader = new BufferedReader(new FileReader(new File("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq")));

                String text = null;

                while((text = brBufferedReader.readLine()) != null){
                    sbBuffer.append(text + "\n");
                }

                if(brBufferedReader != null)
                {
                    brBufferedReader.close();
                }


            }catch (IOException e){
                e.printStackTrace();
            }
        }

        StringBuilder sb = new StringBuilder();
        // Double.parseDouble ignores the surrounding whitespace, so the trailing newline does not
        // stop the parse.
        double d = Double.parseDouble(sbBuffer.toString());
        double kDouble = d/1000000;
        // Values are in kHz: 1000000 or more is shown in GHz with two decimals, otherwise in MHz
        // with none. Example: 1800000 gives "1.80 GHz" and 300000 gives "300 MHz".
        if (d >= 1000000) {
            sb.append(String.format("%.02f", kDouble));
            sb.append(" GHz");
        }else {
            sb.append(String.format("%.00f", d/1000));
            sb.append(" MHz");
        }
        return sb.toString();

    }
    public void initViews(){
        modelView = (TextView) findViewById(R.id.tv_model);
        hostView = (TextView) findViewById(R.id.tv_host);
        coreCountView = (TextView) findViewById(R.id.tv_codes);
        clockSpeedView = (TextView) findViewById(R.id.tv_clock_speed);
        detailButton = (Button) findViewById(R.id.btn_get_detail);
        // Concatenating with "" turns the host value into a string.
        hostView.setText(Build.HOST+"");
        getBogoMips();
        Map<String, String> _cpuInfo = readCpuInfo();

        if(_cpuInfo.containsKey("model name")){
            modelView.setText(_cpuInfo.get("model name"));
        }else {
            modelView.setText("Unknown");
        }


        cacheSizeView = (TextView) findViewById(R.id.tv_cache_size);
        if(_cpuInfo.containsKey("cache size")){
            cacheSizeView.setText(_cpuInfo.get("cache size"));
        }else {
            cacheSizeView.setText("Unknown");
        }

        coreCountView.setText(getCoreCount()+"");

        governorView = (TextView)findViewById(R.id.tv_governor);
        governorView.setText(getGovernor());

        clockSpeedView = (TextView)findViewById(R.id.tv_clock_speed);
        final StringBuilder sb = new StringBuilder();
        String temp = getMaxFreq();
        // Trimming removes the newline the reader appended, so only an all-digit value is parsed
        // and formatted.
        if(temp.toString().trim().matches("[0-9]+")){
            double k = Double.parseDouble(temp);
            double kDouble = k/1000000;
            if (k >= 1000000) {
                sb.append( String.format("%.02f", kDouble));
                sb.append(" GHz");
            }else sb.append(String.format("%.00f", k/1000)).append(" MHz");
                // The label shows the minimum first, then the maximum, such as "300 MHz - 1.80
                // GHz".
                clockSpeedView.setText(getMinFreqFormatted()+" - "+sb.toString());
        }
        else clockSpeedView.setText("unknow"+ sb.append(" MHz"));


        detailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CpuInfoActivity.this,GetDetailCpuActivity.class);
                startActivity(intent);
            }
        });




        //Limit compatible android 5.0
        architectureView = (TextView) findViewById(R.id.tv_architecture);
        // Below Lollipop the two legacy ABI fields are shown. From Lollipop on, the first
        // supported ABI is shown, plus the second when the list has more than one.
        if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP)
            architectureView.setText(android.os.Build.CPU_ABI+","+android.os.Build.CPU_ABI2);
        else {
            architectureView.setText(android.os.Build.SUPPORTED_ABIS[0] + (android.os.Build.SUPPORTED_ABIS.length > 1 ? "," + android.os.Build.SUPPORTED_ABIS[1] : ""));
        }

        loadView = (TextView) findViewById(R.id.tv_load);

        // The worker thread runs getCpuUsage, including its 360 ms sleep, and posts only the text
        // to the view's thread, until the activity is destroyed. Any sampling exception is
        // swallowed, so the label keeps its previous text.
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (!destroyed) {
                    try {
                        final float usage = getCpuUsage();
                        loadView.post(new Runnable() {
                            @Override
                            public void run() {
                                loadView.setText(String.format("%.02f", usage * 100f) + "%");
                            }
                        });
                    } catch (Exception e) {

                    }

                    try {
                        // Together with the 360 ms sampling sleep, a new value is posted about
                        // every 1.86 s.
                        Thread.sleep(1500);
                    } catch (Exception e) {

                    }
                }
            }
        }).start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_cpu_info);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        initViews();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button

            case android.R.id.home:
                finish();
                break;
        }
        // Returns true for every item, so no selection reaches the superclass handler.
        return true;
    }
}
