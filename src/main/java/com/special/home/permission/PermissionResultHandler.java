/*
 * Decides whether the home permission prompt may appear, requests the missing permissions and
 * reports the user's answers. shouldShow checks two cloud settings, a master switch and a maximum
 * count, against the count stored in HomeSettings, then checks which of up to five permissions are
 * still denied. doShow requests them directly because hasLegacyGuide returns false. The dialog
 * branch, with an HTML explanation from buildPermissionMessage, runs only when hasLegacyGuide
 * returns true. The static onRequestPermissionsResult takes the system's answer, reports each
 * grant and may open a city picker when location is refused.
 */
package com.special.home.permission;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.alibaba.android.arouter.launcher.ARouter;
import com.drarivik.cloudconfig.deepcloudconfig.CloudConfig;
import com.special.common.break_animation.ProductIdReader;
import com.special.home.R;
import com.special.home.feature.HomeSettings;
import com.special.home.report.HomePopReport;
import com.special.utils.LogUtils;
import com.special.utils.Strings;

import java.util.ArrayList;
import java.util.List;

public class PermissionResultHandler extends BasePermissionGuide{

    @Override
    public boolean shouldShow() {
        boolean homePopSwitch = CloudConfig.getBooleanValue(
                9,
                "cmcooler_homepop_first",
                "homepop_first_switch",
                true);
        LogUtils.warn("phone_storage_dialog", "homePopSwitch " + homePopSwitch);
        if (!homePopSwitch) {
            LogUtils.warn("phone_storage_dialog", "homePopSwitch false clear times before " + HomeSettings.getInstance().getPopShowTimes());
            // Turning the switch off resets the stored show count to zero, so the full allowance
            // is available again once the switch is back on.
            HomeSettings.getInstance().setPopShowTimes(0);
            LogUtils.warn("phone_storage_dialog", "homePopSwitch false clear times after " + HomeSettings.getInstance().getPopShowTimes());
            return false;
        }

        int maxShowTimes = CloudConfig.getIntValue(9,
                "cmcooler_homepop_first",
                "homepop_first_maxtime",
                2);

        LogUtils.warn("phone_storage_dialog", " maxShowTimes " + maxShowTimes+" times "+HomeSettings.getInstance().getPopShowTimes()+" maxShowTimes "+maxShowTimes);
        // With a limit of 2, a stored count of 2 already blocks the prompt, since 2 >= 2.
        if (HomeSettings.getInstance().getPopShowTimes()>=maxShowTimes) {
            LogUtils.warn("phone_storage_dialog", " times is max");
            return false;
        }

        // Shows only when at least one permission is still denied. This check reads the activity
        // set by tryShow.
        return getMissingPermissions().size() > 0;
    }

    @Override
    public void doShow() {
        showPermissionGuide();
    }



