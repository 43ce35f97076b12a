/*
 * Drives the home screen, MainActivity, through Robolectric. It checks the grid's sections and
 * icons, the screen each row opens, the interstitial ad in front of two rows, the share, rate and
 * about rows, and the back-to-exit dialog. Each test gets a freshly set-up activity. row finds a
 * laid-out grid child by its title, and click taps it and takes the next started intent, so most
 * checks read that intent's component or action. row searches only laid-out children, so a row
 * that is off screen fails with an AssertionError.
 */
package info.com.dev.hkmobile.phoneinfo;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// a screen tall enough for every row of the home grid to be laid out at once
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1200dp")
public class HomeScreenTest {
    private static final String PACKAGE = "info.com.dev.hkmobile.phoneinfo";
    private MainActivity activity;
    private RecyclerView recyclerView;

    @Before
    public void startHome() {
        // setup runs create, start, resume and visible, so the RecyclerView has laid out its rows
        // before any test looks for them.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        recyclerView = (RecyclerView) activity.findViewById(R.id.recycler_view);
    }

    private View row(String title) {
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            // Header rows have no tv_title, so findViewById returns null for them and they are
            // skipped.
            TextView titleView = (TextView) recyclerView.getChildAt(i).findViewById(R.id.tv_title);
            if (titleView != null && titleView.getText().toString().equals(title)) {
                return recyclerView.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + title);
    }

    private Intent click(String title) {
        row(title).performClick();
        // getNextStartedActivity removes the intent it returns. A later call with no new start
        // gives null, which the rate test relies on.
        return shadowOf(activity).getNextStartedActivity();
    }

