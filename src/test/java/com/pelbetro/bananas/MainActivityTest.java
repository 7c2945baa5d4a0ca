/*
 * Drives MainActivity through Robolectric the way a user would: each test writes database records,
 * starts the activity, taps views, then checks the toasts, the map, the popups and what the
 * database and storage now hold. The helpers share one state through static fields of MainActivity
 * and the service singletons, which newProcess resets before each test. A test must call start
 * before it uses activity or page. Helpers that walk the map's markers assume the map has been
 * set.
 */
package com.pelbetro.bananas;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** What a user does in the app, each from MainActivity's start, then the rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Set by start; a second call to start replaces both fields with a new activity.
     */
    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void newProcess() throws Exception {
        // Sets the static field named instance on each of the three service classes to null, so a
        // test does not begin with the service objects left by the previous one.
        for (Class<?> service : new Class<?>[]{FirebaseAuth.class, FirebaseDatabase.class, FirebaseStorage.class})
            field(service, "instance").set(null, null);
        // The map and favourites list are static as well, so they are cleared here too; markSpot
        // and usedNames are left alone because start refills them.
        MainActivity.mGoogleMap = null;
        Fragment2.itemList.clear();
    }

    // --- helpers: the user's start, taps and what the stand-ins now hold

    void start(boolean locationGranted) {
        // The permission has to be granted before setup, so the activity already sees it when it
        // is created.
        if (locationGranted)
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
    }

    static void idle() {
        // Runs the main looper tasks that are due within 100 ms, including posted callbacks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static DatabaseReference db(String path) {
        return FirebaseDatabase.getInstance().getReference(path);
    }

    /**
     * The value is returned right after the listener is registered, so it holds the data only if
     * the callback ran during that call; otherwise the result is null.
     */
    static Object read(String path, Class<?> type) {
        final Object[] value = new Object[1];
        db(path).addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot s) { value[0] = s.getValue(type); }
            public void onCancelled(DatabaseError e) { }
        });
        return value[0];
    }

    static StorageReference image(Banana b, int n) {
        // Images are stored under the spot's id, then the image number as its name; for example,
        // image 2 of BeachId is BeachId/2.
        return FirebaseStorage.getInstance().getReferenceFromUrl("gs://your-project-id.appspot.com/Images").child(b.getId()).child("" + n);
    }

    static Banana spot(String name, int nImg) {
        // The id is the name plus "Id", for example "BeachId", and every spot sits at 48.5, 2.25,
        // the values the map tests assert.
        Banana b = new Banana(name + "Id", name, 48.5, 2.25);
        b.setnImg(nImg);
        db("bananas/" + b.getId()).setValue(b);
        return b;
    }

    static User user(int picture, String... favorites) {
        // The id "local" matches the uid that startShowsThePagesAndReadsTheUsersRecord expects
        // from the signed-in user.
        User u = new User("local");
        u.setProfilePicture(picture);
        u.setFavorites(new ArrayList<String>(Arrays.asList(favorites)));
        u.save();
        return u;
    }

    byte[] photo() throws Exception {
        return activity.getResources().openRawResource(R.drawable.palm).readAllBytes();
    }

    <T> T page(Class<T> type) {
        // Returns the first fragment of the given type among the activity's fragments, or null if
        // none is attached.
        for (Object f : activity.getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) return type.cast(f);
        return null;
    }

    static Field field(Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    @SuppressWarnings("unchecked")
    static List<Marker> markers() throws Exception {
        // Reads the private markers list of the map object by reflection; this requires mGoogleMap
        // to be set.
        return (List<Marker>) field(MainActivity.mGoogleMap.getClass(), "markers").get(MainActivity.mGoogleMap);
    }

    Marker draft() throws Exception {
        // The draft is Fragment1's private banana marker, which tests expect to be null when no
        // draft exists.
        return (Marker) field(Fragment1.class, "banana").get(page(Fragment1.class));
    }

    static Marker marker(String name) throws Exception {
        // The draft and any marker without a markSpot entry are skipped; returns null when no spot
        // has that name.
        for (Marker m : markers())
            if (MainActivity.markSpot.containsKey(m.getId()) && MainActivity.markSpot.get(m.getId()).getName().equals(name)) return m;
        return null;
    }

    static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    static <T extends View> T inPopup(int id) {
        // Looks only in the most recently shown popup window.
        return popup().getContentView().findViewById(id);
    }

    static void zoomTo(float zoom) {
        // The camera target is (10, 20), so a draft placed after this sits at longitude 20.
        MainActivity.mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(10, 20), zoom));
    }

    void name(String name) throws Exception {
        // Same steps a user takes: the add button creates a draft, tapping it opens the naming
        // popup, and button3 submits the name.
        activity.findViewById(R.id.add).performClick();
        page(Fragment1.class).onMarkerClick(draft());
        ((EditText) inPopup(R.id.newSpotName)).setText(name);
        inPopup(R.id.button3).performClick();
    }

    void openSpot(String name) throws Exception {
        page(Fragment1.class).onMarkerClick(marker(name));
        idle();
    }

    ImageView slide(int i) {
        // Index i counts the views attached to the pager, which can differ from the page position.
        return ((ViewPager) inPopup(R.id.slide)).getChildAt(i).findViewById(R.id.nimg);
    }

    static void waitForGlide(ImageView view) throws Exception {
        // Polls for at most 100 rounds of 30 ms plus looper idling, roughly three seconds; on
        // timeout it returns quietly and the following assertion decides the result.
        for (int i = 0; i < 100 && view.getDrawable() == null; i++) {
            Thread.sleep(30);
            idle();
        }
    }

    ListView favourites() {
        // Switching to page 1 and idling lets the favourites page lay out its list before it is
        // read.
        activity.<ViewPager>findViewById(R.id.pager).setCurrentItem(1);
        idle();
        return activity.findViewById(R.id.favList);
    }

    static int shown(ImageView view) {
        // The resource id the drawable was created from, compared against the R.drawable ids.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    // --- one test for each thing a user does

    @Test
    public void startShowsThePagesAndReadsTheUsersRecord() {
        // The record and the names are written before start, so they are already in place when
        // onCreate reads them once.
        user(1, "Beach");
        db("names").setValue("Beach");
        start(true);
        assertEquals(3, activity.<ViewPager>findViewById(R.id.pager).getAdapter().getCount());
        assertEquals("local", FirebaseAuth.getInstance().getCurrentUser().getUid());
        assertEquals(Arrays.asList("Beach"), MainActivity.usedNames);
        // The favourite read at start is already in the list on the first visit.
        assertEquals("Beach", favourites().getItemAtPosition(0));
    }

    @Test
    public void locationPermissionIsAskedThenTheMapStarts() {
        // Without the permission, the activity is expected to ask for it rather than enable
        // location.
        start(false);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The system callback is called by hand with a grant, as if the user had allowed the
        // request.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PERMISSION_GRANTED});
        idle();
        assertEquals("permission was granted.", ShadowToast.getTextOfLatestToast());
        assertTrue(MainActivity.mGoogleMap.isMyLocationEnabled());
        LocationManager location = (LocationManager) activity.getSystemService(Activity.LOCATION_SERVICE);
        assertEquals(1, shadowOf(location).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
        // Destroying the activity must unregister the GPS listener it added.
        controller.destroy();
        assertTrue(shadowOf(location).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
    }

    @Test
    public void savedSpotsBecomeMarkers() throws Exception {
        spot("Beach", 1);
        start(true);
        // Written after start, so it reaches the map only through the live spots listener; two
        // markers prove the map was redrawn, not added to.
        spot("Cliff", 1);
        assertEquals(2, markers().size());
        assertEquals(2, MainActivity.markSpot.size());
        assertEquals(48.5, marker("Cliff").getPosition().latitude, 0);
    }

    @Test
    public void placeSearchMovesTheCamera() {
        start(true);
        EditText search = (EditText) activity.getFragmentManager().findFragmentById(R.id.place_autocomplete_fragment).getView();
        // The text is a latitude and longitude pair, and the search action is expected to move the
        // camera there at zoom 15.
        search.setText("41.4, 2.17");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        CameraPosition camera = MainActivity.mGoogleMap.getCameraPosition();
        assertEquals(41.4, camera.target.latitude, 0);
        assertEquals(15, camera.zoom, 0);
    }

    @Test
    public void addButtonTogglesTheDraftMarker() throws Exception {
        start(true);
        zoomTo(15);
        activity.findViewById(R.id.add).performClick();
        // The draft is expected at the camera target that zoomTo set.
        assertEquals(20, draft().getPosition().longitude, 0);
        assertTrue(markers().contains(draft()));
        // A second tap removes the draft from Fragment1 and from the map.
        activity.findViewById(R.id.add).performClick();
        assertNull(draft());
        assertTrue(markers().isEmpty());
    }

    @Test
    public void namingTheDraftSavesTheSpot() throws Exception {
        start(true);
        zoomTo(15);
        name("Beach");
        assertEquals("Banana added", ShadowToast.getTextOfLatestToast());
        Banana saved = MainActivity.markSpot.get(marker("Beach").getId());
        // A new spot starts with one image, the photo stored as image 1.
        assertEquals(1, ((Banana) read("bananas/" + saved.getId(), Banana.class)).getnImg());
        assertTrue(image(saved, 1).getStream().isSuccessful());
        assertEquals("Beach", read("names", String.class));
        assertNull(draft());
        // Only the saved spot's marker remains: the draft is replaced by it, not kept beside it.
        assertEquals(1, markers().size());
    }

    @Test
    public void spotPopupShowsItsNameAndPhotos() throws Exception {
        Banana b = spot("Beach", 3);
        start(true);
        image(b, 2).putBytes(photo());
        openSpot("Beach");
        assertEquals("Beach", ((TextView) inPopup(R.id.xxx)).getText().toString());
        // The slide count is expected to equal nImg, 3 here, even though only image 2 was
        // uploaded.
        assertEquals(3, ((ViewPager) inPopup(R.id.slide)).getAdapter().getCount());
        waitForGlide(slide(0));
        assertNotNull(slide(0).getDrawable());
        waitForGlide(slide(1));
        // A slide whose image is not in storage is expected to stay without a drawable.
        assertNull("image 3 is missing from storage", slide(1).getDrawable());
    }

    @Test
    public void tappingAPhotoZoomsItAndTappingAgainBringsThePopupBack() throws Exception {
        Banana b = spot("Beach", 2);
        start(true);
        image(b, 2).putBytes(photo());
        openSpot("Beach");
        PopupWindow spotPopup = popup();
        slide(0).performClick();
        ImageView full = activity.findViewById(R.id.imageZoom);
        waitForGlide(full);
        // While the zoomed photo is visible, the spot popup is hidden; tapping the photo reverses
        // both.
        assertFalse(spotPopup.isShowing());
        assertEquals(View.VISIBLE, full.getVisibility());
        assertNotNull(full.getDrawable());
        full.performClick();
        assertTrue(spotPopup.isShowing());
        assertEquals(View.GONE, full.getVisibility());
    }

    @Test
    public void cameraPhotoIsUploadedAsTheNextImage() throws Exception {
        Banana b = spot("Beach", 1);
        start(true);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "Camera";
        // Registering a camera activity lets the capture intent resolve, so tapping the slide
        // starts it for a result.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        openSpot("Beach");
        slide(0).performClick();
        ShadowActivity.IntentForResult shot = shadowOf(activity).getNextStartedActivityForResult();
        Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The photo is written to the URI the app passed in EXTRA_OUTPUT, where the upload is
        // expected to read it.
        try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
            out.write(photo());
        }
        shadowOf(activity).receiveResult(shot.intent, Activity.RESULT_OK, null);
        idle();
        assertEquals("Upload successful", ShadowToast.getTextOfLatestToast());
        assertTrue(image(b, 2).getStream().isSuccessful());
        // The upload takes the next number after nImg, here 1 + 1 = 2, and the spot's count is
        // raised to match.
        assertEquals(2, ((Banana) read("bananas/" + b.getId(), Banana.class)).getnImg());
    }

    @Test
    public void favouriteIsAddedOnce() throws Exception {
        spot("Beach", 1);
        start(true);
        openSpot("Beach");
        inPopup(R.id.floatingActionButton).performClick();
        // Tapping twice must still leave a single entry, both in the stored record and in the
        // list.
        inPopup(R.id.floatingActionButton).performClick();
        assertEquals("Banana added to favorites", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Beach"), ((User) read("users/local", User.class)).getFavorites());
        assertEquals(1, favourites().getCount());
        MainActivity.user = null; // the user's record has not been read yet
        // With no user record read yet, a tap must neither add a favourite nor fail.
        inPopup(R.id.floatingActionButton).performClick();
        assertEquals(1, favourites().getCount());
    }

    @Test
    public void tappingAFavouriteCentresTheMapOnIt() {
        spot("Beach", 1);
        user(1, "Beach");
        start(true);
        ListView list = favourites();
        // Tapping a favourite is expected to return to the map page and centre on the spot at zoom
        // 15.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(0, activity.<ViewPager>findViewById(R.id.pager).getCurrentItem());
        assertEquals(2.25, MainActivity.mGoogleMap.getCameraPosition().target.longitude, 0);
        assertEquals(15, MainActivity.mGoogleMap.getCameraPosition().zoom, 0);
    }

    @Test
    public void deletingAFavouriteAsksFirstAndCancelKeepsIt() {
        user(1, "Beach", "Cliff");
        start(true);
        ListView list = favourites();
        list.getChildAt(0).findViewById(R.id.deleteButton).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Cancelling the dialog must leave both favourites in place.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(2, list.getCount());
        list.getChildAt(0).findViewById(R.id.deleteButton).performClick();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Banana deleted", ShadowToast.getTextOfLatestToast());
        // The first row, Beach, is the one removed, both in storage and in the list.
        assertEquals(Arrays.asList("Cliff"), ((User) read("users/local", User.class)).getFavorites());
        assertEquals(1, list.getCount());
    }

    @Test
    public void chosenProfilePictureIsShownAndKeptForTheNextStart() {
        user(4);
        start(true);
        ImageView picture = activity.findViewById(R.id.profile_picture);
        assertEquals(R.drawable.pp4, shown(picture));
        picture.performClick();
        // Choosing a picture shows it right away and closes the picker.
        inPopup(R.id.pp7).performClick();
        assertEquals(R.drawable.pp7, shown(picture));
        assertFalse(popup().isShowing());
        // A second start reads the record again, so the picture shown comes from storage, not from
        // memory.
        start(true);
        assertEquals(R.drawable.pp7, shown(activity.findViewById(R.id.profile_picture)));
    }

    @Test
    public void signOutEndsTheSessionAndClosesTheApp() {
        start(true);
        activity.findViewById(R.id.sign_out_button).performClick();
        // After sign-out there is no current user, and the activity is finishing.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(activity.isFinishing());
    }

    // --- the rules they rest on

    @Test
    public void draftBelowZoom15IsNotNamed() throws Exception {
        start(true);
        // Zoom 14 is below the precision the naming step requires, so the draft stays unnamed and
        // still on the map.
        zoomTo(14);
        activity.findViewById(R.id.add).performClick();
        page(Fragment1.class).onMarkerClick(draft());
        assertEquals("Please zoom in for more precision", ShadowToast.getTextOfLatestToast());
        assertNotNull(draft());
    }

    @Test
    public void nameUsedInThisRunOrReadAtStartIsRefused() throws Exception {
        // Cliff comes from the names read at start, and Beach is added during the run; both must
        // be refused.
        db("names").setValue("Cliff");
        start(true);
        zoomTo(15);
        name("Beach");
        for (String taken : new String[]{"Beach", "Cliff"}) {
            name(taken);
            assertEquals("Name already used, please choose another", ShadowToast.getTextOfLatestToast());
            // After each refusal the leftover draft is removed with the add button, so the next
            // name starts from a fresh draft.
            activity.findViewById(R.id.add).performClick();
        }
        assertEquals(1, MainActivity.markSpot.size());
        // New names are appended after the ones read at start, joined with the separator.
        assertEquals("Cliff__,__Beach", read("names", String.class));
    }

    @Test
    public void permissionDeniedStillStartsTheMapWithoutLocation() throws Exception {
        spot("Beach", 1);
        start(false);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // A denial is expected to show a toast and still start the map, without location but with
        // the saved spots.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PERMISSION_DENIED});
        idle();
        assertEquals("permission denied.", ShadowToast.getTextOfLatestToast());
        assertFalse(MainActivity.mGoogleMap.isMyLocationEnabled());
        assertNotNull(marker("Beach"));
    }

    @Test
    public void profilePictureNumbersMapBothWays() {
        start(true);
        Fragment3 profile = page(Fragment3.class);
        int[] views = {R.id.pp1, R.id.pp2, R.id.pp3, R.id.pp4, R.id.pp5, R.id.pp6, R.id.pp7, R.id.pp8, R.id.pp9, R.id.pp10};
        for (int n = 1; n <= 10; n++) {
            // For each n, picking the view ppn is expected to store n and show the same image
            // getProfilePicture(n) returns.
            profile.updateProfilePicture(views[n - 1]);
            assertEquals(n, ((User) read("users/local", User.class)).getProfilePicture());
            assertEquals(shown(activity.findViewById(R.id.profile_picture)), profile.getProfilePicture(n));
        }
        // Numbers outside 1 to 10, such as 0 and 11, fall back to pp1.
        assertEquals(R.drawable.pp1, profile.getProfilePicture(0));
        assertEquals(R.drawable.pp1, profile.getProfilePicture(11));
        MainActivity.user = null; // the user's record has not been read yet
        profile.updateProfilePicture(R.id.pp2);
        // With no record read, the update changes nothing, so the picture stays at pp10 from the
        // loop's last step.
        assertEquals(R.drawable.pp10, shown(activity.findViewById(R.id.profile_picture)));
    }
}
