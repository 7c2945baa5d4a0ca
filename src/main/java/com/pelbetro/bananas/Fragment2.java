/*
 * Shows the user's favourites in a list and lets them delete an entry or jump to it on the map. On
 * view creation the static itemList is refilled from MainActivity.fav and wrapped in a static
 * adapter. Each row's delete button stores that row's index in itemRemove and opens the dialog
 * built by AskOption. Confirming removes that same index from the user's stored favourites and
 * from itemList, saves, and refreshes the adapter. Tapping a row finds the Banana in
 * MainActivity.markSpot whose name matches, moves the map camera to it and switches the pager to
 * page 0.
 */
package com.pelbetro.bananas;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class Fragment2 extends Fragment {

    /**
     * Static, so it is shared by every instance of this fragment. The adapter reads it directly,
     * so any change must be followed by notifyDataSetChanged.
     */
    protected static List<String> itemList = new ArrayList<String>();
    /**
     * Static so the dialog's delete listener can refresh the list after removing an item.
     */
    protected static ArrayAdapter adapter;
    /**
     * Row index waiting for delete confirmation, with -1 meaning none. The delete button sets it
     * and the dialog's Delete button reads it and resets it.
     */
    static int itemRemove = -1;
    private View mView;
    private Context context;
    private ListView listView;

    public static Fragment2 newInstance() {
        return new Fragment2();
    }

    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        context = getActivity();
        mView = inflater.inflate(R.layout.fragment2, container, false);
        listView = (ListView) mView.findViewById(R.id.favList);

        // When MainActivity.fav is empty, itemList is not cleared and keeps whatever an earlier
        // view left in it.
        if (!MainActivity.fav.isEmpty())
        {
            itemList.clear();
            itemList.addAll(MainActivity.fav);
        }

        adapter = new ArrayAdapter<String>(
                getActivity(),
                R.layout.list_view_item,
                R.id.txtTitle,
                itemList)  {

            @NonNull
            @Override
            public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
                // convertView is ignored, so a fresh row is inflated on every call and its text is
                // taken from itemList at the same position.
                View row = getActivity().getLayoutInflater().inflate(R.layout.list_view_item, parent, false);
                TextView tv = (TextView) row.findViewById(R.id.txtTitle);
                tv.setText(itemList.get(position));

                FloatingActionButton fb = (FloatingActionButton)row.findViewById(R.id.deleteButton);
                fb.setOnClickListener(new View.OnClickListener() {
                                          @Override
                                          public void onClick(View view) {
                                              // The button's parent is the row view, and the row's
                                              // parent is the ListView. getPositionForView then
                                              // gives the row index, so the third visible entry
                                              // yields 2.
                                              View ll= (View)view.getParent();
                                              ListView listView = (ListView)ll.getParent();
                                              itemRemove = listView.getPositionForView(ll);
                                              AlertDialog dialog = AskOption();
                                              // Button colours are applied in onShow because the
                                              // dialog's buttons exist only once it is shown.
                                              dialog.setOnShowListener( new DialogInterface.OnShowListener()
                                              {
                                                  @Override
                                                  public void onShow(DialogInterface arg0) {
                                                      dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.black2));
                                                      dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.black2));
                                                  }
                                              });

                                              dialog.show();
                                          }
                                      }

                );
                return row;
            }
        };
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                String itemValue = (String)listView.getItemAtPosition(position);

                Banana b = null;
                // Every marker is scanned and no break is taken, so if two bananas share a name,
                // the last one matched wins.
                for (Banana ba : MainActivity.markSpot.values())
                {
                    if (ba.getName().equals(itemValue))
                        b = ba;
                }
                // A name with no matching marker leaves the map and the pager untouched.
                if (b != null)
                {
                    // Camera is centred on the banana at zoom level 15. The pager then moves to
                    // its first page.
                    CameraUpdate location = CameraUpdateFactory.newLatLngZoom(new LatLng(b.getLat(), b.getLng()), 15);
                    MainActivity.mGoogleMap.animateCamera(location);
                    MainActivity.mViewPager.setCurrentItem(0);
                }

            }
        });
        return mView;
    }

    // Ask the user if he really wants to delete the item
    private AlertDialog AskOption()
    {
        // Returns the dialog unshown, so the caller can attach its onShow listener before calling
        // show.
        return new AlertDialog.Builder(getActivity())
                //set message, title, and icon
                .setTitle("Delete")
                .setMessage("Do you want to Delete")
                .setIcon(android.R.drawable.ic_delete)
                .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Guards against a click with no row recorded.
                        if (itemRemove != -1)
                        {
                            // The same index is removed from the user's favourites and from
                            // itemList, and the user is saved before the list is refreshed.
                            List<String> aux = MainActivity.user.getFavorites();
                            aux.remove(itemRemove);
                            MainActivity.user.setFavorites(aux);
                            MainActivity.user.save();
                            itemList.remove(itemRemove);
                            adapter.notifyDataSetChanged();
                        }
                        // Reset runs whether or not anything was removed, and the toast is shown
                        // in both cases.
                        itemRemove = -1;
                        Toast.makeText(getActivity(), "Banana deleted", Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                    }

                })

                .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    // Cancel leaves itemRemove as it was; the next delete tap overwrites it.
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
    }
}
