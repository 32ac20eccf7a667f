/*
 * Copies an image file into the shared image collection through MediaStore and reports the result
 * to Unity by sending "Success" or "Failure" to the SaveComplete method of the Screenshot object.
 * saveImageToAlbum builds a timestamped name and requests a media scan, while writeToAlbum streams
 * the bytes into a newly inserted MediaStore row.
 */
package com.solmera.sdk;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AlbumUtility {

    private static final String PIC_EXT = ".jpg";

    private static void saveImageToAlbum(String srcPath) {
        // An empty path is reported as a failure without touching storage.
        if (srcPath.isEmpty()) {
            SdkManager.log("图片源路径为空");
            UnityPlayer.UnitySendMessage("Screenshot", "SaveComplete", "Failure");
            return;
        }
        try {
            String destDir = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES).getAbsolutePath();

            // Millisecond time gives each save its own name, e.g. 123456789.jpg; writeToAlbum
            // takes only the file name from the built path, as the MediaStore display name.
            String timestamp = String.valueOf(System.currentTimeMillis());
            File destFile = new File(destDir);
            if (!destFile.exists()) {
                destFile.mkdirs();
            }

            //拼成图片访问路径
            String desPath = destDir + "/" + timestamp + PIC_EXT;
            SdkManager.log("Src path: " + srcPath);
            SdkManager.log("Des path: " + desPath);

            //写入路径
            writeToAlbum(srcPath, desPath);
            //刷新相册
            File destImg = new File(desPath);
            // The scan runs asynchronously and its listener only logs, so the Success message
            // below is sent without waiting for it.
            MediaScannerConnection.scanFile(UnityPlayer.currentActivity,
                    new String[]{destImg.toString()}, new String[]{destImg.getName()},
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {  //扫描成功
                            SdkManager.log("相册刷新成功:" + path);
                        }
                    });

            //回调
            UnityPlayer.UnitySendMessage("Screenshot", "SaveComplete", "Success");
        } catch (Exception e) {
            // Any exception from the directory lookup, the copy or the scan request becomes a
            // Failure message for Unity.
            SdkManager.log(e.toString());
            UnityPlayer.UnitySendMessage("Screenshot", "SaveComplete", "Failure");
        }
    }

    /**
     * Inserts a new image row with display name, description and JPEG MIME type, then copies the
     * source bytes into it in 1024-byte chunks; exceptions propagate to saveImageToAlbum.
     */
    private static void writeToAlbum(String srcPath, String destPath) throws IOException {
        ContentResolver resolver = UnityPlayer.currentActivity.getContentResolver();
        InputStream srcInputS = resolver.openInputStream(Uri.fromFile(new File(srcPath)));
        ContentValues insertContent = new ContentValues();
        insertContent.put(MediaStore.MediaColumns.DISPLAY_NAME, new File(destPath).getName());
        insertContent.put(MediaStore.Images.ImageColumns.DESCRIPTION, "GundamScreenshot");
        insertContent.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");

        Uri insertedUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insertContent);
        // If insert returns null, this toString throws and the caller reports failure.
        SdkManager.log("Create insert uri success: " + insertedUri.toString());
        OutputStream outputS = resolver.openOutputStream(insertedUri);
        int byteCount = 0;
        byte[] buffer = new byte[1024];
        // read returns -1 at end of stream, which ends the loop.
        while ((byteCount = srcInputS.read(buffer)) > 0) {
            outputS.write(buffer, 0, byteCount);
        }
        srcInputS.close();
        outputS.close();
        SdkManager.log("Write successfully.");
    }
}
