/*
 * Stores the user's profile between sessions as one Java-serialized UserProfileEntity in a file
 * named userprofile.data under the cache directory. getUserProfile returns the stored profile or
 * null, and setUserProfile writes a new one in place of the old.
 */
package com.drasalix.romanblack.ShopingCartPlugin.data.DAO;

import android.util.Log;

import com.drasalix.romanblack.ShopingCartPlugin.data.entities.UserProfileEntity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class UserProfileDAO {

    private final String LOG_TAG = "com.drasalix.romanblack.ShopingCartPlugin.data.DAO.UserProfileDAO";
    private String cachePath;

    /**
     * Constructor.
     *
     * @param cachePath Path to the cache directory.
     */
    public UserProfileDAO(String cachePath) {
        this.cachePath = cachePath;
        File cacheFolder = new File(cachePath);
        // Ensures the cache directory and its parents exist before either method touches the file;
        // mkdirs failing is not checked.
        if (!cacheFolder.exists()) {
            cacheFolder.mkdirs();
        }
    }

    /**
     * Return the cached user profile.
     *
     * @return UserProfileEntity The cached profile.
     * Or null.
     */
    public UserProfileEntity getUserProfile() {
        File userCache = new File(cachePath + "/userprofile.data");
        UserProfileEntity entity = null;
        // Without the file this returns null straight away; a corrupt file or a stored object of
        // another class is logged and also gives null.
        if (userCache.exists()) {
            try (FileInputStream fis = new FileInputStream(userCache);
                 ObjectInputStream ois = new ObjectInputStream(fis)) {
                entity = (UserProfileEntity) ois.readObject();
            } catch (Exception e) {
                Log.e(LOG_TAG, "", e);
            }
        }
        return entity;
    }

    /**
     * Caches the user profile.
     *
     * @param profile New user profile.
     */
    public void setUserProfile(UserProfileEntity profile) {
        File cache = new File(cachePath + "/userprofile.data");
        if (cache.exists()) {
            // The previous profile is removed before the write starts, so an error during the
            // write leaves no profile cached.
            cache.delete();
        }
        try {
            cache.createNewFile();
            try (FileOutputStream fos = new FileOutputStream(cache);
                 ObjectOutputStream oos = new ObjectOutputStream(fos)) {
                oos.writeObject(profile);
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "", e);
            // Any partial file is deleted after a failure, so the next read sees no file rather
            // than a truncated one.
            cache.delete();
        }
    }
}
