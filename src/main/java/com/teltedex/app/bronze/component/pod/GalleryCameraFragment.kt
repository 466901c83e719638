/*
 * Lets the user photograph or pick an image, crops it, and passes the cropped file path to
 * SmsComposeFragment through onImageCropped. For the camera, onCameraActionImpl requests storage
 * and camera permissions, then requestPermissions creates a temporary JPEG and starts the capture
 * app with request code 1000. For the gallery, onGalleryActionImpl requests storage permissions,
 * then showSendDatePicker opens an image picker with request code 1001. Both routes end in
 * cropImage, which writes a 500 by 500 crop to a second temporary file, and onActivityResult moves
 * each result to its next step. Both paths are kept in the instance Bundle so a recreated fragment
 * can continue.
 */
package com.teltedex.app.bronze.component.pod

import android.Manifest.permission.CAMERA
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.support.v4.content.FileProvider
import android.widget.Toast
import com.tbruyelle.rxpermissions2.RxPermissions
import com.theartofdev.edmodo.cropper.CropImage
import com.teltedex.app.bronze.R
import com.teltedex.sdk.ui.common.component.sms.SmsComposeFragment
import com.teltedex.sdk.ui.common.metrics.UiHelper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class GalleryCameraFragment : SmsComposeFragment() {

    private var photoFilePath: String? = null
    private var croppedFilePath: String? = null

    /**
     * Separate subscriptions mean a pending camera request does not block a gallery request, or
     * the reverse. The camera subscription is dropped in onStop, the gallery one only in
     * onDestroy.
     */
    private var cameraSubscription: Disposable? = null
    private var gallerySubscription: Disposable? = null

    /**
     * Because these are lazy, the host activity is first read when a request is made rather than
     * at construction, and each action gets its own instance.
     */
    private val cameraPermissions: RxPermissions by lazy { RxPermissions(activity!!) }
    private val galleryPermissions: RxPermissions by lazy { RxPermissions(activity!!) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            photoFilePath = savedInstanceState.getString("photo_file_path")
            croppedFilePath = savedInstanceState.getString("cropped_file_path")
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("photo_file_path", photoFilePath)
        outState.putString("cropped_file_path", croppedFilePath)
    }

    override fun onStop() {
        if (cameraSubscription != null && !cameraSubscription!!.isDisposed) {
            cameraSubscription!!.dispose()
        }
        super.onStop()
    }

    override fun onDestroy() {
        gallerySubscription?.dispose()
        super.onDestroy()
    }

    override fun onCameraActionImpl() {
        if (cameraSubscription != null && !cameraSubscription!!.isDisposed) {
            return
        }
        if (isActive()) {
            val permissionList = ArrayList<String>()
            permissionList.add(READ_EXTERNAL_STORAGE)
            permissionList.add(WRITE_EXTERNAL_STORAGE)
            permissionList.add(CAMERA)
            // Continues only when RxPermissions reports that every requested permission was
            // granted; a denial does nothing.
            cameraSubscription = cameraPermissions.request(*permissionList.toTypedArray()).observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer { aBoolean -> if (aBoolean) requestPermissions() })
        }
    }

    override fun onGalleryActionImpl() {
        if (gallerySubscription != null && !gallerySubscription!!.isDisposed) {
            return
        }
        if (isActive()) {
            val permissionList = ArrayList<String>()
            permissionList.add(READ_EXTERNAL_STORAGE)
            permissionList.add(WRITE_EXTERNAL_STORAGE)
            // Picking an existing image needs no camera permission, so only the storage
            // permissions are requested.
            gallerySubscription = galleryPermissions.request(*permissionList.toTypedArray()).observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer { aBoolean -> if (aBoolean) showSendDatePicker() })
        }
    }

    private fun requestPermissions() {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        if (intent.resolveActivity(context!!.packageManager) != null) {
            var photoFile: File? = null

            // Only file creation is guarded. On failure a toast is shown and photoFile stays null,
            // so the capture app is never started.
            try {
                photoFile = createImageFile(false)
            } catch (e: IOException) {
                e.printStackTrace()
                UiHelper.makeToast(context!!, R.string.pod__failed_to_launch_camera_application, Toast.LENGTH_SHORT).show()
            }

            if (photoFile != null) {
                photoFilePath = photoFile.absolutePath

                val photoUri = FileProvider.getUriForFile(context!!, getString(R.string.file_provider_authorities), photoFile)

                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                UiHelper.grantUriPermissionToHandlers(context!!, intent, photoUri)
                startActivityForResult(intent, 1000)
            }
        }
    }

    private fun showSendDatePicker() {
        val intent = Intent()
        // ACTION_OPEN_DOCUMENT and its persistable-grant flag exist from API 19, and older devices
        // fall back to ACTION_GET_CONTENT.
        if (Build.VERSION.SDK_INT >= 19) {
            intent.action = Intent.ACTION_OPEN_DOCUMENT
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false)
            intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION)
        } else {
            intent.action = Intent.ACTION_GET_CONTENT
        }
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.type = "image/*"
        if (intent.resolveActivity(context!!.packageManager) != null) {
            startActivityForResult(intent, 1001)
        }
    }

    /**
     * Turns the captured file into a FileProvider content URI, so it goes through the same
     * cropImage path as a URI returned by the picker.
     */
    private fun showPresetResetDialog(orgFilePath: String) {
        val orgUri = FileProvider.getUriForFile(context!!, getString(R.string.file_provider_authorities), File(orgFilePath))
        cropImage(orgUri)
    }

    private fun cropImage(orgUri: Uri) {
        try {
            val croppedFile = createImageFile(true)
            croppedFilePath = croppedFile!!.absolutePath
            val cropUri = FileProvider.getUriForFile(context!!, getString(R.string.file_provider_authorities), croppedFile)

            // The crop result returns to this fragment under
            // CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE.
            CropImage.activity(orgUri).setOutputUri(cropUri).setRequestedSize(500, 500).start(this.context!!, this)
        } catch (e: IOException) {
            e.printStackTrace()
            UiHelper.makeToast(context!!, R.string.pod__failed_to_launch_camera_application, Toast.LENGTH_SHORT).show()
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A captured image is cropped from its file and a picked image from the returned content
        // URI. A successful crop passes the path on and resets both fields. Results that are not
        // RESULT_OK leave the fields and files as they are.
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            if (photoFilePath != null) {
                showPresetResetDialog(photoFilePath!!)
            }
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            if (croppedFilePath != null) {
                onImageCropped(croppedFilePath!!)
                photoFilePath = null
                croppedFilePath = null
            }
        } else if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            val uri = data?.data
            if (uri != null) {
                cropImage(uri)
            }
        }
    }

    @Throws(IOException::class)
    private fun createImageFile(isCrop: Boolean): File? {
        // Create an image file name
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
        // The crop flag only changes the prefix. createTempFile adds random digits before ".jpg",
        // so names made within the same second stay distinct.
        val imageFileName = "JPEG_" + timeStamp + "_" +
                if (isCrop) "crop_" else ""
        return File.createTempFile(
                imageFileName, /* prefix */
                ".jpg", /* suffix */
                context!!.getExternalFilesDir(Environment.DIRECTORY_PICTURES) /* directory */
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        /**
         * Arguments come from SmsComposeFragment.createArguments with the task id and phone
         * number.
         */
        fun newInstance(taskId: String, phoneNumber: String): GalleryCameraFragment {
            val fragment = GalleryCameraFragment()
            fragment.setArguments(SmsComposeFragment.createArguments(taskId, phoneNumber))
            return fragment
        }
    }
}
