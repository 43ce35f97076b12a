/*
 * Shows RAM and storage figures on one screen. onCreate inflates the layout and calls setUpViews,
 * which fills total RAM, internal storage and external storage once, from /proc/meminfo, StatFs
 * and File space queries. setUpViews also starts a background thread that posts a fresh
 * available-RAM reading to the UI thread every 1.5 seconds. The thread and onDestroy share the
 * volatile destroyed flag, which ends the loop. formatSize turns the storage byte counts into KB,
 * MB or GB text.
 */
package info.com.dev.hkmobile.phoneinfo;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * shows total and available RAM and the storage sizes; available RAM is refreshed by a background
 * thread until the activity is destroyed
 */
public class MemoryActivity extends AppCompatActivity {
    private TextView totalRamView;
    private TextView availableRamView;
    private TextView internalStorageView;
    private TextView freeInternalStorageView;
    private TextView externalStorageView;
    private TextView freeExternalStorageView;
    // set in onDestroy; ends the available RAM thread
    private volatile boolean destroyed;
    /**
     * Takes the first line of /proc/meminfo, drops every non-digit character and divides by 1024,
     * turning the kB figure into MB. Example: "MemTotal: 3809036 kB" becomes 3809036, which gives
     * about 3719.76. All digits on the line are joined, so the line must hold a single number.
     */
    public static double readTotalRam() {
        RandomAccessFile reader = null;
        String load = null;
        try {
            reader = new RandomAccessFile("/proc/meminfo", "r");
            load = reader.readLine();
            reader.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        String maxMem = load;
        maxMem = maxMem.replaceAll("[^0-9]", "");
        double totalMb = Double.parseDouble(maxMem) / 1024;
        return totalMb;

    }
    /**
     * Asks the ActivityManager for memory info and converts availMem from bytes to MB; for
     * example, 1,950,351,360 bytes divided by 1,048,576 gives 1860.0.
     */
    private double readAvailableRam() {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        return (double) mi.availMem / (1024 * 1024);
    }
    /**
     * Divides by 1024 while the value is at least 1024, stopping at GB, and prints two decimals in
     * the default locale. Example: 5,368,709,120 bytes becomes 5,242,880 KB, then 5120 MB, then 5
     * GB, shown as "5.00 GB". Values under 1024 get no suffix, so 512 gives "512.00", and sizes of
     * a terabyte or more still read in GB.
     */
    public String formatSize(long size) {
        String suffix = null;
        double newSize = size;
        if (newSize >= 1024) {
            suffix = " KB";
            newSize = newSize / 1024;
            if (newSize >= 1024) {
                suffix = " MB";
                newSize = newSize / 1024;

            }
            if (newSize >= 1024) {
                suffix = " GB";
                newSize = newSize / 1024;
            }
        }

        String total = String.format("%.02f", newSize);
        StringBuilder resultBuffer = new StringBuilder(total);
        if (suffix != null) {
            resultBuffer.append(suffix);
        }
        return resultBuffer.toString();
    }
    public void setUpViews() {
        this.totalRamView = (TextView) this.findViewById(R.id.tv_total_ram);
        this.availableRamView = (TextView) this.findViewById(R.id.tv_free_ram);
        this.internalStorageView = (TextView) this.findViewById(R.id.tv_internal_storage);
        this.freeInternalStorageView = (TextView) this.findViewById(R.id.tv_free_inter_stor);
        this.externalStorageView = (TextView) this.findViewById(R.id.tv_external_storage);
        this.freeExternalStorageView = (TextView) this.findViewById(R.id.tv_free_external_storage);
        this.totalRamView.setText(this.formatTotalRam());
        // Read once here and reused by every refresh as the base of the percentage.
        final double totalRam = readTotalRam();
        // refreshes the available RAM every 1.5 seconds
        new Thread(new Runnable() {
            public void run() {
                while (!MemoryActivity.this.destroyed) {
                    // The loop runs off the UI thread, so each reading and text update is posted
                    // to run on the view's thread.
                    MemoryActivity.this.availableRamView.post(new Runnable() {
                        public void run() {
                            try {
                                final double availableRam = MemoryActivity.this.readAvailableRam();
                                // Example: 1860 MB free of 3720 MB total gives 50.00%.
                                final double availablePercent = availableRam / totalRam * 100;
                                MemoryActivity.this.availableRamView.setText(String.format("%.02f", availableRam) + " MB" + " (" + String.format("%.02f", availablePercent) + "%)");
                            }
                            catch (Exception ex) {}
                        }
                    });
                    // The sleep sets the refresh interval; an interrupt only cuts one wait short,
                    // and the loop goes on until destroyed is set.
                    try { Thread.sleep(1500L); } catch (Exception ex) { }
                }
            }
        }).start();
        // Free space is measured on the app's own files directory, while the total shown beside it
        // comes from the data partition in formatInternalStorage.
        File InternalStorage = new File(this.getFilesDir().getAbsoluteFile().toString());
        long freeInternalStorageSize = InternalStorage.getFreeSpace();
        this.internalStorageView.setText(this.formatInternalStorage());
        this.freeInternalStorageView.setText(this.formatSize(freeInternalStorageSize));
        // The external figures come from the standard external storage directory, but only when
        // the fixed path checked by isExternalStorageMounted exists.
        if (this.isExternalStorageMounted()) {
            long totalSpaceOnExternal = Environment.getExternalStorageDirectory().getTotalSpace();
            long freeExternalStorageSize = Environment.getExternalStorageDirectory().getUsableSpace();
            this.externalStorageView.setText(this.formatSize(totalSpaceOnExternal));
            this.freeExternalStorageView.setText(this.formatSize(freeExternalStorageSize));
        } else {
            this.externalStorageView.setText("Unavailable");
            this.freeExternalStorageView.setText("Unavailable");
        }
    }
    /**
     * Reads the first line of /proc/meminfo, keeps the last run of digits on it as kB, then picks
     * the largest unit whose value is above 1. Example: 3809036 kB is 3.63 in GB, so the result is
     * "3.63 GB". The "#.##" pattern drops trailing zeros, so exactly 4194304 kB prints "4 GB". On
     * an IOException the empty string is returned.
     */
    public String formatTotalRam() {
        final DecimalFormat df = new DecimalFormat("#.##");
        String strRam = "";
        String firstLine = "";
        RandomAccessFile reader = null;
        try {
            reader = new RandomAccessFile("/proc/meminfo", "r");
            firstLine = reader.readLine();
            final Pattern p = Pattern.compile("(\\d+)");
            final Matcher m = p.matcher(firstLine);
            String value = "";
            while (m.find()) {
                value = m.group(1);
            }
            reader.close();
            final double totalRam = Double.parseDouble(value);
            final double mb = totalRam / 1024.0;
            final double gb = totalRam / 1048576.0;
            final double tb = totalRam / 1.073741824E9;
            if (tb > 1.0) {
                strRam = df.format(tb).concat(" TB");
            }
            else if (gb > 1.0) {
                strRam = df.format(gb).concat(" GB");
            }
            else if (mb > 1.0) {
                strRam = df.format(mb).concat(" MB");
            }
            else {
                strRam = df.format(totalRam).concat(" KB");
            }
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
        return strRam;
    }
    /**
     * Total size of the data partition: the StatFs block count times the block size in bytes,
     * formatted by formatSize.
     */
    public String formatInternalStorage() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getBlockCount();
        long totalInternalMemory = availableBlocks * blockSize;
        return formatSize(totalInternalMemory);
    }
    /**
     * Reports only whether this fixed path exists, not the system's own mount state.
     */
    public boolean isExternalStorageMounted() {
        File file = new File("/mnt/sdcard/ext_sd");
        boolean SDCardExist = file.exists();
        return SDCardExist;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_memory);
        final ActionBar actionBar = this.getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        this.setUpViews();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The background loop checks this flag before each pass, so it stops within one 1.5-second
        // sleep.
        this.destroyed = true;
    }
    /**
     * The up arrow finishes the activity; every item, handled or not, is reported as consumed by
     * returning true.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }
}
