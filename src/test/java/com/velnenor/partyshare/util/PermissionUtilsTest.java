/*
 * Robolectric tests of PermissionUtils, run against a started SlideshowActivity. They check which
 * permissions count as denied, which groups come from a request result, the rationale text built
 * from group labels, and the two dialogs with their buttons. setUp registers three permissions,
 * each with its group and group label, with the shadow package manager, where PermissionUtils
 * looks them up. Dialogs are found as the latest one shown, and requests and started activities
 * are read back from the shadow activity.
 */
package com.velnenor.partyshare.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.velnenor.partyshare.R;
import com.velnenor.partyshare.slideshow.SlideshowActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;

@RunWith(RobolectricTestRunner.class)
public class PermissionUtilsTest {
    /**
     * Three dangerous permissions in three separate groups, so group-based results can be told
     * apart.
     */
    private static final String CONTACTS = Manifest.permission.READ_CONTACTS;
    private static final String PHONE = Manifest.permission.READ_PHONE_STATE;
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    private Activity mActivity;
    private ShadowPackageManager mPackageManager;

    /** The platform's part: each permission's group and each group's label. */
    @Before
    public void setUp() {
        // Any activity of the app serves as host for the dialogs and permission requests.
        mActivity = Robolectric.buildActivity(SlideshowActivity.class).setup().get();
        mPackageManager = shadowOf(mActivity.getPackageManager());
        addPermission(CONTACTS, Manifest.permission_group.CONTACTS, "Contacts");
        addPermission(PHONE, Manifest.permission_group.PHONE, "Phone");
        addPermission(STORAGE, Manifest.permission_group.STORAGE, "Storage");
    }

    /**
     * Registers one permission under its group and the group under a plain label, the text that
     * heads each rationale block.
     */
    private void addPermission(String name, String group, String groupLabel) {
        PermissionInfo info = new PermissionInfo();
        info.name = name;
        info.group = group;
        mPackageManager.addPermissionInfo(info);
        PermissionGroupInfo groupInfo = new PermissionGroupInfo();
        groupInfo.name = group;
        groupInfo.nonLocalizedLabel = groupLabel;
        mPackageManager.addPermissionGroupInfo(groupInfo);
    }

    private String text(int textId) {
        return mActivity.getString(textId);
    }

    /**
     * Reads the text of a TextView in the dialog's custom layout.
     */
    private static CharSequence shownText(AlertDialog dialog, int viewId) {
        return ((TextView) dialog.findViewById(viewId)).getText();
    }

    /** Presses a button; the dialog hands the press to its listener through the main looper. */
    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void requestShowsTheRationaleFirstAndRequestsOnOk() {
        // Only CONTACTS wants a rationale, so the dialog body lists the Contacts group alone
        // although STORAGE is also needed.
        mPackageManager.setShouldShowRequestPermissionRationale(CONTACTS, true);
        String[] needed = {CONTACTS, STORAGE};
        PermissionUtils.requestNeededPermissionsWithDialog(mActivity, needed, 7);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Nothing is requested while the rationale is on screen.
        assertNull(shadowOf(mActivity).getLastRequestedPermission());
        assertEquals("PartyShare needs permissions", shadowOf(dialog).getTitle().toString());
        assertEquals("PartyShare needs the following permissions to work:",
                shownText(dialog, R.id.alert_dialog_header_txt).toString());
        // Each group block is a blank line, the group label, then the app's explanation for that
        // group.
        assertEquals("\nContacts\n" + text(R.string.party_share_strings_permission_contacts_txt)
                + "\n", shownText(dialog, R.id.alert_dialog_body_txt).toString());
        // The app-info hint is hidden in this first dialog and shown in the second.
        assertEquals(View.GONE,
                dialog.findViewById(R.id.alert_dialog_go_to_app_info_txt).getVisibility());
        // Touching outside the dialog does not dismiss the rationale.
        assertFalse(shadowOf(dialog).isCancelableOnTouchOutside());

        click(dialog, DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest request = shadowOf(mActivity).getLastRequestedPermission();
        // OK requests every needed permission, not only the one that had a rationale, with the
        // caller's request code.
        assertArrayEquals(needed, request.requestedPermissions);
        assertEquals(7, request.requestCode);
    }

    @Test
    public void requestGoesOutAtOnceWhenNoRationaleIsDue() {
        String[] needed = {CONTACTS, PHONE};
        PermissionUtils.requestNeededPermissionsWithDialog(mActivity, needed, 3);

        // With no rationale due for either permission, no dialog appears and the request goes out
        // directly.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertArrayEquals(needed, shadowOf(mActivity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void listsThePermissionsNotGranted() {
        // Only PHONE is granted, so CONTACTS and STORAGE come back; the comparison uses sets,
        // leaving order free.
        shadowOf(mActivity.getApplication()).grantPermissions(PHONE);
        assertEquals(new HashSet<>(Arrays.asList(CONTACTS, STORAGE)), new HashSet<>(Arrays.asList(
                PermissionUtils.getAllDeniedPermissions(mActivity, new String[] {CONTACTS, PHONE, STORAGE}))));
    }

    @Test
    public void rationaleHasOneBlockPerKnownGroup() {
        // The CAMERA and empty entries add no block to the expected text; the other three appear
        // in the set's insertion order.
        LinkedHashSet<String> groups = new LinkedHashSet<>(Arrays.asList(
                Manifest.permission_group.CONTACTS, Manifest.permission_group.CAMERA, "",
                Manifest.permission_group.PHONE, Manifest.permission_group.STORAGE));
        assertEquals("\nContacts\n" + text(R.string.party_share_strings_permission_contacts_txt)
                        + "\n\nPhone\n" + text(R.string.party_share_strings_permission_phone_txt)
                        + "\n\nStorage\n" + text(R.string.party_share_strings_permission_storage_txt)
                        + "\n",
                PermissionUtils.createRationaleMessage(mActivity, groups));
    }

    @Test
    public void deniedGroupsComeFromTheResult() {
        int denied = PackageManager.PERMISSION_DENIED;
        int granted = PackageManager.PERMISSION_GRANTED;
        // Results line up with permissions by index: denied, granted, denied marks CONTACTS and
        // STORAGE, which map to their groups through setUp.
        assertEquals(new HashSet<>(Arrays.asList(Manifest.permission_group.CONTACTS,
                        Manifest.permission_group.STORAGE)),
                PermissionUtils.getAllDeniedPermissionsGrpsFromResult(mActivity,
                        new String[] {CONTACTS, PHONE, STORAGE}, new int[] {denied, granted, denied}));
    }

    @Test
    public void secondDialogOpensThisAppsSettingsPage() {
        // The second dialog sends the user to the app's settings page instead of requesting again.
        PermissionUtils.showSOMCDialog2(mActivity, "message");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Continue using PartyShare?", shadowOf(dialog).getTitle().toString());
        assertEquals(View.VISIBLE,
                dialog.findViewById(R.id.alert_dialog_go_to_app_info_txt).getVisibility());

        click(dialog, DialogInterface.BUTTON_POSITIVE);
        Intent intent = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        // The data URI names this app's package, so the details page opens for this app.
        assertEquals("package:com.velnenor.partyshare", intent.getDataString());
    }

    @Test
    public void secondDialogCancelOnlyCloses() {
        PermissionUtils.showSOMCDialog2(mActivity, "message");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        // Cancel dismisses the dialog and starts no activity.
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(mActivity).getNextStartedActivity());
    }
}
