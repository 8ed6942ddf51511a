package com.renledor.feature.effect;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import com.renledor.feature.commom.model.MediaItem;
import com.renledor.feature.sticker2.StickerFrame;
import com.ucweb.common.util.thread.ThreadUtils;

import java.io.IOException;
import java.util.List;

/**
 * Loads a sticker's place fields (city, district, province) from the device's last known location,
 * off the main thread, before the sticker is shown.
 */
public class EffectHelper {

    public interface Callback {
        void onLoaded(MediaItem item);
    }

    /**
     * Calls back on the main thread with the same sticker; a null sticker is handed back as is, and
     * the fields stay as they were when no place is known.
     */
    public void loadSticker(final Context context, final MediaItem sticker, final Callback callback) {
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                // A null sticker skips the lookup but still reaches the callback.
                if (sticker != null) {
                    // The fields are written on the worker thread and read by the callback after
                    // it.
                    loadPlace(context, sticker);
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                callback.onLoaded(sticker);
            }
        });
    }

    private void loadPlace(Context context, MediaItem sticker) {
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // Uses only the last known network location; no new fix is asked for, so null here
            // means no place.
            Location location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            // Without a geocoder backend isPresent() is false and the lookup is skipped.
            if (location != null && Geocoder.isPresent()) {
                // getFromLocation blocks on the network, which is why this runs off the main
                // thread. Only one result is asked for.
                List<Address> addresses = new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty()) {
                    Address address = addresses.get(0);
                    // Each of these may be null for an address, and is written as it comes.
                    sticker.city = address.getLocality();
                    sticker.district = address.getSubLocality();
                    sticker.province = address.getAdminArea();
                }
            }
        } catch (SecurityException | IOException e) {
            Log.d("EffectHelper", "no place for the sticker: " + e.getMessage());
        }
    }

    /**
     * Reloads the selected sticker's fields and redraws it.
     */
    public void updateFace(final StickerFrame frame) {
        // The callback receives the same object getSticker returned, now with its place fields
        // reloaded.
        loadSticker(frame.getContext(), frame.getSticker(), new Callback() {
            @Override
            public void onLoaded(MediaItem item) {
                frame.setSticker(item);
            }
        });
    }
}
