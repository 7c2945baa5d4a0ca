/*
 * Lets the user drop a draggable marker at the map's centre, name it and save it as a new spot:
 * the spot goes to the Firebase database, and a default picture goes to Firebase Storage. Tapping
 * a saved spot's marker opens a popup with its name, a favourites button and a swipeable gallery
 * of its stored images, ending with a camera tile. onCreateView wires the add button and place
 * search, then checkPermissions leads to initMap, whose onMapReady stores the map in
 * MainActivity.mGoogleMap and calls plotBananas. Marker clicks leave static state (thisBanana,
 * bananaRef, imageUri) that the camera result later uses to append a photo to the right spot. A
 * spot's images are numbered from 1, and its image count decides which numbers the gallery loads
 * and where the next upload goes.
 */
package com.pelbetro.bananas;

import android.Manifest;
import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.firebase.ui.storage.images.FirebaseImageLoader;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocompleteFragment;
import com.google.android.gms.location.places.ui.PlaceSelectionListener;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Serves as the map's ready callback, marker click handler and marker drag handler; the last two
 * are registered only in onMapReady, so marker events arrive only after the map exists.
 */
public class Fragment1 extends Fragment implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener, GoogleMap.OnMarkerDragListener {
    /**
     * Checked in onActivityResult to recognise the camera result; it shares the value 1 with the
     * permission request code, but the two arrive through different callbacks.
     */
    private static final int REQUEST_IMAGE_CAPTURE = 1;
    /**
     * Content URI of the file the camera writes into, set just before the camera starts and read
     * back in onActivityResult; being static, it is shared by all instances.
     */
    private static Uri imageUri = null;
    private LocationManager mLocationManager;
    private Context context;
    private static final int MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 1;
    protected Location mLastLocation;
    private MapView mMapView;
    private View mView;
    /**
     * The pending, unsaved marker, or null when none is placed; the add button toggles it,
     * onMarkerClick compares against it, and saveSpot reads its position and clears it.
     */
    private Marker banana;
    private static ViewPager viewPager;
    private ImageSlideAdapter imageSlideAdapter;
    /**
     * Popup of the most recently opened saved spot; doZoomImage hides it while a full-size image
     * is shown and shows it again when that image is tapped.
     */
    private PopupWindow pw;
    /**
     * Name typed for the pending marker; the dialog's click handler sets it before calling
     * saveSpot, which reads it.
     */
    private static String newName;
    private EditText newNameView;
    private static ImageView imageFull;

    /**
     * Spot whose popup was opened last; the camera result appends its photo to this spot.
     */
    static Banana thisBanana;

    private Animator mCurrentAnimator;
    String mCurrentPhotoPath;

    private int mShortAnimationDuration;
    /**
     * Storage folder of thisBanana, a child of storageRef named by the spot's id; its entries are
     * named "1", "2", and so on.
     */
    static StorageReference bananaRef;

    FirebaseStorage storage = FirebaseStorage.getInstance();
    StorageReference storageRef = storage.getReferenceFromUrl("gs://your-project-id.appspot.com/Images");


    private List<ImageView> imgs = new ArrayList<ImageView>();

