/*
 * Stand-in for the esafirm image picker's ImagePicker: instead of its own gallery screen it asks the
 * system for one image (ACTION_GET_CONTENT, image/*) with startActivityForResult from the fragment,
 * and reads the chosen image back from the result. A content:// image is copied into the app's
 * cache directory so that it has a file path.
 */
package com.esafirm.imagepicker.features;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.esafirm.imagepicker.model.Image;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class ImagePicker {

    private static Context appContext;

    private final Fragment fragment;
    private String title;

    private ImagePicker(Fragment fragment) {
        this.fragment = fragment;
    }

    public static ImagePicker create(Fragment fragment) {
        appContext = fragment.getContext().getApplicationContext();
        return new ImagePicker(fragment);
    }

    /**
     * The system picker offers no camera, so only false is honoured.
     */
    public ImagePicker showCamera(boolean showCamera) {
        return this;
    }

    /**
     * One image; the system picker is asked for a single item by default.
     */
    public ImagePicker single() {
        return this;
    }

    /**
     * Sent to the picker as its title (Intent.EXTRA_TITLE).
     */
    public ImagePicker toolbarImageTitle(String title) {
        this.title = title;
        return this;
    }

    public void start(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        if (title != null) {
            intent.putExtra(Intent.EXTRA_TITLE, title);
        }
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * The image of a picker result: a file:// Uri gives its path, a content:// Uri is copied to
     * cacheDir/imagepicker/ (under its last path segment's name). Empty when the result holds no
     * image or the copy fails.
     */
    public static List<Image> getImages(Intent data) {
        List<Image> images = new ArrayList<>();
        Uri uri = data != null ? data.getData() : null;
        if (uri == null) {
            return images;
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            File dir = new File(appContext.getCacheDir(), "imagepicker");
            dir.mkdirs();
            String name = uri.getLastPathSegment() != null ? new File(uri.getLastPathSegment()).getName() : "image";
            File file = new File(dir, name);
            try (InputStream in = appContext.getContentResolver().openInputStream(uri);
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } catch (IOException e) {
                return images;
            }
            images.add(new Image(file.getAbsolutePath()));
        } else {
            images.add(new Image(uri.getPath()));
        }
        return images;
    }
}
