/*
 * Tests the splash screen MainActivity and the tab screen TabMainActivity against the per-test
 * server. Splash tests set the server's last version, build the splash and wait on its next step:
 * starting the tabs, asking for storage, or showing the update dialog whose confirm downloads the
 * APK and starts its installer. Permission results, key events and a stopped server are fed in
 * between to reach the denial, back and failure branches. Tab tests check the tab picked from the
 * HOST_TAB extra on create and on a new intent, the tab labels, and the two-press back exit.
 */
package com.selratec.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.widget.TextView;

import com.selratec.app.push.FragmentPush;
import com.selratec.app.show.FragmentShow;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.android.api.JPushInterface;
import unnamed.PrefStore;

public class SplashAndTabsTest extends ServerTest {

    /**
     * Both storage permissions, handed back through onRequestPermissionsResult with one result
     * value per entry.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Test
    public void splashOpensTheTabsWhenNoNewerVersion() {
        // A last version of 1.0.0 is not newer than the installed one, so the splash must start
        // the tabs and finish.
        server.store().setLastVersion("1.0.0");
        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ShadowActivity shadow = shadowOf(splash);
        await(() -> shadow.peekNextStartedActivity() != null);
        assertEquals(TabMainActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void versionsCompareByNumberNotByText() {
        // Installed 1.9.0 against 1.10.0 on the server: compared field by field, 10 > 9, so an
        // update exists and the splash asks for storage with request code 126; compared as text,
        // "1.10.0" sorts before "1.9.0" and no update would be seen.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.selratec.app").versionName = "1.9.0";
        server.store().setLastVersion("1.10.0");
        MainActivity newer = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> shadowOf(newer).getLastRequestedPermission() != null);
        assertEquals(126, shadowOf(newer).getLastRequestedPermission().requestCode);
        // Empties the started-intent queue so the reversed case below waits only for an intent the
        // second splash starts.
        shadowOf(newer).clearNextStartedActivities();

        // Reversed: installed 1.10.0 against 1.9.0 on the server, so no update and the tabs open.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.selratec.app").versionName = "1.10.0";
        server.store().setLastVersion("1.9.0");
        MainActivity older = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> shadowOf(older).peekNextStartedActivity() != null);
        assertEquals(TabMainActivity.class.getName(), shadowOf(older).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void grantedStorageShowsTheUpdateAndConfirmDownloadsTheApkWhileDeniedOpensTheTabs() {
        // 9.9.9 is newer than the installed version, so each splash in this test takes the update
        // path.
        server.store().setLastVersion("9.9.9");
        // The version check asks for storage; denied, the splash goes on to the tabs as the update's cancel does.
        MainActivity denied = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The check waits until the splash has requested storage, and only then is the result
        // delivered.
        await(() -> shadowOf(denied).getLastRequestedPermission() != null);
        assertEquals(126, shadowOf(denied).getLastRequestedPermission().requestCode);
        // The results are delivered straight to the activity callback; with both denied the splash
        // must start the tabs and finish.
        denied.onRequestPermissionsResult(126, STORAGE,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(TabMainActivity.class.getName(), shadowOf(denied).getNextStartedActivity().getComponent().getClassName());
        assertTrue(denied.isFinishing());
        shadowOf(denied).clearNextStartedActivities();

        // The user grants it.
        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> shadowOf(splash).getLastRequestedPermission() != null);
        // Discards whatever start is queued at this point, so the wait after confirm ends only on
        // the installer intent.
        shadowOf(splash).getNextStartedActivity();
        // Granting at the application level makes later permission checks by the app see the
        // grant; the callback alone only reports the result.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        splash.onRequestPermissionsResult(126, STORAGE,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        // The update dialog must carry the new version in its info text.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        TextView info = dialog.findViewById(R.id.update_dialog_info);
        assertTrue(info.getText().toString().contains("9.9.9"));
        dialog.findViewById(R.id.dialog_update_confirm).performClick();
        // The APK lands in the app's own folder, which other apps can't write.
        File apk = new File(splash.getFilesDir(), "shopapp/apk/shopapp.apk");
        await(() -> shadowOf(splash).peekNextStartedActivity() != null);
        // The file's length must equal the size the server stores under apkSize, so a partial
        // download fails; the install intent then carries the app provider's content URI with the
        // APK MIME type rather than a file path.
        assertEquals(server.store().db.get("apkSize").getAsLong(), apk.length());
        Intent install = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://com.selratec.app.provider/apk/shopapp.apk", install.getData().toString());
    }

    @Test
    public void aFailedDownloadClosesTheUpdateAndOpensTheTabs() {
        // Granting up front lets the splash show the update dialog without any permission
        // callback.
        server.store().setLastVersion("9.9.9");
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Stopping the server only after the dialog is up makes the download itself fail: the
        // dialog must close and the tabs open.
        server.stop();
        dialog.findViewById(R.id.dialog_update_confirm).performClick();
        await(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(TabMainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void backOnTheUpdateDialogOpensTheTabsOnce() {
        server.store().setLastVersion("9.9.9");
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A full back press, down then up, goes through the dialog; the final null shows that the
        // tabs were started only once.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ShadowActivity shadow = shadowOf(splash);
        assertEquals(TabMainActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertNull(shadow.getNextStartedActivity());
    }

    @Test
    public void failedVersionCheckShowsTheMessageAndOpensTheTabs() {
        // With the server down the version check fails: a toast appears and the splash still
        // starts the tabs and finishes.
        server.stop();
        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(TabMainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void deviceIsRegisteredOnceAndBecomesThePushAlias() {
        // Counting rows first keeps the check independent of the rows the server starts with. The
        // first splash must add one row and make the saved device id the JPush alias; the second,
        // with a device already saved, must add none, checked once it has started its next screen.
        int before = server.store().list("devices").size();
        Robolectric.buildActivity(MainActivity.class).setup();
        await(() -> PrefStore.loadDevice() != null);
        assertEquals(String.valueOf(PrefStore.loadDevice().getId()), JPushInterface.getAlias());
        assertEquals(before + 1, server.store().list("devices").size());

        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> shadowOf(again).peekNextStartedActivity() != null);
        assertEquals(before + 1, server.store().list("devices").size());
    }

    @Test
    public void hostTabPicksTheTabOnCreateAndOnNewIntent() {
        // HOST_TAB picks the tab: 3 at create gives tab 3, whose fragment tag "3" holds a
        // FragmentPush; a new intent with 1 moves to tab 1, a FragmentShow.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TabMainActivity.class).putExtra("HOST_TAB", 3);
        ActivityController<TabMainActivity> controller = Robolectric.buildActivity(TabMainActivity.class, intent).setup();
        FragmentTabHost tabHost = controller.get().findViewById(android.R.id.tabhost);
        assertEquals(3, tabHost.getCurrentTab());
        assertTrue(controller.get().getSupportFragmentManager().findFragmentByTag("3") instanceof FragmentPush);

        String[] labels = controller.get().getResources().getStringArray(R.array.tabs);
        ShadowTabHost shadowTabHost = shadowOf(tabHost);
        // Tags "0" to "4" are the five tab specs; each indicator's tabNameTv must show the
        // matching entry of R.array.tabs.
        for (int i = 0; i < 5; i++) {
            TextView label = shadowOf(shadowTabHost.getSpecByTag(String.valueOf(i))).getIndicatorAsView()
                    .findViewById(R.id.tabNameTv);
            assertEquals(labels[i], label.getText().toString());
        }

        controller.newIntent(new Intent(intent).putExtra("HOST_TAB", 1));
        // Idling runs the tab switch and fragment transaction queued by onNewIntent before the tab
        // and fragment are checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, tabHost.getCurrentTab());
        assertTrue(controller.get().getSupportFragmentManager().findFragmentByTag("1") instanceof FragmentShow);
    }

    @Test
    public void firstBackShowsTheHintAndASecondLeaves() {
        TabMainActivity tabs = Robolectric.buildActivity(TabMainActivity.class).setup().get();
        // The first back press only shows exit_application_click and keeps the screen; a second
        // press right after finishes it.
        tabs.onBackPressed();
        assertEquals(tabs.getString(R.string.exit_application_click), ShadowToast.getTextOfLatestToast());
        assertFalse(tabs.isFinishing());
        tabs.onBackPressed();
        assertTrue(tabs.isFinishing());
    }
}