    private Intent marketIntent() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The store link must name this app's own package id.
        assertEquals("market://details?id=" + PACKAGE, intent.getDataString());
        return intent;
    }

    @Test
    public void homeShowsFourSectionsOnATwoColumnGrid() {
        assertFalse(activity.getSupportActionBar().isShowing());
        List<String> expected = Arrays.asList("# CPU", "CPU", "GPU", "# System", "Device", "OS", "Memory",
                "# Accessories", "Battery", "Network", "Sensor", "Feature", "# Others", "Share", "Rate", "About");
        // Icons are listed for the twelve item rows only, in grid order. Headers take no icon, so
        // items indexes this array separately from position.
        int[] icons = {R.drawable.ic_memory_white_24dp, R.drawable.ic_stackexchange, R.drawable.ic_cell_phone,
                R.drawable.ic_developer_board_black_24dp, R.drawable.ic_database, R.drawable.ic_battery,
                R.drawable.ic_network_wifi_black_24dp, R.drawable.ic_donut_large_black_24dp,
                R.drawable.ic_check_black_24dp, R.drawable.ic_share, R.drawable.ic_star_white_24dp,
                R.drawable.ic_info_outline_white_24dp};
        // The span lookup gives how many of the grid's two columns a position takes: two for a
        // section header, one for an item.
        GridLayoutManager.SpanSizeLookup spans = ((GridLayoutManager) recyclerView.getLayoutManager()).getSpanSizeLookup();
        List<String> rows = new ArrayList<>();
        int headers = 0;
        int items = 0;
        // Checked first so every position below expected.size() exists.
        // findViewHolderForAdapterPosition would return null for a position that is not laid out.
        assertEquals(expected.size(), recyclerView.getAdapter().getItemCount());
        for (int position = 0; position < expected.size(); position++) {
            View view = recyclerView.findViewHolderForAdapterPosition(position).itemView;
            TextView header = (TextView) view.findViewById(R.id.tv_section_header);
            if (header != null) {
                rows.add("# " + header.getText());
                assertEquals(2, spans.getSpanSize(position));
                // The divider above a header is hidden only in the first section. headers++
                // compares the first header with GONE and the later three with VISIBLE.
                assertEquals(headers++ == 0 ? View.GONE : View.VISIBLE, view.findViewById(R.id.tv_visibile_hr).getVisibility());
            } else {
                rows.add(((TextView) view.findViewById(R.id.tv_title)).getText().toString());
                assertEquals(1, spans.getSpanSize(position));
                ImageView icon = (ImageView) view.findViewById(R.id.img_icon);
                // getCreatedFromResId names the drawable resource the icon was loaded from, so a
                // swapped icon fails here.
                assertEquals(icons[items++], shadowOf(icon.getDrawable()).getCreatedFromResId());
                // Only checks that each icon has a color filter set, not which color it is.
                assertNotNull(icon.getColorFilter());
            }
        }
        assertEquals(expected, rows);
    }

    @Test
    public void itemsOpenTheirScreens() {
        // Memory and Feature are left out because they open through the ad, which the next two
        // tests cover.
        String[] titles = {"CPU", "GPU", "Device", "OS", "Battery", "Network", "Sensor"};
        Class<?>[] screens = {CpuInfoActivity.class, GPUInfoActivity.class, ViewDetailDeviceActivity.class,
                OSActivity.class, BatteryActivity.class, NetworkActivity.class, SensorActivity.class};
        for (int i = 0; i < titles.length; i++) {
            assertEquals(screens[i].getName(), click(titles[i]).getComponent().getClassName());
        }
    }

    @Test
    public void memoryAndFeatureGoThroughTheLoadedAd() {
        // setup() idled the main looper, so the ad that onCreate started loading is loaded
        assertTrue(MainActivity.interstitialAd.isLoaded());
        // Clicking Memory shows the loaded ad, and closing it starts MemoryActivity, so the screen
        // appears among the started intents.
        assertEquals(MemoryActivity.class.getName(), click("Memory").getComponent().getClassName());
        // the close started the next load
        assertTrue(MainActivity.interstitialAd.isLoading());
        // Idling the main looper lets the new load finish, so the Feature click finds an ad loaded
        // again.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(FeatureActivity.class.getName(), click("Feature").getComponent().getClassName());
        // The Feature click used that ad, and its replacement load has not been idled yet.
        assertFalse(MainActivity.interstitialAd.isLoaded());
    }

    @Test
    public void withNoAdLoadedTheScreenOpensAtOnce() {
        // This click uses the ad loaded during setup. Without an idle afterwards, no loaded ad
        // remains for the Feature click.
        row("Memory").performClick();
        // the ad shown and closed, its next load not yet done
        shadowOf(activity).getNextStartedActivity();
        assertFalse(MainActivity.interstitialAd.isLoaded());
        assertEquals(FeatureActivity.class.getName(), click("Feature").getComponent().getClassName());
        // pressCount covers both item clicks of this test: the one that went through the ad and
        // the one that opened at once.
        assertEquals(2, MainActivity.pressCount);
        // A load is under way even though no ad was shown this time. The idle below finishes it.
        assertTrue(MainActivity.interstitialAd.isLoading());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MainActivity.interstitialAd.isLoaded());
    }

    @Test
    public void shareSendsTheStoreLink() {
        // Share starts a plain-text ACTION_SEND whose text ends with the store details link for
        // this package.
        Intent intent = click("Share");
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals("text/plain", intent.getType());
        assertTrue(intent.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + PACKAGE));
    }

    @Test
    public void rateOpensTheMarketOrToastsWithoutIt() {
        row("Rate").performClick();
        marketIntent();
        // With checkActivities on, Robolectric only starts intents that some activity resolves.
        // Nothing handles the market URI, so the second tap starts nothing and the screen shows
        // the toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        row("Rate").performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The leading space is part of the expected toast text.
        assertEquals(" Sorry, Not able to open!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutShowsTheAboutDialog() {
        row("About").performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The title is read through the appcompat alertTitle id, because the support AlertDialog
        // lays out its own title view.
        assertEquals("About us", ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void backShowsTheExitDialogAndASecondBackLeaves() {
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The exit dialog has three buttons: positive rates, negative exits and neutral cancels.
        assertEquals("Rate", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("Exit", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertEquals("Cancel", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // the dialog hands the click to its listener through the main looper
        shadowOf(Looper.getMainLooper()).idle();
        // Rate on the exit dialog opens the same store page as the Rate row.
        marketIntent();
        // A second back soon after the first finishes the activity instead of showing the dialog
        // again.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void afterTwoSecondsBackShowsTheDialogAgain() {
        activity.onBackPressed();
        Dialog first = ShadowDialog.getLatestDialog();
        first.dismiss();
        // Two seconds of looper time end the window for a leaving second back, so the next back
        // starts over with a new dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog() != first && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void upClosesEveryScreenThatShowsIt() {
        // a device lists its features; FeatureActivity reads that list
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_WIFI, true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addSystemAvailableFeature(new android.content.pm.FeatureInfo());
        Class<?>[] screens = {CpuInfoActivity.class, GetDetailCpuActivity.class, GPUInfoActivity.class,
                ViewDetailDeviceActivity.class, OSActivity.class, MemoryActivity.class, BatteryActivity.class,
                NetworkActivity.class, SensorActivity.class, FeatureActivity.class};
        for (Class<?> screen : screens) {
            // Each screen is built on its own rather than through the home grid, then its
            // android.R.id.home menu item is clicked. Every listed screen must be finishing
            // afterwards.
            Activity opened = Robolectric.buildActivity(screen.asSubclass(Activity.class)).setup().get();
            shadowOf(opened).clickMenuItem(android.R.id.home);
            assertTrue(screen.getSimpleName(), opened.isFinishing());
        }
    }
}
