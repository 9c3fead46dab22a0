/*
 * Runs a pick-or-capture, then crop, image flow for a Fragment, with results reported under the
 * request codes in the companion. openAlbum and openCamera launch an activity for a result. The
 * picked URI then goes to cropImageAlbum, while cropImageCamera reuses cameraImageUri, so it only
 * has a target after openCamera has set one. Cropping writes a new file and stores its URI in
 * cropImageUri. One shared instance from getInstance holds both URIs, and files live in folders
 * under externalCacheDir that are emptied each time a new file is made.
 */
package com.jalvitra.welreno_atk_3.tool

import android.Manifest
import android.annotation.TargetApi
import android.content.ContentResolver
import android.content.ContentUris
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.support.v4.app.Fragment
import android.support.v4.content.FileProvider
import com.jalvitra.welreno_atk_3.App
import com.tbruyelle.rxpermissions2.RxPermissions
import java.io.File

class PhotoHelper private constructor() {

    /**
     * Set by every cropImage call and read by the caller once REQUEST_CROP returns; the next crop
     * deletes the file it points to.
     */
    var cropImageUri: Uri? = null
    /**
     * Null until openCamera has been granted permission; before that, cropImageCamera sends a crop
     * intent with no data URI.
     */
    private var cameraImageUri: Uri? = null

    fun openAlbum(fragment: Fragment) {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = "image/*"
        fragment.startActivityForResult(intent, REQUEST_ALBUM)
    }

    fun cropImageAlbum(fragment: Fragment, uri: Uri) {
        // From Android N, file URIs may not be handed to other apps. The album path is therefore
        // resolved to a file and wrapped by FileProvider, after read permission is granted. A picked
        // image with no file path, or one outside this FileProvider's paths, is cropped from its own
        // content URI. If permission is denied, nothing happens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val activity = fragment.activity
            if (activity != null) {
                RxPermissions(activity).request(Manifest.permission.READ_EXTERNAL_STORAGE)
                        .subscribe {
                            if (it) {
                                val imagePath = getImagePath(uri)
                                val fileUri = if (imagePath == null) uri else try {
                                    FileProvider.getUriForFile(App.context, "com.jalvitra.welreno_atk_3.photo", File(imagePath))
                                } catch (e: IllegalArgumentException) {
                                    uri
                                }
                                this@PhotoHelper.cropImage(fragment, fileUri)
                            }
                        }
            }
        } else {

            this@PhotoHelper.cropImage(fragment, uri)
        }
    }

    fun cropImageCamera(fragment: Fragment) {
        cropImage(fragment, cameraImageUri)
    }

    private fun cropImage(fragment: Fragment, inputUri: Uri?) {
        // The extras ask for a 1:1 crop scaled to 300 by 300, written to EXTRA_OUTPUT instead of
        // being returned as intent data.
        val intent = Intent("com.android.camera.action.CROP")
        intent.setDataAndType(inputUri, "image/*")
        intent.putExtra("crop", "true")
        intent.putExtra("aspectX", 1)
        intent.putExtra("aspectY", 1)
        intent.putExtra("outputX", 300)
        intent.putExtra("outputY", 300)
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString())
        intent.putExtra("return-data", false)
        // The grants let the cropping app read a content input URI and write the output.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // Creating this file empties the crop folder first, so only the newest crop file survives.
        cropImageUri = Uri.fromFile(createImgFile("crop"))
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropImageUri)
        fragment.startActivityForResult(intent, REQUEST_CROP)
    }

    fun openCamera(fragment: Fragment) {
        val activity = fragment.activity
        // If the camera permission is denied, nothing happens and cameraImageUri keeps its old
        // value.
        RxPermissions(activity!!).request(Manifest.permission.CAMERA)
                .subscribe {
                    if (it) {
                        val image = createImgFile("camera")
                        // From N a FileProvider URI replaces the file URI as the capture target,
                        // the same rule the album path follows.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            cameraImageUri = FileProvider.getUriForFile(App.context, "com.jalvitra.welreno_atk_3.photo", image)
                        } else {
                            cameraImageUri = Uri.fromFile(image)
                        }
                        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri)
                        fragment.startActivityForResult(intent, REQUEST_CAMERA)
                    }
                }

    }

    /**
     * From KitKat, pickers may return document URIs that need a provider-specific lookup; older
     * versions query the URI directly.
     */
    private fun getImagePath(uri: Uri): String? {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getImagePathOnKitkat(uri)
        } else {
            getImagePath(uri, null)
        }
    }

    /**
     * Creates the folder if needed, deletes everything in it, then creates an empty file named
     * from the current time in milliseconds plus .jpg.
     */
    private fun createImgFile(folderName: String): File {
        val dir = File(App.context.externalCacheDir, folderName)
        if (!dir.exists() || !dir.isDirectory) {
            dir.mkdir()
        }
        // Only the newest image is kept per folder
        for (file in dir.listFiles()) {
            file.delete()
        }
        val image = File(dir, System.currentTimeMillis().toString() + ".jpg")
        if (!image.exists() || !image.isFile) {
            image.createNewFile()
        }
        return image
    }

    /**
     * Returns the DATA column of the first matching row, or null when the query returns no cursor
     * or no rows.
     */
    private fun getImagePath(uri: Uri, selection: String?): String? {
        var path: String? = null
        val cursor = App.context.contentResolver.query(uri, null, selection, null, null)
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA))
            }
            cursor.close()
        }
        return path
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private fun getImagePathOnKitkat(uri: Uri): String? {
        var imgPath: String? = null
        if (DocumentsContract.isDocumentUri(App.context, uri)) {
            val docId = DocumentsContract.getDocumentId(uri)
            if ("com.android.providers.media.documents" == uri.authority) {
                // Media document ids take the form type:id, such as image:42; the part after the
                // colon becomes an _ID selection on the external images table.
                val id = docId.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[1]
                val selection = MediaStore.Images.Media._ID + "=" + id
                imgPath = getImagePath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection)
            } else if ("com.android.providers.downloads.documents" == uri.authority) {
                // Numeric download document ids are appended to the public downloads URI. Others, such
                // as "raw:/path" or "msf:42" on newer Android, are looked up on the picked URI itself.
                val id = docId.toLongOrNull()
                val contentUri = if (id == null) uri else ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads")
                        , id)
                imgPath = getImagePath(contentUri, null)
            }
        } else if (ContentResolver.SCHEME_CONTENT.equals(uri.scheme, ignoreCase = true)) {
            imgPath = getImagePath(uri, null)
        } else if (ContentResolver.SCHEME_FILE.equals(uri.scheme, ignoreCase = true)) {
            imgPath = uri.path
        }
        return imgPath
    }

    // Lazily created singleton holder
    private object Holder {
        val INSTANCE = PhotoHelper()
    }

    companion object {
        /**
         * Callers match activity results against these codes to choose the next step: crop after
         * REQUEST_ALBUM or REQUEST_CAMERA, and read cropImageUri after REQUEST_CROP.
         */
        const val REQUEST_ALBUM = 1
        const val REQUEST_CAMERA = 2
        const val REQUEST_CROP = 3
        fun getInstance(): PhotoHelper = Holder.INSTANCE
    }

}
