/*
 * Robolectric tests drive the profile and settings screens against the test server from
 * ServerTestBase and check the result in three places: the in-memory user in Global, the local
 * account in DataBase, and the user record the server returns. The avatar tests feed the image
 * picker from the Media provider, select or shoot a photo, and then compare the uploaded file with
 * what the server serves back. Media's latch lets a test hold the picker's scan open while it taps
 * the UI. The views have to be measured and laid out before their list and grid rows can be read
 * or clicked.
 */
package com.kd8341.microshipping.profile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.hyphenate.chat.EMClient;
import com.kd8341.microshipping.R;
import com.kd8341.microshipping.ServerTestBase;
import com.kd8341.microshipping.activity.InfoActivity;
import com.kd8341.microshipping.activity.LoginActivity;
import com.kd8341.microshipping.activity.MainActivity;
import com.kd8341.microshipping.activity.SettingActivity;
import com.kd8341.microshipping.main.SignInTest;
import com.kd8341.microshipping.component.DataBase;
import com.kd8341.microshipping.model.User;
import com.kd8341.microshipping.util.Constant;
import com.kd8341.microshipping.util.Global;
import com.kd8341.microshipping.util.Urls;
import com.kd8341.microshipping.widget.img.ImageGridActivity;
import com.kd8341.microshipping.widget.img.Picture;
import com.kd8341.microshipping.widget.img.PreviewActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CountDownLatch;

import javax.imageio.ImageIO;

