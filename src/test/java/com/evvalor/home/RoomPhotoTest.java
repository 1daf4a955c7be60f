/*
 * Checks that a room page takes its on-photo from a camera app through its settings screen. The
 * test registers a media store provider under the platform's authority and plays the camera by
 * answering the capture intent itself. It then reads the stored page, the file under external
 * storage, and the picture the room shows. A camera answer with no file must leave the photo as it
 * was, and switching the room off and on again must keep the new photo.
 */
package com.evvalor.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class RoomPhotoTest extends HomeTestBase {

    /** The device's media store, which a camera intent asks to scan its file: it answers the file. */
    public static class MediaStore extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Whatever the method, the answer points at the file whose path is the argument.
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static int shownWidth(ImageView picture) {
        // The cast holds only while the view shows a bitmap drawable; the width tells which
        // picture is shown.
        return ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth();
    }

    @Test
    public void setPhotoTakesACameraPictureThatTheRoomShows() throws Exception {
        // Registered under the platform's media store authority, so the app's calls to that
        // authority reach this class.
        Robolectric.buildContentProvider(MediaStore.class).create(android.provider.MediaStore.AUTHORITY);
        launch();
        BaseFragment room = showPage(ROOM);
        // An upward 20-pixel swipe puts the room in the state that the assertion below calls on.
        swipe(room.getView(), 0, -20);
        waitOutStatusPanel();

        // a camera app that answers OK but leaves no picture: the room keeps its own
        String own = PageModel.findById(room.getPageData().id).photoOn;
        BaseSettings settings = openSettings();
        settings.findViewById(R.id.shot).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(settings).getNextStartedActivityForResult();
        // OK with no data intent stands for a camera that wrote nothing.
        shadowOf(settings).receiveResult(camera.intent, Activity.RESULT_OK, null);
        closeSettings();
        assertEquals(own, PageModel.findById(room.getPageData().id).photoOn);

        settings = openSettings();
        settings.findViewById(R.id.shot).performClick();
        camera = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());

        // the camera app: a 60x40 JPEG at EXTRA_OUTPUT, and OK
        Uri output = camera.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        // The desktop Java ImageIO writes the file at the path the app chose, and 60 by 40 makes a
        // square crop 40 wide.
        ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "jpg", new File(output.getPath()));
        shadowOf(settings).receiveResult(camera.intent, Activity.RESULT_OK, null);
        closeSettings();

        String photo = PageModel.findById(room.getPageData().id).photoOn;
        File stored = new File(Environment.getExternalStorageDirectory(), "SMARTHOME/" + photo);
        waitFor("the stored photo", stored::exists);
        // Waiting for a length above 0 as well covers a file that exists before its bytes are
        // written.
        waitFor("the photo written", () -> stored.length() > 0);
        ImageView picture = (ImageView) room.getView().findViewById(R.id.room_pic);
        // Cropping a 60x40 picture to a square keeps the shorter side, which is 40.
        assertEquals("the room, on, shows the photo cropped square", 40, shownWidth(picture));

        // Swiping down and then up again turns the room off and back on; the same photo must come
        // back at the same width.
        swipe(room.getView(), 0, 20);
        waitOutStatusPanel();
        swipe(room.getView(), 0, -20);
        assertEquals(photo, PageModel.findById(room.getPageData().id).photoOn);
        assertEquals(40, shownWidth(picture));
    }
}
