/*
 * Caches a single UIConfig object as a Java-serialized file named uiconfig.data in the given
 * directory. getUIConfig deserialises it or returns null, and setUIConfig overwrites it. The
 * directory is created when the object is built, so both methods can assume it exists.
 */
package com.drasalix.romanblack.ShopingCartPlugin.data.DAO;

import android.util.Log;

import com.drasalix.romanblack.ShopingCartPlugin.data.entities.UIConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class UiConfigDAO {
    
    private final String LOG_TAG = "com.drasalix.romanblack.ShopingCartPlugin.data.DAO.UiConfigDAO";
    private String cachePath;

    /**
     * Constructor.
     *
     * @param cachePath Path to the cache directory.
     */
    public UiConfigDAO(String cachePath) {
        this.cachePath = cachePath;
        File cacheFolder = new File(cachePath);
        // The directory and its missing parents are made here once; a failure is silent and only
        // shows up later as a read or write error.
        if (!cacheFolder.exists()) {
            cacheFolder.mkdirs();
        }
    }

    /**
     * Return the cached UI configuration.
     *
     * @return UIConfig The cached configuration.
     * Or null.
     */
    public UIConfig getUIConfig() {
        File cache = new File(cachePath + "/uiconfig.data");
        UIConfig config = null;
        // When the file is absent nothing is read; a read error or a ClassCastException from a
        // stored object of another type is logged and also gives null.
        if (cache.exists()) {
            try (FileInputStream fis = new FileInputStream(cache);
                 ObjectInputStream ois = new ObjectInputStream(fis)) {
                config = (UIConfig) ois.readObject();
            } catch (Exception e) {
                Log.e(LOG_TAG, "", e);
            }
        }
        return config;
    }

    /**
     * Caches the UI configuration.
     *
     * @param config New UI configuration.
     */
    public void setUIConfig(UIConfig config) {
        File cache = new File(cachePath + "/uiconfig.data");
        if (cache.exists()) {
            // Deleting first means a failed write leaves no cached config at all instead of the
            // previous one.
            cache.delete();
        }
        try {
            cache.createNewFile();
            try (FileOutputStream fos = new FileOutputStream(cache);
                 ObjectOutputStream oos = new ObjectOutputStream(fos)) {
                oos.writeObject(config);
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage());
            // The half-written file is dropped after any error, so the next getUIConfig finds no
            // file and returns null.
            cache.delete();
        }
    }
    
}