import newx.util.HttpUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ProfileTest extends ServerTestBase {

    /** The device's MediaStore: the images table the picker queries, in SQLite. */
    public static class Media extends ContentProvider {
        /**
         * An in-memory database that belongs to this provider instance, so its rows last only as
         * long as the instance that setupContentProvider registers.
         */
        SQLiteDatabase db = SQLiteDatabase.create(null);
        /**
         * Every cursor handed out is kept here so that a test can check afterwards that the picker
         * closed each one.
         */
        final List<Cursor> opened = new ArrayList<Cursor>();
        /**
         * A latch with count zero lets await return at once; a test puts a latch of one here to
         * stall queries. Inserts never wait on it.
         */
        CountDownLatch held = new CountDownLatch(0);   // queries wait until it is counted down

        @Override
        public boolean onCreate() {
            // Column names match the MediaStore image columns that addImage fills.
            db.execSQL("create table images (_data text, bucket_display_name text, _size integer, date_added integer)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            try {
                // Blocks the querying thread, which is the picker's scan, so the test can act
                // while the scan is still pending.
                held.await();
            } catch (InterruptedException e) {
                // query cannot throw checked exceptions, so an interrupt is rethrown unchecked.
                throw new RuntimeException(e);
            }
            // The URI is ignored: every query reads the images table with the caller's projection,
            // selection and sort order, and with no grouping.
            Cursor c = db.query("images", projection, selection, args, null, null, sort);
            opened.add(c);
            return c;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            db.insert("images", null, values);
            // Returns the URI it was given rather than a row URI; addImage ignores the result.
            return uri;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    /** A real JPEG of w x h pixels. */
    private static File photo(String name, int w, int h) throws Exception {
        // Written to the app's cache directory, so both the picker and the test can read the file
        // by its path.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        // Seeding with the width makes the pixels the same on every run for a given width. The
        // size column holds whatever value addImage is given, not this file's length.
        Random r = new Random(w);
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) img.setRGB(x, y, r.nextInt());
        // The image is RGB with no alpha channel, which the JPEG writer accepts.
        ImageIO.write(img, "jpg", f);
        return f;
    }

    private static void addImage(File f, String bucket, long size, long date) {
        ContentValues v = new ContentValues();
        v.put(MediaStore.Images.ImageColumns.DATA, f.getPath());
        v.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, bucket);
        v.put(MediaStore.Images.ImageColumns.SIZE, size);
        v.put(MediaStore.Images.ImageColumns.DATE_ADDED, date);
        // EXTERNAL_CONTENT_URI has the authority "media", so the insert reaches the Media instance
        // registered under that name; it must be registered first.
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
    }

    private static void layout(View v) {
        // List and grid rows exist only after a measure and layout pass; exact sizes of 1080 by
        // 1800 make getChildAt return real rows.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1800);
    }

    private static InfoActivity startInfo() {
        // setup runs create, start and resume, so the views are inflated before the test finds
        // them.
        return Robolectric.buildActivity(InfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), InfoActivity.class)).setup().get();
    }

    /** The user as the server now has it (users/{id}). */
    private JSONObject serverUser(String token) throws Exception {
        Map<String, Object> p = new HashMap<String, Object>();
        p.put("access-token", token);
        // Reads the user with id 1, sending the token as a request parameter, and returns the
        // "data" object from the JSON body.
        return new JSONObject(HttpUtils.httpGet(Urls.user.replace("{id}", "1"), p, null, "t").json).getJSONObject("data");
    }

    private static byte[] download(String url) throws Exception {
        // try-with-resources closes the stream even if reading fails.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    private static void waitUploaded(String before) {
        // Polls until the avatar URL differs from the one taken before the change; if that was
        // null, any non-null URL counts.
        waitFor(() -> Global.user.avatar != null && !Global.user.avatar.equals(before));
    }

    /** Uploaded avatar: the server serves the compressed picture back, and the account keeps its URL. */
    private void assertAvatarUploaded(InfoActivity info) throws Exception {
        String url = Global.user.avatar;
        assertEquals(url, DataBase.getInstance().getAccount().avatar);
        assertEquals(url, serverUser(Global.user.accessToken).getString("avatar"));
        byte[] served = download(url);
        // The served bytes must equal temp.jpg in the photo directory, so the upload sent that
        // compressed file unchanged.
        assertArrayEquals(Files.readAllBytes(new File(Constant.Photo.PATH, "temp.jpg").toPath()), served);
        BufferedImage img = ImageIO.read(new java.io.ByteArrayInputStream(served));
        // Both sides are at most 600 pixels; the 1600 by 1200 and 1280 by 960 sources only pass if
        // they were scaled down.
        assertTrue(img.getWidth() <= 600 && img.getHeight() <= 600);
        // The new picture shows: Glide's request on the avatar view has finished.
        final Request shown = new GlideDrawableImageViewTarget((ImageView) info.findViewById(R.id.avatar)).getRequest();
        // Waits for either end state, so a failed load shows up as an assertion failure rather
        // than a timeout.
        waitFor(() -> shown.isComplete() || shown.isFailed());
        assertTrue(shown.isComplete());
        assertNotNull(((ImageView) info.findViewById(R.id.avatar)).getDrawable());
    }

    @Test
    public void avatarFromAlbumIsCompressedUploadedAndShown() throws Exception {
        User user = signIn();
        String before = user.avatar;
        // Registers the provider before any addImage call, because inserts go through it.
        Robolectric.setupContentProvider(Media.class, "media");
        File a1 = photo("a1.jpg", 1600, 1200), a2 = photo("a2.jpg", 800, 800), s1 = photo("s1.jpg", 900, 1600);
        addImage(a1, "Camera", 300000, 1);
        addImage(s1, "Screenshots", 200000, 2);
        addImage(a2, "Camera", 150000, 3);
        // This one has the newest date (4), yet it is dropped for being small, so the newest
        // picture kept is a2 with date 3.
        addImage(photo("tiny.jpg", 20, 20), "Camera", 2000, 4);   // under 10 KB: left out

        InfoActivity info = startInfo();
        info.findViewById(R.id.avatarLay).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.select).performClick();
        // Request code 2 is the album path; the camera path uses 1.
        ShadowActivity.IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(ImageGridActivity.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals(2, pick.requestCode);

        ImageGridActivity grid = Robolectric.buildActivity(ImageGridActivity.class, pick.intent).setup().get();
        final TextView folder = (TextView) grid.findViewById(R.id.folder);
        // The folder label is filled in asynchronously, once the scan ends.
        waitFor(() -> folder.getText().length() > 0);
        // a2 (date 3) is the newest picture kept, and it is in Camera.
        assertEquals("Camera", folder.getText().toString());   // the album with the newest picture first

        folder.performClick();
        Dialog albums = ShadowDialog.getLatestDialog();
        ListView list = (ListView) albums.findViewById(R.id.listView);
        layout(list);   // row 0 is the list's refresh header, then the albums
        // Camera counts a1 and a2 but not tiny, so it shows 2; row 1 is Camera and row 2 is
        // Screenshots.
        assertEquals("2 张", ((TextView) list.getChildAt(1).findViewById(R.id.count)).getText().toString());
        assertEquals("Screenshots", ((TextView) list.getChildAt(2).findViewById(R.id.name)).getText().toString());
        // Item clicks use list positions, which include the header row.
        list.performItemClick(list.getChildAt(2), 2, 0);
        assertFalse(albums.isShowing());
        assertEquals("Screenshots", folder.getText().toString());
        GridView gv = (GridView) grid.findViewById(R.id.gridView);
        // Screenshots holds only s1.
        assertEquals(1, gv.getAdapter().getCount());

        folder.performClick();
        // The reopened dialog's list needs a fresh layout before its rows can be clicked again.
        layout(list);
        list.performItemClick(list.getChildAt(1), 1, 0);
        layout(gv);
        // Camera lists a2 (date 3) and then a1 (date 1).
        assertEquals(2, gv.getAdapter().getCount());   // newest first, the tiny one left out
        gv.getChildAt(0).findViewById(R.id.img).performClick();
        gv.getChildAt(1).findViewById(R.id.img).performClick();   // over the limit of one: ignored
        // The label reads selected/limit: a2 is selected against a limit of one.
        assertEquals("完成(1/1)", ((TextView) grid.findViewById(R.id.textRight)).getText().toString());

        grid.findViewById(R.id.preview).performClick();
        Intent preview = shadowOf(grid).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        ArrayList<Picture> shown = preview.getParcelableArrayListExtra("pics");
        // The preview receives the selected picture, a2.
        assertEquals(a2.getPath(), shown.get(0).path);

        grid.findViewById(R.id.textRight).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(grid).getResultCode());
        // Delivers the picker's result under the original intent, so InfoActivity sees request
        // code 2.
        shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(grid).getResultIntent());
        waitUploaded(before);
        assertAvatarUploaded(info);
    }

    @Test
    public void albumsAskedForDuringTheScanShowWhenItEnds() throws Exception {
        Media media = Robolectric.setupContentProvider(Media.class, "media");
        addImage(photo("c1.jpg", 800, 800), "Camera", 150000, 1);
        // Swapped in after the insert: only queries wait on the latch.
        media.held = new CountDownLatch(1);
        ImageGridActivity grid = Robolectric.buildActivity(ImageGridActivity.class).setup().get();
        final TextView folder = (TextView) grid.findViewById(R.id.folder);
        // Asks for the album list while the provider still holds the scan's query.
        folder.performClick();   // the scan has not ended yet
        media.held.countDown();
        waitFor(() -> folder.getText().length() > 0);
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        layout(list);
        // The dialog opened before the scan ended now lists the scanned Camera album.
        assertEquals("Camera", ((TextView) list.getChildAt(1).findViewById(R.id.name)).getText().toString());
        // Every cursor the picker opened during the scan has been closed.
        for (Cursor c : media.opened) {
            assertTrue(c.isClosed());
        }
    }

    @Test
    public void avatarFromCameraIsUploaded() throws Exception {
        User user = signIn();
        String before = user.avatar;
        InfoActivity info = startInfo();
        info.findViewById(R.id.avatarLay).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.take_photo).performClick();
        ShadowActivity.IntentForResult shot = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        assertEquals(1, shot.requestCode);
        // The capture intent names the file the camera should write to.
        Uri out = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);

        // The camera writes its picture where it was told to.
        Files.copy(photo("cam.jpg", 1280, 960).toPath(), new File(out.getPath()).toPath());
        // Data is null because the photo is already at the output URI.
        shadowOf(info).receiveResult(shot.intent, Activity.RESULT_OK, null);
        waitUploaded(before);
        assertAvatarUploaded(info);
    }

    @Test
    public void nameAndNicknameAreSetThroughTheDialog() throws Exception {
        User user = signIn();
        InfoActivity info = startInfo();
        info.findViewById(R.id.nameLay).performClick();
        final Dialog dlg = ShadowDialog.getLatestDialog();
        assertEquals("姓名：", ((TextView) dlg.findViewById(R.id.label)).getText().toString());

        ((EditText) dlg.findViewById(R.id.value)).setText("  ");
        dlg.findViewById(R.id.ok).performClick();
        assertEquals("姓名必须在 10 字以内！", ShadowToast.getTextOfLatestToast());
        assertTrue(dlg.isShowing());

        ((EditText) dlg.findViewById(R.id.value)).setText("张三");
        dlg.findViewById(R.id.ok).performClick();
        // The save is asynchronous, and the dialog closes once it completes.
        waitFor(() -> !dlg.isShowing());
        assertEquals("张三", Global.user.realName);
        assertEquals("张三", ((TextView) info.findViewById(R.id.name)).getText().toString());
        assertEquals("张三", DataBase.getInstance().getAccount().realName);
        // The new name is stored in memory, on screen, in the local account and on the server.
        assertEquals("张三", serverUser(user.accessToken).getString("realName"));

        info.findViewById(R.id.titleLay).performClick();
        final Dialog title = ShadowDialog.getLatestDialog();
        assertEquals("称谓：", ((TextView) title.findViewById(R.id.label)).getText().toString());
        ((EditText) title.findViewById(R.id.value)).setText("三哥");
        title.findViewById(R.id.ok).performClick();
        waitFor(() -> !title.isShowing());
        assertEquals("三哥", ((TextView) info.findViewById(R.id.title_user)).getText().toString());
        assertEquals("三哥", DataBase.getInstance().getAccount().nickname);
        assertEquals("三哥", serverUser(user.accessToken).getString("nickname"));
        // Setting the nickname leaves the real name unchanged.
        assertEquals("张三", Global.user.realName);
    }

    @Test
    public void changePhoneOpensLogin() {
        signIn();
        InfoActivity info = startInfo();
        // The number shown is the signed-in account's phone.
        assertEquals("13800138000", ((TextView) info.findViewById(R.id.tel)).getText().toString());
        info.findViewById(R.id.telLay).performClick();
        Intent i = shadowOf(info).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), i.getComponent().getClassName());
        // The default is true, so this passes only if the extra is present and set to false.
        assertFalse(i.getBooleanExtra("login", true));
    }

    @Test
    public void settingsOpenAboutAndSignOut() throws Exception {
        User user = signIn();
        SignInTest.grant();
        // Starting the main screen signs chat in; the wait below checks that the chat user is
        // dn_1.
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> "dn_1".equals(EMClient.getInstance().getCurrentUser()));
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class)).setup().get();
        setting.findViewById(R.id.about).performClick();
        // Compared by class name as a string.
        assertEquals("com.kd8341.microshipping.activity.AboutUsActivity",
                shadowOf(setting).getNextStartedActivity().getComponent().getClassName());

        setting.findViewById(R.id.logout).performClick();
        Intent login = shadowOf(setting).getNextStartedActivity();
        assertEquals("com.kd8341.microshipping.activity.LoginActivityNew", login.getComponent().getClassName());
        // The login screen replaces the whole task, so Back cannot return to the settings screen.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(setting.isFinishing());
        assertNull(Global.user);
        // Signing out clears both the in-memory user and the stored account.
        assertNull(DataBase.getInstance().getAccount());
        // The server has ended the session: the old token is refused.
        final Map<String, Object> p = new HashMap<String, Object>();
        p.put("access-token", user.accessToken);
        // Polls because the server may end the session after the local sign-out has finished.
        waitFor(() -> HttpUtils.httpGet(Urls.user.replace("{id}", "1"), p, null, "t").responseCode == 401);

        // Another account signs in by SMS code; the main screen signs chat in as that account.
        LoginActivity login2 = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login2.findViewById(R.id.phone)).setText("13900139000");
        login2.findViewById(R.id.send).performClick();
        // The test server records the SMS code it sends, and the test types it in below.
        waitFor(() -> server.lastCode("13900139000") != null);
        ((EditText) login2.findViewById(R.id.code)).setText(server.lastCode("13900139000"));
        login2.findViewById(R.id.login).performClick();
        waitFor(login2::isFinishing);
        Robolectric.buildActivity(MainActivity.class).setup();
        // After the second sign-in, chat runs as dn_2 instead of dn_1.
        waitFor(() -> "dn_2".equals(EMClient.getInstance().getCurrentUser()));
    }
}
