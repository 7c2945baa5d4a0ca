package com.google.android.gms.location.places.ui;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

/**
 * Stand-in for Play services' place search box, which needs the Google Play services app and its
 * servers: on the search action, text "latitude,longitude" selects the place there; other text
 * is an error.
 */
public class PlaceAutocompleteFragment extends Fragment {
    private PlaceSelectionListener listener;

    public void setOnPlaceSelectedListener(PlaceSelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Typing goes straight into this plain box; the Play services fragment instead opens its
        // own autocomplete screen when tapped and reports the place chosen there.
        EditText search = new EditText(getActivity());
        search.setHint("Search");
        search.setSingleLine(true);
        search.setBackgroundColor(Color.WHITE);
        search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                search(view.getText().toString());
                return true;
            }
        });
        return search;
    }

    private void search(String text) {
        final LatLng latLng;
        try {
            String[] parts = text.split(",");
            latLng = new LatLng(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()));
        } catch (RuntimeException e) {
            listener.onError(new Status(CommonStatusCodes.ERROR, "No place found for " + text));
            return;
        }
        listener.onPlaceSelected(new Place() {
            @Override
            public LatLng getLatLng() {
                return latLng;
            }
        });
    }
}
