/*
 * Runs the web chat client inside a WebView and links it to native camera, gallery, file and
 * download handling. onCreate first asks the service for the main features to find the chat host,
 * then for the bot room to get the token; only after both succeed does webChatReady build the chat
 * URL in reloadChatRoom and load it. The page calls native code through JavaScriptInterface,
 * exposed as ADANative, and native code answers by evaluating functions on the page's ADA object,
 * for example sending picked files as Base64. The skipReconnect flag ties the pickers to the
 * lifecycle: it is set before an external picker or the camera starts, so the pause and resume
 * around it keep the chat connection.
 */
package gable.sto.adaarchitecture.ui.contact.subchat

import android.Manifest
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.media.ExifInterface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.util.Base64
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.GeolocationPermissions
import android.webkit.JavascriptInterface
import android.webkit.MimeTypeMap
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.webkit.URLUtil
import android.widget.TextView
import android.widget.Toast

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.Toolbar
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment

import gable.sto.adaarchitecture.R
import gable.sto.adaarchitecture.utils.ADAApplication
import gable.sto.adaarchitecture.utils.DialogHelper
import gable.sto.adaarchitecture.utils.DownloadFileHelper
import gable.sto.adaarchitecture.utils.HubActivity
import gable.sto.adaarchitecture.utils.LanguageHelper
import gable.sto.adacore.ADA
import gable.sto.adacore.callback.ADAChatGroupEventListener
import gable.sto.adacore.callback.ADAFeatureListener
import gable.sto.adacore.db.ADAChatGroupEvent
import gable.sto.adacore.db.ADAFeature
import gable.sto.adacore.utils.PathUtils

