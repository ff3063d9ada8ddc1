/*
 * Walks the sign-up flow of SignRegisterActivity, opened from the splash the way a user reaches
 * it, against a stub backend. The activity holds one fragment per step in mFragmentsList. The
 * helpers find the visible step and type or pick into its views, next() presses Continue and waits
 * for the step to change, and walk() answers each step with valid input up to a chosen step or to
 * the end. Tests then check the shared RegisterBean, the account the store received and what was
 * started. Variants come from overridden boolean resources, a rewritten page table and
 * Facebook-prefilled entry.
 */
package com.norrovel.dating.sign.activity;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.norrovel.dating.TestApp;
import com.norrovel.dating.TestSupport;
import com.norrovel.dating.lib.app.App;
import com.norrovel.dating.lib.baseenum.PermissionEnum;
import com.norrovel.dating.lib.corepage.CorePageManager;
import com.norrovel.dating.lib.dialog.LocationChooseDialog;
import com.norrovel.dating.lib.event.ImageClipEvent;
import com.norrovel.dating.lib.mustache.manager.MustacheManager;
import com.norrovel.dating.lib.view.datepicker.DateChooseView;
import com.norrovel.dating.sign.R;
import com.norrovel.dating.sign.activity.leo.SignRegisterActivityLeo;
import com.norrovel.dating.sign.dialog.DatePickerDialog;
import com.norrovel.dating.sign.fragment.*;
import com.norrovel.dating.sign.model.RegisterBean;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.StringReader;
import java.time.LocalDate;
import java.time.Period;

