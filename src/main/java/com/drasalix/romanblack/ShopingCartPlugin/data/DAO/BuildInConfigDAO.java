/*
 * Keeps one BuildInData object in a Java-serialized file named buildin.data inside the given
 * directory. The constructor makes sure the directory exists, getUIConfig reads the object back or
 * yields null, and setUIConfig replaces the file as a whole.
 */
package com.drasalix.romanblack.ShopingCartPlugin.data.DAO;

import android.util.Log;

import com.drasalix.romanblack.ShopingCartPlugin.data.entities.BuildInData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class BuildInConfigDAO {

    private final String LOG_TAG = "com.drasalix.romanblack.ShopingCartPlugin.data.DAO.UiConfigDAO";
    private String cachePath;

    /**
     * Constructor.
     *
     * @param cachePath Path to the cache directory.
     */
    public BuildInConfigDAO(String cachePath) {
        this.cachePath = cachePath;
        // Creates the directory and any missing parents so later reads and writes have a place to
        // go; a failed mkdirs is not reported.
        File cacheFolder = new File(cachePath);
        if (!cacheFolder.exists()) {
            cacheFolder.mkdirs();
        }
    }

    /**
     * Return the cached build-in configuration.
     *
     * @return BuildInData The cached configuration.
     * Or null.
     */
    public BuildInData getUIConfig() {
        File cache = new File(cachePath + "/buildin.data");
        BuildInData data = null;
        // A missing file, an unreadable stream and an object of another class all lead to a null
        // return, and the last two are also logged, so callers must handle null.
        if (cache.exists()) {
            try (FileInputStream fis = new FileInputStream(cache);
                 ObjectInputStream ois = new ObjectInputStream(fis)) {
                data = (BuildInData) ois.readObject();
            } catch (Exception e) {
                Log.e(LOG_TAG, "", e);
            }
        }
        return data;
    }

    /**
     * Caches the build-in configuration.
     *
     * @param config New build-in configuration.
     */
    public void setUIConfig(BuildInData config) {
        File cache = new File(cachePath + "/buildin.data");
        // The old file is deleted before writing, so if the write fails nothing stays cached.
        if (cache.exists()) {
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
            // Removes a partly written file so that no truncated object is left for the next read.
            cache.delete();
        }
    }
}
