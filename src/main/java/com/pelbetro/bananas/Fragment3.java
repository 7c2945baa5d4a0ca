/*
 * Profile screen with a sign-out button and a choosable profile picture. The sign-out click is
 * routed through this fragment's onClick to MainActivity.signOut. After the view is created, the
 * picture shows the drawable that getProfilePicture maps from the user's stored number. Tapping
 * the picture opens a centred 700×700 popup of ten thumbnails, each sharing one listener. That
 * listener passes the thumbnail's view id to updateProfilePicture, which sets the image, stores
 * the matching number 1–10 on MainActivity.user and saves it, then the popup is dismissed.
 */
package com.pelbetro.bananas;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

public class Fragment3 extends Fragment implements View.OnClickListener {

    private View mView;
    private Context context;
    private ImageView profilePicture;
    /**
     * View ids of the ten thumbnails in the profile_image popup layout; each one gets the
     * picture-changing listener.
     */
    private int[] profilePictures = { R.id.pp1, R.id.pp2, R.id.pp3, R.id.pp4, R.id.pp5, R.id.pp6, R.id.pp7, R.id.pp8, R.id.pp9, R.id.pp10};

    public static Fragment3 newInstance() {
        return new Fragment3();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        context = getActivity();
        mView = inflater.inflate(R.layout.fragment3, container, false);
        // The fragment itself is the listener, so clicks are dispatched by view id in onClick.
        mView.findViewById(R.id.sign_out_button).setOnClickListener(this);
        TextView tv = (TextView)mView.findViewById(R.id.textView33);
        tv.setText("Gorilla");
        tv.setVisibility(View.INVISIBLE);
        return mView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        profilePicture = (ImageView)mView.findViewById(R.id.profile_picture);

        // Without a loaded user, the image keeps whatever the layout defines.
        if (MainActivity.user != null)
            profilePicture.setImageResource(getProfilePicture(MainActivity.user.getProfilePicture()));

        profilePicture.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {

                LayoutInflater layoutInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View pwv = layoutInflater.inflate(R.layout.profile_image, null, false);

                // Width and height are 700 pixels each. The final argument makes the popup
                // focusable.
                final PopupWindow pw = new PopupWindow(pwv, 700, 700, true);

                // One listener is shared by all ten thumbnails. It tells them apart by view id,
                // then closes the popup.
                View.OnClickListener changePic = new View.OnClickListener(){
                    public void onClick(View view) {
                        updateProfilePicture(view.getId());
                        pw.dismiss();
                    }
                };

                for(int pictureId : profilePictures) {
                    ImageView ppx = (ImageView) pwv.findViewById(pictureId);
                    ppx.setOnClickListener(changePic);
                }

                pw.setBackgroundDrawable(new BitmapDrawable());
                pw.setTouchable(true);
                // Shown at the centre of this fragment's root view with no offset.
                pw.showAtLocation(mView, Gravity.CENTER, 0, 0);
            }
        });
    }

    /**
     * Converts a stored picture number to a drawable resource. Numbers 1–10 map to pp1–pp10, and
     * any other value, e.g. 0 or 11, falls to the default and gives pp1.
     */
    public int getProfilePicture(int picture)
    {
        int i;
        switch (picture)
        {
            case 1:
            default:
                i = R.drawable.pp1;
                break;
            case 2:
                i  = R.drawable.pp2;
                break;
            case 3:
                i = R.drawable.pp3;
                break;
            case 4:
                i = R.drawable.pp4;
                break;
            case 5:
                i = R.drawable.pp5;
                break;
            case 6:
                i = R.drawable.pp6;
                break;
            case 7:
                i = R.drawable.pp7;
                break;
            case 8:
                i = R.drawable.pp8;
                break;
            case 9:
                i = R.drawable.pp9;
                break;
            case 10:
                i = R.drawable.pp10;
                break;
        }

        return i;
    }

    /**
     * Maps a thumbnail view id to its drawable and to the number that getProfilePicture later
     * turns back into the same drawable, e.g. R.id.pp4 sets pp4 and stores 4.
     */
    public void updateProfilePicture(int viewId)
    {
        // With the user's record not read yet, nothing is changed or saved.
        if (MainActivity.user == null)
            return;
        switch (viewId) {
            case R.id.pp1:
                profilePicture.setImageResource(R.drawable.pp1);
                MainActivity.user.setProfilePicture(1);
                break;
            case R.id.pp2:
                profilePicture.setImageResource(R.drawable.pp2);
                MainActivity.user.setProfilePicture(2);
                break;
            case R.id.pp3:
                profilePicture.setImageResource(R.drawable.pp3);
                MainActivity.user.setProfilePicture(3);
                break;
            case R.id.pp4:
                profilePicture.setImageResource(R.drawable.pp4);
                MainActivity.user.setProfilePicture(4);
                break;
            case R.id.pp5:
                profilePicture.setImageResource(R.drawable.pp5);
                MainActivity.user.setProfilePicture(5);
                break;
            case R.id.pp6:
                profilePicture.setImageResource(R.drawable.pp6);
                MainActivity.user.setProfilePicture(6);
                break;
            case R.id.pp7:
                profilePicture.setImageResource(R.drawable.pp7);
                MainActivity.user.setProfilePicture(7);
                break;
            case R.id.pp8:
                profilePicture.setImageResource(R.drawable.pp8);
                MainActivity.user.setProfilePicture(8);
                break;
            case R.id.pp9:
                profilePicture.setImageResource(R.drawable.pp9);
                MainActivity.user.setProfilePicture(9);
                break;
            case R.id.pp10:
                profilePicture.setImageResource(R.drawable.pp10);
                MainActivity.user.setProfilePicture(10);
                break;
        }

        // Runs after the switch even for an id that matched no case, so the user is saved
        // unchanged.
        MainActivity.user.save();
    }

    @Override
    public void onClick(View view) {
        // Only the sign-out button is handled; clicks from any other view do nothing.
        switch (view.getId()) {
            case R.id.sign_out_button:
                ((MainActivity) getActivity()).signOut();
                break;
        }
    }
}
