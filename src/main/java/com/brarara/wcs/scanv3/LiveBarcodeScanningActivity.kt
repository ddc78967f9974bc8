/*
 * Runs a camera barcode scanner, or decodes one image picked from the gallery, and routes each
 * decoded code by the "channel" intent extra. WorkflowModel's LiveData drives the screen: state
 * changes update the prompt chip and start or freeze the preview, and each detectedBarcode
 * emission is either sent to a server search ("ctr" or "pol") or returned to the caller with an
 * optional saved JPEG. A successful search broadcasts a task URL and finishes the activity. Scan
 * counters live in fields, are restored by setScan and are written to SpUtils on pause and reset.
 * setUpWorkflowModel must run in onCreate before onResume, which dereferences the model, installs
 * a BarcodeProcessor and sets DETECTING to start the preview.
 */
package com.brarara.wcs.scanv3

import android.Manifest
import android.animation.AnimatorInflater
import android.animation.AnimatorSet
import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.app.AlertDialog
import android.content.ComponentName
import android.content.ContentResolver
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.Bitmap
import android.hardware.Camera
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.chip.Chip
import com.google.gson.JsonObject
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage
import com.brarara.service.http.DefaultSubscriber
import com.brarara.service.service.LocationService
import com.brarara.service.service.MediaService
import com.brarara.service.service.TaskService
import com.brarara.service.service.UserService
import com.brarara.service.sqlite.BarcodeTable
import com.brarara.service.utils.JsonUtils
import com.brarara.service.utils.SpUtils
import com.brarara.wcs.scan.R
import com.brarara.wcs.scan.common.BitmapUtils
import com.brarara.wcs.scanv3.barcodedetection.BarcodeField
import com.brarara.wcs.scanv3.barcodedetection.BarcodeProcessor
import com.brarara.wcs.scanv3.barcodedetection.BarcodeResultFragment
import com.brarara.wcs.scanv3.barcodedetection.ImageBarcodeProcessor
import com.brarara.wcs.scanv3.camera.CameraSource
import com.brarara.wcs.scanv3.camera.CameraSourcePreview
import com.brarara.wcs.scanv3.camera.GraphicOverlay
import com.brarara.wcs.scanv3.camera.ImageProcessorBase
import com.brarara.wcs.scanv3.camera.WorkflowModel
import com.brarara.wcs.ui.widget.CustomProgress
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.concurrent.TimeUnit
import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions

/**
 * Demonstrates the barcode scanning workflow using camera preview. */
open class LiveBarcodeScanningActivity : AppCompatActivity(), View.OnClickListener, EasyPermissions.PermissionCallbacks {

    companion object {
        private const val TAG = "LiveBarcodeActivity"
    }

    /**
     * Created in onCreate on the graphic overlay; set to null in onDestroy or after a failed
     * preview start, after which flash and preview calls are skipped.
     */
    private var cameraSource: CameraSource? = null
    private var preview: CameraSourcePreview? = null
    private var graphicOverlay: GraphicOverlay? = null
    private var flashButton: View? = null
    private var selectQrCodeButton: View? = null
    /**
     * Request code for the gallery chooser; onActivityResult handles only results carrying it.
     */
    private val REQUEST_CODE = 100
    private val PARSE_BARCODE_FAIL = 300
    private val PARSE_BARCODE_SUC = 200
    private var userId: Long = 0
    /**
     * Replaced by LocationService's location in setScan; stays at 0.0, 0.0 when the channel is
     * empty.
     */
    private var gpsInfo: DoubleArray = doubleArrayOf(0.0, 0.0)
    private var top20ScanCodeList: List<String> = ArrayList()
    private val QR_CODE = 1
    private var BAR_CODE = 0
    /**
     * Default for scanType when the intent has no "scanType" extra.
     */
    private val TYPE_ALL = 2
    /**
     * Counts every server answer, while scanSuccessNumber counts only status 1, so success never
     * exceeds total unless the stored values already did. Both are restored from SpUtils in
     * setScan and zeroed by resetScan.
     */
    private var scanTotalNumber = 0
    private var scanSuccessNumber = 0
    private var scanNumberFlag = false                //false 是关闭 true 开打
    /**
     * Read from SpUtils in setScan with default false.
     */
    private var uploadBarcodeImageFlag = false        //false 是关闭 true 开打

    private var scanType: Int = 0
    private var selectCountButton: View? = null
    /**
     * From the "loadFromAlbum" extra, default true; when false the album button only shows a
     * toast.
     */
    private var loadFromAlbum: Boolean = false
    /**
     * From the "scanSavePath" extra; when null or empty no image file is written for a result.
     */
    private var savePath: String? = null
    /**
     * "ctr" and "pol" send codes to the server; any other value returns the code to the caller. An
     * empty value hides the counter controls.
     */
    private var channel: String? = null
    private var category: String? = null
    /**
     * Sent with the code by executeCtr, and used for the working page when the response carries no
     * "taskId".
     */
    private var taskId: String? = null
    private var codeType = 0
    private var isShowCountLayout: Boolean = false
    private var workflowModel: WorkflowModel? = null
    /**
     * Last state the observer handled, used to drop repeated emissions; onPause and onResume reset
     * it to NOT_STARTED so the next DETECTING is not skipped.
     */
    private var currentWorkflowState: WorkflowModel.WorkflowState? = null
    private var promptChip: Chip? = null
    private var promptChipAnimator: AnimatorSet? = null
    /**
     * Created on the first search and then reused by both search paths.
     */
    private var prgDlg: CustomProgress? = null

