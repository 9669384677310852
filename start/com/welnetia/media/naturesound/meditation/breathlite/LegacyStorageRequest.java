package com.welnetia.media.naturesound.meditation.breathlite;

import android.app.DownloadManager;
import android.os.Environment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;

/**
 * The host's part for this app: it targets SDK 22, so a device gives it legacy external storage,
 * where a download may go to any folder of it (the app uses "/.sys_oxizen"). Robolectric's own
 * Request shadow allows only the standard folders on SDK 29 and up, and resolves that name to the
 * file system's root; this one makes the folder under external storage as the device does.
 * robolectric.properties names it.
 */
@Implements(DownloadManager.Request.class)
public class LegacyStorageRequest extends ShadowDownloadManager.ShadowRequest {

    @RealObject
    DownloadManager.Request request;

    @Implementation
    @Override
    protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
        File folder = new File(Environment.getExternalStorageDirectory(), dirType);
        folder.mkdirs();
        setDestinationFromBase(folder, subPath);
        return request;
    }
}