import stubs.backend.Store;
import stubs.backend.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class SignRegisterActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The steps' answers are read back from this shared RegisterBean instance.
     */
    private final RegisterBean bean = RegisterBean.getInstance();
    private StubBackend backend;
    private SignRegisterActivity activity;

    @Before
    public void setUp() throws IOException {
        backend = TestSupport.startBackend();
        // Clears the selected disability option on the MustacheManager instance, so a choice from
        // an earlier test does not carry over.
        MustacheManager.getInstance().getDisability().selected = null;
    }

    @After
    public void tearDown() {
        backend.stop();
        // The photo step stays subscribed while its page lives; the bus outlives the test.
        EventBus.getDefault().unregister(activity.mFragmentsList.get(activity.uploadPhotoPageIndex));
    }

    /** The Register page (of the page table's class) as the splash opens it, on a phone in Los Angeles. */
    private void open(Class<? extends SignRegisterActivity> type) {
        // Location and permissions are set before the splash opens, so the location step can find
        // the place from GPS without a dialog.
        locateAt(34.06, -118.25);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage("com.norrovel.dating");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        // The agreement is accepted first; without it Register only shows a toast and opens
        // nothing.
        splash.findViewById(R.id.fragmentWarn).performClick();
        splash.findViewById(R.id.btnRegister).performClick();
        // The type must be the class the page table maps Register to; the leo test rewrites the
        // table before passing its subclass.
        activity = TestSupport.openNext(splash, type);
        idle();
    }

    private void locateAt(double latitude, double longitude) {
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /**
     * Runs the main looper's queued tasks, so posted work such as dialogs and step changes has
     * happened before the next check.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The step the user sees. */
    private BaseSignRegisterFragment step() {
        // The visible step is the fragment whose user-visible hint is set; null is returned only
        // when none is, and callers assume a step is showing.
        for (BaseSignRegisterFragment fragment : activity.mFragmentsList) {
            if (fragment.getUserVisibleHint()) {
                return fragment;
            }
        }
        return null;
    }

    private <V extends View> V view(int id) {
        // Looks the id up inside the visible step's view, so the same id reaches a different
        // widget on each step.
        return step().getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * Replaces the whole text of the visible step's input field.
     */
    private void type(String text) {
        ((EditText) view(R.id.et_input)).setText(text);
    }

    private String error() {
        // Returns null while the error line is hidden, which lets tests wait for error() != null
        // after an asynchronous backend check.
        return view(R.id.tv_error).getVisibility() == View.VISIBLE ? text(R.id.tv_error) : null;
    }

    /** Continues and waits for the next step (or the end). */
    private void next() {
        BaseSignRegisterFragment from = step();
        TestSupport.click(view(R.id.bt_next));
        // Use only with input the step accepts: a refused step neither changes nor finishes, so
        // the wait's condition stays false.
        TestSupport.waitFor(() -> step() != from || activity.isFinishing());
    }

    private void pickGender(int position) {
        GridView grid = view(R.id.gvGender);
        // Builds the tile at that position through the adapter and clicks its lnlGender view.
        grid.getAdapter().getView(position, null, grid).findViewById(R.id.lnlGender).performClick();
    }

    private static AlertDialog pickItems(int... positions) {
        // Works on the latest dialog, so call it only after the picker has opened; positions are
        // clicked in order, then the looper runs.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        for (int position : positions) {
            shadowOf(dialog).clickOnItem(position);
        }
        idle();
        return dialog;
    }

    private static void pickMany(int... positions) {
        // For multi-choice lists: the positions are checked, then the positive button confirms
        // them.
        pickItems(positions).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Picks country, state and city in the place dialog. */
    private static void pickPlace(int... positions) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The place dialog's list is the first child of its content view; each click moves one
        // level down, country then state then city, and the last click closes the dialog.
        ListView list = (ListView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        for (int position : positions) {
            list.performItemClick(null, position, position);
        }
        assertFalse(dialog.isShowing());
    }

    private static void postCrop() {
        // Posts the event the cropper sends, with a path and a 400 by 400 bitmap as both clip
        // images, which the photo step takes as the chosen photo.
        Bitmap photo = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        EventBus.getDefault().post(new ImageClipEvent("/sdcard/photo.jpg", new ImageClipEvent.ClipData(photo, photo)));
    }

    /** Answers every step with good input until a step of that class shows (null: to the end). */
    private void walk(Class<?> until) {
        // With until null the class never matches, so the loop ends only when the activity
        // finishes after the last step.
        while (!activity.isFinishing() && step().getClass() != until) {
            BaseSignRegisterFragment step = step();
            if (step instanceof SignRegisterFragmentEmail) {
                type("bob@example.com");
            } else if (step instanceof SignRegisterFragmentPassWord) {
                type("secret1");
            } else if (step instanceof SignRegisterFragmentNickname) {
                type("bobby");
            } else if (step instanceof SignRegisterFragmentGender) {
                tags(0);
            } else if (step instanceof SignRegisterFragmentLookingFor) {
                tags(2);
            } else if (step instanceof SignRegisterFragmentAnnualncome) {
                // Income and living-with answers are picked from list dialogs opened by tapping
                // their input rows.
                TestSupport.click(view(R.id.cl_input));
                pickItems(2);
            } else if (step instanceof SignRegisterFragmentLivingWith) {
                TestSupport.click(view(R.id.tvContent));
                pickMany(0, 3);
            } else if (step instanceof SignRegisterFragmentLocation) {
                // The location step has no input: it waits until the GPS lookup fills the city.
                TestSupport.waitFor(() -> bean.getCity() != null);
            } else if (step instanceof SignRegisterFragmentUploadPhoto) {
                postCrop();
            }
            // Steps with no branch here, such as the birthday, continue with their prefilled
            // value.
            next();
        }
    }

    @Test
    public void wholeSignUpCreatesTheAccountSavesTheUserAndOpensMain() {
        open(SignRegisterActivity.class);
        // The default page table gives ten steps.
        assertEquals(10, activity.mFragmentsList.size());
        walk(null);

        assertTrue(activity.isFinishing());
        Store.Account account = backend.store.byLogin("bob@example.com");
        assertEquals("bobby", account.username);
        assertEquals("secret1", account.password);
        assertEquals("1", account.gender);
        assertEquals("4", account.lookingfor);
        // The birthday starts one day past 18 years ago and is stored as year-month-day without
        // zero padding; a month of 3 and a day of 5 end the string with "-3-5".
        LocalDate birthday = LocalDate.now().minusYears(18).minusDays(1);
        assertEquals(birthday.getYear() + "-" + birthday.getMonthValue() + "-" + birthday.getDayOfMonth(), account.birthday);
        assertEquals("3", account.income);
        assertEquals("9", account.live_with);
        assertEquals("Los Angeles", account.city);
        assertEquals("California", account.state_name);
        assertTrue(account.photo.length > 0);
        assertEquals(account.session_id, App.getCurrentUser().getSession_id());
        assertEquals("com.norrovel.dating.basic.main.MainActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // After sign-up the app also starts the chat connection service with the LOGIN start type.
        Intent chat = shadowOf(app).getNextStartedService();
        assertEquals("com.norrovel.dating.message.service.IMConnectionService", chat.getComponent().getClassName());
        assertEquals("LOGIN", chat.getCharSequenceExtra("EXTRA_START_LOGIN_SERVICE_TYPE").toString());
    }

    @Test
    public void emailStepRefusesEmptyBadAndRegisteredAddressesWhoseLinkOpensLogin() {
        backend.store.addAccount("carol", "carol@example.com", "secret1");
        open(SignRegisterActivity.class);
        TestSupport.click(view(R.id.bt_next));
        assertEquals("E-mail address is required.", error());
        type("bob@example");
        TestSupport.click(view(R.id.bt_next));
        assertEquals(app.getString(R.string.tips_email_format_invalid), error());
        walk(SignRegisterFragmentPassWord.class);
        assertEquals("bob@example.com", bean.getEmail());

        // Back from the password step returns to the e-mail step and its field.
        activity.onBackPressed();
        type("carol@example.com");
        TestSupport.click(view(R.id.bt_next));
        // Only the backend knows the address is registered, so the test waits for the error to
        // appear.
        TestSupport.waitFor(() -> error() != null);
        assertEquals(app.getString(R.string.tips_email_already_exists), error());
        TextView message = view(R.id.tv_error);
        Spanned text = (Spanned) message.getText();
        // The error holds one link; clicking it opens login prefilled with the address and
        // finishes registration.
        ClickableSpan link = text.getSpans(0, text.length(), ClickableSpan.class)[0];
        assertEquals(app.getString(R.string.tips_email_exists_log_in),
                text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString());
        link.onClick(message);
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.norrovel.dating.sign.activity.LoginActivity", login.getComponent().getClassName());
        assertEquals("carol@example.com", login.getStringExtra("username"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void passwordAndNicknameStepsFilterAndCheckTheirInput() {
        backend.store.addAccount("taken", "taken@example.com", "secret1");
        open(SignRegisterActivity.class);
        walk(SignRegisterFragmentPassWord.class);
        EditText input = view(R.id.et_input);
        // The filter drops the appended space, so the text stays "abc", which is too short to
        // enable Continue; pressing it anyway shows the too-short message.
        input.setText("abc");
        input.append(" ");
        assertEquals("abc", input.getText().toString());
        assertFalse(view(R.id.bt_next).isClickable());
        TestSupport.click(view(R.id.bt_next));
        assertEquals(app.getString(R.string.tips_password_less), error());
        // A space inside text set in one go is kept, and the blank-space rule then refuses it.
        input.setText("abc def");
        TestSupport.click(view(R.id.bt_next));
        assertEquals(app.getString(R.string.tips_password_blank), error());
        // The field keeps at most 20 characters, so 26 letters are cut to 20.
        input.setText("abcdefghijklmnopqrstuvwxyz");
        assertEquals(20, input.length());
        walk(SignRegisterFragmentNickname.class);

        input = view(R.id.et_input);
        // Text set whole with a disallowed character is cleared entirely, while an appended '#' or
        // space is simply dropped.
        input.setText("bo!b");
        assertEquals("", input.getText().toString());
        input.setText("bob");
        input.append("#");
        input.append(" ");
        assertEquals("bob", input.getText().toString());
        input.setText("ab");
        TestSupport.click(view(R.id.bt_next));
        assertEquals(app.getString(R.string.tips_nickname_Less), error());
        // The name passes the local checks but the backend holds it, so the error arrives
        // asynchronously.
        input.setText("taken");
        TestSupport.click(view(R.id.bt_next));
        TestSupport.waitFor(() -> error() != null);
        assertEquals("The username taken is taken.", error());
        walk(SignRegisterFragmentAge.class);

        // The e-mail may not be the username's address; back from the first step leaves.
        activity.onBackPressed();
        activity.onBackPressed();
        activity.onBackPressed();
        type("bobby@example.com");
        // This refusal comes at once, so no wait is needed before reading the error.
        TestSupport.click(view(R.id.bt_next));
        assertEquals("Username and email address can't be the same.", error());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void birthdayStartsPastTheMinimumAgeAndShowsThePickedDate() {
        open(SignRegisterActivity.class);
        walk(SignRegisterFragmentAge.class);
        assertEquals(app.getString(R.string.tips_birthday_text), text(R.id.tv_title));
        LocalDate start = LocalDate.now().minusYears(18).minusDays(1);
        // The field shows month / day / year without zero padding, starting from the same date the
        // sign-up sends by default.
        assertEquals(start.getMonthValue() + " / " + start.getDayOfMonth() + " / " + start.getYear(), text(R.id.et_input));

        TestSupport.click(view(R.id.cl_input));
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        DateChooseView picker = dialog.getDatePicker();
        // getMonth is zero-based, hence the minus one here and the plus one below.
        assertEquals(start.getMonthValue() - 1, picker.getMonth());
        // Drags the month and year wheels up by one item each, as a finger does.
        for (View wheel : new View[]{picker.getChildAt(0), picker.getChildAt(2)}) {
            wheel.scrollBy(0, -wheel.getHeight() / 3);
        }
        LocalDate picked = LocalDate.of(picker.getYear(), picker.getMonth() + 1, picker.getDayOfMonth());
        // Moving the year wheel changes the year, and the field is updated while scrolling, before
        // Done is pressed.
        assertNotEquals(start.getYear(), picked.getYear());
        assertEquals(picked.getMonthValue() + " / " + picked.getDayOfMonth() + " / " + picked.getYear(), text(R.id.et_input));
        dialog.findViewById(R.id.ibDone).performClick();
        next();
        // Age is the whole years from the picked date to today, and age_month is the picked month
        // as text.
        assertEquals(Period.between(picked, LocalDate.now()).getYears(), bean.getAge());
        assertEquals(String.valueOf(picked.getMonthValue()), bean.getAge_month());
    }

    @Test
    @Config(application = GridGenderApp.class)
    public void genderGridGivesTheOppositeLookingForAndThePickersFillIncomeAndLivingWith() {
        open(SignRegisterActivity.class);
        walk(SignRegisterFragmentGender.class);
        assertFalse(view(R.id.bt_next).isClickable());
        assertEquals(View.GONE, view(R.id.mFlowLayout).getVisibility());
        pickGender(1);
        next();
        // Position 1 stores gender 2, and without a default looking-for the step fills looking-for
        // with 1.
        assertEquals(2, bean.getGender());
        assertEquals(1, bean.getLookingfor());
        pickGender(2);
        next();
        assertEquals(1, bean.getLookingfor());

        assertFalse(view(R.id.bt_next).isClickable());
        TestSupport.click(view(R.id.cl_input));
        pickItems(3);
        // The stored key is one more than the position: 3 gives "4" here, and walk's 2 gives "3".
        assertEquals("4", bean.getIncome());
        assertEquals("Over $100,000", text(R.id.et_input));
        assertTrue(view(R.id.bt_next).isClickable());
        next();

        TestSupport.click(view(R.id.tvContent));
        pickMany(1, 2);
        assertEquals("Kids;Prefer not to say", text(R.id.tvContent));
        // liveWithTotal holds the keys of the checked options, and no toast appears for this pick.
        assertEquals(6, bean.liveWithTotal);
        assertNull(ShadowToast.getLatestToast());
        assertTrue(view(R.id.bt_next).isClickable());
        // Reopened with the picks checked: unchecking "Kids" leaves the answer that stays private.
        TestSupport.click(view(R.id.tvContent));
        pickMany(1);
        assertEquals(4, bean.liveWithTotal);
        assertEquals(app.getString(R.string.tips_display_living_with), ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(application = GridLookingForApp.class)
    public void lookingForGridWithTheDefaultFlagStoresThePickedKey() {
        open(SignRegisterActivity.class);
        walk(SignRegisterFragmentGender.class);
        pickGender(0);
        next();
        pickGender(2);
        next();
        assertEquals(4, bean.getLookingfor());
    }

    /** The app built with the grid of genders and no default looking-for. */
    public static class GridGenderApp extends TestApp {
        /**
         * Built on first use and reused, so every getResources call returns the same wrapper.
         */
        private Resources resources;

        /**
         * Flags listed here read as false; every other boolean comes from the real resources.
         */
        protected boolean isOff(int id) {
            return id == R.bool.sign_up_gender_more_than_three || id == R.bool.register_has_default_looking_for_gender;
        }

        @Override
        public Resources getResources() {
            if (resources == null) {
                Resources base = super.getResources();
                resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                    @Override
                    public boolean getBoolean(int id) {
                        // A listed id returns false without reading the resource; any other id is
                        // read normally.
                        return !isOff(id) && super.getBoolean(id);
                    }
                };
            }
            return resources;
        }
    }

    /** The grid of genders with the default looking-for. */
    public static class GridLookingForApp extends GridGenderApp {
        @Override
        protected boolean isOff(int id) {
            // Keeps the default looking-for flag on and turns off only the more-than-three flag.
            return id == R.bool.sign_up_gender_more_than_three;
        }
    }

    private void tags(int... positions) {
        // Taps flow-layout tags by child position on the visible step.
        for (int position : positions) {
            ((ViewGroup) view(R.id.mFlowLayout)).getChildAt(position).performClick();
        }
    }

    @Test
    public void flowLayoutGendersTakeTheDefaultLookingForAndSumThePickedKeys() {
        open(SignRegisterActivity.class);
        walk(SignRegisterFragmentGender.class);
        // By default the gender step uses the flow layout with three tags instead of the grid.
        assertEquals(View.GONE, view(R.id.ll_gender).getVisibility());
        assertEquals(3, ((ViewGroup) view(R.id.mFlowLayout)).getChildCount());
        tags(0, 2);
        next();
        assertEquals(4, bean.getGender());
        // Leaving the gender step sets looking-for to the default 3 before any tag on its own step
        // is tapped.
        assertEquals(3, bean.getLookingfor());

        // The repeated tap on the first tag checks how a second tap on the same tag counts toward
        // the summed key.
        tags(0, 1, 2, 0);
        next();
        assertEquals(6, bean.getLookingfor());
        activity.onBackPressed();
        // Back returns to the looking-for step with its picks kept, so Continue stays enabled.
        assertTrue(view(R.id.bt_next).isClickable());
    }

    @Test
    public void locationPickerOpensWithoutThePermissionAndFillsThePlaceChosen() {
        open(SignRegisterActivity.class);
        // Permissions are taken away and the last fix cleared after the splash opened, so the
        // location step has nothing to locate with.
        shadowOf(app).denyPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        walk(SignRegisterFragmentLocation.class);
        String[] permissions = {ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION};
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        assertFalse(view(R.id.bt_next).isClickable());
        // Delivering the denied result for the location request opens the place dialog instead of
        // leaving the step stuck.
        activity.onRequestPermissionsResult(PermissionEnum.LOCATION.getRequestCode(), permissions, denied);
        pickPlace(0, 0, 1);
        // The bean holds the place's city code, state name and zip, while the field shows the
        // display name with the state's short name.
        assertEquals("SFO", bean.getCity());
        assertEquals("California", bean.getStateName());
        assertEquals("94103", bean.getGps_zip());
        assertEquals("San Francisco, CA", text(R.id.et_input));
        assertTrue(view(R.id.bt_next).isClickable());

        // Again: the dialog, as a country is known; a place without a state short name.
        TestSupport.click(view(R.id.cl_input));
        activity.onRequestPermissionsResult(PermissionEnum.LOCATION.getRequestCode(), permissions, denied);
        pickPlace(1, 0, 0);
        assertEquals("HK", bean.getCountry());
        // For a place with no state short name, the field shows the city and the full state name.
        assertEquals("Central, Hong Kong Island", text(R.id.et_input));
    }

    @Test
    public void locationFoundByGpsIsTheBackendsNearestPlace() {
        open(SignRegisterActivity.class);
        // This fix replaces the one open() set, before the location step is reached.
        locateAt(22.3, 114.17);
        walk(SignRegisterFragmentLocation.class);
        TestSupport.waitFor(() -> bean.getCity() != null);
        // The city is the code of the backend's nearest place, and the latitude is kept as text.
        assertEquals("CEN", bean.getCity());
        assertEquals("22.3", bean.getGps_lat());
        assertEquals("Central, Hong Kong Island", text(R.id.et_input));
    }

    @Test
    public void gpsFarFromEveryPlaceOpensThePicker() {
        open(SignRegisterActivity.class);
        // A fix far from every place gives no match, so the step falls back to the place dialog.
        locateAt(0, 0);
        walk(SignRegisterFragmentLocation.class);
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof LocationChooseDialog);
        pickPlace(0, 1, 0);
        assertEquals("NYC", bean.getCity());
    }

    @Test
    public void photoStepOpensThePickerAndTakesAPhotoByUrlOrCrop() {
        open(SignRegisterActivity.class);
        walk(SignRegisterFragmentUploadPhoto.class);
        Button next = view(R.id.bt_next);
        assertEquals(app.getString(R.string.reg_btn_upload_photo), next.getText().toString());
        // Before a photo is chosen, Continue opens the image grid, marked as coming from
        // registration.
        next.performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.norrovel.dating.imagepicker.activity.ImageGridActivity", picker.getComponent().getClassName());
        assertTrue(picker.getBooleanExtra("from_register_page", false));

        postCrop();
        // A crop shows the photo, hides the add tile and relabels the button.
        assertEquals(View.VISIBLE, view(R.id.ivUploadPhoto).getVisibility());
        assertEquals(View.GONE, view(R.id.rl_add).getVisibility());
        assertEquals(app.getString(R.string.reg_continue), next.getText().toString());
        assertNotNull(bean.getPhotoBitmap());

        String url = backend.baseUrl() + "photos/bob.jpg";
        // A clip event with a URL and no bitmap replaces the cropped photo; registration then
        // sends the URL and no photo bytes.
        EventBus.getDefault().post(new ImageClipEvent(url, null));
        assertNull(bean.getPhotoBitmap());
        next();
        Store.Account account = backend.store.byLogin("bobby");
        assertEquals(url, account.picture_url);
        assertNull(account.photo);
    }

    @Test
    public void registerErrorAboutAFieldGoesBackToItsStep() {
        open(SignRegisterActivity.class);
        walk(SignRegisterFragmentUploadPhoto.class);
        // The nickname is taken only after its step has passed, so the refusal comes from the
        // final register call.
        backend.store.addAccount("bobby", "other@example.com", "secret1");
        postCrop();
        next();
        // The field error sends the user back to the nickname step with the backend's message.
        assertTrue(step() instanceof SignRegisterFragmentNickname);
        assertEquals("The username bobby is taken.", error());
        // The keyboard's action does not pass the disabled Continue.
        ((EditText) view(R.id.et_input)).onEditorAction(EditorInfo.IME_ACTION_NEXT);
        idle();
        assertTrue(step() instanceof SignRegisterFragmentNickname);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void leoVariantSignsUpWithItsEightSteps() throws IOException {
        // Reads the page table and rewrites the register entry's class name to the leo subclass,
        // so open() lands on SignRegisterActivityLeo. The finally block reloads the original table
        // because CorePageManager keeps it for later tests.
        String table = new String(app.getResources().openRawResource(R.raw.page_config).readAllBytes(), "UTF-8");
        CorePageManager.getInstance().loadPages(new StringReader(
                table.replace(".SignRegisterActivity\"", ".leo.SignRegisterActivityLeo\"")));
        try {
            open(SignRegisterActivityLeo.class);
            // Eight steps, with the location step at the index the activity records.
            assertEquals(8, activity.mFragmentsList.size());
            assertTrue(activity.mFragmentsList.get(activity.locationPageIndex) instanceof SignRegisterFragmentLocation);
            walk(null);
            Store.Account account = backend.store.byLogin("bobby");
            assertEquals("Los Angeles", account.city);
            // This flow leaves income empty while still sending looking-for and a photo.
            assertEquals("", account.income);
            assertEquals("4", account.lookingfor);
            assertTrue(account.photo.length > 0);
        } finally {
            CorePageManager.getInstance().loadPages(new StringReader(table));
        }
    }

    @Test
    public void facebookUserWithoutAccountSignsUpPrefilledAndLinked() {
        Store.FacebookAccount facebook = backend.store.addFacebookAccount("fay@example.com", "fbsecret");
        facebook.first_name = "Fayette";
        locateAt(34.06, -118.25);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestSupport.facebookLogin(splash, "fay@example.com", "fbsecret");
        // A Facebook login with no linked account starts registration; the test waits until that
        // start is queued.
        TestSupport.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        activity = TestSupport.openNext(splash, SignRegisterActivity.class);
        idle();
        // The e-mail step is prefilled from Facebook and offers the e-mail route in tv_other.
        assertEquals("fay@example.com", text(R.id.et_input));
        assertEquals("Register with your email", text(R.id.tv_other));
        next();
        walk(SignRegisterFragmentNickname.class);
        // The nickname step is prefilled with the Facebook first name.
        assertEquals("Fayette", text(R.id.et_input));
        next();
        walk(null);
        Store.Account account = backend.store.byLogin("fay@example.com");
        // The new account is linked to the Facebook account, and the saved user carries its token.
        assertEquals(facebook.id, account.facebook_id);
        assertEquals(facebook.token, App.getCurrentUser().getFacebookToken());
    }

    @Test
    public void facebookModeReachesEachStep() {
        // The extra alone puts the activity in Facebook mode, without a splash or a Facebook
        // login.
        Intent intent = new Intent(app, SignRegisterActivity.class).putExtra("extra_is_from_facebook_re", true);
        activity = Robolectric.buildActivity(SignRegisterActivity.class, intent).setup().get();
        walk(SignRegisterFragmentPassWord.class);
        assertEquals("Register with your email", text(R.id.tv_other));
        // In Facebook mode tv_other finishes the activity with result code 0, which is
        // RESULT_CANCELED.
        TestSupport.click(view(R.id.tv_other));
        assertTrue(activity.isFinishing());
        assertEquals(0, shadowOf(activity).getResultCode());
    }
}
