/*
 * Grid of recovered photos. onCreate wires a PhotoAdapter to the photos list and fills it through
 * loadPhotos, and a tap opens WifiPhotoPreviewActivity for a result. onActivityResult removes a
 * confirmed path from disk and from the media store, then reloads. The list is handed to the
 * adapter by reference, so it is only changed in place, each time followed by
 * notifyDataSetChanged.
 */
package com.special.picturerecovery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.special.picturerecovery.adapter.PhotoAdapter;
import com.special.picturerecovery.model.PhotoItem;
import com.special.utils.StatusBarTint;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The photos recovered so far (the recovery folder as the media store knows it), three a row; a
 * tap previews one, and a photo deleted there leaves the list and the folder.
 */
public class WifiPhotoRecoveryActivity extends Activity {

    /**
     * Lets onActivityResult tell preview results apart from other requests.
     */
    private static final int PREVIEW_REQUEST_CODE = 4344;

    /**
     * Final because the adapter holds this same list; a new list would leave the adapter showing
     * stale rows.
     */
    private final List<PhotoItem> photos = new ArrayList<>();
    private PhotoAdapter adapter;
    private TextView emptyView;

    /** From a non-activity context (the recovery banner) the screen opens in a new task. */
    public static void start(Context context) {
        Intent intent = new Intent(context, WifiPhotoRecoveryActivity.class);
        // A non-activity context has no task to join, so FLAG_ACTIVITY_NEW_TASK is needed to start
        // the screen from it.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_recovery_list);
        StatusBarTint.setStatusBarColor(this, (ViewGroup) findViewById(R.id.root_layout), -13669418);
        findViewById(R.id.btn_back_main).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        emptyView = (TextView) findViewById(R.id.tv_empty);
        GridView grid = (GridView) findViewById(R.id.gv_photos);
        adapter = new PhotoAdapter(this, photos);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PhotoItem item = photos.get(position);
                WifiPhotoPreviewActivity.start(WifiPhotoRecoveryActivity.this, item.file.getAbsolutePath(),
                        item.selected, PREVIEW_REQUEST_CODE);
            }
        });
        loadPhotos();
    }

    private void loadPhotos() {
        // Cleared and refilled in place so the adapter keeps its reference; the empty label shows
        // only when the query returns nothing.
        photos.clear();
        photos.addAll(RecoveryManager.queryRecoveredImages(this));
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(photos.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Back from the preview gives a non-OK code, which leaves both the file and the list
        // untouched.
        if (requestCode != PREVIEW_REQUEST_CODE || resultCode != RESULT_OK || data == null) {
            return;
        }
        String path = data.getStringExtra(WifiPhotoPreviewActivity.RESULT_IMAGE_PATH);
        if (path == null) {
            return;
        }
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
        // The media store row is removed even when the file was already gone, so the reload below
        // no longer lists that path.
        getContentResolver().delete(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                android.provider.MediaStore.Images.Media.DATA + "=?", new String[]{path});
        loadPhotos();
    }
}
