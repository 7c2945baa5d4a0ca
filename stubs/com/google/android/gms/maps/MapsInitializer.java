package com.google.android.gms.maps;

import android.content.Context;

/** Stand-in for the Maps SDK's MapsInitializer: the stand-in map needs no set-up. */
public final class MapsInitializer {
    public static int initialize(Context context) {
        return 0;
    }
}
