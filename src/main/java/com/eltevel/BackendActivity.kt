/*
 * Defines an abstract base activity that fetches the app's start-up configuration, keeps it
 * current as connectivity changes, and manages a rate-limited fullscreen ad. onCreate measures the
 * display, starts the initial request and subscribes to its results; on success the data goes into
 * Config, exit messages are fetched and the subclass builds its pager; on failure a non-cancelable
 * no-internet dialog is shown. Connectivity changes reach update through ObservableObject, which
 * repeats the request or shows the dialog. The shared timestamp lastTimeFullAdShown gates both
 * showAd overloads, and onAdClosedOneShot carries a callback from showAd(Runnable) to the ad's
 * close event.
 */
package com.eltevel

import android.annotation.SuppressLint
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.lifecycle.coroutineScope
import com.android.volley.Response
import com.eltevel.core.exception.Failure
import com.eltevel.core.extensions.hide
import com.eltevel.core.extensions.show
import com.eltevel.core.platform.UserPreferences
import com.eltevel.dialogs.ExitDialog
import com.eltevel.features.ping.FastestServerViewModel
import com.eltevel.features.serverdata.ServerDataViewModel
import com.eltevel.models.ExitMessage
import com.eltevel.models.InitialResponse
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.InterstitialAd
import com.google.gson.Gson
import java.util.Arrays
import java.util.Locale
import java.util.Observable
import java.util.Observer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import timber.log.Timber

/**
 * The ANDROID_ID read in loadExitMessages is what needs this lint suppression.
 */
@SuppressLint("HardwareIds")
abstract class BackendActivity : AppCompatActivity(), Observer {

    /**
     * Created in initFullScreenAd from onCreate; loadAd and the close listener assume it is
     * non-null.
     */
    private var interstitialAd: InterstitialAd? = null
    /**
     * Epoch millis of the last ad show; starting at 0 lets the first ad pass the limiter.
     */
    private var lastTimeFullAdShown: Long = 0

    private val userPreferences: UserPreferences by inject()
    protected var exitDialog: ExitDialog? = null
    private val serverDataViewModel: ServerDataViewModel by viewModel()
    private var noInternetConnectionAlertDialog: AlertDialog? = null
    internal var exitMessages: Array<ExitMessage>? = null
    protected abstract fun updateChanges()

