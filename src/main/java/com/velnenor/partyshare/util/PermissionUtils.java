/*
 * Runtime-permission helpers: finding which of a list of permissions are not yet granted,
 * requesting them, and explaining them to the user per permission group. Requests first check
 * whether any permission needs a rationale; if so, a dialog listing the affected groups is shown
 * and the request runs only when OK is tapped. Denied results can be reduced to their permission
 * groups, turned into the same kind of per-group text by createRationaleMessage, and shown in a
 * second dialog that offers to open the app's system settings page. Group names come from the
 * package manager, so they match the Manifest.permission_group constants the message builder
 * compares against.
 */
package com.velnenor.partyshare.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.velnenor.partyshare.R;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Util class for handling Runtime permission checks
 */
public class PermissionUtils {

    /**
     * Permissions requested for the host role; the guest list below is the same without
     * READ_PHONE_STATE.
     */
    public static final String[] PERMISSION_GROUP_FOR_HOST = {"android.permission.READ_CONTACTS",
            "android.permission.READ_PHONE_STATE",
            "android.permission.WRITE_EXTERNAL_STORAGE"
    };

    public static final String[] PERMISSION_GROUP_FOR_GUEST = {"android.permission.READ_CONTACTS",
            "android.permission.WRITE_EXTERNAL_STORAGE"
    };

    /**
     * Same string as Manifest.permission_group.CONTACTS.
     */
    public static final String OPTIONAL_PERMISSION_GROUP = "android.permission-group.CONTACTS";

