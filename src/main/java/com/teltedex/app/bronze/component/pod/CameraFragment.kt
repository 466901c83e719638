/*
 * Captures a proof photo with the device camera, crops it, and hands the decoded result to the
 * PodFragment base through setPhoto. When onSignatureCleared is called and permissions are
 * granted, openCamera creates a temporary JPEG and starts the capture app with request code 1000.
 * onActivityResult then sends that file to the CropImage activity, which writes a second temporary
 * file. After a successful crop, the cropped image is decoded at reduced size and both files are
 * deleted. The two paths are the shared state between these steps, and they are kept in the
 * saved-instance Bundle.
 */
package com.teltedex.app.bronze.component.pod

import android.Manifest.permission.CAMERA
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.support.v4.content.FileProvider
import android.widget.Toast
import com.tbruyelle.rxpermissions2.RxPermissions
import com.theartofdev.edmodo.cropper.CropImage
import com.teltedex.app.bronze.R
import com.teltedex.sdk.core.model.Task
import com.teltedex.sdk.ui.common.component.recipient.AlternativeRecipients as ParcelGroup
import com.teltedex.sdk.ui.common.component.pod.PodFragment
import com.teltedex.sdk.ui.common.metrics.UiHelper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class CameraFragment : PodFragment() {
    /**
     * Path of the file the camera app writes to; it is set in openCamera and cleared once the
     * photo is consumed or the capture or crop ends without success.
     */
    private var photoFilePath: String? = null
    private var croppedFilePath: String? = null
    private var permissions: RxPermissions? = null
    /**
     * Pending permission request; while it is not yet disposed, onSignatureCleared returns early,
     * so a second request is not started on top of it.
     */
    private var permissionSubscription: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            // Restores the saved paths, so a result delivered to a recreated fragment can still
            // find the captured and cropped files.
            photoFilePath = savedInstanceState.getString("photo_file_path")
            croppedFilePath = savedInstanceState.getString("cropped_file_path")
        }
    }

    override fun onStop() {
        if (permissionSubscription != null && !permissionSubscription!!.isDisposed) {
            permissionSubscription!!.dispose()
        }
        super.onStop()
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        outState?.putString("photo_file_path", photoFilePath)
        outState?.putString("cropped_file_path", croppedFilePath)
    }

    override fun onSignatureCleared() {
        if (permissionSubscription != null && !permissionSubscription!!.isDisposed) {
            return
        }
        if (isActive()) {
            if (permissions == null) {
                permissions = RxPermissions(activity!!)
            }
            val permissionList = ArrayList<String>()
            permissionList.add(READ_EXTERNAL_STORAGE)
            permissionList.add(WRITE_EXTERNAL_STORAGE)
            permissionList.add(CAMERA)
            // RxPermissions emits a single Boolean for the whole array, true only if every listed
            // permission is granted, and a denial does nothing. The answer is observed on the main
            // thread because openCamera starts an activity and may show a toast.
            permissionSubscription = permissions!!.request(*permissionList.toTypedArray()).observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer { granted -> if (granted) openCamera() })
        }
    }

    private fun openCamera() {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        if (intent.resolveActivity(context!!.packageManager) != null) {
            try {
                val photoFile = createImageFile(false)
                if (photoFile != null) {
                    photoFilePath = photoFile.getAbsolutePath()
                    // The capture app receives a content URI built from the FileProvider authority
                    // in resources rather than a raw path, and
                    // UiHelper.grantUriPermissionToHandlers is given the same intent and URI.
                    val photoUri = FileProvider.getUriForFile(context!!, getString(R.string.file_provider_authorities), photoFile)
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    UiHelper.grantUriPermissionToHandlers(context!!, intent, photoUri)
                    startActivityForResult(intent, 1000)
                }
            } catch (e: IOException) {
                e.printStackTrace()
                UiHelper.makeToast(context!!, R.string.pod__failed_to_launch_camera_application, Toast.LENGTH_SHORT).show()
            }

        }
    }

    private fun cropPhoto(orgFilePath: String) {
        try {
            val photoFile = createImageFile(true)
            // The output path is recorded before the crop starts, so the crop result can locate
            // the file.
            croppedFilePath = photoFile!!.absolutePath
            val orgUri = FileProvider.getUriForFile(context!!, getString(R.string.file_provider_authorities), File(orgFilePath))
            val outputUri = FileProvider.getUriForFile(context!!, getString(R.string.file_provider_authorities), photoFile)

            CropImage.activity(orgUri).setOutputUri(outputUri).setRequestedSize(1000, 1000).start(this.context!!, this)
        } catch (e: IOException) {
            e.printStackTrace()
            UiHelper.makeToast(context!!, R.string.pod__failed_to_launch_camera_application, Toast.LENGTH_SHORT).show()
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A successful capture starts the crop, and a successful crop delivers the photo and
        // deletes both files. Any other result for either request code is handled by the last
        // branch, and results for other codes are ignored.
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            if (photoFilePath != null) {
                cropPhoto(photoFilePath!!)
            }
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            if (croppedFilePath != null) {
                val cropPath = croppedFilePath!!
                setPhoto(decodeSampled(cropPath, 1000, 1000))

                if (photoFilePath != null) {
                    val file = File(photoFilePath!!)
                    if (file.exists()) {
                        file.delete()
                    }
                    photoFilePath = null
                }

                val croppedFile = File(cropPath)
                if (croppedFile.exists()) {
                    croppedFile.delete()
                }

                croppedFilePath = null
            }
        } else if (requestCode == 1000 || requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            photoFilePath?.let { File(it).delete() }
            photoFilePath = null
            croppedFilePath?.let { File(it).delete() }
            croppedFilePath = null
        }
    }

    @Throws(IOException::class)
    private fun createImageFile(isCrop: Boolean): File? {
        // Create an image file name
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
        // The crop flag only adds a marker to the prefix. createTempFile appends random digits
        // before ".jpg", so two files made within the same second still get distinct names.
        val imageFileName = "JPEG_" + timeStamp + "_" +  (if (isCrop) "crop_" else "") 

        val image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                context!!.getExternalFilesDir(Environment.DIRECTORY_PICTURES)      /* directory */
        )
        return image
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        fun newInstance(groups: List<ParcelGroup>, deliveryTask: Task): CameraFragment {
            val fragment = CameraFragment()
            fragment.setArguments(PodFragment.createArguments(groups, deliveryTask))
            return fragment
        }

        /**
         * Decodes in two passes: first only the bounds, then the pixels with a sample size, so the
         * full-resolution bitmap is never loaded.
         */
        private fun decodeSampled(res: String, reqHeight: Int, reqWidth: Int): Bitmap {
            // First decode with inJustDecodeBounds=true to check dimensions
            val options = BitmapFactory.Options()
            options.inJustDecodeBounds = true

            BitmapFactory.decodeFile(res, options)

            // Calculate inSampleSize
            val width = options.outWidth
            val height = options.outHeight
            val heightRatio = height / reqHeight
            val widthRatio = width / reqWidth

            // Integer ratios on a 4000 by 3000 image give 3 and 4, and the smaller one keeps both
            // sides at or above the request. BitmapFactory rounds 3 down to the power of two 2,
            // giving 2000 by 1500. An image under 1000 pixels on a side yields 0, which the
            // decoder treats as 1.
            val inSampleSize = Math.min(heightRatio, widthRatio)
            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false
            options.inSampleSize = inSampleSize
            val bmpLoaded = BitmapFactory.decodeFile(res, options)
            return bmpLoaded
        }
    }
}