    private val internetBroadcastReceiver = InternetBroadcastReceiver()
    /**
     * Filled once in onCreate, before the first initialRequest, and reused by every later retry.
     */
    private val displayMetrics = DisplayMetrics()
    internal val fastestServerViewModel: FastestServerViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        userPreferences.increaseEnterCount()
        // Lay the content out behind the status bar
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
            )
        }

        // getRealMetrics includes the area taken by system bars; older platforms only offer the
        // app-area size.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            windowManager.defaultDisplay.getRealMetrics(displayMetrics)
        } else {
            windowManager.defaultDisplay.getMetrics(displayMetrics)
        }
        serverDataViewModel.initialResponse.observe(this, androidx.lifecycle.Observer<InitialResponse> { result ->
            result?.let {
                Config.setData(it)
                loadExitMessages()
                // LiveData delivers only once the activity is started, so the dialog made later in
                // onCreate already exists by then.
                noInternetConnectionAlertDialog!!.hide()
                if (Config.blockAndRedirectPackageName.isNotEmpty()) {
                    blockAndRedirectApp()
                }
                setupViewPager()
                // Posting defers updateChanges by 100 ms, so it runs on a later main-loop pass
                // than setupViewPager.
                Handler().postDelayed({ updateChanges() }, 100)
                if (it.servers != null && it.servers.isNotEmpty()) {
                    fastestServerViewModel.findFastestServer(it.servers)
                }
            }
        })
        // Failures stay silent once the activity is finishing.
        serverDataViewModel.failure.observe(this, androidx.lifecycle.Observer<Failure> {
            if (!isFinishing && noInternetConnectionAlertDialog != null) {
                noInternetConnectionAlertDialog!!.show()
                Timber.e(it.toString())
            }
        })
        fastestServerViewModel.fastestServer.observe(this, androidx.lifecycle.Observer {
            Timber.d("Fastest server: $it")
        })
        // The config request must follow the metrics fill above, because it receives
        // displayMetrics.
        serverDataViewModel.initialRequest(displayMetrics)
        ObservableObject.getInstance().addObserver(this)
        createNoInternetAlertDialog()
        initFullScreenAd()
        loadAd()
    }

    /**
     * The dialog cannot be dismissed by back or outside taps; only its two buttons close it, and
     * "try again" repeats the initial request.
     */
    private fun createNoInternetAlertDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.no_internet_connection)
        builder.setCancelable(false)
        builder.setPositiveButton(
            R.string.turn_on_wifi
        ) { _, _ -> startActivity(Intent(Settings.ACTION_WIFI_SETTINGS)) }
        builder.setNeutralButton(R.string.try_again) { _, _ ->
            serverDataViewModel.initialRequest(displayMetrics)
        }
        noInternetConnectionAlertDialog = builder.create()
    }

    /**
     * Returns true when the last reported state is "disconnected", and also shows the message in
     * that case.
     */
    protected fun hasNoInternetConnection(): Boolean {
        val hasInternetConnection = !internetConnectionLastState
        if (hasInternetConnection) {
            showMessage(R.string.no_internet_connection)
        }
        return hasInternetConnection
    }

    override fun onResume() {
        super.onResume()
        // Registered in onResume and removed in onPause, so the receiver only listens while the
        // activity is in the foreground.
        registerReceiver(internetBroadcastReceiver, filter)
    }

    override fun onPause() {
        super.onPause()
        unregisterReceiver(internetBroadcastReceiver)
    }

    override fun onDestroy() {
        super.onDestroy()
        ObservableObject.getInstance().deleteObserver(this)
    }

    internal var internetConnectionLastState = true
    /**
     * arg is cast to Boolean: true repeats the config request, false shows the no-internet dialog.
     */
    override fun update(o: Observable, arg: Any) {
        if (isFinishing) {
            return
        }

        internetConnectionLastState = arg as Boolean
        if (internetConnectionLastState) {
            serverDataViewModel.initialRequest(displayMetrics)
        } else {
            noInternetConnectionAlertDialog!!.show()
        }
    }

    protected fun loadExitMessages() {
        // Placeholders are filled in place: app id, the default locale's country code (for example
        // "US" for en_US), the stored enter count and the device's ANDROID_ID.
        val url = Config.server.exitMessageUrl.replace("[ID_APP]", resources.getString(R.string.id_app))
                .replace("[LANG]", Locale.getDefault().country)
                .replace("[LICZNIK]", userPreferences.getEnterCount().toString())
                .replace("[GID]", Settings.Secure.getString(this.contentResolver, Settings.Secure.ANDROID_ID))
        Log.d("loadExitMessages", url)
        val myRequestQueue: MyRequestQueue = MyRequestQueue.getInstance(this.applicationContext)
        myRequestQueue.sendBasicArrayRequest(url, Response.Listener<JSONArray> { response ->
            Log.d("ExitMessagesJSON", response.toString())
            // The whole array replaces exitMessages; on error the previous value, possibly null,
            // remains.
            exitMessages = Gson().fromJson(response.toString(), Array<ExitMessage>::class.java)
            Log.d("ExitMessages", Arrays.toString(exitMessages))
        }, Response.ErrorListener { error ->
            Log.e("loadExitMessages", error.toString())
        })
    }

    internal fun initFullScreenAd(){
        interstitialAd = InterstitialAd(this)
        interstitialAd!!.adUnitId = getString(R.string.id_ad_fullscreen)
        interstitialAd!!.adListener = object: AdListener(){
            // Starts loading the next ad at once, then runs and clears any pending one-shot
            // callback so it fires at most once.
            override fun onAdClosed() {
                Log.i("Ads", "onAdClosed")
                loadAd()
                onAdClosedOneShot?.let{
                    it.run()
                    onAdClosedOneShot = null
                }
            }

            override fun onAdLoaded() {
                Log.i("Ads", "onAdLoaded")
            }

            override fun onAdFailedToLoad(i: Int) {
                Log.i("Ads", "onAdFailedToLoad")
            }

            override fun onAdOpened() {
                // Hides the preload overlay half a second after the ad opens, in case it is still
                // visible.
                lifecycle.coroutineScope.launch(Dispatchers.Main) {
                    delay(500)
                    findViewById<FrameLayout>(R.id.adFullscreenPreloadContainer).hide()
                }
                Log.i("Ads", "onAdOpened")
            }

            override fun onAdLeftApplication() {
                Log.i("Ads", "onAdLeftApplication")
            }
        }
    }

    fun loadAd(){
        interstitialAd!!.loadAd(Utils.createAdRequest(this))
    }

    /**
     * Method display fullscreen AD. Pass true to show the preload container before the ad
     */
    @JvmOverloads
    fun showAd(requiresIntroduction: Boolean = false){
        if(!isAdAllowedToShow()) {
            Timber.i("Could not show fullscreen ad because the previous one was shown less than ${Config.fullAdGlobalLimiterSeconds}sec ago")
            return
        }
        interstitialAd?.let{
            if(it.isLoaded){
                // With a positive preload time the show waits inside a coroutine, yet the
                // timestamp below is set immediately.
                if(requiresIntroduction && Config.fullAdPreLoadTime > 0){
                    lifecycle.coroutineScope.launch(Dispatchers.Main){
                        introduceFullscreenAd()
                        it.show()
                    }
                }else{
                    it.show()
                }
                lastTimeFullAdShown = System.currentTimeMillis()
            }
        }
    }

    /**
     * Returns after fullAdPreLoadTime seconds; the hide runs in a separate coroutine one second
     * later, so the ad opens while the overlay is still up.
     */
    internal suspend fun introduceFullscreenAd(){
        findViewById<FrameLayout>(R.id.adFullscreenPreloadContainer).show()
        delay(Config.fullAdPreLoadTime * 1000)
        lifecycle.coroutineScope.launch(Dispatchers.Main){
            delay(1000)
            findViewById<FrameLayout>(R.id.adFullscreenPreloadContainer).hide()
        }
    }

    internal var onAdClosedOneShot: Runnable? = null
    /**
     * The callback always runs exactly once: immediately if the limiter blocks or no ad is loaded,
     * otherwise from onAdClosed.
     */
    fun showAd(onAdClosedOneShot: Runnable){

        if(!isAdAllowedToShow()) {
            onAdClosedOneShot.run()
            return
        }
        interstitialAd?.let{
            if(it.isLoaded){
                this.onAdClosedOneShot = onAdClosedOneShot
                // The limiter check inside showAd(false) passes here, because it repeats the check
                // made just above.
                showAd(false)
            }else onAdClosedOneShot.run()

        }?: onAdClosedOneShot.run()
    }

    private fun isAdAllowedToShow() : Boolean{
        // Example: with a 60 s limit and the last show at 1,000,000 ms, a call at 1,050,000 gives
        // 50,000, which is not above 60,000, so it returns false.
        return System.currentTimeMillis() - lastTimeFullAdShown > Config.fullAdGlobalLimiterSeconds * 1000
    }

    internal fun blockAndRedirectApp() {
        val blockAndRedirectPackageName = Config.blockAndRedirectPackageName

        // Launches the named package if installed; otherwise opens its store listing through a
        // market URI.
        var intent = packageManager.getLaunchIntentForPackage(blockAndRedirectPackageName)

        if (intent == null) {
            intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse("market://details?id=$blockAndRedirectPackageName")
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        startActivity(intent)
        // Ends this activity after handing off to the other app or the store.
        finish()
    }

    abstract fun showMessage(@StringRes message: Int)

    abstract fun showMessage(s: String)

    abstract fun setupViewPager()

    companion object {
        internal val filter: IntentFilter = IntentFilter().apply {
            // Only connectivity-change broadcasts reach the receiver.
            addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        }

        init {
            // Runs once when the class loads, before any subclass inflates vector resources.
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        }
    }
}