    /**
     * Asked for together by requirePermissions; the array is passed as varargs with the spread
     * operator.
     */
    val perms: Array<String> = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_PHONE_STATE,
        Manifest.permission.CAMERA
    )


    /**
     * Shows the progress dialog and searches for the code within taskId, giving the request 15
     * seconds. On status 1 both counters rise and switchToWorkingPage opens the task; otherwise
     * only the total rises and the server's errorMsg is toasted. Errors dismiss the dialog, toast
     * the message and restart the preview so scanning can go on.
     */
    private fun executeCtr(getCompressedBitmap: Bitmap, rawValue: String?, barCodeType: String) {
        if (prgDlg == null) {
            prgDlg = CustomProgress.show(this, "正在查找...", false, null)
        } else {
            prgDlg!!.show()
        }

        // subscribeOn(io) runs the request off the main thread and observeOn(main) delivers
        // callbacks on it; the timeout turns a reply slower than 15000 ms into an error that
        // reaches onError.
        TaskService.getInstance().searchBarcodeTasks(taskId, rawValue, barCodeType)
            .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
            .timeout(15000, TimeUnit.MILLISECONDS).doOnError {
                // Runs before onError, which checks isShowing again, so the dialog is dismissed
                // once.
                if (prgDlg!!.isShowing) {
                    prgDlg!!.dismiss()
                }
            }.subscribe(object : DefaultSubscriber() {
                var mDisposable: Disposable? = null

                override fun onComplete() {
                    super.onComplete()
                }

                override fun onError(e: Throwable) {
                    if (prgDlg!!.isShowing) {
                        prgDlg!!.dismiss()
                    }
                    super.onError(e)
                    runOnUiThread {
                        // The regex escapes "|" because a bare pipe is alternation; the toast
                        // shows only the part before the first pipe, e.g. "Not found|E01" shows
                        // "Not found".
                        val error = e.message!!.split("\\|".toRegex()).toTypedArray()
                        Toast.makeText(this@LiveBarcodeScanningActivity, error[0] + "", Toast.LENGTH_SHORT).show()
                        startCameraPreview()
                    }
                }

                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    mDisposable = d
                }

                override fun redirection(response: JsonObject) {
                    super.redirection(response)
                }

                override fun success(jsonObject: JsonObject) {
                    // Ends the subscription once a reply has arrived.
                    mDisposable?.dispose()
                    runOnUiThread {
                        if (prgDlg!!.isShowing) {
                            prgDlg!!.dismiss()
                        }

                        val returnStatus = JsonUtils.jsonElementToInteger(jsonObject["status"])
                        val returnAssignment = JsonUtils.jsonElementToString(jsonObject["assignmentId"])
                        val returnErrorMsg = JsonUtils.jsonElementToString(jsonObject["errorMsg"])
                        // Local copy that shadows the field; a "taskId" in the response replaces
                        // it for the working page.
                        var taskId = taskId
                        if (jsonObject.get("taskId") != null) {
                            taskId = JsonUtils.jsonElementToString(jsonObject["taskId"])
                        }
                        // Status 1 means a task was found; e.g. counters 4 of 6 become 5 of 7,
                        // while any other status gives 4 of 7.
                        if (returnStatus == 1) {
                            scanTotalNumber += 1
                            scanSuccessNumber += 1
                            setCountNumber(scanSuccessNumber, scanTotalNumber)
                            startCameraPreview()

                            // switchToWorkingPage sends the task broadcast and finishes the
                            // activity.
                            switchToWorkingPage(taskId!!, returnAssignment)
                        } else {

                            scanTotalNumber += 1
                            setCountNumber(scanSuccessNumber, scanTotalNumber)
                            Toast.makeText(this@LiveBarcodeScanningActivity, returnErrorMsg, Toast.LENGTH_SHORT).show()
                            startCameraPreview()
                        }
                    }
                }
            })

    }

    /**
     * Same flow as executeCtr, but the search sends only the code and its type with no task id, so
     * the working page uses the response's "taskId" or falls back to the field.
     */
    private fun executePol(getCompressedBitmap: Bitmap, rawValue: String?, barCodeType: String) {
        if (prgDlg == null) {
            prgDlg = CustomProgress.show(this, "正在查找...", false, null)
        } else {
            prgDlg!!.show()
        }

        TaskService.getInstance().searchBarcodeTasks(rawValue, barCodeType)
            .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
            .timeout(15000, TimeUnit.MILLISECONDS).doOnError {
                if (prgDlg!!.isShowing) {
                    prgDlg!!.dismiss()
                }
            }.subscribe(object : DefaultSubscriber() {
                var mDisposable: Disposable? = null
                override fun onError(e: Throwable) {
                    if (prgDlg!!.isShowing) {
                        prgDlg!!.dismiss()
                    }
                    super.onError(e)
                    runOnUiThread {
                        val error = e.message!!.split("\\|".toRegex()).toTypedArray()
                        Toast.makeText(this@LiveBarcodeScanningActivity, error[0] + "", Toast.LENGTH_SHORT).show()
                        startCameraPreview()
                    }
                }

                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    mDisposable = d
                }

                override fun redirection(response: JsonObject) {
                    super.redirection(response)
                }

                override fun success(jsonObject: JsonObject) {
                    mDisposable?.dispose()
                    runOnUiThread {
                        if (prgDlg!!.isShowing) {
                            prgDlg!!.dismiss()
                        }

                        val returnStatus = JsonUtils.jsonElementToInteger(jsonObject["status"])
                        val returnAssignment = JsonUtils.jsonElementToString(jsonObject["assignmentId"])
                        val returnErrorMsg = JsonUtils.jsonElementToString(jsonObject["errorMsg"])
                        var taskId = taskId
                        if (jsonObject.get("taskId") != null) {
                            taskId = JsonUtils.jsonElementToString(jsonObject["taskId"])
                        }
                        if (returnStatus == 1) {
                            scanTotalNumber += 1
                            scanSuccessNumber += 1
                            setCountNumber(scanSuccessNumber, scanTotalNumber)
                            startCameraPreview()

                            switchToWorkingPage(taskId!!, returnAssignment)
                        } else {

                            scanTotalNumber += 1
                            setCountNumber(scanSuccessNumber, scanTotalNumber)

                            Toast.makeText(this@LiveBarcodeScanningActivity, returnErrorMsg, Toast.LENGTH_SHORT).show()
                            startCameraPreview()
                        }
                    }
                }
            })
    }


    /**
     * 通过Uri和selection来获取真实的图片路径
     */
    @SuppressLint("Range")
    private fun getImagePath(uri: Uri?, selection: String?): String {
        // Reads the DATA column of the first row matched by uri and selection; returns "" when the
        // cursor is null, empty or cannot move to its first row.
        val cursor = contentResolver.query(uri!!, null, selection, null, null)
        var path = ""
        if (cursor != null) {
            if (cursor.count > 0) {
                if (cursor.moveToFirst()) {
                    path = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA))
                } else {
                    println("cursor.moveToFirst()  false ")
                }
            } else {
                println("  cursor.count <0  ")
            }
            cursor.close()
        }
        return path
    }


    /**
     * Passes the picked URI straight to getImagePath with no selection.
     */
    private fun handleImageBeforeKitKat(data: Intent): String {
        return getImagePath(data.data, null)
    }

    /**
     * Scoped to this activity, so the same WorkflowModel is returned while the activity lives.
     */
    private fun setUpWorkflowModel() {
        workflowModel = ViewModelProviders.of(this).get(WorkflowModel::class.java)

        // Observes the workflow state changes, if happens, update the overlay view indicators and
        // camera preview state.
        workflowModel!!.workflowState.observe(
            this,
            Observer { workflowState ->
                if (workflowState == null || workflowState == currentWorkflowState) {
                    // Skips null and repeated states, so each state's side effects run once per
                    // change.
                    return@Observer
                }
                currentWorkflowState = workflowState
                Log.d(TAG, "Current workflow state: ${workflowState.name}")

                // Recorded before the when, so the entry animation plays only when the chip goes
                // from GONE to VISIBLE.
                val wasPromptChipGone = (promptChip?.visibility == View.GONE)

                // DETECTING and CONFIRMING keep the camera live; SEARCHING, DETECTED and SEARCHED
                // freeze it; every other state hides the chip.
                when (workflowState) {
                    WorkflowModel.WorkflowState.DETECTING -> {
                        promptChip?.visibility = View.VISIBLE
                        promptChip?.setText(R.string.prompt_point_at_a_barcode)
                        startCameraPreview()
                    }
                    WorkflowModel.WorkflowState.CONFIRMING -> {
                        promptChip?.visibility = View.VISIBLE
                        promptChip?.setText(R.string.prompt_move_camera_closer)
                        startCameraPreview()
                    }
                    WorkflowModel.WorkflowState.SEARCHING -> {
                        promptChip?.visibility = View.VISIBLE
                        promptChip?.setText(R.string.prompt_searching)
                        stopCameraPreview()
                    }
                    WorkflowModel.WorkflowState.DETECTED, WorkflowModel.WorkflowState.SEARCHED -> {
                        promptChip?.visibility = View.VISIBLE
                        promptChip?.setText(R.string.prompt_searching)
                        stopCameraPreview()
                        cameraSource
                    }
                    else -> promptChip?.visibility = View.GONE
                }


                // E.g. NOT_STARTED leaves the chip GONE, then DETECTING shows it and starts the
                // animation; DETECTING to CONFIRMING keeps it visible and plays nothing.
                val shouldPlayPromptChipEnteringAnimation = wasPromptChipGone && (promptChip?.visibility == View.VISIBLE)
                promptChipAnimator?.let {
                    if (shouldPlayPromptChipEnteringAnimation && !it.isRunning) it.start()
                }

            }
        )

        // Holds the activity as lifecycle owner for the nested detectedImage observer.
        val this_ = this
        workflowModel?.detectedBarcode?.observe(this_,
            Observer { barcodeInfo ->
                if (barcodeInfo.barcode != null) {

                    // getBarcodeType turns ML Kit's format constant into the label sent to the
                    // server and returned as "barcodeType".
                    val barCodeType = getBarcodeType((barcodeInfo.barcode.format))
                    val rawValue = barcodeInfo.barcode.rawValue

                    Log.d(TAG, "barcode: $rawValue")

                    if (channel != null && channel == "ctr") {
                        executeCtr(barcodeInfo.bitmap, rawValue, barCodeType)

                    } else if (channel != null && channel == "pol") {
                        executePol(barcodeInfo.bitmap, rawValue, barCodeType)

                    } else {
                        // The result is sent only once detectedImage emits, so the saved image and
                        // the code leave together. "codeType" carries the format number, which
                        // CodeController reads as an int; "barcodeType" its name.
                        workflowModel?.detectedImage?.observe(this_, Observer { body ->
                            val intent = Intent()
                            intent.putExtra("scanQrCodeResult", rawValue)
                            intent.putExtra("codeType", barcodeInfo.barcode.format)
                            intent.putExtra("barcodeType", barCodeType)

                            // The image is written only with a non-empty savePath and a non-null
                            // bitmap: it is compressed to JPEG at quality 100, copied to savePath
                            // by MediaService, and the returned path goes into "imagePath".
                            if (savePath != null && "" != savePath && body != null) {
                                val byteArrayOutputStream =
                                    ByteArrayOutputStream()
                                body.compress(
                                    Bitmap.CompressFormat.JPEG,
                                    100,
                                    byteArrayOutputStream
                                ) //be care of its quality
                                val path = MediaService.getInstance()
                                    .copyInputStreamToFile(
                                        ByteArrayInputStream(byteArrayOutputStream.toByteArray()),
                                        savePath
                                    )
                                intent.putExtra("imagePath", path)
                            }
                            // The caller receives RESULT_OK with the code extras; finishing ends
                            // the scan.
                            setResult(Activity.RESULT_OK, intent)
                            finish()
                        })
                    }

                    val detectedBarcodeFieldList = ArrayList<BarcodeField>()
                    detectedBarcodeFieldList.add(BarcodeField("Raw Value", barcodeInfo.barcode.rawValue ?: ""))
                }
            }
        )


    }

    /**
     * Stores the flag under "scanNumberFlag" before showing the panel; INVISIBLE hides it but
     * keeps its layout space.
     */
    private fun showCountLayout(viewCountLayout: View, scanNumberFlag: Boolean) {
        if (scanNumberFlag) {
            SpUtils.encode("scanNumberFlag", scanNumberFlag)
            viewCountLayout.visibility = View.VISIBLE
        } else {
            SpUtils.encode("scanNumberFlag", scanNumberFlag)
            viewCountLayout.visibility = View.INVISIBLE
        }
    }

    /**
     * Does nothing without a model or when the camera is already frozen; marks it frozen before
     * stopping so startCameraPreview can restart it later, and clears the flash button's selected
     * state.
     */
    private fun stopCameraPreview() {
        val workflowModel = this.workflowModel ?: return
        if (!workflowModel.isCameraLive) {
            return
        }

        workflowModel.markCameraFrozen()
        flashButton?.isSelected = false
        preview?.stop()
    }


    private fun switchToWorkingPage(taskId: String, assignmentId: String) {
        val sendBroadcastIntent = Intent()
        sendBroadcastIntent.action = "com.brarara.wcs.BROADCAST"
        sendBroadcastIntent.component =
            ComponentName(
                applicationContext.packageName,
                "com.brarara.wcs.receiver.CtrReceiver"
            )
        val url = "wcs://taskWorking?id=$taskId&assignmentId=$assignmentId"
        sendBroadcastIntent.putExtra("url", url)
        this.sendBroadcast(sendBroadcastIntent)

        finish()
    }

    /**
     * Asks only for the DATA column and returns its value from the first row, or null when nothing
     * matches; the finally block closes the cursor even if the query or getColumnIndexOrThrow
     * throws.
     */
    fun getDataColumn(context: Context, uri: Uri?, selection: String?, selectionArgs: Array<String>?): String? {
        var cursor: Cursor? = null
        val column = MediaStore.Images.Media.DATA
        val projection = arrayOf(column)
        try {
            cursor = context.contentResolver.query(uri!!, projection, selection, selectionArgs, null)
            if (cursor != null && cursor.moveToFirst()) {
                val column_index = cursor.getColumnIndexOrThrow(column)
                return cursor.getString(column_index)
            }
        } finally {
            cursor?.close()
        }
        return null
    }

    open fun getFilePathFromContentUri(contentResolver: ContentResolver, uri: Uri): String? {
        var filePath = ""
        if (uri.toString().startsWith("file:")) {
            val fileUri = Uri.parse(uri.toString())
            filePath = fileUri.toString().substring(6, fileUri.toString().length)
        } else {
            val filePathColumn = arrayOf(MediaStore.Images.Media.DATA)
            val cursor = this.contentResolver.query(uri, null, null, null, null)
            if (cursor != null) {
                val columnIndex = cursor.getColumnIndex(filePathColumn[0])
                if (cursor.moveToFirst() && columnIndex >= 0) filePath = cursor.getString(columnIndex)
                cursor.close()
            }
        }
        return filePath
    }


    /**
     * Resolves storage-framework document URIs by authority, then falls back to the DATA column
     * for other content URIs and to the path for file URIs; any other case returns null.
     */
    @SuppressLint("NewApi")
    fun getPathByUri4kitkat(context: Context, uri: Uri): String? {
        // DocumentProvider
        if (Build.VERSION.SDK_INT >= 19 && DocumentsContract.isDocumentUri(context, uri)) {
            // ExternalStorageProvider
            if (isExternalStorageDocument(uri)) {
                val docId = DocumentsContract.getDocumentId(uri)
                // Document ids take the form "<volume>:<relative path>"; e.g. "primary:DCIM/a.jpg"
                // maps to the external storage directory plus "/DCIM/a.jpg".
                val split = docId.split(":".toRegex()).toTypedArray()
                val type = split[0]
                if ("primary".equals(type, ignoreCase = true)) {
                    // Only the "primary" volume is mapped; other volumes fall through to the final
                    // null.
                    return Environment.getExternalStorageDirectory().toString() + "/" + split[1]
                }
            } else if (isDownloadsDocument(uri)) {
                // DownloadsProvider
                val id = DocumentsContract.getDocumentId(uri)
                // The document id is parsed as a Long and appended to the public downloads URI; a
                // non-numeric id makes Long.valueOf throw NumberFormatException.
                val contentUri =
                    ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), java.lang.Long.valueOf(id))
                return getDataColumn(context, contentUri, null, null)
            } else if (isMediaDocument(uri)) {
                // MediaProvider
                val docId = DocumentsContract.getDocumentId(uri)
                val split = docId.split(":".toRegex()).toTypedArray()
                val type = split[0]
                var contentUri: Uri? = null
                // The type before the colon picks the media collection, and the part after it
                // becomes the _id selection argument.
                if ("image" == type) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                } else if ("video" == type) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                } else if ("audio" == type) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                }
                val selection = "_id=?"
                val selectionArgs = arrayOf(split[1])
                return getDataColumn(context, contentUri, selection, selectionArgs)
            }
        } else if ("content".equals(uri.scheme, ignoreCase = true)) {
            // 使用ContentProvider的方法获取文件路径
            return getDataColumn(context, uri, null, null)
        } else if ("file".equals(uri.scheme, ignoreCase = true)) {
            return uri.path
        }

        return null
    }

    /**
     * Reads the DATA column of the first row for content URIs, returns the path for file URIs and
     * null for any other scheme; getColumnIndexOrThrow throws when the provider has no DATA
     * column.
     */
    fun getPathFromUri(context: Context, uri: Uri): String? {
        var result: String? = null

        if (uri.scheme == "content") {
            val cursor = context.contentResolver.query(uri, null, null, null, null)
            if (cursor != null) {
                val columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
                cursor.moveToFirst()
                result = cursor.getString(columnIndex)
                cursor.close()
            }
        } else if (uri.scheme == "file") {
            result = uri.path
        }

        return result
    }


    /**
     * True only for the downloads provider's document authority.
     */
    fun isDownloadsDocument(uri: Uri): Boolean {
        return "com.android.providers.downloads.documents" == uri.authority
    }

    fun isExternalStorageDocument(uri: Uri): Boolean {
        return "com.android.externalstorage.documents" == uri.authority
    }

    fun isMediaDocument(uri: Uri): Boolean {
        return "com.android.providers.media.documents" == uri.authority
    }


    /**
     * Like getPathByUri4kitkat but built on getImagePath: a media document's id after the colon
     * goes into an "_id=<id>" selection on external images, and a downloads id is appended to the
     * public downloads URI.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    fun handleImageOnKitKat(data: Intent): String? {
        var imagePath: String? = null
        val uri = data.data
        Log.d("TAG", "handleImageOnKitKat: uri is $uri")

        if (DocumentsContract.isDocumentUri(this, uri)) {
            val docId = DocumentsContract.getDocumentId(uri)
            if ("com.android.providers.media.documents" == uri!!.authority) {
                val id = docId.split(":".toRegex()).toTypedArray()[1]
                val selection = MediaStore.Images.Media._ID + "=" + id
                imagePath = getImagePath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection)
            } else if ("com.android.providers.downloads.documents" == uri.authority) {
                val contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), java.lang.Long.valueOf(docId))
                imagePath = getImagePath(contentUri, null)
            }
        } else if ("content".equals(uri!!.scheme, ignoreCase = true)) {
            imagePath = getImagePath(uri, null)
        } else if ("file".equals(uri.scheme, ignoreCase = true)) {
            imagePath = uri.path
        }
        return imagePath
    }

    /**
     * Handles the image chosen through the album button; other request codes, a canceled pick or a
     * null URI are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        //处理二维码扫描结果
        if (resultCode == AppCompatActivity.RESULT_OK && requestCode == REQUEST_CODE) {
            var uri: Uri? = null
            if (data != null) {
                uri = data.data
            }
            if (uri == null) {
                return
            } else {
                var photoPathTemp: String? = ""

                photoPathTemp = getFilePathFromContentUri(this.contentResolver, uri)

                // The picked file is loaded as a compressed bitmap and scanned with rotation 0.
                val image: InputImage = InputImage.fromBitmap(BitmapUtils.getCompressedBitmap(photoPathTemp), 0)

                // This first scan only logs success or failure; routing uses the second scan
                // below.
                val result = BarcodeScanning.getClient().process(image)
                result
                    .addOnSuccessListener { results ->
                        Log.i("CameraXApp3", "scanner task successful")
                    }
                    .addOnFailureListener { e ->
                        Log.i("CameraXApp3", "scanner task failed. Error:" + e)
                    }

                // Also feeds the bitmap to an ImageBarcodeProcessor bound to the workflow model.
                workflowModel?.run {
                    val imageBarcodeProcessor: ImageProcessorBase = ImageBarcodeProcessor(this)
                    imageBarcodeProcessor.process(BitmapUtils.getCompressedBitmap(photoPathTemp))
                }

                val this_ = this

                BarcodeScanning.getClient().process(image)
                    .addOnSuccessListener { results ->
                        Log.wtf("scanCode3", "Success")

                        // Only the first barcode found is used; when none is found nothing is sent
                        // or returned.
                        results.firstOrNull()?.let { barcode ->

                            val barcodeFieldList = ArrayList<BarcodeField>()
                            // Here the type is the format constant written as decimal text, not
                            // getBarcodeType's label as on the live path.
                            val barCodeType = barcode.format.toString()
                            // The template makes a null rawValue the text "null".
                            val rawValue = "${barcode.rawValue}"

                            if (channel != null && channel == "ctr") {
                                executeCtr(BitmapUtils.getCompressedBitmap(photoPathTemp), rawValue, barCodeType)

                            } else if (channel != null && channel == "pol") {
                                executePol(BitmapUtils.getCompressedBitmap(photoPathTemp), rawValue, barCodeType)

                            } else {

                                // As on the live path, the result is returned only when
                                // detectedImage emits, with the same image saving rules.
                                workflowModel?.detectedImage?.observe(this_, Observer { body ->
                                    Log.wtf("scanCode3", body?.let { it.toString() } + "")
                                    val intent = Intent()
                                    intent.putExtra("scanQrCodeResult", rawValue)
                                    intent.putExtra("codeType", barcode.format)
                                    intent.putExtra("barcodeType", barCodeType)

                                    if (savePath != null && "" != savePath && body != null) {
                                        val byteArrayOutputStream =
                                            ByteArrayOutputStream()
                                        body.compress(
                                            Bitmap.CompressFormat.JPEG,
                                            100,
                                            byteArrayOutputStream
                                        ) //be care of its quality
                                        val path = MediaService.getInstance()
                                            .copyInputStreamToFile(
                                                ByteArrayInputStream(byteArrayOutputStream.toByteArray()),
                                                savePath
                                            )
                                        intent.putExtra("imagePath", path)
                                    }
                                    setResult(Activity.RESULT_OK, intent)
                                    finish()
                                })

                            }

                            barcodeFieldList.add(BarcodeField("Raw Value", barcode.rawValue ?: ""))
                        }
                    }
                    .addOnFailureListener { e ->
                        Log.wtf("scanCode3", "" + e)

                    }
                    .addOnCompleteListener { task ->
                        Log.wtf("scanCode3", "" + task)
                    }


            }

        }

    }

    override fun onClick(view: View) {
        when (view.id) {
            // Back navigation closes the scanner without a result set here.
            R.id.close_button -> onBackPressed()
            // The button's selected state tracks the torch: selected means torch on, deselected
            // means flash off.
            R.id.flash_button -> {
                if (flashButton != null) {
                    if (flashButton!!.isSelected) {
                        flashButton!!.isSelected = false
                        // This call is skipped while cameraSource is null, as is the torch call
                        // below.
                        cameraSource?.updateFlashMode(Camera.Parameters.FLASH_MODE_OFF)
                    } else {
                        flashButton!!.isSelected = true

                        cameraSource?.updateFlashMode(Camera.Parameters.FLASH_MODE_TORCH)

                    }
                }
            }

            R.id.select_qrcode_button -> {
                // Disabled to stop repeated taps; onResume enables it again.
                selectQrCodeButton?.isEnabled = false
                if (!loadFromAlbum) {
                    Toast.makeText(this, resources.getString(R.string.msg_scan), Toast.LENGTH_SHORT).show()
                    return
                }
                val intent = Intent(Intent.ACTION_GET_CONTENT)
                intent.type = "image/*"
                startActivityForResult(Intent.createChooser(intent, "选择二维码图片"), REQUEST_CODE)
            }

            // Toggles the counter panel; showCountLayout stores the new flag and the field follows
            // it.
            R.id.select_count_button -> {
                if (selectCountButton != null) {
                    if (selectCountButton != null && selectCountButton!!.isSelected) {
                        selectCountButton!!.isSelected = false
                        val viewCountLayout = findViewById<View>(R.id.count_layout)
                        showCountLayout(viewCountLayout, false)
                        scanNumberFlag = false

                    } else {
                        selectCountButton!!.isSelected = true
                        val viewCountLayout = findViewById<View>(R.id.count_layout)
                        showCountLayout(viewCountLayout, true)
                        scanNumberFlag = true

                    }
                }
            }

            R.id.count_num_reset -> resetScan()
        }


    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.activity_live_barcode)

        preview = findViewById(R.id.camera_preview)
        graphicOverlay = findViewById<GraphicOverlay>(R.id.camera_preview_graphic_overlay).apply {
            setOnClickListener(this@LiveBarcodeScanningActivity)
            // Inside apply, this is the overlay, so the camera source is bound to it.
            cameraSource = CameraSource(this)
        }

        // Without camera permission a dialog explains why; pressing OK asks for all entries of
        // perms.
        if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)) {
            val builder = AlertDialog.Builder(this)
            builder.setTitle(getString(R.string.confirmation))
            builder.setMessage(getString(R.string.permission_information_scan))
            builder.setPositiveButton(
                R.string.button_ok
            ) { dialog, _ ->
                dialog.dismiss()
                requirePermissions()
            }
            builder.show()
        }

        promptChip = findViewById(R.id.bottom_prompt_chip)
        // The animator targets the prompt chip and is started by the workflow state observer.
        promptChipAnimator = (AnimatorInflater.loadAnimator(this, R.animator.bottom_prompt_chip_enter) as AnimatorSet).apply {
            setTarget(promptChip)
        }

        findViewById<View>(R.id.count_num_reset).setOnClickListener(this)
        findViewById<View>(R.id.close_button).setOnClickListener(this)

        flashButton = findViewById(R.id.flash_button)
        flashButton!!.setOnClickListener(this)
        selectQrCodeButton = findViewById(R.id.select_qrcode_button)
        selectQrCodeButton!!.setOnClickListener(this)

        selectCountButton = findViewById(R.id.select_count_button)
        selectCountButton!!.setOnClickListener(this)

        // Intent extras configure the session; scanType defaults to TYPE_ALL and loadFromAlbum to
        // true.
        scanType = intent.getIntExtra("scanType", TYPE_ALL)
        loadFromAlbum = intent.getBooleanExtra("loadFromAlbum", true)
        savePath = intent.getStringExtra("scanSavePath")

        channel = intent.getStringExtra("channel")
        taskId = intent.getStringExtra("taskId")
        category = intent.getStringExtra("category")

        // Must run before onResume, which reads workflowModel with !!.
        setUpWorkflowModel()

        // An empty channel hides the counter controls; otherwise setScan restores the counters and
        // shows or hides the panel.
        if (channel!!.isEmpty()) {
            findViewById<View>(R.id.select_count_button).visibility = View.INVISIBLE
            findViewById<View>(R.id.count_layout).visibility = View.INVISIBLE
        } else {
            setScan()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releasing and nulling the source makes later flash and preview calls no-ops.
        cameraSource?.release()
        cameraSource = null
    }

    public override fun onPause() {
        super.onPause()
        // Counters are stored only for non-empty channels, matching where setScan restores them.
        if (channel!!.isNotEmpty()) {
            saveScan()
        }

        // Reset so the DETECTING set in onResume is not dropped as a repeat by the observer.
        currentWorkflowState = WorkflowModel.WorkflowState.NOT_STARTED
        stopCameraPreview()
    }


    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        TODO("Not yet implemented")
    }

    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        TODO("Not yet implemented")
    }


    override fun onPostResume() {
        super.onPostResume()
        // Removes any result fragment still attached when the screen resumes.
        BarcodeResultFragment.dismiss(supportFragmentManager)
    }

    public override fun onResume() {
        super.onResume()

        // Marking the camera frozen first lets the DETECTING handler's startCameraPreview see it
        // as not live and start it.
        workflowModel?.markCameraFrozen()
        selectQrCodeButton?.isEnabled = true
        selectCountButton?.isEnabled = true

        currentWorkflowState = WorkflowModel.WorkflowState.NOT_STARTED
        // A new frame processor is installed on each resume, bound to the overlay and the workflow
        // model.
        cameraSource?.setFrameProcessor(BarcodeProcessor(graphicOverlay!!, workflowModel!!))
        workflowModel?.setWorkflowState(WorkflowModel.WorkflowState.DETECTING)
    }

    /**
     * EasyPermissions calls this method again once every permission asked for under request code
     * 123 is granted; it asks only while any of perms is missing.
     */
    @AfterPermissionGranted(123)
    fun requirePermissions() {
        if (!EasyPermissions.hasPermissions(this, *perms)) {
            // 未授权的权限 ， tip ， 请求码 ， 具体的权限
            EasyPermissions.requestPermissions(this, "获取相应权限", 123, *perms)
        }
    }

    // 设置扫描得数字
    fun setCountNumber(successNumber: Int, totalNumber: Int) {
        // Writes both counts as text into the counter panel.
        val totalNumberTV = findViewById<TextView>(R.id.count_total_num)
        totalNumberTV!!.text = "" + totalNumber
        val successNumberTV = findViewById<TextView>(R.id.count_success_num)
        successNumberTV!!.text = "" + successNumber

    }

    /**
     * Does nothing without a model or camera, or when the camera is already live; marks it live
     * before starting. An IOException releases the camera and nulls it, so later starts are
     * skipped.
     */
    fun startCameraPreview() {
        val workflowModel = this.workflowModel ?: return

        val cameraSource = this.cameraSource ?: return
        if (!workflowModel.isCameraLive) {
            try {
                workflowModel.markCameraLive()
                preview?.start(cameraSource)
            } catch (e: IOException) {
                Log.e(TAG, "Failed to start camera preview!", e)
                cameraSource.release()
                this.cameraSource = null
            }
        }
    }

    /**
     * Maps ML Kit format constants to the labels sent as "barcodeType"; any other value gives
     * "UNKNOWN".
     */
    private fun getBarcodeType(value: Int): String {
        var type = "UNKNOWN"
        when (value) {
            Barcode.FORMAT_CODE_128 -> type = "Code128"
            Barcode.FORMAT_CODE_39 -> type = "Code39"
            Barcode.FORMAT_CODE_93 -> type = "Code93"
            Barcode.FORMAT_CODABAR -> type = "CodaBar"
            Barcode.FORMAT_EAN_13 -> type = "EAN-13"
            Barcode.FORMAT_EAN_8 -> type = "EAN-8"
            Barcode.FORMAT_ITF -> type = "ITF"
            Barcode.FORMAT_QR_CODE -> type = "QR"
            Barcode.FORMAT_UPC_A -> type = "UPC-A"
            Barcode.FORMAT_UPC_E -> type = "UPC-E"
            Barcode.FORMAT_PDF417 -> type = "PDF417"
            Barcode.FORMAT_AZTEC -> type = "AAztec"
            Barcode.FORMAT_DATA_MATRIX -> type = "DataMatrix"
            Barcode.FORMAT_ALL_FORMATS -> type = "FALL_FORMATS"
            else -> {}
        }
        return type
    }


    // 扫描数字清零
    private fun resetScan() {
        // Zeroes both counters, stores them at once and refreshes the panel.
        scanTotalNumber = 0
        scanSuccessNumber = 0
        SpUtils.encode("scanTotalNumber", scanTotalNumber)
        SpUtils.encode("scanSuccessNumber", scanSuccessNumber)
        setCountNumber(scanSuccessNumber, scanTotalNumber)

    }

    // 保存扫描数字
    private fun saveScan() {
        // Called from onPause for non-empty channels; setScan reads these keys back.
        SpUtils.encode("scanNumberFlag", scanNumberFlag)
        SpUtils.encode("scanTotalNumber", scanTotalNumber)
        SpUtils.encode("scanSuccessNumber", scanSuccessNumber)
    }

    // 扫描计数初始化
    private fun setScan() {
        // Loads the user, location and that user's stored barcode records, then restores the panel
        // flag (default true), the image upload flag (default false) and the counters (default 0)
        // from SpUtils.
        userId = UserService.getInstance().userId
        gpsInfo = LocationService.getInstance().location
        top20ScanCodeList = BarcodeTable.getInstance().getBarcodeRecordsByUserId(userId)

        uploadBarcodeImageFlag = SpUtils.decodeBoolean("uploadBarcodeImageFlag", false)
        scanNumberFlag = SpUtils.decodeBoolean("scanNumberFlag", true)
        scanTotalNumber = SpUtils.decodeInt("scanTotalNumber", 0).toInt()
        scanSuccessNumber = SpUtils.decodeInt("scanSuccessNumber", 0).toInt()

        if (selectCountButton != null) {
            // Sets the button state and panel visibility from the restored flag; the counts are
            // written in both cases.
            if (scanNumberFlag) {
                selectCountButton!!.isSelected = true
                val viewCountLayout = findViewById<View>(R.id.count_layout)
                showCountLayout(viewCountLayout, true)
                setCountNumber(scanSuccessNumber, scanTotalNumber)
            } else {
                selectCountButton!!.isSelected = false
                val viewCountLayout = findViewById<View>(R.id.count_layout)
                showCountLayout(viewCountLayout, false)
                setCountNumber(scanSuccessNumber, scanTotalNumber)
            }
        }
    }


}
