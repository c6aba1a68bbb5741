/*
 * Exercises the three DAO classes against files in a cart folder under the Robolectric
 * application's cache directory. Each test reads before anything is written, writes, reads back
 * through a second DAO instance to show that the value comes from the file and not from the first
 * object, then overwrites the file with bytes that are not a serialized object.
 */
package com.drasalix.romanblack.ShopingCartPlugin.data.DAO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.drasalix.romanblack.ShopingCartPlugin.data.entities.BuildInData;
import com.drasalix.romanblack.ShopingCartPlugin.data.entities.UIConfig;
import com.drasalix.romanblack.ShopingCartPlugin.data.entities.UserProfileEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Each DAO stores its object in its file and reads it back; a missing or unreadable file reads as null.
 */
@RunWith(RobolectricTestRunner.class)
public class DAOTest {

    /**
     * Shared by all three DAOs; the first assertNull in each test needs that DAO's file to be
     * absent at the start.
     */
    private final String cachePath = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cart").getPath();

    /**
     * Files.write truncates and replaces the whole file; the name given must be the DAO's own
     * file, or the following null check would read the intact object.
     */
    private void writeGarbage(String fileName) throws Exception {
        Files.write(new File(cachePath, fileName).toPath(), "not an object".getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void buildInConfigDAO() throws Exception {
        BuildInConfigDAO dao = new BuildInConfigDAO(cachePath);
        assertNull(dao.getUIConfig());
        BuildInData first = new BuildInData();
        first.magentoUrl = "http://localhost/first/";
        dao.setUIConfig(first);
        BuildInData second = new BuildInData();
        second.magentoUrl = "http://localhost/second/";
        dao.setUIConfig(second);
        // A new DAO reading the second URL shows that the second write replaced the first in the
        // file.
        assertEquals("http://localhost/second/", new BuildInConfigDAO(cachePath).getUIConfig().magentoUrl);
        writeGarbage("buildin.data");
        assertNull(dao.getUIConfig());
    }

    @Test
    public void uiConfigDAO() throws Exception {
        UiConfigDAO dao = new UiConfigDAO(cachePath);
        assertNull(dao.getUIConfig());
        dao.setUIConfig(new UIConfig());
        assertNotNull(new UiConfigDAO(cachePath).getUIConfig());
        writeGarbage("uiconfig.data");
        assertNull(dao.getUIConfig());
    }

    @Test
    public void userProfileDAO() throws Exception {
        UserProfileDAO dao = new UserProfileDAO(cachePath);
        assertNull(dao.getUserProfile());
        dao.setUserProfile(new UserProfileEntity());
        assertNotNull(new UserProfileDAO(cachePath).getUserProfile());
        writeGarbage("userprofile.data");
        assertNull(dao.getUserProfile());
    }
}