    public static Fragment1 newInstance() {
        return new Fragment1();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Kept for the inflaters and permission checks made in later callbacks.
        context = this.getActivity();
        mView = inflater.inflate(R.layout.fragment1, container, false);

        // A fresh view starts with no pending marker, so the first tap on the add button places
        // one.
        banana = null;
        // Either requests permission or reads the last location and calls initMap; the map is
        // shown only through one of these two paths.
        checkPermissions();

        // Looked up through the activity's framework fragment manager, not the support one,
        // because PlaceAutocompleteFragment is a framework fragment.
        PlaceAutocompleteFragment autocompleteFragment = (PlaceAutocompleteFragment)
                getActivity().getFragmentManager().findFragmentById(R.id.place_autocomplete_fragment);

        autocompleteFragment.setOnPlaceSelectedListener(new PlaceSelectionListener() {
            @Override
            public void onPlaceSelected(Place place) {
                // Zoom 15 equals the threshold onMarkerClick requires for naming, so after picking
                // a place the user can name a marker without zooming further.
                CameraUpdate location = CameraUpdateFactory.newLatLngZoom(place.getLatLng(), 15);
                // Relies on onMapReady having already stored the map in MainActivity.mGoogleMap.
                MainActivity.mGoogleMap.animateCamera(location);
            }

            @Override
            public void onError(Status status) {
            }
        });

        FloatingActionButton add = (FloatingActionButton) mView.findViewById(R.id.add);


        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            // The button toggles: the first tap places a marker, the next tap removes it unsaved.
            if(banana == null){
                GoogleMap gm = MainActivity.mGoogleMap;

        Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.banana);
        // Scaled to 100 by 100 pixels, not dp, so the icon's apparent size varies with screen
        // density.
        Bitmap resizedBitmap = Bitmap.createScaledBitmap(b, 100, 100, false);

        // Placed at the camera target, the centre of the visible map; draggable so the user can
        // adjust it before saving.
        banana = gm.addMarker(new MarkerOptions()
                    .position(gm.getCameraPosition().target)
                    .draggable(true)
                    .icon(BitmapDescriptorFactory.fromBitmap(resizedBitmap))
            );
            }else{

                banana.remove();
                banana = null;
            }
            }
        });

        mShortAnimationDuration = getResources().getInteger(
                android.R.integer.config_shortAnimTime);

        imageFull = (ImageView) mView.findViewById(R.id.imageZoom);

        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Asks only for fine location, and only when neither fine nor coarse is held; otherwise reads
     * the last location through MainActivity.mGoogleApiClient and shows the map.
     */
    protected void checkPermissions() {
        if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},  MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
        }else{
            // Get last known location
            mLastLocation = LocationServices.FusedLocationApi
                    .getLastLocation(MainActivity.mGoogleApiClient);
            initMap();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Arrives here because requestPermissions was called on the fragment. initMap runs before
        // the grant is checked, so the map appears either way; onMapReady then decides whether
        // location features turn on.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION: {
                initMap();
                // An interrupted request yields empty result arrays, which fall into the denied
                // branch.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mLastLocation = LocationServices.FusedLocationApi
                            .getLastLocation(MainActivity.mGoogleApiClient);

                    Toast.makeText( getActivity() , "permission was granted." , Toast.LENGTH_LONG).show() ;
                    if ( ActivityCompat.checkSelfPermission( this.getActivity() , Manifest.permission.ACCESS_FINE_LOCATION ) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission( this.getActivity() , Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED ) {
                    }

                } else {
                    Toast.makeText( getActivity() , "permission denied." , Toast.LENGTH_LONG).show() ;
                }
                return;
            }
        }
    }

    /**
     * Forwards onCreate with no saved state and onResume to the MapView by hand, then requests the
     * map asynchronously with this fragment as the callback.
     */
    protected void initMap(){

        mMapView = (MapView) mView.findViewById(R.id.mapView);
        if (mMapView != null) {
            mMapView.onCreate(null);
            mMapView.onResume();
            mMapView.getMapAsync(this);

        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Initialises the Maps API before this callback uses factories such as
        // BitmapDescriptorFactory.
        MapsInitializer.initialize(context);
        // Location features are turned on only when fine or coarse location is held. The second
        // check also reassigns context to the current activity, and it only runs when the fine
        // check fails.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(context = this.getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            googleMap.setMyLocationEnabled(true);
            mLocationManager = (LocationManager)this.getActivity().getSystemService(Context.LOCATION_SERVICE);
            // GPS updates at most every 60000 ms (one minute) with no minimum distance, delivered
            // to mLocationListener and removed again in onDestroyView.
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 60000, 0, mLocationListener);
        }

        googleMap.getUiSettings().setMyLocationButtonEnabled(true);
        googleMap.getUiSettings().setIndoorLevelPickerEnabled(false);
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        // Both marker listeners point at this fragment, which tells the pending marker apart from
        // saved spots in onMarkerClick.
        googleMap.setOnMarkerClickListener(this);
        googleMap.setOnMarkerDragListener(this);
        // Publishes the map for the place search, the add button and onMarkerClick's zoom check.
        MainActivity.mGoogleMap = googleMap;

        ((MainActivity)this.getActivity()).plotBananas();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Guarded because mLocationManager is set only when a location permission was held in
        // onMapReady.
        if (mLocationManager != null)
            mLocationManager.removeUpdates(mLocationListener);
    }

    /**
     * Passed to requestLocationUpdates and removeUpdates; its callbacks take no action.
     */
    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(final Location location) {}

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {

        }

        @Override
        public void onProviderEnabled(String s) {

        }

        @Override
        public void onProviderDisabled(String s) {

        }
    };


    /**
     * Returns true in both branches, consuming the click so that the map's default reaction
     * (centring the camera and opening an info window) does not run.
     */
    @Override
    public boolean onMarkerClick(final Marker marker) {

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // While banana is null, no marker equals it, so every click takes the saved-spot branch.
        if(marker.equals(banana)){

            float zoom = MainActivity.mGoogleMap.getCameraPosition().zoom;
            // Naming needs zoom of at least 15; at zoom 14.5, for example, only the toast appears.
            if (zoom >= 15) {
                View pwv = layoutInflater.inflate(R.layout.new_banana, null, false);
                // 250 dp converted to pixels; on a screen of density 2.0 that is a 500-pixel
                // square.
                int maxSize = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250, getResources().getDisplayMetrics()));
                // This local pw shadows the field, so the naming popup is never reached by
                // doZoomImage. Being focusable lets the EditText receive the keyboard.
                final PopupWindow pw = new PopupWindow(pwv, maxSize, maxSize, true);
                pw.setBackgroundDrawable(new BitmapDrawable());
                pw.setTouchable(true);
                pw.showAtLocation(mView, Gravity.CENTER, 0, 0);

                final Button addS = (Button) pwv.findViewById(R.id.button3);

                newNameView = (EditText)pwv.findViewById(R.id.newSpotName);
                // Puts the cursor after any text the layout presets.
                newNameView.setSelection(newNameView.getText().length());

                addS.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The marker may have been removed with the add button while this popup
                        // stayed open; then the tap does nothing.
                        if (banana != null) {
                            newName = newNameView.getText().toString();

                            // Names must be unique across spots. A new name is added to usedNames,
                            // the whole list is written to namesRef, and then saveSpot runs; a
                            // duplicate shows a toast and leaves the popup open.
                            if(!MainActivity.usedNames.contains(newName)){

                                MainActivity.usedNames.add(newName);
                                String nameList = StringListTool.convertArrayToString(MainActivity.usedNames.toArray(new String[0]));
                                MainActivity.namesRef.setValue(nameList);
                                saveSpot();
                                pw.dismiss();
                            }else{
                                Toast.makeText(getActivity(), "Name already used, please choose another", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
            }else{
                Toast.makeText(getActivity(), "Please zoom in for more precision" , Toast.LENGTH_SHORT).show() ;
            }


        }else{

            // The spot is looked up by marker id in MainActivity.markSpot; thisBanana and
            // bananaRef are set here for the camera and zoom paths.
            thisBanana = MainActivity.markSpot.get(marker.getId());
            bananaRef = storageRef.child(thisBanana.getId());

            View pwv = layoutInflater.inflate(R.layout.banana_view, null, false);
            TextView tv = (TextView)pwv.findViewById(R.id.xxx);
            tv.setText(MainActivity.markSpot.get(marker.getId()).getName());

            FloatingActionButton add = (FloatingActionButton) pwv.findViewById(R.id.floatingActionButton);

            add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Without a signed-in user the tap is ignored.
                    if (MainActivity.user == null)
                        return;
                    String name = MainActivity.markSpot.get(marker.getId()).getName();
                    List<String> aux = MainActivity.user.getFavorites();
                    // Favourites are stored by spot name, so a spot already listed is skipped.
                    // Otherwise the user is saved and Fragment2's adapter is cleared and refilled
                    // with the new list.
                    if(!aux.contains(name)){
                        aux.add(name);
                        MainActivity.user.setFavorites(aux);
                        MainActivity.user.save();
                        Fragment2.adapter.clear();
                        Fragment2.adapter.addAll(aux);
                        Fragment2.adapter.notifyDataSetChanged();
                        Toast.makeText( getActivity() , "Banana added to favorites" , Toast.LENGTH_SHORT).show() ;
                    }
                }
            });

            // A new adapter is built on every tap, so the gallery always reflects the spot's
            // current image count.
            viewPager = (ViewPager) pwv.findViewById(R.id.slide);
            imageSlideAdapter = new ImageSlideAdapter();
            viewPager.setAdapter(imageSlideAdapter);

            // image "1" is the default picture; uploaded ones start at 2
            int i = 2;
            // Loads images 2 up to getnImg() inclusive; for getnImg() = 4 that is "2", "3" and
            // "4", and a count of 1 loads none.
            while(i <= thisBanana.getnImg()) {

                StorageReference imgR = bananaRef.child(String.valueOf(i));
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                FrameLayout v0 =  (FrameLayout)inflater.inflate(R.layout.banana_img,null);

                ImageView iv = (ImageView)v0.findViewById(R.id.nimg);
                iv.setFocusable(false);
                iv.setAdjustViewBounds(true);

                // Each tile gets its own listener bound to its storage reference, so tapping a
                // tile enlarges that very image.
                ZoomListener zoomListener = new ZoomListener(imgR);

                iv.setOnClickListener(zoomListener);



                // FirebaseImageLoader lets Glide fetch straight from a storage reference.
                Glide.with(getActivity())
                        .using(new FirebaseImageLoader())
                        .load(imgR)
                        .into(iv);

                imageSlideAdapter.addView(v0);
                imageSlideAdapter.notifyDataSetChanged();
                i++;
            }

            // The camera tile is always appended last; with getnImg() = 4 the pager has three
            // photo pages and then the camera page.
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            FrameLayout v0 =  (FrameLayout)inflater.inflate(R.layout.banana_img,null);

            ImageView iv = (ImageView) v0.findViewById(R.id.nimg);
            iv.setImageResource(R.drawable.add);

            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // With no camera app to handle the intent, the tap does nothing.
                    if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {

                        File photoFile = null;

                        try {
                            photoFile = createImageFile();
                        } catch (IOException ignored) {
                        }
                        // Continue only if the File was successfully created
                        if (photoFile != null) {
                            // The authority must match a FileProvider declared for the app;
                            // otherwise getUriForFile throws.
                            imageUri = FileProvider.getUriForFile(getActivity(),
                                    "com.pelbetro.bananas",
                                    photoFile);
                            // With EXTRA_OUTPUT set, the camera writes the full image to this file
                            // rather than returning a thumbnail, and onActivityResult reads it
                            // back from imageUri.
                            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                            startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);

                            // This is the pw field, which is assigned further down in this method
                            // before the tile can be tapped.
                            pw.dismiss();

                        }
                    }
                }
            });

            imageSlideAdapter.addView(v0);
            imageSlideAdapter.notifyDataSetChanged();
            viewPager.setCurrentItem(0);

            int maxSize = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250, getResources().getDisplayMetrics()));
            // Stored in the field so that doZoomImage and its close handler can hide and reshow
            // this popup.
            pw = new PopupWindow(pwv, maxSize, maxSize, true);
            pw.setBackgroundDrawable(new BitmapDrawable());
            pw.setTouchable(true);
            pw.showAtLocation(mView, Gravity.CENTER, 0, 0);
        }

        return true;
    }

    /**
     * Reads until read returns -1, copying 1024 bytes at a time; an empty stream yields an empty
     * array, and the stream is left open for the caller.
     */
    public byte[] getBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];

        int len = 0;
        while ((len = inputStream.read(buffer)) != -1) {
            byteBuffer.write(buffer, 0, len);
        }
        return byteBuffer.toByteArray();
    }



    /**
     * Binds one gallery tile to its storage reference so that a tap enlarges the matching image.
     */
    public class ZoomListener implements View.OnClickListener {

        StorageReference img;

        public ZoomListener(StorageReference ref){
            this.img = ref;
        }

        @Override
        public void onClick(View view) {
            doZoomImage(view, img);
        }
    }

    /**
     * Hides the spot popup, loads the full image into imageFull and animates the tapped tile
     * growing and moving; tapping imageFull reverses this by showing the popup again and hiding
     * the image.
     */
    public void doZoomImage(View thumbView, StorageReference img) {
        // If there's an animation in progress, cancel it
        // immediately and proceed with this one.
        if (mCurrentAnimator != null) {
            mCurrentAnimator.cancel();
        }

        pw.dismiss();

        Glide.with(getActivity())
                .using(new FirebaseImageLoader())
                .load(img)
                .into(imageFull);

        // Ratio of the two views' current heights; for example, an imageFull of 1200 px over a 400
        // px tile gives a scale of 3.
        float scale = (float) imageFull.getHeight() / thumbView.getHeight();
        // The pivot at 0.5 of the tile's own size makes it grow around its centre.
        ScaleAnimation sa = new ScaleAnimation(
                1f,
                scale,
                1f,
                scale,
                Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f);

        sa.setDuration(mShortAnimationDuration);
        sa.setInterpolator(new AccelerateDecelerateInterpolator());

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        imageFull.setVisibility(View.VISIBLE);

        int H;

        // Display.getSize exists from API 13 (HONEYCOMB_MR2); older systems fall back to
        // getHeight.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2){
            Point size = new Point();
            display.getSize(size);
            H = size.y;
        }else{
            H =  display.getHeight();
        }

        // With imageFull 1200 px high and a 1920 px screen, deltaY = 900 - 960 = -60, so the tile
        // drifts 60 px up. H/2 is integer division, so 1921 also gives 960.
        float deltaY = ((float) imageFull.getHeight()*3/4) - H/2;

        TranslateAnimation translate = new TranslateAnimation(Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, deltaY);
        translate.setDuration(mShortAnimationDuration);
        translate.setInterpolator(new AccelerateDecelerateInterpolator());
        AnimationSet as = new AnimationSet(false);
        as.addAnimation(sa);
        as.addAnimation(translate);
        // Without fill-after, the tile snaps back to its original size and position when the
        // animation ends.
        as.setFillAfter(false);

        thumbView.startAnimation(as);

        // Closing the enlarged image shows the saved-spot popup again through the pw field.
        imageFull.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pw.showAtLocation(mView, Gravity.CENTER, 0, 0);
                imageFull.setVisibility(View.GONE);

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful camera request is handled; a cancelled capture changes nothing.
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == Activity.RESULT_OK) {

            try {
                // Reads the full image the camera wrote to the file behind imageUri.
                Bitmap imageBitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), imageUri);

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Re-encoded as JPEG at quality 50 before upload.
                imageBitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
                byte[] jpegData = baos.toByteArray();

                    // The new image goes under index n + 1, and the raised count is saved to the
                    // database once the upload succeeds. For example, getnImg() = 3 uploads to
                    // "4" and stores a count of 4.
                    final Banana spot = thisBanana;
                    final int n = spot.getnImg();
                    UploadTask uploadTask = bananaRef.child(String.valueOf(n + 1)).putBytes(jpegData);
                    uploadTask.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                            // The count rises only after a successful upload, so after a failure
                            // the next photo targets the same index again.
                            spot.setnImg(n + 1);
                            // Writes the whole spot object under its id, replacing the stored
                            // record with the raised count.
                            MainActivity.bananasRef.child(spot.getId()).setValue(spot);
                            Toast.makeText(getActivity(), "Upload successful", Toast.LENGTH_SHORT).show();

                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception exception) {
                        Toast.makeText(getActivity(), "Upload Failed -> " + exception, Toast.LENGTH_SHORT).show();
                        }
                    });

            } catch (IOException e) {
                // If the image can't be read, the error is only logged and nothing is uploaded.
                e.printStackTrace();
            }

        }
    }

    /**
     * Builds a name of "JPEG", a timestamp and "_", then lets createTempFile add a unique part and
     * ".jpeg", so two shots in the same second don't collide; the file goes in the app's external
     * Pictures directory.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG" + timeStamp + "_";
        File storageDir = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpeg",         /* suffix */
                storageDir      /* directory */
        );

        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * Needs banana to be set and newName to hold the chosen name. One pushed key is used both as
     * the database child and as the storage folder name. The default picture is uploaded as "1"
     * without waiting for the result, then the spot is written and the pending marker removed.
     */
    public void saveSpot() {

      String spotId = MainActivity.bananasRef.push().getKey();
        LatLng pos = banana.getPosition();
        // The position is read at save time, so any drag of the marker before saving is taken into
        // account.
        Banana s = new Banana(spotId, newName, pos.latitude, pos.longitude);

        if (s != null) {

            Drawable myDrawable = getResources().getDrawable(R.drawable.palm);
            // The cast requires the palm resource to be a bitmap drawable.
            Bitmap bitmap = ((BitmapDrawable) myDrawable).getBitmap();
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            byte[] bitMapData = stream.toByteArray();

            // Image "1" is the default picture, which the gallery loop skips and the camera path
            // never overwrites.
            storageRef.child(spotId).child("1").putBytes(bitMapData);

            MainActivity.bananasRef.child(spotId).setValue(s);

            // Clearing banana lets the next tap on the add button place a fresh marker.
            banana.remove();
            banana = null;

            Toast.makeText(getActivity(), "Banana added", Toast.LENGTH_SHORT).show();


        } else {
            Toast.makeText(getActivity(), "Location not found", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onMarkerDragStart(Marker marker) {

    }

    @Override
    public void onMarkerDrag(Marker marker) {

    }

    /**
     * Dragging needs no tracking here because saveSpot reads the marker's position when the spot
     * is saved.
     */
    @Override
    public void onMarkerDragEnd(Marker marker) {
        marker.getPosition();
    }

}
