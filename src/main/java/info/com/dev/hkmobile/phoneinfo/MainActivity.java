/*
 * Builds the app's home screen: onCreate fills four titled sections of icon-and-title items, adds
 * them in order to one sectioned adapter and shows them in a two-column grid. It also starts
 * loading an interstitial ad and keeps it in a static field that other classes can reach. Back
 * presses go through a two-step exit. The first press opens a Rate/Exit/Cancel dialog and opens a
 * two-second window, and a back press inside that window leaves the activity the normal way.
 */
package info.com.dev.hkmobile.phoneinfo;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;

import sectioned.recycler.view.adapter.SectionListAdapter;

public class MainActivity extends AppCompatActivity {
    /**
     * True from a first back press until the timer clears it two seconds later; while it is true,
     * the next back press skips the dialog.
     */
    private boolean exitPending;
    /**
     * Static, so there is one counter for the whole process; the static initializer sets it to 0
     * and this class never changes it.
     */
    public static int pressCount;
    /**
     * Public and static so other classes can show the ad loaded here; each onCreate replaces it
     * with a new instance built on the newest activity.
     */
    public static InterstitialAd interstitialAd;

    static {
        pressCount = 0;
    }

    public void openRatingPage() {
        Uri uri = Uri.parse("market://details?id=" + this.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            this.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, " Sorry, Not able to open!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        if (this.exitPending) {
            // This is the second press inside the window, so it gets the default handling, which
            // finishes the activity.
            super.onBackPressed();

        } else {
            // Set before the dialog is built, so the two-second window starts at the first press.
            this.exitPending = true;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Are you Exit or Rate 5 stars ?");
            builder.setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    MainActivity.this.openRatingPage();
                }
            });
            builder.setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    // Ends the whole app process at once instead of going through the usual finish
                    // path.
                    Process.killProcess(Process.myPid());
                    MainActivity.this.onDestroy();
                }
            });
            // A null listener still closes the dialog; exitPending stays set until the timer
            // fires.
            builder.setNeutralButton("Cancel", null);
            builder.create().show();
            // a second back press within two seconds leaves the activity
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Clearing the flag means that after two seconds the next back press shows the
                    // dialog again.
                    MainActivity.this.exitPending = false;
                }
            }, 2000L);
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_main);
        // loadAd returns at once and the ad arrives later, so later readers of the static field
        // get whatever has loaded by then.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.ad_interitial));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        // The home screen is shown without an action bar.
        getSupportActionBar().hide();
        final SectionListAdapter adapter = new SectionListAdapter();
        List<InfoItem> listA = new ArrayList<>();
        InfoItem A1st = new InfoItem();
        A1st.setTitle("CPU");
        A1st.setIcon(R.drawable.ic_memory_white_24dp);
        InfoItem A2nd = new InfoItem();
        A2nd.setTitle("GPU");
        A2nd.setIcon(R.drawable.ic_stackexchange);
        listA.add(A1st);
        listA.add(A2nd);
        List<InfoItem> listB = new ArrayList<>();
        InfoItem B1st = new InfoItem();
        B1st.setTitle("Device");
        B1st.setIcon(R.drawable.ic_cell_phone);
        InfoItem B2nd = new InfoItem();
        B2nd.setTitle("OS");
        B2nd.setIcon(R.drawable.ic_developer_board_black_24dp);
        InfoItem B3rd = new InfoItem();
        B3rd.setTitle("Memory");
        B3rd.setIcon(R.drawable.ic_database);
        listB.add(B1st);
        listB.add(B2nd);
        listB.add(B3rd);
        ArrayList<InfoItem> listC = new ArrayList<>();
        InfoItem C1st = new InfoItem();
        C1st.setTitle("Battery");
        C1st.setIcon(R.drawable.ic_battery);
        InfoItem C2nd = new InfoItem();
        C2nd.setTitle("Network");
        C2nd.setIcon(R.drawable.ic_network_wifi_black_24dp);
        InfoItem C3rd = new InfoItem();
        C3rd.setTitle("Sensor");
        C3rd.setIcon(R.drawable.ic_donut_large_black_24dp);
        InfoItem C4th = new InfoItem();
        C4th.setTitle("Feature");
        C4th.setIcon(R.drawable.ic_check_black_24dp);
        listC.add(C1st);
        listC.add(C2nd);
        listC.add(C3rd);
        listC.add(C4th);
        ArrayList<InfoItem> listD = new ArrayList<>();
        InfoItem D1st = new InfoItem();
        D1st.setTitle("Share");
        D1st.setIcon(R.drawable.ic_share);
        InfoItem D2nd = new InfoItem();
        D2nd.setTitle("Rate");
        D2nd.setIcon(R.drawable.ic_star_white_24dp);
        InfoItem D3rd = new InfoItem();
        D3rd.setTitle("About");
        D3rd.setIcon(R.drawable.ic_info_outline_white_24dp);
        listD.add(D1st);
        listD.add(D2nd);
        listD.add(D3rd);
        // The last argument is the section's position, 0 to 3, in the same order the sections are
        // passed to addSection below.
        final SectionAdapter sectionA = new SectionAdapter(this, "CPU", listA, 0);
        final SectionAdapter sectionB = new SectionAdapter(this, "System", listB, 1);
        final SectionAdapter sectionC = new SectionAdapter(this, "Accessories", listC, 2);
        final SectionAdapter sectionD = new SectionAdapter(this, "Others", listD, 3);
        adapter.addSection(sectionA);
        adapter.addSection(sectionB);
        adapter.addSection(sectionC);
        adapter.addSection(sectionD);
        // Two columns per row; the span lookup decides which positions take both.
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        // section headers (view type 0) take the full row
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(final int position) {
                // Example: the System section has three items, so it lays out as a header row,
                // then Device and OS side by side, then Memory alone in the left column before the
                // next full-width header.
                switch (adapter.getSectionItemViewType(position)) {
                    case 0: {
                        return 2;
                    }
                    default: {
                        return 1;
                    }
                }
            }
        });
        // The layout manager and the adapter must both be set before the list shows anything.
        final RecyclerView recyclerView = (RecyclerView) this.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);
    }
}
