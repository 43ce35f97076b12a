/*
 * Shows operating-system and build details for the device in a screen of labelled text views.
 * onCreate looks up every view and fills each one from Build constants, system properties, the
 * activity manager's device configuration and a file-existence probe for a root binary. The
 * helpers format the build timestamp, probe fixed directories for a named binary and read the
 * OpenGL ES version with a fallback string. The action bar's up button closes the screen.
 */
package info.com.dev.hkmobile.phoneinfo;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;

public class OSActivity extends AppCompatActivity {
    private TextView androidVersion, apiLevel, version_name, buildId,
            build_time, fingerprint, kernelArchitecture, kernelVersion,
            bootloader, javaVm, open_gles;
    private TextView rootAccess;

    /**
     * Turns a millisecond epoch time into month/day/year text, e.g. 0 gives 01/01/1970 in a UTC
     * time zone. If formatting throws, the placeholder "xx" is returned instead.
     */
    private String formatDate(long mTime) {
        String date = "xx";
        try {
            date = new SimpleDateFormat("MM/dd/yyyy")
                    .format(new Date(mTime));
        } catch (Exception e) {
        }
        return date;
    }

    /**
     * Reports whether a file with the given name exists in any of a fixed list of directories, and
     * stops at the first match. A name that is absent from all of them gives false.
     */
    public static boolean hasBinary(final String binaryName) {
        boolean found = false;
        final String[] places = {"/sbin/", "/system/bin/", "/system/xbin/",
                "/data/local/xbin/", "/data/local/bin/", "/system/sd/xbin/",
                "/system/bin/failsafe/", "/data/local/"};
        for (String where : places) {
            if (new File(where + binaryName).exists()) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Reads the OpenGL ES version string from the device configuration. Any exception while
     * fetching the service or the configuration keeps the "Not Support" default, which onCreate
     * checks for.
     */
    private String getOpenGlesVersion() {
        String version = "Not Support";
        try {
            final ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

            final ConfigurationInfo info = manager.getDeviceConfigurationInfo();

            int glVersion = 0;

            if (info.reqGlEsVersion != ConfigurationInfo.GL_ES_VERSION_UNDEFINED) {
                glVersion = info.reqGlEsVersion;
            }
            version = info.getGlEsVersion();
        } catch (Exception ex) {
        }

        return version;
    }

    /**
     * Counts the device as rooted when an su binary exists in any probed directory.
     */
    private boolean isRooted() {
        return hasBinary("su");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_os);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        rootAccess = (TextView) findViewById(R.id.tv_root_access);
        if (isRooted()) {
            rootAccess.setText("Rooted");
        } else {
            rootAccess.setText("Unrooted");
        }

        androidVersion = (TextView) findViewById(R.id.tv_android_version);
        apiLevel = (TextView) findViewById(R.id.tv_api_level);
        version_name = (TextView) findViewById(R.id.tv_version_name);
        buildId = (TextView) findViewById(R.id.tv_build_ID);
        build_time = (TextView) findViewById(R.id.tv_build_time);
        fingerprint = (TextView) findViewById(R.id.tv_fing_print);
        kernelArchitecture = (TextView) findViewById(R.id.tv_kernel_architecture);
        kernelVersion = (TextView) findViewById(R.id.tv_kernel_version);
        bootloader = (TextView) findViewById(R.id.tv_bootloader);
        javaVm = (TextView) findViewById(R.id.tv_java_vm);
        open_gles = (TextView) findViewById(R.id.tv_open_gles);

        javaVm.setText(System.getProperty("java.vm.name"));

        if (getOpenGlesVersion().equals("Not Support")) {
            open_gles.setText("Not support");
        } else {
            open_gles.setText(getOpenGlesVersion() + "");
        }

        androidVersion.setText(Build.VERSION.RELEASE);
        apiLevel.setText(Build.VERSION.SDK_INT + "");
        StringBuilder builder = new StringBuilder();

        // Finds the release name for the running API level. It reads every public constant of
        // VERSION_CODES and appends each name whose value equals SDK_INT, e.g. 23 yields "M".
        // Names that share a value are joined with no separator.
        for (Field fld : Build.VERSION_CODES.class.getFields()) {
            String name = fld.getName();

            int value = -1;

            try {
                // The constants are static, so the object argument is ignored. After any caught
                // failure the value stays -1, which no API level matches.
                value = fld.getInt(new Object());
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

            if (value == Build.VERSION.SDK_INT) {
                builder.append(name);
            }
            // These assignments run once per constant, so version_name ends up showing the
            // builder's contents after the last pass.
            version_name.setText(builder);
            fingerprint.setText(Build.FINGERPRINT);
            bootloader.setText(Build.BOOTLOADER);
            buildId.setText(Build.DISPLAY);
            kernelArchitecture.setText(System.getProperty("os.arch"));
            kernelVersion.setText(System.getProperty("os.version"));
            build_time.setText(formatDate(Build.TIME));
        }
    }

    /**
     * Closes the screen on the up button and reports every item, handled or not, as consumed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:

        }
        return true;
    }
}
