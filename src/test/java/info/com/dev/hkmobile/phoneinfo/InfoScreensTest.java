/*
 * Checks what each information screen shows by starting it through Robolectric with platform
 * services shadowed. Its text views are compared either with the values the test set, or with what
 * the host reports where a screen reads files or the system directly: /proc/cpuinfo,
 * /proc/meminfo, network interfaces and disk space. start builds and fully sets up a screen, and
 * text reads a TextView by id. settle waits in real time for a screen's own threads, then runs
 * what they posted to the main looper. broadcast sends an intent and idles so receivers have run.
 * Tests that change Build fields or the default Locale put them back in finally blocks.
 */
package info.com.dev.hkmobile.phoneinfo;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.opengl.GLSurfaceView;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.microedition.khronos.opengles.GL10;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * setup runs the whole create-to-resume sequence, so whatever a screen fills in while starting
     * is present when start returns.
     */
    private static <T extends Activity> T start(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    private static String text(Activity activity, int id) {
        // The cast is unchecked, so an id whose view is not a TextView throws ClassCastException.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    // runs what the screen's own threads have posted by then
    private static void settle(long millis) throws InterruptedException {
        // The sleep is real time for the screen's background threads. The idle then runs whatever
        // they posted to the main looper.
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void broadcast(Intent intent) {
        // The idle is what lets the registered receivers run before the asserts.
        context.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    // the value of the last line of /proc/cpuinfo that names the key, as a device lists them
    private static String cpuInfo(String key) throws Exception {
        String value = "Unknown";
        // Reads the host's own file, since the screen is expected to show what the machine running
        // the tests reports.
        for (String line : Files.readAllLines(Paths.get("/proc/cpuinfo"))) {
            // Splitting on ": " yields key and value. Lines without that separator have one part
            // and are skipped. Later matches overwrite value, so a file that repeats a key per
            // core yields the last entry, and "Unknown" remains when no line matches.
            String[] parts = line.split(": ");
            if (parts.length > 1 && parts[0].trim().equals(key)) {
                value = parts[1].trim();
            }
        }
        return value;
    }

    @Test
    public void cpuScreenShowsTheProcessorAndOpensItsDetail() throws Exception {
        CpuInfoActivity activity = start(CpuInfoActivity.class);
        assertEquals(cpuInfo("model name"), text(activity, R.id.tv_model));
        assertEquals(cpuInfo("cache size"), text(activity, R.id.tv_cache_size));
        // Counts the entries of /sys/devices/system/cpu named cpu plus one digit, cpu0 to cpu9.
        // The screen's core count must equal this.
        int cores = new java.io.File("/sys/devices/system/cpu/").list((dir, name) -> name.matches("cpu[0-9]")).length;
        assertEquals(String.valueOf(cores), text(activity, R.id.tv_codes));
        assertEquals(Build.HOST, text(activity, R.id.tv_host));
        // the 360 ms sample is taken off the main thread, which is only handed the text
        Thread.sleep(1600);
        // Times the idle. If the sampling ran on the main looper, the idle would take at least the
        // sample time. Under 300 ms (300_000_000 ns) shows that only the text update was posted.
        long idleStart = System.nanoTime();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(System.nanoTime() - idleStart < 300_000_000L);
        // The load must be digits, a dot or comma, two digits and a percent sign, e.g. 12.34% or
        // 12,34% depending on the decimal separator.
        assertTrue(text(activity, R.id.tv_load), text(activity, R.id.tv_load).matches("\\d+[.,]\\d\\d%"));
        activity.findViewById(R.id.btn_get_detail).performClick();
        assertEquals(GetDetailCpuActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    // the refresh thread of a screen, which must end once the screen is destroyed (left or rotated)
    private static void refreshThreadEndsWithTheScreen(Class<? extends Activity> screen) throws Exception {
        // Threads alive before the screen starts are excluded, so only threads the screen created
        // can be counted.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
        // Gives the refresh thread time to start and run code of the screen, so its stack trace
        // shows the screen's class.
        Thread.sleep(100);
        List<Thread> refresh = new ArrayList<>();
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            // A thread counts when its stack mentions the screen's class name. Names of classes
            // nested in the screen start with that name, so a Runnable declared inside it matches
            // too.
            if (!before.contains(thread.getKey()) && Arrays.toString(thread.getValue()).contains(screen.getName())) {
                refresh.add(thread.getKey());
            }
        }
        // Exactly one new thread: none would mean no refresh thread was started, two would mean a
        // second one was.
        assertEquals(1, refresh.size());
        controller.destroy();
        // destroy alone has to stop the thread. join waits up to 3000 ms before isAlive is
        // checked.
        refresh.get(0).join(3000);
        assertFalse(refresh.get(0).isAlive());
    }

    @Test
    public void refreshThreadsEndWithTheirScreens() throws Exception {
        refreshThreadEndsWithTheScreen(CpuInfoActivity.class);
        refreshThreadEndsWithTheScreen(MemoryActivity.class);
    }

    @Test
    public void cpuArchitectureListsOneOrTwoAbis() {
        // Saved so the finally block restores the real ABI list for later tests in the same JVM.
        String[] abis = Build.SUPPORTED_ABIS;
        try {
            ReflectionHelpers.setStaticField(Build.class, "SUPPORTED_ABIS", new String[]{"x86_64"});
            // A single ABI is shown alone.
            assertEquals("x86_64", text(start(CpuInfoActivity.class), R.id.tv_architecture));
            ReflectionHelpers.setStaticField(Build.class, "SUPPORTED_ABIS", new String[]{"arm64-v8a", "armeabi-v7a", "armeabi"});
            // With three ABIs, only the first two are shown, joined by a comma with no space.
            assertEquals("arm64-v8a,armeabi-v7a", text(start(CpuInfoActivity.class), R.id.tv_architecture));
        } finally {
            ReflectionHelpers.setStaticField(Build.class, "SUPPORTED_ABIS", abis);
        }
    }

    @Test
    public void cpuDetailShowsProcCpuinfoExactly() throws Exception {
        // The detail screen shows the file unchanged, so the whole text is compared rather than
        // single fields.
        String expected = new String(Files.readAllBytes(Paths.get("/proc/cpuinfo")));
        String shown = text(start(GetDetailCpuActivity.class), R.id.CPUinfo);
        // the clock of a core may move between the two reads
        String clock = "(?m)^cpu MHz.*$";
        // (?m) makes ^ and $ match at each line, so every cpu MHz line is blanked on both sides
        // before comparing.
        assertEquals(expected.replaceAll(clock, ""), shown.replaceAll(clock, ""));
    }

    @Test
    public void gpuScreenShowsWhatTheRendererReads() {
        GPUInfoActivity activity = start(GPUInfoActivity.class);
        ViewGroup root = (ViewGroup) activity.findViewById(R.id.rlRoot);
        // The screen starts with a GLSurfaceView as the last child of rlRoot. Its renderer is the
        // one driven below.
        assertTrue(root.getChildAt(root.getChildCount() - 1) instanceof GLSurfaceView);
        // the test plays the GPU: a GL10 whose glGetString names the string asked for
        GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class},
                (proxy, method, args) -> {
                    // args[0] is the name constant passed to glGetString. Vendor, renderer and
                    // version get their own strings, and any other name, such as the extensions,
                    // gets the last one.
                    switch ((Integer) args[0]) {
                        case GL10.GL_VENDOR: return "Vendor A";
                        case GL10.GL_RENDERER: return "Renderer B";
                        case GL10.GL_VERSION: return "OpenGL ES 3.2";
                        default: return "GL_OES_a GL_OES_b";
                    }
                });
        // Reads the screen's glRenderer field by name through reflection, so renaming that field
        // breaks this test.
        GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(activity, "glRenderer");
        // Calls the renderer as a GL thread would. The idle below runs what it posted to the main
        // looper before the views are read.
        renderer.onSurfaceCreated(gl, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Vendor A", text(activity, R.id.tv_vendor));
        assertEquals("Renderer B", text(activity, R.id.tv_renderer));
        assertEquals("OpenGL ES 3.2", text(activity, R.id.tv_version));
        assertEquals("GL_OES_a GL_OES_b", text(activity, R.id.tv_extensions));
        // Once the strings are read, no GLSurfaceView may remain among rlRoot's children.
        for (int i = 0; i < root.getChildCount(); i++) {
            assertFalse(root.getChildAt(i) instanceof GLSurfaceView);
        }
    }

    @Test
    public void deviceScreenShowsBuildAndScreenAndAsksForTheImei() {
        ViewDetailDeviceActivity activity = start(ViewDetailDeviceActivity.class);
        assertEquals(Build.MODEL, text(activity, R.id.tv_model));
        assertEquals(Build.MANUFACTURER, text(activity, R.id.tv_manufacturer));
        assertEquals(Build.BOARD, text(activity, R.id.tv_broad));
        assertEquals(Build.DEVICE, text(activity, R.id.tv_device_name));
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // Resolution is width x height in pixels.
        assertEquals(metrics.widthPixels + " x " + metrics.heightPixels + " pixels", text(activity, R.id.tv_resolution));
        assertEquals(metrics.densityDpi + "(" + metrics.density + ") dpi", text(activity, R.id.tv_screen_density));
        // Each side in pixels over its dpi gives inches, and the hypotenuse is the diagonal. For
        // example, 1080 px and 1920 px at 420 dpi give 2.571 and 4.571, about 5.25 inches with two
        // decimals.
        double inches = Math.hypot(metrics.widthPixels / metrics.xdpi, metrics.heightPixels / metrics.ydpi);
        assertEquals(String.format("%.02f", inches) + " inches", text(activity, R.id.tv_screen_size));
        // The screen asks for READ_PHONE_STATE at start with request code 100, which the results
        // below answer.
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        String[] permissions = {Manifest.permission.READ_PHONE_STATE};
        int[] granted = {PackageManager.PERMISSION_GRANTED};
        // told granted while the system still refuses the id
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setReadPhoneStatePermission(false);
        // Reported as granted but refused by the shadow, the read of the id fails and the screen
        // shows "Not Known".
        activity.onRequestPermissionsResult(100, permissions, granted);
        assertEquals("Not Known", text(activity, R.id.tv_imei));
        shadowOf(telephony).setReadPhoneStatePermission(true);
        shadowOf(telephony).setDeviceId("356938035643809");
        activity.onRequestPermissionsResult(100, permissions, granted);
        // Once the system allows the read, the id set on the shadow is shown as it is.
        assertEquals("356938035643809", text(activity, R.id.tv_imei));
    }

    @Test
    public void osScreenShowsTheSystem() {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        android.content.pm.ConfigurationInfo configuration = new android.content.pm.ConfigurationInfo();
        // The screen is expected to show this configuration value as the OpenGL ES version 3.2.
        configuration.reqGlEsVersion = 0x30002;
        shadowOf(activityManager).setDeviceConfigurationInfo(configuration);
        OSActivity activity = start(OSActivity.class);
        assertEquals(Build.VERSION.RELEASE, text(activity, R.id.tv_android_version));
        // The level and codename come from the SDK Robolectric runs this test under, so these
        // expectations change with that SDK.
        assertEquals("35", text(activity, R.id.tv_api_level));
        assertEquals("VANILLA_ICE_CREAM", text(activity, R.id.tv_version_name));
        assertEquals(System.getProperty("java.vm.name"), text(activity, R.id.tv_java_vm));
        assertEquals("3.2", text(activity, R.id.tv_open_gles));
        assertEquals(System.getProperty("os.arch"), text(activity, R.id.tv_kernel_architecture));
        // "Rooted" when hasBinary finds su, else "Unrooted". The expected value is computed the
        // same way on the host.
        assertEquals(OSActivity.hasBinary("su") ? "Rooted" : "Unrooted", text(activity, R.id.tv_root_access));
        // the root check is a look at fixed paths: .ci/run links /system/bin/cat
        assertTrue(OSActivity.hasBinary("cat"));
        // A name found at none of the checked paths gives false.
        assertFalse(OSActivity.hasBinary("no-such-binary"));
    }

    @Test
    public void memoryScreenShowsRamAndStorage() throws Exception {
        // The first line of /proc/meminfo is MemTotal. Dropping every non-digit leaves its size in
        // kB.
        String firstLine = Files.readAllLines(Paths.get("/proc/meminfo")).get(0);
        double totalKb = Double.parseDouble(firstLine.replaceAll("[^0-9]", ""));
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        // 512 MB of available memory, in bytes.
        memoryInfo.availMem = 512L * 1024 * 1024;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memoryInfo);
        MemoryActivity activity = start(MemoryActivity.class);
        // Total RAM is kB over 1048576 (1024 × 1024), in GB with up to two decimals. For example,
        // 8000000 kB gives 7.63 GB.
        assertEquals(new java.text.DecimalFormat("#.##").format(totalKb / 1048576.0) + " GB", text(activity, R.id.tv_total_ram));
        // Free RAM is filled after start by the screen's own thread, so the test waits and idles
        // before reading it.
        settle(200);
        // Free RAM is availMem in MB plus its share of the total. With 8000000 kB, the share is
        // 512 / 7812.5 × 100 = 6.55%.
        assertEquals("512.00 MB (" + String.format("%.02f", 512 / (totalKb / 1024) * 100) + "%)", text(activity, R.id.tv_free_ram));
        // Without a mounted card, both storage rows read "Unavailable".
        assertEquals("Unavailable", text(activity, R.id.tv_external_storage));
        assertEquals("Unavailable", text(activity, R.id.tv_free_external_storage));
    }

    // a device with its card in
    public static class CardMemoryActivity extends MemoryActivity {
        @Override
        public boolean isExternalStorageMounted() {
            return true;
        }
    }

    @Test
    public void externalStorageShowsTheCardsSizeAndFreeSpace() {
        // a mount of its own, apart from the system's
        ShadowEnvironment.setExternalStorageDirectory(Paths.get("/dev/shm"));
        // The same directory the shadow names, read directly to get the expected sizes.
        java.io.File card = new java.io.File("/dev/shm");
        MemoryActivity activity = start(CardMemoryActivity.class);
        // Compared through formatSize, so this test checks which sizes are shown and
        // formatSizeSteps checks their format.
        assertEquals(activity.formatSize(card.getTotalSpace()), text(activity, R.id.tv_external_storage));
        assertEquals(activity.formatSize(card.getUsableSpace()), text(activity, R.id.tv_free_external_storage));
    }

    @Test
    public void formatSizeSteps() {
        Locale locale = Locale.getDefault();
        // Fixed to US so the two decimals use a dot.
        Locale.setDefault(Locale.US);
        try {
            MemoryActivity activity = start(MemoryActivity.class);
            // Below 1024 bytes the number gets no unit.
            assertEquals("512.00", activity.formatSize(512));
            // 1536 / 1024 = 1.5, shown as 1.50 KB.
            assertEquals("1.50 KB", activity.formatSize(1536));
            assertEquals("5.00 MB", activity.formatSize(5L * 1024 * 1024));
            // 3221225472 is 3 × 1024³ bytes.
            assertEquals("3.00 GB", activity.formatSize(3221225472L));
            // GB is the largest unit, so 2048 GB is not turned into a bigger one.
            assertEquals("2048.00 GB", activity.formatSize(2048L * 1024 * 1024 * 1024));
        } finally {
            Locale.setDefault(locale);
        }
    }

    /**
     * Voltage, temperature and technology are always the same. Status, health, level, scale and
     * plug state vary with each call; the temperature is in tenths of a degree.
     */
    private static Intent batteryChanged(int status, int health, int level, int scale, int plugged) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, status)
                .putExtra(BatteryManager.EXTRA_HEALTH, health)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, scale)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 4200)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 315)
                .putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion");
    }

    @Test
    public void batteryScreenFollowsTheBatteryBroadcast() {
        BatteryActivity activity = start(BatteryActivity.class);
        broadcast(batteryChanged(BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_HEALTH_GOOD,
                45, 100, BatteryManager.BATTERY_PLUGGED_AC));
        assertEquals("Charging", text(activity, R.id.tv_status));
        assertEquals("Good", text(activity, R.id.tv_health));
        // A level of 45 on a scale of 100 shows as 45.0%.
        assertEquals("45.0%", text(activity, R.id.tv_battery_level));
        assertEquals("Plugged AC", text(activity, R.id.tv_power_source));
        assertEquals("4200 mV", text(activity, R.id.tv_voltage));
        // 315 tenths is 31.5 °C, and 31.5 × 9 / 5 + 32 = 88.7 °F. String.format renders that with
        // the default locale's decimal mark.
        assertEquals("31.5°C (" + String.format("%.02f", 88.7) + "°F)", text(activity, R.id.tv_temperature));
        assertEquals("Li-ion", text(activity, R.id.tv_technology));
        // the platform's power profile names the capacity
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_capacity).getVisibility());
        // The capacity row is shown with getBatteryCapacity's value in mAh.
        assertEquals(activity.getBatteryCapacity() + " mAh", text(activity, R.id.tv_capacity));

        // A plug value of 0 means running on battery, shown as "Battery".
        broadcast(batteryChanged(BatteryManager.BATTERY_STATUS_DISCHARGING,
                BatteryManager.BATTERY_HEALTH_OVERHEAT, 45, -1, 0));
        assertEquals("Discharging", text(activity, R.id.tv_status));
        assertEquals("Overheat", text(activity, R.id.tv_health));
        // With a scale of -1 and a level of 45, the expected reading is 50.0%.
        assertEquals("50.0%", text(activity, R.id.tv_battery_level));
        assertEquals("Battery", text(activity, R.id.tv_power_source));
    }

    // a device whose power profile names no capacity
    public static class UnknownCapacityBatteryActivity extends BatteryActivity {
        @Override
        public double getBatteryCapacity() {
            return -1;
        }
    }

    @Test
    public void batteryCapacityRowHidesWhenUnknown() {
        BatteryActivity activity = start(UnknownCapacityBatteryActivity.class);
        broadcast(batteryChanged(BatteryManager.BATTERY_STATUS_FULL, BatteryManager.BATTERY_HEALTH_GOOD,
                100, 100, BatteryManager.BATTERY_PLUGGED_USB));
        assertEquals(View.GONE, activity.findViewById(R.id.ll_capacity).getVisibility());
        assertEquals("Full", text(activity, R.id.tv_status));
        // USB power shows as "Plugged USB".
        assertEquals("Plugged USB", text(activity, R.id.tv_power_source));
    }

    private WifiManager connectedWifi() {
        // A connected Wi-Fi network as the active network, together with LTE as the telephony
        // type, gives the WIFI(LTE) data type below.
        NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // the name a device gives the type; Robolectric's NetworkInfo has none
        ReflectionHelpers.setField(network, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
                .setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("home");
        shadowOf(info).setBSSID("02:11:22:33:44:55");
        shadowOf(info).setMacAddress("02:aa:bb:cc:dd:ee");
        shadowOf(info).setLinkSpeed(72);
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(wifi).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        // stored lowest byte first: 192.0.2.53
        dhcp.dns1 = 192 | 2 << 16 | 53 << 24;
        // Netmask bytes, lowest first, are 255, 255, 255 and 0, read as 255.255.255.0.
        dhcp.netmask = 255 | 255 << 8 | 255 << 16;
        // Gateway bytes, lowest first, are 192, 0, 2 and 1, read as 192.0.2.1.
        dhcp.gateway = 192 | 2 << 16 | 1 << 24;
        dhcp.leaseDuration = 3600;
        shadowOf(wifi).setDhcpInfo(dhcp);
        return wifi;
    }

    private static String firstIpv4() throws Exception {
        for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                // Returns the first non-loopback IPv4 address across the host's interfaces, in
                // enumeration order, or "" when there is none.
                if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                    return address.getHostAddress();
                }
            }
        }
        return "";
    }

    @Test
    public void networkScreenFillsOnConnectivityChange() throws Exception {
        connectedWifi();
        NetworkActivity activity = start(NetworkActivity.class);
        // The fields are filled when the connectivity broadcast arrives.
        broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals("Connected", text(activity, R.id.tv_network_connection));
        assertEquals("Available", text(activity, R.id.tv_network));
        assertEquals("WIFI(LTE)", text(activity, R.id.tv_data_type));
        assertEquals(firstIpv4(), text(activity, R.id.tv_ip));
        assertEquals("02:aa:bb:cc:dd:ee", text(activity, R.id.tv_mac_address));
        // The SSID set was home, and it is shown wrapped in quotes.
        assertEquals("\"home\"", text(activity, R.id.tv_ssid));
        assertEquals("02:11:22:33:44:55", text(activity, R.id.tv_bssid));
        // The link speed gets Mbps appended with no space.
        assertEquals("72Mbps", text(activity, R.id.tv_link_speed));
        assertEquals("192.0.2.53", text(activity, R.id.tv_dns1));
        assertEquals("255.255.255.0", text(activity, R.id.tv_netmask));
        assertEquals("192.0.2.1", text(activity, R.id.tv_gateway));
        assertEquals("3600", text(activity, R.id.tv_dhcp_lease));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_bottom).getVisibility());

        // With no active network, the next broadcast switches the screen to disconnected and hides
        // the lower panel and the MAC row.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals("Disconnected", text(activity, R.id.tv_network_connection));
        assertEquals("Network unavailable", text(activity, R.id.tv_data_type));
        assertEquals(View.GONE, activity.findViewById(R.id.ll_bottom).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_mac_address).getVisibility());
    }

    @Test
    public void wifiSecurityComesFromTheScanAfterThePermission() {
        WifiManager wifi = connectedWifi();
        ScanResult other = new ScanResult();
        other.SSID = "other";
        other.capabilities = "[WEP]";
        ScanResult home = new ScanResult();
        home.SSID = "home";
        home.capabilities = "[WPA-PSK-TKIP][WPA2-PSK-CCMP][ESS]";
        NetworkActivity activity = start(NetworkActivity.class);
        broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // 74565 is the request code the screen asks with. The results below answer with the same
        // code.
        assertEquals(74565, shadowOf(activity).getLastRequestedPermission().requestCode);
        // the scan results need the location permission
        String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION};
        assertArrayEquals(permissions, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        activity.onRequestPermissionsResult(74565, permissions, new int[]{PackageManager.PERMISSION_DENIED});
        // A denial shows the toast.
        assertEquals("permission denied", ShadowToast.getTextOfLatestToast());
        // no scan results yet
        activity.onRequestPermissionsResult(74565, permissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // The expected text is exactly "Unknow".
        assertEquals("Unknow", text(activity, R.id.tv_security));
        // The first result is another network using WEP. The screen must pick the result whose
        // SSID matches the connected network and read WPA2 from it, although its capabilities also
        // list WPA.
        shadowOf(wifi).setScanResults(Arrays.asList(other, home));
        activity.onRequestPermissionsResult(74565, permissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("WPA2", text(activity, R.id.tv_security));
    }

    @Test
    public void sensorScreenListsEverySensor() {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
        shadowOf(sensorManager).addSensor(accelerometer);
        shadowOf(sensorManager).addSensor(light);
        ListView list = (ListView) start(SensorActivity.class).findViewById(R.id.list_view);
        // One row per registered sensor, in the order they were added.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(accelerometer, list.getAdapter().getItem(0));
        assertEquals(light, list.getAdapter().getItem(1));
    }

    @Test
    public void featureScreenAnswersEachDeclaredFeature() {
        PackageManager packageManager = context.getPackageManager();
        shadowOf(packageManager).setSystemFeature(PackageManager.FEATURE_WIFI, true);
        shadowOf(packageManager).setSystemFeature(PackageManager.FEATURE_WIFI_DIRECT, false);
        shadowOf(packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH, false);
        shadowOf(packageManager).setSystemFeature(PackageManager.FEATURE_MICROPHONE, true);
        // a call holds the audio mode, not the microphone
        ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setMode(AudioManager.MODE_IN_CALL);
        // A named Wi-Fi entry next to the nameless one; the screen must pass over the null name
        // without failing.
        FeatureInfo wifi = new FeatureInfo();
        wifi.name = PackageManager.FEATURE_WIFI;
        // the OpenGL ES entry, which has no name
        shadowOf(packageManager).addSystemAvailableFeature(new FeatureInfo());
        shadowOf(packageManager).addSystemAvailableFeature(wifi);
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setPhoneCount(2);
        FeatureActivity activity = start(FeatureActivity.class);
        // Wi-Fi is both declared and listed. Wi-Fi Direct is declared unsupported and not yet
        // listed.
        assertEquals("Supported", text(activity, R.id.tv_wifi));
        assertEquals("Not supported", text(activity, R.id.tv_wifi_direct));
        assertEquals("Supported", text(activity, R.id.tv_nfc));
        assertEquals("Not supported", text(activity, R.id.tv_bluetooth));
        assertEquals("Supported", text(activity, R.id.tv_microphone));
        // Two phone slots are shown, and their row is visible.
        assertEquals("2", text(activity, R.id.tv_count_phone));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_count_phone).getVisibility());

        FeatureInfo wifiDirect = new FeatureInfo();
        // The name is upper-cased, yet Wi-Fi Direct turns to "Supported" below. A listed name
        // counts even though hasSystemFeature says false, and letter case is ignored.
        wifiDirect.name = PackageManager.FEATURE_WIFI_DIRECT.toUpperCase(Locale.ROOT);
        shadowOf(packageManager).addSystemAvailableFeature(wifiDirect);
        // Read by a freshly started screen.
        assertEquals("Supported", text(start(FeatureActivity.class), R.id.tv_wifi_direct));
    }

    private static void camera(int id, String pictureSizes, String focusModes) {
        // Sets each camera's picture sizes and focus modes through its parameters. release lets
        // the screen open the same id again.
        Camera camera = Camera.open(id);
        Camera.Parameters parameters = camera.getParameters();
        parameters.set("picture-size-values", pictureSizes);
        parameters.set("focus-mode-values", focusModes);
        camera.setParameters(parameters);
        camera.release();
    }

    @Test
    public void cameraScreenShowsBothCamerasAfterItsTask() throws Exception {
        // Back camera 0 lists three sizes, with the largest not first. Front camera 1 lists two.
        camera(0, "640x480,4000x3000,1920x1080", "auto,macro,continuous-picture");
        camera(1, "1280x960,640x480", "fixed");
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        // nothing in the app starts it: its manifest entry does
        context.getPackageManager().getActivityInfo(new ComponentName(context, CameraActivity.class), 0);
        CameraActivity activity = start(CameraActivity.class);
        // Polls up to 50 rounds of 50 ms for the dialog shown during the screen's task to close.
        // Each round sleeps, then runs what the task posted.
        for (int turn = 0; turn < 50 && ShadowDialog.getLatestDialog().isShowing(); turn++) {
            settle(50);
        }
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The flash feature is declared, so the flash shows as available.
        assertEquals("Available", text(activity, R.id.tv_flash));
        // Focus modes are joined with a comma and a space.
        assertEquals("auto, macro, continuous-picture", text(activity, R.id.tv_back_focus_mode));
        assertEquals("fixed", text(activity, R.id.tv_front_focus));
        // The largest size is used, not the first: 4000 × 3000 = 12,000,000 pixels, shown as 12.0
        // Mpx.
        assertEquals("12.0 Mpx\n(4000 x 3000)", text(activity, R.id.tv_back_resolution));
        // 1280 × 960 = 1,228,800 pixels, shown as 1.2288 Mpx without rounding to one decimal.
        assertEquals("1.2288 Mpx\n(1280 x 960)", text(activity, R.id.tv_front_camera));
    }
}
