package me.iwf.photopicker;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import me.iwf.photopicker.utils.FileUtils;

/**
 * Part of the PhotoPicker stand-in (the fork's picker screen): a screen without a view of its
 * own that opens the system's image picker, offering the camera beside it when asked and
 * allowed, copies what was chosen into FileUtils.createRootPath and answers the caller with
 * the files' paths under PhotoPickUtils.KEY_SELECTED_PHOTOS (at most the count asked, GIFs
 * only when asked). A camera photo goes through the FileProvider "<applicationId>.provider".
 */
public class PhotoPickerActivity extends Activity {

    static final String EXTRA_MAX_COUNT = "MAX_COUNT";
    static final String EXTRA_SHOW_CAMERA = "SHOW_CAMERA";
    static final String EXTRA_SHOW_GIF = "SHOW_GIF";
    private static final int REQUEST_PICK = 1;

    private File cameraFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Recreated while the picker was open: its answer still comes to onActivityResult.
            String path = savedInstanceState.getString("cameraFile");
            if (path != null) cameraFile = new File(path);
            return;
        }
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
        // The library's own grid stops a selection at the maximum count, but the system picker
        // takes no limit, so it can return more; the extra items are dropped without notice when
        // the answer is built.
        if (getIntent().getIntExtra(EXTRA_MAX_COUNT, 1) > 1) pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        Intent chooser = Intent.createChooser(pick, "选择图片");
        if (getIntent().getBooleanExtra(EXTRA_SHOW_CAMERA, true)) {
            Intent camera = cameraIntent();
            if (camera != null) chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{camera});
        }
        try {
            startActivityForResult(chooser, REQUEST_PICK);
        } catch (ActivityNotFoundException e) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    private Intent cameraIntent() {
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (camera.resolveActivity(getPackageManager()) == null
                || ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        cameraFile = new File(FileUtils.createRootPath(this), "IMG_" + System.currentTimeMillis() + ".jpg");
        if (!FileUtils.createFile(cameraFile)) return null;
        Uri uri = FileProvider.getUriForFile(this, FileUtils.getApplicationId(this) + ".provider", cameraFile);
        camera.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        camera.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return camera;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (cameraFile != null) outState.putString("cameraFile", cameraFile.getAbsolutePath());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK) return;
        int maxCount = getIntent().getIntExtra(EXTRA_MAX_COUNT, 1);
        boolean showGif = getIntent().getBooleanExtra(EXTRA_SHOW_GIF, false);
        ArrayList<String> paths = new ArrayList<>();
        if (resultCode == RESULT_OK) {
            List<Uri> uris = new ArrayList<>();
            if (data != null && data.getClipData() != null) {
                ClipData clip = data.getClipData();
                for (int i = 0; i < clip.getItemCount(); i++) uris.add(clip.getItemAt(i).getUri());
            } else if (data != null && data.getData() != null) {
                uris.add(data.getData());
            }
            if (uris.isEmpty() && cameraFile != null && cameraFile.length() > 0) {
                paths.add(cameraFile.getAbsolutePath());
            }
            for (Uri uri : uris) {
                if (paths.size() >= maxCount) break;
                // GIFs are left out by the content type the resolver reports after they are
                // picked, not hidden from the choice as in the library's grid.
                if (uri == null || (!showGif && "image/gif".equals(getContentResolver().getType(uri)))) continue;
                String path = copy(uri, paths.size());
                if (path != null) paths.add(path);
            }
        }
        if (cameraFile != null && !paths.contains(cameraFile.getAbsolutePath())) cameraFile.delete();
        if (paths.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putStringArrayListExtra(PhotoPickUtils.KEY_SELECTED_PHOTOS, paths));
        }
        finish();
    }

    /**
     * A file uri is used as it is; other content is copied into a new file. Null when it
     * cannot be read.
     */
    private String copy(Uri uri, int index) {
        // The library answers with the gallery files' own paths; here anything that is not a file
        // uri is copied into the cache folder, so callers get the paths of copies.
        if ("file".equals(uri.getScheme())) return uri.getPath();
        File file = new File(FileUtils.createRootPath(this), "IMG_" + System.currentTimeMillis() + "_" + index + ".jpg");
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) return null;
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
            return file.getAbsolutePath();
        } catch (IOException | SecurityException e) {
            file.delete();
            return null;
        }
    }
}
