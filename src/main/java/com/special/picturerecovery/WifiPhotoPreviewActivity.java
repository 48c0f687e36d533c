/*
 * Full-screen viewer for one file path. start() packs the path and a video flag into the intent,
 * and onCreate reads them back to load the image at screen size and to show the file name. A
 * confirmed delete hands the path back through the activity result. No file is touched here; the
 * caller that opened it with startActivityForResult does the deleting.
 */
package com.special.picturerecovery;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.special.picturerecovery.helper.ImageLoader;
import com.special.widgets.dialog.AlertDialog2;

import java.io.File;

/**
 * Shows one photo full screen; "delete", once confirmed, answers RESULT_OK with the photo's path
 * in "result_image_path" (the caller removes it).
 */
public class WifiPhotoPreviewActivity extends Activity {

    /**
     * Public because the caller reads the returned path under this key; the two extras are private
     * since only start() builds the intent.
     */
    public static final String RESULT_IMAGE_PATH = "result_image_path";
    private static final String EXTRA_PATH = "extra_path";
    private static final String EXTRA_IS_VIDEO = "extra_is_video";

    /**
     * Kept from onCreate so the confirm handler can return it; it is null if the intent carried no
     * path.
     */
    private String path;

    public static void start(Activity activity, String path, boolean isVideo, int requestCode) {
        Intent intent = new Intent(activity, WifiPhotoPreviewActivity.class);
        intent.putExtra(EXTRA_PATH, path);
        intent.putExtra(EXTRA_IS_VIDEO, isVideo);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_preview);
        path = getIntent().getStringExtra(EXTRA_PATH);
        boolean isVideo = getIntent().getBooleanExtra(EXTRA_IS_VIDEO, false);
        ImageView image = (ImageView) findViewById(R.id.iv_preview);
        // The screen size is the decode target, e.g. 1080 by 1920 px on such a display.
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;
        ImageLoader.loadImage(path, image, null, isVideo, width, height);
        ((TextView) findViewById(R.id.tv_title)).setText(path == null ? "" : new File(path).getName());
        findViewById(R.id.btn_back_main).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving here sets no result, so the caller receives RESULT_CANCELED and keeps
                // the photo.
                finish();
            }
        });
        findViewById(R.id.tv_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDelete();
            }
        });
    }

    private void confirmDelete() {
        new AlertDialog2.Builder(this)
                .setTitle(getString(R.string.picture_recovery_delete_title))
                .setMessage(getString(R.string.picture_recovery_delete_message))
                .setNeutralButton(getString(R.string.picture_recovery_cancel), null)
                .setPositiveButton(getString(R.string.picture_recovery_delete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With a null path the extra is null, and the caller's null check then
                        // ignores the result.
                        setResult(RESULT_OK, new Intent().putExtra(RESULT_IMAGE_PATH, path));
                        finish();
                    }
                })
                .show3();
    }
}