import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.io.Serializable
import java.net.URLEncoder
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.text.SimpleDateFormat
import java.util.Date

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class WebChatFragment : Fragment() {
    /**
     * Request code passed with the location permission request made when the page asks for
     * geolocation.
     */
    private var REQUEST_FINE_LOCATION = 0
    private var ada: ADA? = null
    private val TAG = "POM"
    /**
     * These three request codes route onActivityResult to the camera, photo library and document
     * branches.
     */
    private val CAMERA_RESULTCODE = 1
    private val PHOTO_LIBRARY_RESULTCODE = 2
    private val FILECHOOSER_RESULTCODE = 3
    /**
     * Set by createImageFile to the camera's output file. The camera writes the photo there
     * instead of returning it in the result intent, and onActivityResult checks isInitialized
     * before reading it.
     */
    lateinit var currentPhotoPath: String
    private val PERMISSION_REQUEST_CODE = 200
    /**
     * Images wider than this are scaled down to it with the aspect ratio kept, e.g. 3024x4032
     * becomes 2048x2730 (2048*4032/3024, truncated).
     */
    private val MAX_IMAGE_WIDTH = 2048
    var webView: WebView? = null
        private set
    private var webChatToolbar: Toolbar? = null
    private var loadingDialog: DialogHelper? = null
    /**
     * True while an activity started for a result is open. onPause and onDestroy then skip
     * ADA.disconnect(), and onResume skips ADA.reconnect() once and then clears the flag.
     */
    private var skipReconnect = false
    private var language = "EN"
    /**
     * Set to the PathUtils base URL in onCreate and replaced in webChatReady by the chat feature
     * URL when one was found; reloadChatRoom puts it in front of the chat path.
     */
    private var host =
        ""
    /**
     * Holds the apiKey of the first bot room event once webChatReady runs, and is sent as the
     * token query parameter.
     */
    private var token =
        ""
    /**
     * URL-encoded into the payload query parameter; newInstance resets it.
     */
    private var payload = ""
    private var userToUse = ""
    /**
     * Set only through newInstance. roomID opens a specific room once and is then cleared. eventID
     * puts the screen in bot-event mode: it adds botID to the URL, shows a close icon and makes
     * back finish WebChatActivity.
     */
    private var roomID: Int? = null;
    private var eventID: Int? = null;

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The fragment registers itself as the app-wide active chat fragment here and in onResume;
        // onDestroy clears it.
        ada = ADA(requireContext())
        ADAApplication.activeChatFragment = this
        host = PathUtils(requireContext()).baseURL
        // The two service calls are nested, so the token lookup starts only after the feature list
        // has been handled. The page is loaded only when the bot room call returns at least one
        // event.
        ada?.service?.getMainFeature(object :
            ADAFeatureListener {
            override fun onSuccess(adaFeatureList: List<ADAFeature>?) {
                if (adaFeatureList != null) {
                    for (adaFeature: ADAFeature in adaFeatureList) {
                        // When several chat features carry a URL, the last one in the list wins;
                        // empty or null URLs leave the stored host unchanged.
                        if(adaFeature.type == "chat") {
                            if (adaFeature.url != null && adaFeature.url != "") {
                                Log.d(TAG, adaFeature.url)
                                ADAApplication.webChatHost = adaFeature.url
                            }
                        }
                    }
                }
                ada?.service?.getBotRoom(object : ADAChatGroupEventListener {
                    override fun onCache(chatRegister: List<ADAChatGroupEvent>?) {
                    }
                    override fun onSuccess(adaChatGroupEvent: List<ADAChatGroupEvent>?) {
                        if(adaChatGroupEvent != null && adaChatGroupEvent.isNotEmpty()) {
                            // Only the first event's apiKey is used as the token. An empty or null
                            // list means webChatReady is not called and no page is loaded.
                            ADAApplication.webChatToken = adaChatGroupEvent[0].apiKey
                            webChatReady()
                        }
                    }
                    override fun onException(exception: Exception?) {
                        // loadingDialog is still null if the failure arrives before onCreateView;
                        // in that case only the toast is shown.
                        loadingDialog?.dismissDialog()
                        context?.let { Toast.makeText(it, "Error: ${exception?.message}", Toast.LENGTH_LONG).show() }
                    }
                })
            }
            override fun onCache(roomCache: List<ADAFeature>?) {
            }
            override fun onException(exception: Exception?) {
                loadingDialog?.dismissDialog()
                context?.let { Toast.makeText(it, "Error: ${exception?.message}", Toast.LENGTH_LONG).show() }
            }
        })
    }

    /**
     * Copies the language, host, token and user from ADAApplication into the fields and loads the
     * chat. A null global host or token keeps the field's earlier value.
     */
    fun webChatReady() {
        Log.d(TAG, "webChatReady")
        // Recomputed here because newInstance runs before the fragment has a context, so it can
        // only choose EN.
        language = if (LanguageHelper.isThaiLanguage(requireContext())) {
            "TH"
        } else {
            "EN"
        }
        val webChatHost = ADAApplication.webChatHost
        if(webChatHost != null) {
            host = webChatHost
        }
        val webChatToken = ADAApplication.webChatToken
        if(webChatToken != null) {
            token = webChatToken
        }
        userToUse = ADAApplication.userEmail
        reloadChatRoom()
    }

    /**
     * Sets up the toolbar from the feature argument, registers back handling, shows the loading
     * dialog, and configures the WebView, its clients, the ADANative bridge and the download
     * handler. The page itself is loaded later by webChatReady.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_web_chat, container, false)
        webView = view.findViewById(R.id.chatWebViewFragment)
        webChatToolbar = view.findViewById(R.id.webChatToolbar)
        // WebChatActivity puts the feature under the chatgroup key; without it the toolbar is
        // hidden.
        var feature: ADAFeature? = arguments?.get("chatgroup") as? ADAFeature
        val theme = ADAApplication.applicationTheme
        if(feature != null) {
            // A Thai UI shows nameTH; any other language shows name.
            val name = if (context != null && LanguageHelper.isThaiLanguage(requireContext())) {
                feature.nameTH
            } else {
                feature.name
            }

            val toolbarTitle = webChatToolbar?.findViewById<TextView>(R.id.toolbar_title)
            toolbarTitle?.text = name
            toolbarTitle?.setTextColor(Color.parseColor(theme.bgColor))

            // Bot-event mode shows a close icon instead of the back arrow.
            var closeIcon = requireContext().getDrawable(R.drawable.ic_arrow_back_24dp)
            if(eventID != null) {
                closeIcon = requireContext().getDrawable(R.drawable.ic_close_black_24dp)
            }
            closeIcon?.colorFilter =
                PorterDuffColorFilter(Color.parseColor(theme.bgColor), PorterDuff.Mode.SRC_IN)
            webChatToolbar?.elevation = 0F
            webChatToolbar?.navigationIcon = closeIcon
            webChatToolbar?.visibility = View.VISIBLE
            // The navigation button follows the same rules as webChatBackPressed: in bot-event
            // mode inside WebChatActivity it finishes the activity, otherwise the page decides.
            webChatToolbar?.setNavigationOnClickListener {
                if (activity is WebChatActivity && eventID != null) {
                    activity?.finish()
                } else {
                    // evaluateJavascript returns the JSON form of the result, so a JavaScript true
                    // arrives as the string true. That means the page moved back within itself,
                    // and the title is restored. Any other value, such as false or null, finishes
                    // the activity.
                    webView?.evaluateJavascript("ADA.backToMain()") {
                        if (it != "true") {
                            if (activity != null) {
                                requireActivity().finish()
                            }
                        } else {
                            toolbarTitle?.text = name
                        }
                    }
                }
            }
        } else {
            webChatToolbar?.visibility = View.GONE
        }


        // Registered with viewLifecycleOwner, so the callback is removed when the view is
        // destroyed.
        val callback: OnBackPressedCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                webChatBackPressed(feature)
            }
        }
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, callback)

        // Shown at once and dismissed by onPageFinished or by either service failure in onCreate.
        // The WebViewClient below captures this local instance.
        val loadingDialog = DialogHelper(requireContext())
        this.loadingDialog = loadingDialog
        loadingDialog.loadingDialog()

        webView?.settings?.displayZoomControls = true
        webView?.settings?.javaScriptEnabled = true
        webView?.settings?.domStorageEnabled = true
        webView?.settings?.setJavaScriptCanOpenWindowsAutomatically(false)
        webView?.settings?.loadWithOverviewMode = true
        webView?.settings?.useWideViewPort = true
        webView?.settings?.allowFileAccess = true
        webView?.settings?.allowFileAccess = true
        webView?.settings?.setSupportMultipleWindows(false)
        // LOAD_NO_CACHE makes every load go to the network instead of the cache.
        webView?.settings?.cacheMode = WebSettings.LOAD_NO_CACHE
        webView?.webViewClient = object : WebViewClient() {

            // Only URLs on PathUtils.BASE_DOMAIN stay in the WebView. Any other link is passed to
            // openBrowser, and returning true stops the WebView from loading it.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                Log.d(TAG, url)
                if (isBaseDomainUrl(url)) {
                    return false
                } else {
                    openBrowser(url)
                }
                return true
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // Each navigation shows the dialog again, and onPageFinished hides it.
                loadingDialog.loadingDialog()
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                loadingDialog.dismissDialog()
            }

        }

        webView?.webChromeClient = object : WebChromeClient() {
            // The location permission is requested from the system, and in the same step the
            // origin is allowed for this session only (retain is false), without waiting for the
            // user's answer.
            override fun onGeolocationPermissionsShowPrompt(
                origin: String?,
                callback: GeolocationPermissions.Callback
            ) {
                loadPermissions(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    REQUEST_FINE_LOCATION
                )
                callback.invoke(origin, true, false)
            }
        }

        val jsi = JavaScriptInterface()
        // The bridge keeps a reference to this fragment and is exposed to page scripts as
        // ADANative.
        jsi.mainActivity = this
        webView?.addJavascriptInterface(jsi, "ADANative") // Adding JS interface

        // Downloads started by the page are handed to the system DownloadManager. It saves them in
        // the public Downloads folder and shows a notification that stays after completion.
        webView?.setDownloadListener { url, userAgent, contentDisposition, mimetype, contentLength ->
            Log.d(TAG, "downloading $url")
            Log.d(TAG, "contentLength $contentLength")
            Log.d(TAG, "mimetype $mimetype")
            Log.d(TAG, "userAgent $userAgent")
            Log.d(TAG, "contentDisposition $contentDisposition")

            Toast.makeText(context, "Downloading...", Toast.LENGTH_SHORT).show()

            val manager = context?.getSystemService(Context.DOWNLOAD_SERVICE)
                    as DownloadManager
            val uri = Uri.parse(url)
            val request = DownloadManager.Request(uri)
            // The title is everything after the last slash of the full URL, query included:
            // .../files/report.pdf?dl=1 gives report.pdf?dl=1. The saved file name comes from
            // URLUtil.guessFileName instead.
            request.setTitle( uri.toString().split("/").last())
            request.setDescription("Downloading")
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(url, contentDisposition, mimetype))
            manager.enqueue(request);
        }

        return view
    }

    /**
     * Returns true only when perm is already granted. Otherwise it returns false and asks the
     * system for the permission, unless a rationale should be shown, in which case it does
     * nothing.
     */
    private fun loadPermissions(
        perm: String,
        requestCode: Int
    ): Boolean {
        if (ContextCompat.checkSelfPermission(
                requireContext(),
                perm
            ) !== PackageManager.PERMISSION_GRANTED
        ) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    requireActivity(),
                    perm
                )
            ) {
            } else {
                ActivityCompat.requestPermissions(
                    requireActivity(),
                    arrayOf(perm),
                    requestCode
                )
            }
            return false
        }
        return true
    }

    /**
     * Returns true only when it finishes WebChatActivity itself in bot-event mode. Otherwise it
     * asks the page to go back and returns false at once; the page's answer later either restores
     * the toolbar title or finishes the activity.
     */
    fun webChatBackPressed(feature: ADAFeature?): Boolean {
        if(activity is WebChatActivity && eventID != null) {
            Log.d(TAG, "close activity")
            activity?.finish()
            return true
        }

        val toolbarTitle = webChatToolbar?.findViewById<TextView>(R.id.toolbar_title)
        val name = if (context != null && LanguageHelper.isThaiLanguage(requireContext())) {
            feature?.nameTH
        } else {
            feature?.name
        }
        webView?.evaluateJavascript("ADA.backToMain()") {
            if (it != "true") {
                if (activity != null) {
                    requireActivity().finish()
                }
            } else {
                toolbarTitle?.text = name;
            }
        }
        return false
    }

    private fun isBaseDomainUrl(url: String): Boolean {
        val base = Uri.parse(PathUtils.BASE_DOMAIN)
        val target = Uri.parse(url)
        return url.startsWith(PathUtils.BASE_DOMAIN) &&
            base.scheme.equals(target.scheme, ignoreCase = true) &&
            base.host.equals(target.host, ignoreCase = true) &&
            base.port == target.port
    }

    private fun openBrowser(url: String) {
        Log.i("openBrowser", url)
        if (url.indexOf("adamobile://?feature=") > -1 || url.indexOf("adamobile://?url=") > -1) {
            val context = requireContext()
            val intent = Intent(context, HubActivity::class.java)
            intent.putExtra("data", url)
            intent.putExtra("theme", ADAApplication.applicationTheme as Serializable)
            context.startActivity(intent)
        } else {
            val uri = Uri.parse(url)

            val builder: CustomTabsIntent.Builder = CustomTabsIntent.Builder()

            builder.setToolbarColor(Color.parseColor(ADAApplication.applicationTheme.bgColor))

            val customTabsIntent = builder.build()

            customTabsIntent.launchUrl(requireContext(), uri)
        }
    }

    /**
     * The flag is cleared only here, after it has been checked, so a picker launch skips exactly
     * one pause and one resume.
     */
    override fun onResume() {
        super.onResume()
        ADAApplication.activeChatFragment = this
        Log.d(TAG, "onResume skipReconnect:" + skipReconnect)
        if (!skipReconnect) {
            webView?.evaluateJavascript("ADA.reconnect()", null)
        }
        skipReconnect = false
    }

    override fun onPause() {
        super.onPause()
        Log.d(TAG, "onPause skipReconnect:" + skipReconnect)
        if (!skipReconnect) {
            webView?.evaluateJavascript("ADA.disconnect()", null)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The global reference is cleared whether or not the disconnect script runs.
        ADAApplication.activeChatFragment = null
        if (!skipReconnect) {
            webView?.evaluateJavascript("ADA.disconnect()", null)
        }
    }

    /**
     * Builds host + webchat-client?token=..&lang=..&user=..&code=<userGroup>, then one target
     * parameter, then the fixed view options, the hash and the payload. botID wins over roomID
     * when both are set, and roomID is cleared after use, so a later reload no longer carries it.
     * Only payload is URL-encoded; the other values are inserted as they are.
     */
    private fun reloadChatRoom() {
        val encodedPayload = URLEncoder.encode(payload, "UTF-8")
        var url =
            "${host}webchat-client?token=$token&lang=$language&user=$userToUse"
        url += "&code=${ADAApplication.currentUser.userGroup}"

        if(eventID != null) {
            url += "&botID=$eventID"
        } else if(roomID != null) {
            url += "&roomID=$roomID"
            roomID = null
        }

        // The hash is md5 of usid and userGroup joined with no separator, written as 32 lowercase
        // hex digits.
        val hashFormat =
            ADAApplication.currentUser.usid + ADAApplication.currentUser.userGroup

        Log.d("POM", hashFormat)

        url += "&viewMode=integrated"
        url += "&hideBackButton=true"
        url += "&hash=${md5(hashFormat)}"
        url += "&payload=$encodedPayload"
        Log.d(TAG, url)
        webView?.loadUrl(url)
    }

    /**
     * Returns the lowercase hex form of the MD5 digest of the UTF-8 bytes of s, 32 characters
     * long, or an empty string if MD5 is unavailable.
     */
    fun md5(s: String): String {
        try {
            // Create MD5 Hash
            val digest = MessageDigest
                .getInstance("MD5")
            digest.update(s.toByteArray())
            val messageDigest = digest.digest()

            // Create Hex String
            val hexString = java.lang.StringBuilder()
            for (i in messageDigest.indices) {
                // Masking with 0xFF turns the signed byte into 0..255, so byte -1 gives ff. The
                // loop pads single digits, so 0x0A becomes 0a rather than a.
                var h = Integer.toHexString(0xFF and messageDigest[i].toInt())
                while (h.length < 2) h = "0$h"
                hexString.append(h)
            }
            return hexString.toString()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }
        return ""
    }

    private fun checkPermission(): Boolean {
        return ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA) ===
                PackageManager.PERMISSION_GRANTED
    }

    /**
     * API 33 and later check READ_MEDIA_IMAGES; older versions check READ_EXTERNAL_STORAGE.
     */
    private fun checkStoragePermission(): Boolean {
        val perm = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) Manifest.permission.READ_MEDIA_IMAGES else Manifest.permission.READ_EXTERNAL_STORAGE
        return ContextCompat.checkSelfPermission(requireContext(), perm) ===
                PackageManager.PERMISSION_GRANTED
    }

    /**
     * Asks only when the camera permission is missing, but then requests camera, storage and all
     * media permissions together under code 23. Nothing in this class reacts to the grant, so the
     * page has to call openCamera again.
     */
    private fun requestCameraPermission() {
        Log.d(TAG, "requesting Permission")
        activity?.applicationContext?.let {
            if (ContextCompat.checkSelfPermission(
                    it,
                    Manifest.permission.CAMERA
                ) !== PackageManager.PERMISSION_GRANTED
            ) {
                Log.d(TAG, "no Permission requestCamera")
                requestPermissions(
                    arrayOf(
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_MEDIA_AUDIO,
                        Manifest.permission.READ_MEDIA_VIDEO,
                        Manifest.permission.READ_MEDIA_IMAGES
                    ), 23
                )
            }
        }
    }

    /**
     * Decides by READ_MEDIA_IMAGES on every API level, unlike checkStoragePermission. The request
     * uses the same code 23, and likewise the page has to call again after a grant.
     */
    private fun requestStoragePermission() {
        Log.d(TAG, "requesting Permission")
        activity?.applicationContext?.let {
            if (ContextCompat.checkSelfPermission(
                    it,
                    Manifest.permission.READ_MEDIA_IMAGES
                ) !== PackageManager.PERMISSION_GRANTED
            ) {
                Log.d(TAG, "no Permission requestStorage");

                requestPermissions(
                    arrayOf(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_MEDIA_AUDIO,
                        Manifest.permission.READ_MEDIA_VIDEO,
                        Manifest.permission.READ_MEDIA_IMAGES
                    ), 23
                )
            }
        }
    }

    /**
     * Routes by requestCode. Documents go to ADA.sendDocumentToChat as Base64 with their name and
     * MIME type. Camera and gallery images go to ADA.sendImageToChat after rotation, scaling and
     * JPEG encoding.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Log.d(TAG, "onActivityResult $requestCode $resultCode")

        if (requestCode == FILECHOOSER_RESULTCODE) {
            Log.d(TAG, "file: ${data?.data}")
            val pickedImage: Uri? = data?.data
            Log.d(TAG, "pickedImage $pickedImage")
            if (pickedImage == null) {
                return
            }
            // The MediaStore DATA column gives a file path when the provider has one.
            // getColumnIndex returns -1 when the column is absent, and the path is then null.
            val filePathColumn = arrayOf(MediaStore.Images.Media.DATA);
            val cursor = requireActivity().contentResolver.query(pickedImage,
                filePathColumn, null, null, null);

            val hasRow = cursor?.moveToFirst() == true

            val documentPath = if (hasRow && cursor!!.getColumnIndex(filePathColumn[0]) >= 0) cursor.getString(cursor.getColumnIndex(filePathColumn[0])) else null
            cursor?.close();


            Log.d(TAG, "documentPath $documentPath")
            val fileArray: List<String>? = documentPath?.split("/")

            // A path such as /storage/emulated/0/Download/a.pdf gives a.pdf. Without a path, the
            // provider's DISPLAY_NAME is queried instead.
            val fileName = fileArray?.last() ?: requireActivity().contentResolver.query(pickedImage,
                arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { if (it.moveToFirst()) it.getString(0) else null }

            val inputStream = requireActivity().contentResolver.openInputStream(pickedImage)
            // bytes exists only when the stream could be opened; otherwise nothing is sent.
            val bytes = inputStream?.let { ByteArrayOutputStream() }

            if (bytes != null) {
                // The whole file is read into memory before Base64 encoding. Read errors are
                // logged, and whatever was copied so far is still sent.
                try {
                    val buf = BufferedInputStream(inputStream)
                    buf.copyTo(bytes)
                    buf.close()
                } catch (e: FileNotFoundException) {
                    Log.e(TAG, e.localizedMessage ?: "")
                } catch (e: IOException) {
                    Log.e(TAG, e.localizedMessage ?: "")
                } finally {
                    inputStream?.close()
                }

                val base64 = Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)
                // The file name goes into a single-quoted JS string literal
                val escapedFileName = fileName?.replace("\\", "\\\\")?.replace("'", "\\'")
                // A null MIME type is written into the script as the text null.
                val script =
                    "ADA.sendDocumentToChat('${escapedFileName}', '${getMimeType(fileName)}', '${base64}')"

                Log.d(TAG, script)

                webView?.evaluateJavascript(script, null)
            }
        } else if (requestCode == CAMERA_RESULTCODE && ::currentPhotoPath.isInitialized) {
            Log.d(TAG, "CAMERA Result $currentPhotoPath")
            currentPhotoPath?.let {
                val options = BitmapFactory.Options()
                options.inPreferredConfig = Bitmap.Config.ARGB_8888

                // decodeFile returns null when the camera left no readable image, and handling
                // ends there.
                var bitmap = BitmapFactory.decodeFile(it, options)

                if (bitmap == null) {
                    return
                }
                val ei: ExifInterface
                ei = ExifInterface(it)

                val orientation =
                    ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED)

                // Only the three rotation tags are corrected; flips and an undefined orientation
                // leave the bitmap unchanged. Turns of 90 and 270 degrees swap width and height,
                // so the size check and the reported size use the upright image.
                when (orientation) {
                    ExifInterface.ORIENTATION_ROTATE_90 -> bitmap = rotateImage(bitmap, 90F)
                    ExifInterface.ORIENTATION_ROTATE_180 -> bitmap = rotateImage(bitmap, 180F)
                    ExifInterface.ORIENTATION_ROTATE_270 -> bitmap = rotateImage(bitmap, 270F)
                }

                // Width is multiplied before dividing so integer math keeps precision: 4000x3000
                // becomes 2048x1536.
                if (bitmap.width > MAX_IMAGE_WIDTH) {
                    bitmap = Bitmap.createScaledBitmap(
                        bitmap,
                        MAX_IMAGE_WIDTH,
                        MAX_IMAGE_WIDTH * bitmap.height / bitmap.width,
                        true
                    )
                }

                val base64 = encodeImage(bitmap)
                if (base64 != null) {
                    Log.d(TAG, base64)

                    // The chat file name is the current time in milliseconds plus .jpg,
                    // independent of the camera's file name.
                    val fileName = Date().time.toString() + ".jpg"

                    // The script passes height before width, both measured after rotation and
                    // scaling.
                    val script =
                        "ADA.sendImageToChat('$fileName', 'image/jpg', ${bitmap.height}, ${bitmap.width}, '${base64}')"

                    Log.d(TAG, script)

                    webView?.evaluateJavascript(script, null)
                }

            }
        } else if (requestCode == PHOTO_LIBRARY_RESULTCODE) {
            val pickedImage: Uri? = data?.data
            Log.d(TAG, "pickedImage $pickedImage");
            if (pickedImage != null) {
                // Same pipeline as the camera branch, but the path comes from MediaStore. A null
                // or unreadable path makes decodeFile return null, and the branch stops after
                // closing the cursor.
                val filePathColumn = arrayOf(MediaStore.Images.Media.DATA);
                val cursor = requireActivity().contentResolver.query(pickedImage,
                    filePathColumn, null, null, null);

                val hasRow = cursor?.moveToFirst() == true

                val imagePath = if (hasRow && cursor!!.getColumnIndex(filePathColumn[0]) >= 0) cursor.getString(cursor.getColumnIndex(filePathColumn[0])) else null

                val options = BitmapFactory.Options()
                options.inPreferredConfig = Bitmap.Config.ARGB_8888

                var bitmap = BitmapFactory.decodeFile(imagePath, options);
                if (bitmap == null) {
                    cursor?.close()
                    return
                }
                // EXIF is read only when a path exists; a null orientation matches none of the
                // rotation cases.
                val ei: ExifInterface? = imagePath?.let { ExifInterface(it) }
                val orientation = ei?.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_UNDEFINED
                )
                when (orientation) {
                    ExifInterface.ORIENTATION_ROTATE_90 -> bitmap = rotateImage(bitmap, 90F)
                    ExifInterface.ORIENTATION_ROTATE_180 -> bitmap = rotateImage(bitmap, 180F)
                    ExifInterface.ORIENTATION_ROTATE_270 -> bitmap = rotateImage(bitmap, 270F)
                }

                if (bitmap.width > MAX_IMAGE_WIDTH) {
                    bitmap = Bitmap.createScaledBitmap(
                        bitmap,
                        MAX_IMAGE_WIDTH,
                        MAX_IMAGE_WIDTH * bitmap.height / bitmap.width,
                        true
                    )
                }

                val base64 = encodeImage(bitmap)

                cursor?.close()

                val fileName = Date().time.toString() + ".jpg";


                val script =
                    "ADA.sendImageToChat('$fileName', 'image/jpg', ${bitmap.height}, ${bitmap.width}, '${base64}')";

                Log.d(TAG, script);
                webView?.evaluateJavascript(script, null);
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Takes the text after the last dot, so report.pdf gives pdf, and a name without a dot is
     * looked up whole. Null input gives null.
     */
    fun getMimeType(url: String?): String? {
        val ext: String? = url?.split(".")?.last()
        return if (ext != null) {
            MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext)
        } else {
            null
        }
    }

    /**
     * createBitmap fits the rotated pixels into a new bitmap, so 90 and 270 degrees swap width and
     * height; the filter flag smooths the result.
     */
    private fun rotateImage(source: Bitmap, angle: Float): Bitmap {
        val matrix = Matrix()
        matrix.postRotate(angle)
        return Bitmap.createBitmap(source, 0, 0, source.width, source.height, matrix, true)
    }

    /**
     * Compresses to JPEG at quality 75 and encodes without line breaks, so the text fits inside a
     * single-quoted JavaScript string. The result is never null.
     */
    private fun encodeImage(bm: Bitmap): String? {
        val baos = ByteArrayOutputStream()
        bm.compress(Bitmap.CompressFormat.JPEG, 75, baos)
        val b: ByteArray = baos.toByteArray()
        return Base64.encodeToString(b, Base64.NO_WRAP)
    }

    /**
     * Names the file JPEG_ plus a yyyyMMdd_HHmmss timestamp and an underscore; createTempFile adds
     * unique digits and .jpg. The directory is the app's external Pictures folder, and when that
     * is null createTempFile uses the system temp directory.
     */
    @Throws(IOException::class)
    private fun createImageFile(): File? {
        // Create an image file name
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val imageFileName = "JPEG_${timeStamp}_"
        val storageDir: File? = requireActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        return File.createTempFile(
            imageFileName, /* prefix */
            ".jpg", /* suffix */
            storageDir /* directory */
        ).apply {
            // Remember the path for the camera result
            currentPhotoPath = absolutePath
        }
    }

    /**
     * Does nothing when no camera app handles the intent or the file cannot be created. Because
     * EXTRA_OUTPUT is set, the camera writes the full image to the file, and onActivityResult
     * reads it through currentPhotoPath.
     */
    private fun dispatchTakePictureIntent() {
        Intent(MediaStore.ACTION_IMAGE_CAPTURE).also { takePictureIntent ->
            // Ensure that there's a camera activity to handle the intent
            takePictureIntent.resolveActivity(requireActivity().packageManager)?.also {
                // Create the File where the photo should go
                val photoFile: File? = try {
                    createImageFile()
                } catch (ex: IOException) {
                    // Error occurred while creating the File
                    null
                }
                // Continue only if the File was successfully created
                photoFile?.also {
                    // The authority must match a FileProvider declared in the manifest, or
                    // getUriForFile throws.
                    val photoURI: Uri = FileProvider.getUriForFile(
                        requireContext(),
                        "its.gble.com.groupchat",
                        it
                    )

                    Log.d(TAG, "photoURI $photoURI")

                    // Set before launching so the pause that follows keeps the chat connected.
                    skipReconnect = true
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                    startActivityForResult(takePictureIntent, CAMERA_RESULTCODE)
                }
            }
        }
    }

    inner class JavaScriptInterface {
        var mainActivity: WebChatFragment? = null

        @JavascriptInterface
        fun setNavigationTitle(title: String) {
            requireActivity().runOnUiThread {
                val toolbarTitle = mainActivity?.webChatToolbar?.findViewById<TextView>(R.id.toolbar_title)
                toolbarTitle?.text = title;
            }
        }

        /**
         * Takes a picture when the camera permission is granted; otherwise it only requests the
         * permission.
         */
        @JavascriptInterface
        fun openCamera() {
            Log.d(TAG, "openCamera")

            if (mainActivity?.checkPermission() == true) {
                mainActivity?.dispatchTakePictureIntent()
            } else {
                Log.d(TAG, "noPermission")
                mainActivity?.requestCameraPermission()
            }
        }

        /**
         * Starts the gallery picker only if an app handles ACTION_PICK for images; skipReconnect
         * is set just before that launch.
         */
        @JavascriptInterface
        fun openPhotoLibrary() {
            Log.d(TAG, "openPhotoLibrary")
            if (mainActivity?.checkStoragePermission() == true) {
                Log.d(TAG, "hasPermission")
                val intent = Intent(Intent.ACTION_PICK);
                intent.type = "image/*";
                if (intent.resolveActivity(mainActivity?.requireActivity()?.packageManager!!) != null) {
                    mainActivity?.skipReconnect = true
                    mainActivity?.startActivityForResult(intent, PHOTO_LIBRARY_RESULTCODE)
                }
            } else {
                Log.d(TAG, "noPermission")
                mainActivity?.requestStoragePermission()
            }
        }

        /**
         * Echoes the text back to the page's ADA.sendMessage. Single quotes and line breaks are
         * escaped for the quoted literal, so it's followed by a real line break becomes it\'s
         * followed by the two characters \n.
         */
        @JavascriptInterface
        fun sendMessage(message: String) {
            mainActivity?.requireActivity()?.runOnUiThread {
                val escapedMessage = message.replace("'", "\\'").replace("\n", "\\n")
                val script = "ADA.sendMessage('" + escapedMessage + "')";

                Log.d(TAG, script)
                mainActivity?.webView?.evaluateJavascript(script, null)
            }
        }

        @JavascriptInterface
        fun closeDialog() {
            requireActivity().runOnUiThread {
                Log.d(TAG, "ADA.closeDialog()");
                mainActivity?.webView?.evaluateJavascript("ADA.closeDialog()", null)
            }
        }

        /**
         * Image types go to DownloadFileHelper with the URL, name and type. Everything else is
         * opened with ACTION_VIEW by whatever app handles the URL.
         */
        @JavascriptInterface
        fun viewMedia(url: String, type: String, name: String) {
            mainActivity?.requireActivity()?.runOnUiThread {
                Log.d(TAG, "url $url type $type");
                if (type.startsWith("image/")) {
                    DownloadFileHelper(mainActivity?.requireContext(), url, name, type).start()
                } else {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                }
            }
        }

        /**
         * skipReconnect is set before it is known whether any app can handle the picker. A picked
         * file comes back through the FILECHOOSER_RESULTCODE branch of onActivityResult.
         */
        @JavascriptInterface
        fun openFileChooser() {
            Log.d(TAG, "openFileChooser")

            if (mainActivity?.checkStoragePermission() == true) {
                Log.d(TAG, "hasPermission")
                mainActivity?.skipReconnect = true

                val intent: Intent = if ( Build.MANUFACTURER.equals( "samsung", ignoreCase = true ) ) {
                    Intent( "com.sec.android.app.myfiles.PICK_DATA" ).apply {
                        putExtra( "CONTENT_TYPE", "*/*" )
                        addCategory( Intent.CATEGORY_DEFAULT )
                    }
                } else {
                    Intent( Intent.ACTION_GET_CONTENT ).apply {
                        type = "*/*"
                        putExtra( "android.intent.extra.MIME_TYPES", arrayOf(
                            "application/msword",
                            "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
                            "application/vnd.ms-powerpoint",
                            "application/vnd.openxmlformats-officedocument.presentationml.presentation",
                            "application/vnd.ms-excel",
                            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
                            "text/plain",
                            "application/pdf",
                            "application/zip",
                            "application/vnd.android.package-archive"))
                            addCategory(Intent.CATEGORY_OPENABLE)
                        putExtra( Intent.EXTRA_LOCAL_ONLY, true )
                    }
                }
                if (intent.resolveActivity(mainActivity?.requireActivity()?.packageManager!!) != null) {
                    mainActivity?.startActivityForResult(intent, FILECHOOSER_RESULTCODE)
                }
            } else {
                Log.d(TAG, "noPermission")
                mainActivity?.requestStoragePermission()
            }
        }
    }

    companion object {
        /**
         * Passes the ids by assigning properties, not arguments. The new fragment has no context
         * yet, so language is EN here and is computed again in webChatReady.
         */
        @JvmStatic
        fun newInstance(roomID: Int?, eventID: Int?): WebChatFragment {
           return WebChatFragment().apply {
               this.roomID = roomID
               this.eventID = eventID

               Log.d(TAG, "roomID $roomID")
               ADAApplication.currentUserInfo

               language = if (context != null && LanguageHelper.isThaiLanguage(context!!)) {
                   "TH"
               } else {
                   "EN"
               }

               Log.d(TAG, ADAApplication.userEmail)
               userToUse = ADAApplication.userEmail
               payload = ""
            }
        }
    }

}
