/*
 * Exercises ImageGridActivity, a photo picker with local, Instagram and Facebook tabs, against the
 * stub backend. Device photos are real PNG files registered in the MediaStore. Instagram and
 * Facebook photos are PNGs the backend serves; Instagram is reached by posting credentials to the
 * backend's authorize page and passing the redirect to the log-in activity's WebViewClient. Every
 * picker is opened through CorePageManager and kept in pickers, so tearDown can wind each one down
 * before the backend stops. The tests follow a pick through the crop screen to an EventBus clip
 * event, an album upload, the picker's result or a failure toast, and read the selection from
 * ImagePicker's shared instance.
 */
package com.norrovel.dating.imagepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.google.gson.Gson;
import com.norrovel.dating.TestSupport;
import com.norrovel.dating.imagepicker.activity.ImageGridActivity;
import com.norrovel.dating.imagepicker.activity.InstagramImagePickerOauthActivity;
import com.norrovel.dating.imagepicker.bean.ImageItem;
import com.norrovel.dating.imagepicker.fragment.BaseImagePickerFragment;
import com.norrovel.dating.imagepicker.fragment.FaceBookImagePickerFragment;
import com.norrovel.dating.imagepicker.fragment.InatagramImagePickerFragment;
import com.norrovel.dating.imagepicker.fragment.LocalImagePickerFragment;
import com.norrovel.dating.lib.activity.ImageSelectorActivity;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.bean.profile.UserBean;
import com.norrovel.dating.lib.corepage.CorePageManager;
import com.norrovel.dating.lib.event.ImageClipEvent;
import com.norrovel.dating.lib.event.PhotoUploadSuccessEvent;
import com.shizhefei.view.indicator.FixedIndicatorView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import stubs.backend.Store;
import stubs.backend.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class ImageGridActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every picker a test opened, so tearDown can pause, stop and destroy each one.
     */
    private final List<ActivityController<ImageGridActivity>> pickers = new ArrayList<>();
    private StubBackend backend;

    /** Hears the sign-up's clip event. */
    public static class ClipCatcher {
        /**
         * The last event heard; null if none was posted while this catcher was registered.
         */
        ImageClipEvent event;

        @Subscribe
        public void onClip(ImageClipEvent clip) {
            event = clip;
        }
    }

    /** Notes the picker's result when the upload's success closes it. */
    public static class ResultAtClose {
        Activity picker;
        /**
         * Stays null unless the picker was already finishing when the upload event arrived; the
         * boxed type keeps that case apart from a result code of 0.
         */
        Integer resultCode;

        @Subscribe
        public void onUploaded(PhotoUploadSuccessEvent event) {
            // The result is read only if the picker is finishing at that moment, so a result set
            // later is not seen.
            if (picker.isFinishing()) {
                resultCode = shadowOf(picker).getResultCode();
            }
        }
    }

    @Before
    public void setUp() throws IOException {
        backend = TestSupport.startBackend();
        // Granted before any picker opens, since the local tab lists device photos from the
        // MediaStore.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        for (ActivityController<ImageGridActivity> picker : pickers) {
            // Ends each activity's lifecycle inside the test, before the backend stops.
            picker.pause().stop().destroy();
        }
        backend.stop();
    }

    /** A photo on the device: a PNG entered in the MediaStore. */
    private String devicePhoto(String name, int width, int height) throws IOException {
        ContentValues values = new ContentValues();
        // Only the display name is given; the file path is read back from the DATA column of the
        // inserted row.
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        File file;
        // insert returns the new row's URI, which is queried straight away for its DATA path.
        try (Cursor cursor = app.getContentResolver().query(app.getContentResolver().insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values), new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            cursor.moveToFirst();
            file = new File(cursor.getString(0));
        }
        // The folders are created first, because FileOutputStream opens the file only if its
        // parent directory exists.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(TestSupport.png(width, height));
        }
        return file.getPath();
    }

    /** Signs the account in as the app keeps its user. */
    private Store.Account signIn(Store.Account account) {
        // Creates a session in the stub store, then saves the user JSON the backend would send, as
        // the app's UserBean.
        backend.store.newSession(account);
        Gson gson = new Gson();
        // Round-tripped through Gson: whatever userJson returns is turned into JSON and read back
        // with Gson's field mapping.
        App.saveUser(gson.fromJson(gson.toJson(backend.store.userJson(account)), UserBean.class));
        return account;
    }

    private ImageGridActivity openPicker(Bundle extras) {
        // Built by page name, as the app opens the picker; extras may be null.
        Intent intent = CorePageManager.getInstance().getPageIntent(app, "ImageGridActivity", extras);
        pickers.add(Robolectric.buildActivity(ImageGridActivity.class, intent).setup());
        // Idles so the tabs' first loads are handled before the test reads them.
        idle();
        return pickers.get(pickers.size() - 1).get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T extends Fragment> T page(ImageGridActivity picker, Class<T> type) {
        // Returns the first fragment of that type and fails the test if the tab's fragment was
        // never added.
        for (Fragment fragment : picker.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no page " + type);
    }

    private static View cell(BaseImagePickerFragment page, int position) {
        // Idles first so pending adapter updates are bound; a view holder exists only for a
        // laid-out position.
        idle();
        return ((RecyclerView) page.getView().findViewById(R.id.rvImages)).findViewHolderForAdapterPosition(position).itemView;
    }

    private static void pick(BaseImagePickerFragment page, int position) {
        // checkView is the cell's selection box; a click on the cell itself acts differently (cell
        // 0 opens the camera).
        cell(page, position).findViewById(R.id.checkView).performClick();
        idle();
    }

    private static List<String> pickedPaths() {
        List<String> paths = new ArrayList<>();
        // The shared selection that picks from every tab end up in.
        for (ImageItem item : ImagePicker.getInstance().getSelectedImages()) {
            paths.add(item.path);
        }
        return paths;
    }

    private static InstagramImagePickerOauthActivity openInstagramLogin(Intent intent) {
        return Robolectric.buildActivity(InstagramImagePickerOauthActivity.class, intent).setup().get();
    }

    /** The log-in screen's web view reaches the redirect. */
    private static InstagramImagePickerOauthActivity redirect(InstagramImagePickerOauthActivity oauth, String url) {
        WebView web = oauth.findViewById(R.id.instag_web_oauth);
        // Calls the client directly with the redirect URL, as if the page had navigated there; the
        // activity is expected to finish.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
        TestSupport.waitFor(oauth::isFinishing);
        return oauth;
    }

    /** The Instagram tab connects the account: the user logs in on the page the web view loads. */
    private InatagramImagePickerFragment importInstagram(ImageGridActivity picker, Store.InstagramAccount account) throws IOException {
        ((FixedIndicatorView) picker.findViewById(R.id.mIndicatorView)).getItemView(1).performClick();
        InatagramImagePickerFragment instagram = page(picker, InatagramImagePickerFragment.class);
        instagram.getView().findViewById(R.id.btnConnect).performClick();
        // Connect starts the log-in activity for a result, and the test builds that activity from
        // the intent itself.
        ShadowActivity.IntentForResult started = shadowOf(picker).getNextStartedActivityForResult();
        InstagramImagePickerOauthActivity oauth = openInstagramLogin(started.intent);
        String page = shadowOf((WebView) oauth.findViewById(R.id.instag_web_oauth)).getLastLoadedUrl();
        assertTrue(page, page.startsWith(backend.baseUrl() + "instagram/oauth/authorize?client_id="));
        // The test acts as the browser: it posts the name and password without following
        // redirects, so the Location header holds the URL the web view would reach.
        HttpURLConnection login = (HttpURLConnection) new URL(page).openConnection();
        login.setInstanceFollowRedirects(false);
        login.setDoOutput(true);
        login.getOutputStream().write(("username=" + account.username + "&password=" + account.password).getBytes());
        redirect(oauth, login.getHeaderField("Location"));
        // Hands the log-in's result back to the picker, as the system does when it finishes.
        shadowOf(picker).receiveResult(started.intent, shadowOf(oauth).getResultCode(), shadowOf(oauth).getResultIntent());
        return instagram;
    }

    @Test
    public void signUpPickIsCroppedAndPostedAsClipEventAndClosesThePicker() throws IOException {
        // Two device photos give three cells: position 0 is the camera cell, positions 1 and 2 are
        // the photos.
        devicePhoto("one.png", 300, 200);
        devicePhoto("two.png", 300, 200);
        Bundle extras = new Bundle();
        // Marks the sign-up flow: the crop result is posted as an ImageClipEvent, and both the
        // crop screen and the picker close.
        extras.putBoolean("from_register_page", true);
        ImageGridActivity picker = openPicker(extras);
        View tab = ((FixedIndicatorView) picker.findViewById(R.id.mIndicatorView)).getItemView(0);
        assertEquals("Photo", ((TextView) tab.findViewById(R.id.tvTitleIndicator)).getText());
        LocalImagePickerFragment local = page(picker, LocalImagePickerFragment.class);
        assertEquals(3, local.getmRecyclerAdapter().getItemCount());

        pick(local, 2);
        // A pick shows the bottom display bar with one item and hides the guide.
        assertEquals(View.VISIBLE, picker.findViewById(R.id.llDisplay).getVisibility());
        assertEquals(View.GONE, picker.findViewById(R.id.guid_layout).getVisibility());
        assertEquals(1, ((RecyclerView) picker.findViewById(R.id.uploadRecyclerView)).getAdapter().getItemCount());
        TestSupport.click(picker.findViewById(R.id.tvUpload));
        ImageSelectorActivity crop = TestSupport.openNext(picker, ImageSelectorActivity.class);
        ClipCatcher catcher = new ClipCatcher();
        // Registered only around the Use click, so only this crop's event is caught.
        EventBus.getDefault().register(catcher);
        crop.findViewById(R.id.tvSelectorUse).performClick();
        idle();
        EventBus.getDefault().unregister(catcher);

        assertEquals(local.getmRecyclerAdapter().getItem(2).path, catcher.event.getImagePath());
        // The 300×200 image is kept whole and cropped to a square of its short side, 200×200.
        assertEquals(300, catcher.event.getClipData().getBitmap().getWidth());
        assertEquals(200, catcher.event.getClipData().getCropBitmap().getWidth());
        assertEquals(200, catcher.event.getClipData().getCropBitmap().getHeight());
        assertTrue(crop.isFinishing());
        assertTrue(picker.isFinishing());
    }

    @Test
    public void mainPickIsUploadedToTheAlbumAndATooSmallOneGets122() throws IOException {
        // Signed in so the upload has a session and an account whose pictures it fills.
        Store.Account account = signIn(backend.store.addAccount("anna", "anna@example.com", "secret"));
        String small = devicePhoto("small.png", 60, 60);
        devicePhoto("big.png", 300, 200);
        ImageGridActivity picker = openPicker(null);
        LocalImagePickerFragment local = page(picker, LocalImagePickerFragment.class);
        // No grid order is assumed for the two photos, so the small one's position is looked up.
        int smallAt = local.getmRecyclerAdapter().getItem(1).path.equals(small) ? 1 : 2;

        pick(local, smallAt);
        TestSupport.click(picker.findViewById(R.id.tvUpload));
        ImageSelectorActivity crop = TestSupport.openNext(picker, ImageSelectorActivity.class);
        crop.findViewById(R.id.tvSelectorUse).performClick();
        // The too-small message comes in a dialog; the wait lasts until that dialog has a
        // tvAlertMsg view.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tvAlertMsg) != null);
        // A 60×60 photo is refused: nothing reaches the store and the picker stays open.
        assertEquals(app.getString(R.string.image_selector_small),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvAlertMsg)).getText().toString());
        assertTrue(account.pictures.isEmpty());
        assertFalse(picker.isFinishing());
        crop.finish();

        // 3 - smallAt picks the other photo: position 2 if the small one is at 1, and 1 if it is
        // at 2.
        pick(local, 3 - smallAt);
        TestSupport.click(picker.findViewById(R.id.tvUpload));
        crop = TestSupport.openNext(picker, ImageSelectorActivity.class);
        crop.findViewById(R.id.tvSelectorUse).performClick();
        // The upload's success closes the picker; the store's new picture id must match the first
        // picture in the saved user's profile.
        TestSupport.waitFor(picker::isFinishing);
        assertEquals(1, account.pictures.size());
        assertEquals(account.pictures.get(0).item_id, App.getCurrentUser().getComplete_profile_info().getPictures().get(0).getItem_id());
    }

    @Test
    public void cameraPhotoBecomesTheOnlyPick() throws IOException {
        devicePhoto("one.png", 300, 200);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ImageGridActivity picker = openPicker(null);
        LocalImagePickerFragment local = page(picker, LocalImagePickerFragment.class);
        // A prior pick, which the camera photo should replace.
        pick(local, 1);

        // Cell 0 is the camera cell; with CAMERA and WRITE_EXTERNAL_STORAGE granted it starts
        // capture with request code 1001.
        TestSupport.click(cell(local, 0));
        ShadowActivity.IntentForResult camera = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(1001, camera.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        File taken = ImagePicker.getInstance().getTakeImageFile();
        // No camera runs, so the test writes the PNG to the file ImagePicker chose for the capture
        // before returning RESULT_OK.
        try (OutputStream out = new FileOutputStream(taken)) {
            out.write(TestSupport.png(400, 300));
        }
        shadowOf(picker).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // The camera photo replaces the earlier pick instead of joining it.
        assertEquals(List.of(taken.getPath()), pickedPaths());
    }

    @Test
    public void instagramPhotosAreListedAndUploadedFromTheirUrlFirstInTheAlbum() throws IOException {
        Store.Account account = backend.store.addAccount("anna", "anna@example.com", "secret");
        // An existing picture with id "1" lets the test see the new upload placed ahead of it.
        Store.Picture earlier = new Store.Picture();
        earlier.item_id = "1";
        account.pictures.add(earlier);
        signIn(account);
        Store.InstagramAccount instagram = backend.store.addInstagramAccount("anna.ins", "insecret");
        // serve publishes the bytes under a path and returns their URL; one single-image entry
        // plus one two-image entry make three cells.
        String single = backend.serve("ins/a.png", TestSupport.png(150, 150));
        instagram.media.add(List.of(single));
        instagram.media.add(List.of(backend.serve("ins/b.png", TestSupport.png(150, 150)), backend.serve("ins/c.png", TestSupport.png(150, 150))));
        ImageGridActivity picker = openPicker(null);

        InatagramImagePickerFragment page = importInstagram(picker, instagram);
        assertEquals(3, page.getmRecyclerAdapter().getItemCount());
        assertEquals(single, page.getmRecyclerAdapter().getItem(0).path);
        pick(page, 0);
        TestSupport.click(picker.findViewById(R.id.tvUpload));
        // Uploaded from its URL: the album grows to two pictures, and the new one is first, ahead
        // of "1".
        TestSupport.waitFor(() -> picker.isFinishing() && account.pictures.size() == 2 && !"1".equals(account.pictures.get(0).item_id));
        assertEquals(account.pictures.get(0).item_id, App.getCurrentUser().getComplete_profile_info().getPictures().getFirst().getItem_id());
    }

    @Test
    public void instagramPickGoesToTheExtraAlbumTheCallerNames() throws IOException {
        Store.Account account = signIn(backend.store.addAccount("anna", "anna@example.com", "secret"));
        Store.InstagramAccount instagram = backend.store.addInstagramAccount("anna.ins", "insecret");
        instagram.media.add(List.of(backend.serve("ins/a.png", TestSupport.png(150, 150))));
        Bundle extras = new Bundle();
        // ImageSelectorCallFrom 9: the upload is expected under key "9" in extra_pictures, with
        // pictures left empty.
        extras.putInt("ImageSelectorCallFrom", 9);
        ImageGridActivity picker = openPicker(extras);
        ResultAtClose close = new ResultAtClose();
        close.picker = picker;
        // Registered before the upload so the event is heard while the picker closes; unregistered
        // in finally even if the wait fails.
        EventBus.getDefault().register(close);

        pick(importInstagram(picker, instagram), 0);
        try {
            TestSupport.click(picker.findViewById(R.id.tvUpload));
            TestSupport.waitFor(picker::isFinishing);
        } finally {
            EventBus.getDefault().unregister(close);
        }
        // RESULT_OK was already set when the success event arrived.
        assertEquals(Integer.valueOf(Activity.RESULT_OK), close.resultCode);
        assertEquals(1, account.extraPictures.size());
        assertTrue(account.pictures.isEmpty());
        assertEquals(1, App.getCurrentUser().getComplete_profile_info().getExtra_pictures().get("9").size());
    }

    @Test
    public void urlUploadWithoutTheServerToastsAndClosesTheProgress() throws IOException {
        signIn(backend.store.addAccount("anna", "anna@example.com", "secret"));
        Store.InstagramAccount instagram = backend.store.addInstagramAccount("anna.ins", "insecret");
        instagram.media.add(List.of(backend.serve("ins/a.png", TestSupport.png(150, 150))));
        ImageGridActivity picker = openPicker(null);
        pick(importInstagram(picker, instagram), 0);

        // Stopping the backend after the Instagram pick makes the URL upload fail: the
        // upload_failed toast shows, the progress dialog is dismissed and the picker stays open.
        backend.stop();
        TestSupport.click(picker.findViewById(R.id.tvUpload));
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.upload_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(picker.isFinishing());
    }

    @Test
    public void instagramWithoutMediaCancelsAndABadTokenToastsAndCloses() {
        // No picker is involved: the log-in activity is started directly with
        // ImageSelectorCallFrom 2.
        Intent intent = new Intent(app, InstagramImagePickerOauthActivity.class).putExtra("ImageSelectorCallFrom", 2);
        // The redirect the activity is expected to catch: the website_home string followed by
        // "#access_token=" and the token.
        String redirect = app.getString(R.string.website_home) + "#access_token=";
        Store.InstagramAccount empty = backend.store.addInstagramAccount("empty", "insecret");
        // A valid token for an account with no media ends in RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(redirect(openInstagramLogin(intent), redirect + empty.token)).getResultCode());

        // A token the backend does not know leads to the login-failed toast.
        redirect(openInstagramLogin(intent), redirect + "not-a-token");
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.user_center_tips_instagream_login_failed), ShadowToast.getTextOfLatestToast());

        // Reset so the last toast must come from this case; with the backend stopped, even a valid
        // token gives the same failure toast.
        ShadowToast.reset();
        backend.stop();
        redirect(openInstagramLogin(intent), redirect + empty.token);
        assertEquals(app.getString(R.string.user_center_tips_instagream_login_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void singlePickKeepsOneMarkAfterTheGridIsScrolled() throws IOException {
        // Sixty photos make the grid long enough that scrolling to its end recycles the first
        // cells' views.
        for (int i = 0; i < 60; i++) {
            devicePhoto("p" + i + ".png", 10, 10);
        }
        LocalImagePickerFragment local = page(openPicker(null), LocalImagePickerFragment.class);
        RecyclerView grid = local.getView().findViewById(R.id.rvImages);
        pick(local, 1);
        // Scrolling away and back rebinds cells with recycled views, which must not carry the
        // first pick's mark.
        grid.scrollToPosition(60);
        idle();
        grid.scrollToPosition(0);
        idle();
        pick(local, 2);
        int marks = 0;
        // Starts at child 1, as child 0 is the camera cell when the grid is at the top.
        for (int i = 1; i < grid.getChildCount(); i++) {
            marks += grid.getChildAt(i).findViewById(R.id.rl_select).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        // Exactly one visible mark: the single pick survives view recycling.
        assertEquals(1, marks);
    }

    @Test
    public void switchingSourceDropsTheEarlierPickAndItsBadge() throws IOException {
        devicePhoto("one.png", 300, 200);
        Store.InstagramAccount instagram = backend.store.addInstagramAccount("anna.ins", "insecret");
        String url = backend.serve("ins/a.png", TestSupport.png(150, 150));
        instagram.media.add(List.of(url));
        ImageGridActivity picker = openPicker(null);
        LocalImagePickerFragment local = page(picker, LocalImagePickerFragment.class);
        pick(local, 1);
        // Kept so its badge can be checked after the switch to Instagram.
        View localCell = cell(local, 1);
        assertEquals(View.VISIBLE, localCell.findViewById(R.id.rl_select).getVisibility());

        pick(importInstagram(picker, instagram), 0);
        // The Instagram pick replaces the local one in the shared selection.
        assertEquals(List.of(url), pickedPaths());
        // The local cell's badge is hidden and its check box shown again.
        assertEquals(View.GONE, localCell.findViewById(R.id.rl_select).getVisibility());
        assertEquals(View.VISIBLE, localCell.findViewById(R.id.cb_check).getVisibility());
    }

    @Test
    public void facebookTabListsTheLoggedInAccountsPhotos() throws IOException {
        Store.FacebookAccount facebook = backend.store.addFacebookAccount("anna@example.com", "fbsecret");
        facebook.photos.add(backend.serve("fb/a.png", TestSupport.png(150, 150)));
        // No connect step here: a current AccessToken with the stub account's token is set before
        // the picker opens.
        AccessToken.setCurrentAccessToken(new AccessToken(facebook.token));
        try {
            FaceBookImagePickerFragment page = page(openPicker(null), FaceBookImagePickerFragment.class);
            // The tab's adapter appears only after the photo list is answered, so it is polled
            // for.
            TestSupport.waitFor(() -> page.getmRecyclerAdapter() != null);
            pick(page, 0);
            assertEquals(facebook.photos, pickedPaths());
            // The picked Facebook item carries sourceType 2.
            assertEquals(2, ImagePicker.getInstance().getSelectedImages().get(0).sourceType);
        } finally {
            // Cleared in finally so the token does not carry over into later tests in the same
            // process.
            AccessToken.setCurrentAccessToken(null);
        }
    }
}
