/*
 * Robolectric tests that drive EducationOfficialDocActivity through its views: the banner's page
 * count and dots, the look of the four tabs, sharing a card to a friend or to moments, and the
 * refused-permission and undrawable-card paths. Each test opens a fresh activity with open and
 * clicks through tap, which runs the work the click posted. awaitShare polls the main looper,
 * because the share sheet opens only after the image is written. The saved PNG is then read from
 * disk and compared with the card view and the source pictures.
 */
package com.raldator.educationofficialdoc.ui;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EducationOfficialDocViewTest {
    private EducationOfficialDocActivity activity;

    @Before
    public void forgetStorageRoots() throws Exception {
        // FileProvider keeps the roots it has read in a static cache, which outlives Robolectric's
        // storage folder of an earlier test.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // The field is private and static, hence setAccessible and get(null). Clearing it before
        // each test makes getUriForFile build its roots again from this test's storage folder.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * true grants both storage permissions on the application before the activity starts, so a
     * share tap goes straight to saving. false leaves them to be asked for.
     */
    private void open(boolean granted) {
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
        }
        // setup() runs the lifecycle through resume and makes the window visible, so the views are
        // laid out and have sizes.
        activity = Robolectric.buildActivity(EducationOfficialDocActivity.class).setup().get();
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
        // Idling the main looper runs whatever the click posted before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean shows(Drawable drawable, int res) {
        // Two drawables loaded from one resource share a constant state, so comparing it tells
        // which resource a view shows.
        return drawable.getConstantState() == activity.getDrawable(res).getConstantState();
    }

    private void assertBanner(int pages, int selectedDot) {
        // The page count is read from the pager's adapter and must equal the number of dots in
        // ll_point.
        assertEquals(pages, ((ViewPager) activity.findViewById(R.id.banner)).getAdapter().getCount());
        LinearLayout dots = activity.findViewById(R.id.ll_point);
        assertEquals(pages, dots.getChildCount());
        for (int i = 0; i < pages; i++) {
            ImageView dot = (ImageView) dots.getChildAt(i);
            // Exactly one dot, at selectedDot, shows the selected circle; every other dot shows
            // the normal one.
            assertEquals(i == selectedDot, shows(dot.getDrawable(), R.drawable.circle_s_edu));
            assertEquals(i != selectedDot, shows(dot.getDrawable(), R.drawable.circle_n_edu));
        }
    }

    private void assertTabs(int selected) {
        int[] tabs = {R.id.tv_1, R.id.tv_2, R.id.tv_3, R.id.tv_4};
        for (int i = 0; i < tabs.length; i++) {
            TextView tab = activity.findViewById(tabs[i]);
            boolean on = i == selected;
            assertTrue(shows(tab.getBackground(), on ? R.drawable.background_black_23_edu : R.drawable.background_none_edu));
            // getTextSize is in pixels, so 18 and 15 are compared as pixels within 0.01.
            assertEquals(on ? 18f : 15f, tab.getTextSize(), 0.01f);
            // getCurrentTextColor returns a packed ARGB int, compared here with opaque literals.
            assertEquals(on ? Color.WHITE : 0xff121418, tab.getCurrentTextColor());
        }
    }

    /** Runs the main looper until the share sheet opens, and returns the ACTION_SEND it wraps. */
    private Intent awaitShare() throws Exception {
        // Up to 500 rounds of 10 ms each, about five seconds, before failing.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Each call also removes the intent, so every started activity is seen once.
            Intent chooser = shadowOf(activity).getNextStartedActivity();
            if (chooser != null) {
                assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
                // The chooser carries the real ACTION_SEND in EXTRA_INTENT.
                Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
                assertEquals(Intent.ACTION_SEND, send.getAction());
                assertEquals("image/png", send.getType());
                return send;
            }
            Thread.sleep(10);
        }
        fail("no share sheet");
        // fail throws, so this return only completes the method.
        return null;
    }

    /** The image saved under fileName, after checking that send shares it by its content Uri. */
    private Bitmap sharedImage(Intent send, String fileName) throws IOException {
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The expected Uri fixes both the provider authority and the path that maps to the
        // channel's folder under Pictures.
        assertEquals("content://com.raldator.educationofficialdoc.fileprovider/pictures/educationofficialdoc/" + fileName, uri.toString());
        // Without the read grant, the receiving app could not open the content Uri.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Reads the file straight from disk, which checks that the bytes decode as an image.
        byte[] png = Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "Pictures/educationofficialdoc/" + fileName).toPath());
        return BitmapFactory.decodeByteArray(png, 0, png.length);
    }

    /** Drains the started activities (the system's permission screen among them): none is a share. */
    private void assertNothingShared() {
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            assertFalse(Intent.ACTION_CHOOSER.equals(started.getAction()));
        }
    }

    private int colourOf(int mipmap) {
        // The top-left pixel of a source picture, used as the colour expected where a card shows
        // that picture.
        return BitmapFactory.decodeResource(activity.getResources(), mipmap).getPixel(0, 0);
    }

    @Test
    public void opensOnFirstTab() {
        open(false);
        assertBanner(11, 0);
        assertTabs(0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvSecurity).getVisibility());
    }

    @Test
    public void switchingTabShowsItsCards() {
        open(false);
        ((ViewPager) activity.findViewById(R.id.banner)).setCurrentItem(4);
        tap(R.id.tv_3);
        // The tab index in assertTabs counts from 0, so tv_3 is index 2.
        assertBanner(10, 0);
        assertTabs(2);
        tap(R.id.tv_2);
        assertBanner(10, 0);
        assertTabs(1);
    }

    @Test
    public void swipingSelectsThePagesDot() {
        open(false);
        ((ViewPager) activity.findViewById(R.id.banner)).setCurrentItem(3);
        assertBanner(11, 3);
    }

    @Test
    public void sharesCardToFriend() throws Exception {
        open(true);
        tap(R.id.cl_friend);
        // The only dialog shown on the first share is the loading box.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        Bitmap image = sharedImage(awaitShare(), "style_edu_style9_0_1.png");
        View card = activity.findViewById(R.id.cl_share);
        // The saved image is the cl_share view captured at its laid-out size.
        assertEquals(card.getWidth(), image.getWidth());
        assertEquals(card.getHeight(), image.getHeight());
        // A pixel 10 px down the centre line must match the first card's picture, so the capture
        // holds the drawn picture.
        assertEquals(colourOf(R.mipmap.icon_src_1_edu), image.getPixel(card.getWidth() / 2, 10));
        // The loading box is closed by the time the share sheet opens.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        int dialogs = ShadowDialog.getShownDialogs().size();
        tap(R.id.cl_friend);
        // The second tap shares the same file again.
        Intent again = awaitShare();
        assertNull(again.getStringExtra(Intent.EXTRA_TEXT));
        sharedImage(again, "style_edu_style9_0_1.png");
        // An unchanged dialog count means the repeat showed no new loading box.
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void sharesSwipedCardToMoments() throws Exception {
        open(true);
        ((ViewPager) activity.findViewById(R.id.banner)).setCurrentItem(2);
        tap(R.id.cl_friend_circle);
        Intent send = awaitShare();
        String poem = "相思本是无凭语，莫向花笺费泪行。——晏几道《鹧鸪天·醉拍春衫惜旧香》";
        assertEquals(poem, send.getStringExtra(Intent.EXTRA_TEXT));
        Bitmap image = sharedImage(send, "edu_style9_0_3.png");
        assertEquals(647, image.getWidth());
        assertEquals(501, image.getHeight());
        // The point (600, 450) lies inside the 647 by 501 image, near its lower right.
        assertEquals(colourOf(R.mipmap.icon_src_3_edu), image.getPixel(600, 450));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        int dialogs = ShadowDialog.getShownDialogs().size();
        tap(R.id.cl_friend_circle);
        // The repeat keeps the poem as share text and opens no new dialog.
        assertEquals(poem, awaitShare().getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void shareErrorPaths() {
        // Without the permissions, the share taps below lead to a request.
        open(false);
        // Before setUp there are no cards: a tap does nothing.
        new EducationOfficialDocView(activity, null).findViewById(R.id.cl_friend).performClick();
        // With no request recorded, the tap never reached the permission step.
        assertNull(shadowOf(activity).getLastRequestedPermission());

        // Refused: both permissions were asked for with their description, and nothing is shared.
        answerPermissionRequest(PackageManager.PERMISSION_DENIED);
        // The description is shown as a toast when the request goes out.
        assertEquals("存储权限:保存图片到系统相册并转发给微信好友", ShadowToast.getTextOfLatestToast());
        // With the request refused, no loading box was ever shown.
        assertNull(ShadowDialog.getLatestDialog());
        assertNothingShared();

        // Granted on the answer (in a new activity, as the refused request is still in flight in
        // this one), but the card has no size to be drawn at.
        open(false);
        // With both children hidden, the card is expected to lay out at zero size, so capturing it
        // fails.
        activity.findViewById(R.id.iv_wx_src).setVisibility(View.GONE);
        activity.findViewById(R.id.tv_wx_content).setVisibility(View.GONE);
        answerPermissionRequest(PackageManager.PERMISSION_GRANTED);
        // The failure is reported as a toast, and the loading box is closed again.
        assertEquals("图片生成中失败", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNothingShared();
    }

    /**
     * Taps the friend share, checks that both storage permissions were asked for in that order,
     * and answers the same result for both.
     */
    private void answerPermissionRequest(int result) {
        tap(R.id.cl_friend);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE}, request.requestedPermissions);
        // Called as the system would call it, with the code the activity used, so the requester
        // finds its pending callback. The idle that follows runs whatever the callback posts.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{result, result});
        shadowOf(Looper.getMainLooper()).idle();
    }
}
