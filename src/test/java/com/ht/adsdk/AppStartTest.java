/*
 * Runs HTMainActivity's launch flow and its consent, refusal and reminder dialogs under
 * Robolectric. Native graphics mode lets views draw into real bitmaps. Tests click buttons, drive
 * the paused main looper with idle() or idleFor(), then read PrefsUtils flags, view state and
 * started intents. The stored consent and unzip flags decide whether the consent dialog or the
 * splash ad comes first. The unzip runs off the main thread, which is why waitFor polls it.
 */
package com.ht.adsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.heytap.msp.mobad.api.ad.StandIn;
import com.ht.adsdk.core.R;
import com.ht.adsdk.ya.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.ad.config.PrefsUtils;
import app.ad.dialog.PrivacyDialog;
import app.ad.dialog.PrivacyRefuseDialog;
import app.ad.dialog.ReminderDialog;
import util.UnzipHelper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {
    private final Context context = RuntimeEnvironment.getApplication();

    static void idle() {
        // Runs every task already due on the paused main looper without advancing its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 500 times with 10 ms sleeps, about 5 seconds, idling the main looper between
        // checks so main-thread steps posted by background work can run.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        // A timeout becomes an assertion failure instead of a silent return.
        assertTrue(done.getAsBoolean());
    }

    static HTMainActivity launch() {
        HTMainActivity activity = Robolectric.buildActivity(HTMainActivity.class).setup().get();
        // setup() runs create, start and resume; the idle afterwards lets tasks posted during
        // those callbacks run, such as showing the consent dialog.
        idle();
        return activity;
    }

    /** The start command of the README: what the first screen shows, and a screenshot of it. */
    @Test
    public void firstLaunchShowsTheConsentDialog() throws Exception {
        HTMainActivity activity = launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PrivacyDialog);
        assertTrue(dialog.isShowing());
        assertEquals("温馨提示", ((TextView) dialog.findViewById(R.id.privacy_title)).getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.splash_rz)).getText().toString().contains("健康游戏忠告"));
        // In this mode the consent dialog offers only agree or decline, so its back button is
        // gone.
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_back).getVisibility());

        StringBuilder screen = new StringBuilder();
        collectTexts(activity.getWindow().getDecorView(), screen);
        collectTexts(dialog.getWindow().getDecorView(), screen);
        System.out.println("== Screen ==\n" + screen);
        View view = dialog.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; drawing real pixels into it relies on
        // the NATIVE graphics mode declared on the class.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The PNG goes into the directory named by the buildDir system property, or "target" under
        // the working directory when that property is unset.
        File png = new File(System.getProperty("buildDir", "target"), "screenshot.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png);
    }

    private static void collectTexts(View view, StringBuilder out) {
        // Hidden and gone subtrees are skipped whole, so only text a user could see is collected.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void agreeingStartsTheSdkUnzipsAndOpensTheGameAfterTheSplashAd() throws Exception {
        HTMainActivity activity = launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_agree).performClick();
        idle();
        assertTrue(PrefsUtils.isPrivacyAgreed(context));
        // Agreeing records consent at once and makes the age icon visible.
        assertEquals(View.VISIBLE, activity.privacyImage.getVisibility());

        waitFor(() -> PrefsUtils.isUnzipped(context));
        // level1.json under target directory 1 shows that the archive was extracted, not merely
        // that the flag was set.
        assertTrue(new File(UnzipHelper.targetDir(context, 1), "level1.json").exists());
        assertEquals(View.GONE, activity.progressContainer.getVisibility());
        idle();
        // The single child of splashLayout is the splash ad view.
        assertEquals(1, activity.splashLayout.getChildCount());

        // Advancing the clock by StandIn.PLAY_MS lets the splash ad end, after which the activity
        // starts GameActivity and finishes itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(StandIn.PLAY_MS));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aSecondLaunchWithStoredConsentGoesStraightToTheSplashAd() {
        PrefsUtils.putBoolean(context, "KEY_PRIVACY", true);
        // Both flags are preset as if an earlier run had agreed and unzipped, so no dialog should
        // appear and the splash starts at once.
        PrefsUtils.putBoolean(context, "KEY_UNZIP_DATA", true);
        HTMainActivity activity = launch();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(1, activity.splashLayout.getChildCount());
    }

    @Test
    public void aStorageDenialShowsTheRationaleOnceThenUnzipsAnyway() throws Exception {
        HTMainActivity activity = launch();
        activity.adInitialized = false;
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        int[] denied = {PackageManager.PERMISSION_DENIED};

        activity.onRequestPermissionsResult(100, storage, denied);
        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(rationale.isShowing());
        // The rationale's positive button asks for the permission again with the same request
        // code, 100.
        rationale.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);

        // A second denial with the same code goes on to the unzip, which waitFor then confirms.
        activity.onRequestPermissionsResult(100, storage, denied);
        idle();
        waitFor(() -> PrefsUtils.isUnzipped(context));
    }

    @Test
    public void aFailedUnzipTellsThePlayer() {
        HTMainActivity activity = launch();
        // Message 13 on the activity's handler is the one that shows the failure toast checked
        // next.
        activity.handler.sendEmptyMessage(13);
        idle();
        assertEquals("初始化失败，请重新打开游戏", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusingLeadsToTheRefusalDialogWhoseButtonsFinishConfirmOrGoBack() {
        HTMainActivity activity = launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_decline).performClick();
        Dialog refusal = ShadowDialog.getLatestDialog();
        assertTrue(refusal instanceof PrivacyRefuseDialog);

        // The refusal dialog's close control dismisses it and shows the consent dialog again.
        refusal.findViewById(R.id.privacy_close).performClick();
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent instanceof PrivacyDialog);
        assertFalse(refusal.isShowing());

        consent.findViewById(R.id.privacy_close).performClick();
        // Closing the consent dialog opens the refusal dialog, and its btn_decline records
        // consent.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_decline).performClick();
        assertTrue(PrefsUtils.isPrivacyAgreed(context));

        consent.findViewById(R.id.btn_decline).performClick();
        // Declining again reopens the refusal dialog, and its btn_agree finishes the activity.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_agree).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theAgeIconOpensTheReminderAndTheReadOnlyConsentOnlyGoesBack() {
        HTMainActivity activity = launch();
        activity.privacyImage.performClick();
        Dialog reminder = ShadowDialog.getLatestDialog();
        assertTrue(reminder instanceof ReminderDialog);
        // remind_agree only dismisses the reminder.
        reminder.findViewById(R.id.remind_agree).performClick();
        assertFalse(reminder.isShowing());

        // Passing true opens the consent dialog read-only: the agree button is hidden, and back
        // dismisses the dialog without recording consent.
        PrivacyDialog.showDialog(activity, () -> { }, true);
        Dialog readOnly = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, readOnly.findViewById(R.id.btn_agree).getVisibility());
        readOnly.findViewById(R.id.btn_back).performClick();
        assertFalse(readOnly.isShowing());
        assertFalse(PrefsUtils.isPrivacyAgreed(context));
    }

    @Test
    public void backInTheForegroundTheGameGetsASplashAdThatThenFinishes() {
        PrefsUtils.putBoolean(context, "KEY_PRIVACY", true);
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
        game.pause().stop();
        // Stopping and then resuming the game, with consent stored, makes it start
        // HTSplashActivity.
        game.start().resume();
        Intent splash = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HTSplashActivity.class.getName(), splash.getComponent().getClassName());

        // The splash activity is built from the captured intent, so it sees the same extras the
        // game sent.
        HTSplashActivity activity = Robolectric.buildActivity(HTSplashActivity.class, splash).setup().get();
        idle();
        assertEquals(1, activity.splashLayout.getChildCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(StandIn.PLAY_MS));
        // Once PLAY_MS has passed, the splash ad ends and the activity finishes, leaving the game
        // underneath.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theTestLauncherOpensTheGame() {
        HTTestActivity activity = Robolectric.buildActivity(HTTestActivity.class).setup().get();
        // HTTestActivity starts GameActivity during setup and finishes itself straight away.
        assertEquals(GameActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
