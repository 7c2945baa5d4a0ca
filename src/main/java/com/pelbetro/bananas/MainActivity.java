/*
 * Starts the app once a user is signed in: three database reads fill static fields with the user's
 * record and favourites, the used spot names and the list of spots, and then a three-page pager is
 * built. The first two reads run once; the spots listener stays registered, and every change
 * refills the list and redraws the markers through plotBananas. plotBananas draws nothing until
 * mGoogleMap has been set outside this class. onDestroy removes the spots listener.
 */
package com.pelbetro.bananas;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's start. It signs the user in, reads their record, the saved spots and the used names,
 * and shows the map, favourites and profile pages in a pager.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Static, so the value outlives any single activity; plotBananas does nothing while it is
     * null.
     */
    static GoogleMap mGoogleMap;
    static ViewPager mViewPager;
    static GoogleApiClient mGoogleApiClient;
    static User user;
    /**
     * The user's favourites, the same list as user.getFavorites().
     */
    static List<String> fav = new ArrayList<String>();
    /**
     * Names already given to spots; the names read replaces this with a new list.
     */
    static List<String> usedNames = new ArrayList<String>();
    /**
     * The spot of each marker that plotBananas placed, by marker id.
     */
    static Map<String, Banana> markSpot = new HashMap<String, Banana>();
    static DatabaseReference bananasRef;
    static DatabaseReference namesRef;

    private FirebaseAuth mAuth;
    /**
     * The latest snapshot of the spots, refilled on each change and drawn by plotBananas.
     */
    private List<Banana> bananas = new ArrayList<Banana>();
    /**
     * The markers placed by the last plot, kept so the next plot can remove them first.
     */
    private List<Marker> markers = new ArrayList<Marker>();
    private ValueEventListener bananasListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .build();

        mAuth = FirebaseAuth.getInstance();
        // Requires a user to be signed in when the activity is created.
        final String uid = mAuth.getCurrentUser().getUid();
        DatabaseReference database = FirebaseDatabase.getInstance().getReference();

        // Read before the pages are made, so that the favourites list shows them at once.
        database.child("users").child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A missing record reads as null, so a new User with this uid, no favourites and
                // picture 1 is used instead.
                user = dataSnapshot.getValue(User.class);
                if (user == null)
                    user = new User(uid);
                // Until this callback runs, user and fav keep their earlier values, null and an
                // empty list on the first start.
                fav = user.getFavorites();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });

        namesRef = database.child("names");
        namesRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                usedNames = new ArrayList<String>();
                // The names are stored as one joined string; for example "Cliff__,__Beach" splits
                // into Cliff and Beach, and an absent value leaves the list empty.
                String names = dataSnapshot.getValue(String.class);
                if (names != null)
                    usedNames.addAll(Arrays.asList(StringListTool.convertStringToArray(names)));
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });

        bananasRef = database.child("bananas");
        // The handle is kept so that onDestroy can remove exactly this listener.
        bananasListener = bananasRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                bananas.clear();
                // Spots are added in snapshot order, replacing the previous contents, so a deleted
                // spot disappears from the next plot.
                for (DataSnapshot spot : dataSnapshot.getChildren())
                    bananas.add(spot.getValue(Banana.class));
                plotBananas();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });

        setContentView(R.layout.activity_main);
        mViewPager = (ViewPager) findViewById(R.id.pager);
        // All three pages stay alive: fragment1's layout holds a framework fragment that can't be
        // inflated twice.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return Fragment1.newInstance();
                    case 1:
                        return Fragment2.newInstance();
                    // getCount limits positions to 0 to 2, so this branch serves position 2.
                    default:
                        return Fragment3.newInstance();
                }
            }

            @Override
            public int getCount() {
                return 3;
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Without this, later changes to the spots would still call plotBananas on a finished
        // activity.
        bananasRef.removeEventListener(bananasListener);
        super.onDestroy();
    }

    /**
     * Puts one marker per saved spot on the map that Fragment1 handed over, replacing the markers
     * placed before.
     */
    public void plotBananas() {
        // With no map, the old markers and markSpot are left untouched, and the loaded spots wait
        // in bananas for a later call.
        if (mGoogleMap == null)
            return;
        for (Marker marker : markers)
            marker.remove();
        markers.clear();
        // markSpot is rebuilt together with markers so that every key is the id of a marker
        // currently on the map; for example, two spots give two markers and two entries.
        markSpot.clear();
        for (Banana b : bananas) {
            Marker marker = mGoogleMap.addMarker(new MarkerOptions()
                    .position(new LatLng(b.getLat(), b.getLng()))
                    .title(b.getName()));
            markers.add(marker);
            markSpot.put(marker.getId(), b);
        }
    }

    public void signOut() {
        // The session ends before the activity finishes.
        mAuth.signOut();
        finish();
    }
}