    /***
     * Requests all needed permissions. Will show a rationale first if user
     * previously denied one of the requested permissions
     * @param activity Activity to use for request
     * @param needPermissions Permissions to request
     * @param requestCode Request code passed to requestPermissions
     */
    public static void requestNeededPermissionsWithDialog(
            final Activity activity,
            final String[] needPermissions, final int requestCode) {
        // A set, so several permissions from one group give that group only one entry in the
        // rationale text.
        Set<String> needPermissionGrps = new HashSet();
        // Build a set of permission Groups for which the rationale to be shown.
        for (int i = 0; i < needPermissions.length; i++) {
            //Check if rationale should be shown
            if (activity.shouldShowRequestPermissionRationale(
                    needPermissions[i])) {
                String permissionGrpName = getPermissionGroupName(activity, needPermissions[i]);
                needPermissionGrps.add(permissionGrpName);
            }
        }

        if (needPermissionGrps != null && needPermissionGrps.size() > 0) {
            String message = createRationaleMessage(activity, needPermissionGrps);
            // The request is deferred to the OK button; without rationale groups the system prompt
            // is shown directly.
            showSOMCDialog1(activity, message, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    //Request permissions
                    activity.requestPermissions(needPermissions, requestCode);
                }
            });
        } else {
            activity.requestPermissions(needPermissions, requestCode);
        }
    }

    /**
     * Returns a non granted permissions from the given permissions list
     */
    public static String[] getAllDeniedPermissions(final Activity activity, String[] permissions) {
        // Duplicates collapse and input order is lost; for example three entries where
        // READ_CONTACTS appears twice and both names are denied give a two-element array in set
        // order. All granted gives an empty array.
        Set<String> set = new HashSet<String>();
        for (String permission : permissions) {
            if (!isPermissionGranted(activity, permission)) {
                set.add(permission);
            }
        }
        return set.toArray(new String[set.size()]);
    }

    /**
     * Check if a selected permission is granted.
     *
     * @param context Context used for the check
     * @param permission Permission to check
     * @return boolean
     */
    private static boolean isPermissionGranted(Context context, final String permission) {
        // A null context or an empty name counts as not granted, so such an entry is reported as
        // denied.
        if (context == null || TextUtils.isEmpty(permission)) {
            return false;
        } else {
            int selfPermission = context.checkSelfPermission(permission);
            if (selfPermission == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    /**
     * For each known group appends a newline, the system's group label, a newline, the app's
     * explanation string and a newline; for {CONTACTS, STORAGE} that is two such blocks in set
     * iteration order. Groups other than contacts, phone and storage add nothing, and a null or
     * empty set gives an empty string.
     */
    public static String createRationaleMessage(Context context, Set<String> permissionGrps) {
        StringBuffer message = new StringBuffer();
        if (permissionGrps != null && permissionGrps.size() > 0) {
            Iterator<String> itr = permissionGrps.iterator();
            while (itr.hasNext()) {
                String element = itr.next();
                if (element.equals(Manifest.permission_group.CONTACTS)) {
                    String label = getPermissionGroupDisplayLabel
                            (context, Manifest.permission_group.CONTACTS);
                    String text = context.getString(R.string
                            .party_share_strings_permission_contacts_txt);
                    message.append("\n" + label + "\n" + text + "\n");
                    // Skips the remaining comparisons, since an element can match only one group.
                    continue;
                }
                if (element.equals(Manifest.permission_group.PHONE)) {
                    String label = getPermissionGroupDisplayLabel
                            (context, Manifest.permission_group.PHONE);
                    String text = context.getString(R.string
                            .party_share_strings_permission_phone_txt);
                    message.append("\n" + label + "\n" + text + "\n");
                    continue;
                }
                if (element.equals(Manifest.permission_group.STORAGE)) {
                    String label = getPermissionGroupDisplayLabel
                            (context, Manifest.permission_group.STORAGE);
                    String text = context.getString(R.string
                            .party_share_strings_permission_storage_txt);
                    message.append("\n" + label + "\n" + text + "\n");
                }
            }
        }
        return message.toString();
    }

    /**
     * Returns an empty string when the name is empty, the group is unknown to the package manager,
     * or its label is empty.
     */
    private static String getPermissionGroupDisplayLabel(Context context,
                                                         String permissionGrpName) {
        String permissionGrpLabel = "";
        //Get the group label
        if (!TextUtils.isEmpty(permissionGrpName)) {
            try {
                PermissionGroupInfo groupInfo = context.getPackageManager()
                        .getPermissionGroupInfo(permissionGrpName,
                                PackageManager.GET_META_DATA);
                if (groupInfo != null) { //Retrieve the group label
                    CharSequence label = groupInfo.loadLabel(context.getPackageManager());
                    if (!TextUtils.isEmpty(label)) {
                        permissionGrpLabel = label.toString();
                    }
                }
            } catch (PackageManager.NameNotFoundException exception) {
                LogUtil.d("PartyShare",
                        "NameNotFoundException occured for " + permissionGrpName);
            }
        }
        return permissionGrpLabel;
    }

    /**
     * Returns an empty string when the permission is unknown; otherwise whatever group the package
     * manager records for it.
     */
    private static String getPermissionGroupName(Context context, String permission) {
        String groupName = "";
        try {
            PermissionInfo info =
                    context.getPackageManager().getPermissionInfo(permission,
                            PackageManager.GET_META_DATA);
            groupName = info.group;
        } catch (PackageManager.NameNotFoundException exception) {
            LogUtil.d("PartyShare",
                    "NameNotFoundException occured for " + permission);
        }
        return groupName;
    }

    //Returns the permission groups which has atleast one denied permissions.
    public static Set<String> getAllDeniedPermissionsGrpsFromResult(Activity activity,
                                                                    String[] permissions, int[] grantResults) {
        // Assumes the two arrays are parallel, as delivered to a permission result callback; each
        // denied entry contributes its group once.
        Set<String> deniedPermissionGrps = new HashSet();
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                deniedPermissionGrps.add(getPermissionGroupName(activity, permissions[i]));
            }
        }
        return deniedPermissionGrps;
    }

    //Shows the permission rationale dialog
    public static void showSOMCDialog1(Activity activity, String message, DialogInterface.OnClickListener okListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View dialogView = inflater.inflate(R.layout.permission_dialog_body, null);
        TextView headerTextView = dialogView.findViewById(R.id.alert_dialog_header_txt);
        TextView bodyTextView = dialogView.findViewById(R.id.alert_dialog_body_txt);
        TextView goToAppTextView = dialogView.findViewById(R.id.alert_dialog_go_to_app_info_txt);
        // This dialog only leads to a new request, so the hint about the app info page is hidden.
        goToAppTextView.setVisibility(View.GONE);
        // The header and title strings are formatted with the app name.
        headerTextView.setText(activity
                        .getString(R.string.permission_dialog_message_1_txt,
                                activity.getString(R.string.party_share_strings_app_name_txt))
        );
        bodyTextView.setText(message);
        builder.setTitle(activity.
                getString(R.string.permission_dialog_title_permission_txt, 
                        activity.getString(R.string.party_share_strings_app_name_txt))
        );
        builder.setView(dialogView);
        builder.setPositiveButton(
                android.R.string.ok,
                okListener);

        AlertDialog SOMC_Dialog_1 = builder.create();
        SOMC_Dialog_1.setCanceledOnTouchOutside(false);
        SOMC_Dialog_1.show();
    }

    /**
     * Shown with the given group text; the positive button opens this app's details page in system
     * settings, and cancel only dismisses.
     */
    public static void showSOMCDialog2(final Activity activity, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View dialogView = inflater.inflate(R.layout.permission_dialog_body, null);
        TextView headerTextView = dialogView.findViewById(R.id.alert_dialog_header_txt);
        TextView bodyTextView = dialogView.findViewById(R.id.alert_dialog_body_txt);
        headerTextView.setText(activity
                        .getString(R.string.permission_dialog_message_2_txt)
        );
        bodyTextView.setText(message);
        builder.setTitle(activity.
                getString(R.string.permission_dialog_title_continue_txt,
                        activity.getString(R.string.party_share_strings_app_name_txt))
        );
        builder.setView(dialogView);
        builder.setPositiveButton(R.string
                        .permission_dialog_button_go_to_app_info_txt,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(
                                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.parse("package:" + activity.getPackageName()));
                        // Starts the settings screen as a fresh task of its own.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        activity.startActivity(intent);
                    }
                });
        builder.setNegativeButton(android.R.string.cancel, null);
        AlertDialog SOMC_Dialog_2 = builder.create();
        SOMC_Dialog_2.setCanceledOnTouchOutside(false);
        SOMC_Dialog_2.show();
    }
}