    private boolean showPermissionGuide() {

        final ArrayList<String> permissions = getMissingPermissions();
        if (permissions.size()>0) {
            // hasLegacyGuide returns false, so this branch runs and returns. The dialog path below
            // is reached only when hasLegacyGuide returns true.
            if (!hasLegacyGuide()) {

                String[] permissionArrays = new String[permissions.size()];
                // Asks the system directly with request code 19. The system delivers the answer to
                // the activity's onRequestPermissionsResult with that code.
                ActivityCompat.requestPermissions(activity, permissions.toArray(permissionArrays), 19);
                // The count is incremented before reporting, so the report carries the new total,
                // for example 1 on the first showing.
                HomeSettings.getInstance().incrementPopShowTimes();
                HomePopReport.reportShow(HomeSettings.getInstance().getPopShowTimes());


                // onRequestPermissionsResult clears this flag again.
                HomeSettings.getInstance().setMainGuidePermissionShown(true);
                return true;
            }

            String title = activity.getString(R.string.dialog_home_permission_guide_clean_title);
            String message = buildPermissionMessage(permissions);

            int topBgRes = R.drawable.home_pop_first_top_bg;
            // Each button reports its click (2 for close, 1 for confirm) and dismisses the dialog
            // itself, because showDialog leaves dismissal to the listener.
            showDialog(title, message, topBgRes, new GuideClickListener() {
                @Override
                public void onClose() {
                    HomePopReport.reportClick((byte) 2);
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }

                @Override
                public void onConfirm() {

                    HomePopReport.reportClick((byte) 1);
                    // permissions is the final list captured when the dialog was built, not a
                    // fresh check.
                    String[] permissionArrays = new String[permissions.size()];
                    ActivityCompat.requestPermissions(activity, permissions.toArray(permissionArrays), 19);
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });
            // Counts as a showing as soon as the dialog is built, whatever the user then taps.
            HomeSettings.getInstance().incrementPopShowTimes();
            HomePopReport.reportShow(HomeSettings.getInstance().getPopShowTimes());
            return true;
        }
        return false;
    }


    /**
     * 需要申请的权限
     */
    @SuppressLint("InlinedApi")
    private ArrayList<String> getMissingPermissions() {
        // Checks permissions in a fixed order, and that order sets the order of the texts in
        // buildPermissionMessage.
        ArrayList<String> missingPermissions = new ArrayList<>();
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            missingPermissions.add(Manifest.permission.READ_PHONE_STATE);
        }

        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            missingPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        // READ_EXTERNAL_STORAGE is checked only from Jelly Bean on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
        }
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            missingPermissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            missingPermissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        return missingPermissions;
    }

    private String buildPermissionMessage(List<String> permissions) {
        if (permissions == null || permissions.size() == 0) return "";
        // Maps each permission to a text: phone state, storage (write and read share one text) and
        // fine location. Coarse location maps to -1 and adds no text.
        List<String> permissionTexts = new ArrayList<String>();
        int i = 0;
        while (i < permissions.size()) {
            String permission = permissions.get(i);
            int what = -1;
            switch (permission) {
                case Manifest.permission.READ_PHONE_STATE:
                    what = 0;
                    break;
                case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                    what = 1;
                    break;
                case Manifest.permission.READ_EXTERNAL_STORAGE:
                    what = 2;
                    break;
                case Manifest.permission.ACCESS_FINE_LOCATION:
                    what = 3;
                    break;
            }
            switch (what) {
                case 0:// READ_PHONE_STATE
                {
                    String message = activity.getString(R.string.dialog_home_permission_guide_phone_state);
                    permissionTexts.add(message);
                }
                break;
                case 1:// WRITE_EXTERNAL_STORAGE
                case 2:// READ_EXTERNAL_STORAGE
                {
                    String message = activity.getString(R.string.dialog_home_permission_guide_external_storage);
                    // When both storage permissions are missing, only one storage text is added.
                    if (!permissionTexts.contains(message)) {
                        permissionTexts.add(message);
                    }
                }
                break;
                case 3: // Manifest.permission.ACCESS_FINE_LOCATION
                {
                    String message = activity.getString(R.string.dialog_home_permission_guide_find_location);
                    permissionTexts.add(message);
                }
                break;
            }
            i++;
        }


        String message;
        // Each text is wrapped in the HTML tip format and the pieces are joined. For example,
        // missing phone state, write and read storage give [phone, storage], so the message is
        // tip(phone) + and + tip(storage), which is then placed into the content resource.
        String tipFormat = activity.getString(R.string.dialog_home_permission_guide_content_tip_html);
        String guideAnd = activity.getString(R.string.dialog_home_permission_guide_and);
        String guideAnd1 = activity.getString(R.string.dialog_home_permission_guide_and1);
        if (permissionTexts.size() == 1) {
            message = String.format(tipFormat, permissionTexts.get(0));
            message = formatWithResource(R.string.dialog_home_permission_guide_clean_permission_content, message);
        } else if (permissionTexts.size() == 2) {
            message = String.format(tipFormat, permissionTexts.get(0)) +
                    guideAnd +
                    String.format(tipFormat, permissionTexts.get(1));
            message = formatWithResource(R.string.dialog_home_permission_guide_clean_permission_content, message);
        } else {
            message = String.format(tipFormat, permissionTexts.get(0)) +
                    guideAnd1 +
                    String.format(tipFormat, permissionTexts.get(1)) +
                    guideAnd +
                    String.format(tipFormat, permissionTexts.get(2));
            message = formatWithResource(R.string.dialog_home_permission_guide_clean_permission_content, message);
        }

        return message;
    }

    /**
     * Fills the resource string's format placeholder with the content using String.format.
     */
    private String formatWithResource(int resId, String content) {
        String text = activity.getString(resId);
        return String.format(text, content);

    }


    @SuppressLint("InlinedApi")
    public static void onRequestPermissionsResult(Activity activity, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Clears the flag that showPermissionGuide set when it made the request.
        HomeSettings.getInstance().setMainGuidePermissionShown(false);
        // permissions and grantResults are walked as parallel arrays by the same index.
        for (int i = 0; i < permissions.length; i++) {
            // Each grant reports a code: phone state 1, read storage 2, write storage 3, fine
            // location 4. Coarse location is not reported.
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                onPermissionGranted();
                String permission = permissions[i];
                int what = -1;
                switch (permission) {
                    case Manifest.permission.READ_PHONE_STATE:
                        what = 0;
                        break;
                    case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                        what = 1;
                        break;
                    case Manifest.permission.READ_EXTERNAL_STORAGE:
                        what = 2;
                        break;
                    case Manifest.permission.ACCESS_FINE_LOCATION:
                        what = 3;
                        break;
                }
                switch (what) {
                    case 0:
                        HomePopReport.reportAuthority(1);
                        break;
                    case 1:
                        HomePopReport.reportAuthority(3);
                        break;
                    case 2:
                        HomePopReport.reportAuthority(2);
                        break;
                    case 3:
                        HomePopReport.reportAuthority(4);
                        break;

                }
                continue;
            }
            String permission = permissions[i];

            // For a denial, the only follow-up is for fine location, and only when either product
            // check passes.
            if (ProductIdReader.isProduct201() || ProductIdReader.isProduct202()) {
                int what = -1;
                switch (permission) {
                    case Manifest.permission.ACCESS_FINE_LOCATION:
                        what = 0;
                        break;
                }
                switch (what) {
                    case 0:
                        String cityIds = activity.getIntent().getStringExtra("weather_cityid");
                        // When the activity's intent carries no weather city id, opens the city
                        // screen with key_form 3 and request code 601, so the result returns to
                        // this activity.
                        if (Strings.isBlank(cityIds)) {
                            ARouter.getInstance().build("/weather/WeatherCityActivity")
                                    .withInt("key_form", 3).navigation(activity, 601);
                        }
                        break;
                }
            }
        }

    }

    public static void onPermissionGranted(){
    }

    /**
     * Returns false, which sends showPermissionGuide down the direct request path.
     */
    private static boolean hasLegacyGuide() {
        return false;
    }
}
