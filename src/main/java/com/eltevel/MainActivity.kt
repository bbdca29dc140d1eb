/*
 * Shows wallpapers in a swipeable pager and lets the user set, download, share or favorite the
 * current one. The pager's list of ids depends on `page`: the NEW and TOP lists come from
 * comma-separated Config strings, and FAVORITES comes from FavoriteManager. setupViewPager
 * rebuilds the pager, syncs the menu toggles and refreshes the counter, favorite toggle and
 * empty-favorites state. Each action checks connectivity and storage permission, then asks
 * AdBlockerStack.consume whether an ad is due. A due ad that is configured for that action gets
 * the action handed to showAd; otherwise the action runs at once. Denied permissions come back
 * through onRequestPermissionsResult, which reruns the action when access is granted. The flags
 * `isReconfiguring` and `firstInit` decide whether the favorite listener reacts and which pager
 * index a rebuild lands on.
 */
package com.eltevel

import android.Manifest
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.util.DisplayMetrics
import android.view.MotionEvent
import android.view.View
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.CompoundButton
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.Toast
import android.widget.ToggleButton

import androidx.annotation.StringRes
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.FileProvider
import androidx.viewpager.widget.ViewPager

import com.eltevel.core.extensions.hide
import com.eltevel.core.extensions.show
import com.eltevel.dialogs.ExitDialog
import com.eltevel.dialogs.RateAppDialog
import com.eltevel.tasks.DownloadTask
import com.eltevel.tasks.ShareTask
import com.eltevel.tasks.TaskListener

import kotlinx.android.synthetic.main.activity_main.*

import java.io.File
import java.util.ArrayList
import java.util.Locale

/**
 * Builds on BackendActivity and overrides its setupViewPager, updateChanges and showMessage hooks;
 * connectivity state, ads and exit messages come from that base class.
 */
class MainActivity : BackendActivity() {
    /**
     * Replaced by the view from each newly inflated action layout in setupActionButtons, so its
     * checked-change listener is attached there and not in onCreate.
     */
    lateinit var tglFavorite: ToggleButton
    /**
     * Stays null until a layout provides the button; animateWallpaperSet dereferences it with !!.
     */
    var btnSetWallpaper: ImageButton? = null
    /**
     * Cancelled in onDestroy if it was ever assigned.
     */
    var setWallpaperAsTask: DownloadTask? = null
    /**
     * Points to the overlay icon in the current action layout; animateWallpaperSet fades it in.
     */
    lateinit var ivWallpaperSet: ImageView
    /**
     * Assigned only in the two API N+ branches of setupActionButtons, so animateLockscreenSet
     * needs one of those branches to have run first.
     */
    lateinit var ivLockscreenSet: ImageView
    internal var adapter: ImageSlideAdapter? = null
    private var downloadTask: DownloadTask? = null
    private var favoriteManager: FavoriteManager? = null
    /**
     * Counts page selections; tryToShowFullScreenAdWhileSwappingPages takes it modulo
     * Config.fullAdFrequency.
     */
    internal var previewCounter: Int = 0

    /**
     * Selects which id list the pager shows; its number is saved under PAGE_ID.
     */
    private var page: Page = Page.NEW
    /**
     * While true, the next setupViewPager jumps to lastIndex instead of item 0, and then clears
     * the flag.
     */
    private var firstInit: Boolean = true
    /**
     * Filled in the order News, Top, Favor, so positions 0, 1 and 2 match the numbers onToggleMenu
     * passes to Page.getPageFromNumber.
     */
    private var toggleButtonList: MutableList<ToggleButton> = ArrayList()
    /**
     * Rebuilt by setupActionButtons; toggleActions animates these views in list order with a 50 ms
     * stagger.
     */
    private val actionButtonsList = ArrayList<View>()
    private var shareTask: ShareTask? = null
    /**
     * True only while updateFavoriteToggle sets tglFavorite in code, so onFavoriteCheckChanged
     * ignores that change.
     */
    private var isReconfiguring: Boolean = false

    private var sharedPreferences: SharedPreferences? = null
    /**
     * Pager index restored from the saved state and applied once by setupViewPager.
     */
    private var lastIndex: Int = 0
    internal var responder: Responder? = null
    /**
     * Taps left before the stats toast appears; reset to 10 after each toast.
     */
    private var favoritePrompterClickCount = 10

    /**
     * Needs the adapter created in onCreate; returns the id at the pager's current position.
     */
    fun getCurrentId(): String = adapter!!.getId(viewPager.currentItem)

    /**
     * Assigned only in the API N+ layouts; while it is null, setupActionButtons attaches no
     * lock-screen listener.
     */
    var ibSetLockScreen: ImageButton? = null


    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // onRestoreInstanceState runs after onCreate and onStart, so this restored page overrides
        // the Page.NEW set there. A settings response kept from before may already have set up
        // the pager in onStart: the next setup restores the saved index again.
        page = Page.getPageFromNumber(savedInstanceState.getInt(PAGE_ID, 0))
        lastIndex = savedInstanceState.getInt(PAGE_INDEX, 0)
        // Makes the next setupViewPager restore lastIndex rather than reset to the first item.
        firstInit = true
    }

    /**
     * The order matters here: the theme is set before super.onCreate, the content view before any
     * findViewById, and the adapter before it is attached to the pager. The pager is not filled
     * here; setupViewPager fills it later.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.AppTheme)
        super.onCreate(savedInstanceState)
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)
        page = Page.NEW
        if (Preferences.firstTime) {
            Preferences.firstTime = true
        }
        setContentView(R.layout.activity_main)
        // These three views from activity_main are replaced once setupActionButtons inflates an
        // action layout.
        tglFavorite = findViewById(R.id.tglFavorite)
        btnSetWallpaper = findViewById(R.id.btnSetWallpaper)
        ivWallpaperSet = findViewById(R.id.ivWallpaperSet)
        // Must run only once, because it appends to toggleButtonList each time it is called.
        setListeners()
        setBackground()
        setBottomMargin()
        shareTask = ShareTask(this)
        favoriteManager = FavoriteManager(this)
        adapter = ImageSlideAdapter(supportFragmentManager)
        responder = Responder(this)
        viewPager.adapter = adapter
    }

    /**
     * Wires the counter, the menu toggles, the actions button, the favorite prompter and the pager
     * callbacks.
     */
    private fun setListeners() {
        tvPageCounter.setOnClickListener {
            onPageCounterClick(
                it
            )
        }
        // A click switches the page. The checked-state exclusivity is handled separately by
        // toggleListener.
        btnNews.setOnClickListener { onToggleMenu(0) }
        btnTop.setOnClickListener { onToggleMenu(1) }
        btnFavor.setOnClickListener { onToggleMenu(2) }
        // Checking the menu toggle fades the three page buttons in, and unchecking it fades them
        // out.
        toggleMenu.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                showMenu()
            } else {
                hideMenu()
            }
        }

        toggleButtonList.add(btnNews)
        toggleButtonList.add(btnTop)
        toggleButtonList.add(btnFavor)
        // All three buttons share one listener, whose recursion flag covers changes it makes to
        // any of them.
        for (button in toggleButtonList) {
            button.setOnCheckedChangeListener(toggleListener)
        }

        ibShowActions.setOnClickListener { onShowActions(it) }
        ivFavoritePrompter.setOnClickListener { onFavoritePrompterClick() }

        // A finger-down anywhere on the pager collapses the actions and the menu. Returning false
        // leaves the event to the pager, so swiping still works.
        viewPager.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                toggleActions(false)
                toggleMenu.isChecked = false
            }
            return@setOnTouchListener false
        }
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            // Order on every selection: refresh the ad state, sync the favorite toggle to the new
            // item, count the view, maybe show an ad, then relabel the counter.
            override fun onPageSelected(position: Int) {
                AdBlockerStack.refresh()
                updateFavoriteToggle(position)
                previewCounter++
                tryToShowFullScreenAdWhileSwappingPages()
                updateCounter()
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })

    }

    /**
     * Tiles the bg drawable in both directions across the root view.
     */
    private fun setBackground() {

        val myImage =
            BitmapFactory.decodeResource(resources, R.drawable.bg)

        val dw = BitmapDrawable(resources, myImage)
        dw.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)
        root.background = dw
    }

    // Keeps the middle container above the on-screen navigation bar
    private fun setBottomMargin() {
        val heightWithoutBottomNavigationBar: Int
        val heightWithBottomNavigationBar: Int
        val metrics = DisplayMetrics()
        // getRealMetrics includes the navigation bar. Before JELLY_BEAN_MR1 both reads use
        // getMetrics, so the computed bar height is 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            windowManager.defaultDisplay.getRealMetrics(metrics)
        } else {
            windowManager.defaultDisplay.getMetrics(metrics)
        }
        heightWithBottomNavigationBar = metrics.heightPixels
        // Overwrites the same metrics object with the height that excludes the navigation bar.
        windowManager.defaultDisplay.getMetrics(metrics)
        heightWithoutBottomNavigationBar = metrics.heightPixels
        // Example: a real height of 2340 and a usable height of 2214 give a 126 px bottom margin.
        val bottomNavigationBarHeight =
            heightWithBottomNavigationBar - heightWithoutBottomNavigationBar

        val params = middleContainer.layoutParams
        // The cast throws if middleContainer's parent does not supply margin layout params.
        val marginParams = params as ViewGroup.MarginLayoutParams
        marginParams.setMargins(0, 0, 0, bottomNavigationBarHeight)
        middleContainer.layoutParams = params


    }

    /**
     * With no connection, the method returns before touching the pager, so the previous list,
     * counter and toggles stay as they were.
     */
    override fun setupViewPager() {
        if (hasNoInternetConnection()) {
            return
        }
        // Comma separated ids; trailing empty entries are dropped
        val list: Array<String> = when (page) {
            Page.NEW -> {
                // Checking the page's button fires toggleListener, which unchecks the previously
                // checked button and collapses the actions.
                btnNews.isChecked = true
                // Example: "a,b,c," splits into a, b, c and an empty entry, and dropping the
                // trailing empty entry leaves three ids. An empty config string gives an empty
                // array.
                if (Config.listNew.isNotEmpty()) Config.listNew.split(",".toRegex()).dropLastWhile { id -> id.isEmpty() }
                    .toTypedArray()
                else emptyArray()
            }
            Page.TOP -> {
                btnTop.isChecked = true
                if (Config.listTop.isNotEmpty()) Config.listTop.split(",".toRegex()).dropLastWhile { id -> id.isEmpty() }
                    .toTypedArray()
                else emptyArray()
            }
            Page.FAVORITES -> {
                btnFavor.isChecked = true
                favoriteManager!!.all
            }
        }



        adapter!!.changeList(list)
        // Reassigning the adapter makes the ViewPager discard its current pages and rebuild them
        // from the new list.
        viewPager.adapter = adapter

        // Only the first setup after creation or restoration keeps the saved position; later
        // rebuilds, such as a page switch or a removed favorite, start at item 0.
        if (firstInit) {
            viewPager.currentItem = lastIndex
            firstInit = false
        } else {
            viewPager.currentItem = 0
        }
        updateCounter()
        updateFavoriteToggle(viewPager.currentItem)
        updateUiConfiguration()

    }

    /**
     * Each tap counts down. The tenth tap shows Config.serverStats, one entry per line after
     * mapping through FavoritePrompterLabel, and then restarts the count.
     */
    private fun onFavoritePrompterClick() {
        favoritePrompterClickCount--
        if (favoritePrompterClickCount <= 0) {
            Toast.makeText(
                this@MainActivity,
                Config.serverStats.joinToString("\n", transform = FavoritePrompterLabel),
                Toast.LENGTH_LONG
            )
                .show()
            favoritePrompterClickCount = 10
        }
    }

    /**
     * Reloads the ads and re-inflates the action buttons from the current Config values.
     */
    override fun updateChanges() {
        setupAds()
        setupActionButtons()
    }

    /**
     * Sets the toggle to match the favorite state of the item at `position`. The isReconfiguring
     * guard keeps this from adding or removing a favorite, which on the favorites page would also
     * rebuild the pager.
     */
    fun updateFavoriteToggle(position: Int) {
        val id = adapter!!.getId(position)
        val isFavorite = favoriteManager!!.isFavorite(id)
        isReconfiguring = true
        tglFavorite.isChecked = isFavorite
        isReconfiguring = false

    }

    /**
     * An empty favorites list shows the no-favorites layout and hides the hourglass and the
     * actions. Every other case, including an empty NEW or TOP list, shows them.
     */
    private fun updateUiConfiguration() {
        if (page == Page.FAVORITES && adapter!!.count == 0) {
            layoutNoFavorites.show()
            ivHourglass.hide()
            actionContainer.hide()
            return
        }
        layoutNoFavorites.hide()
        ivHourglass.show()
        actionContainer.show()
    }

    /**
     * The bottom ad is loaded and shown only when enabled. The top ad is only loaded here;
     * toggleActions decides when it is visible.
     */
    private fun setupAds() {
        if (Config.enableAdsOnBottom) {
            adViewBottom.loadAd(Utils.createAdRequest(this))
            adViewBottom.visibility = if (Config.enableAdsOnBottom) VISIBLE else INVISIBLE
            adViewHolderBottom.visibility = if (!Config.enableAdsOnBottom) INVISIBLE else VISIBLE
        }
        if (Config.enableAdsOnTopOfActions) {
            adViewTop.loadAd(Utils.createAdRequest(this))
        }
    }

    // Inflates the action buttons layout matching the API level and the download setting
    private fun setupActionButtons() {
        // Remains null in layouts without a download button, which skips its listener below.
        var btnDownload: ImageButton? = null
        // Clearing the container first stops repeated calls from stacking layouts on top of each
        // other.
        actionsButtonContainer.removeAllViews()
        val btnShare: ImageButton
        val btnMore: ImageButton
        // Layout choice: API N+ with download uses "all"; API N+ without download uses
        // "no_download"; below LOLLIPOP with download uses "no_lock" with the set button hidden;
        // LOLLIPOP up to N-1 with download uses "no_lock"; any other case uses
        // "no_download_no_lock".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && Config.enableDownloadButton) {
            val actionsButtons = layoutInflater.inflate(R.layout.action_buttons_layout_all, actionsButtonContainer, true)
            ivWallpaperSet = actionsButtons.findViewById(R.id.ivWallpaperSet)
            btnSetWallpaper = actionsButtons.findViewById(R.id.btnSetWallpaper)
            tglFavorite = actionsButtons.findViewById(R.id.tglFavorite)
            btnShare = actionsButtons.findViewById(R.id.btnShare)
            btnMore = actionsButtons.findViewById(R.id.btnMore)
            btnDownload = actionsButtons.findViewById(R.id.btnDownload)
            ibSetLockScreen = actionsButtons.findViewById(R.id.btnLockScreen)
            ivLockscreenSet = actionsButtons.findViewById(R.id.ivLockscreenSet)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !Config.enableDownloadButton) {
            val actionsButtons = layoutInflater.inflate(R.layout.action_buttons_layout_no_download, actionsButtonContainer, true)
            ivWallpaperSet = actionsButtons.findViewById(R.id.ivWallpaperSet)
            btnSetWallpaper = actionsButtons.findViewById(R.id.btnSetWallpaper)
            tglFavorite = actionsButtons.findViewById(R.id.tglFavorite)
            btnShare = actionsButtons.findViewById(R.id.btnShare)
            ibSetLockScreen = actionsButtons.findViewById(R.id.btnLockScreen)
            ivLockscreenSet = actionsButtons.findViewById(R.id.ivLockscreenSet)
            btnMore = actionsButtons.findViewById(R.id.btnMore)
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && Config.enableDownloadButton) {
            val actionsButtons = layoutInflater.inflate(R.layout.action_buttons_layout_no_lock, actionsButtonContainer, true)
            ivWallpaperSet = actionsButtons.findViewById(R.id.ivWallpaperSet)
            actionsButtons.findViewById<ImageButton>(R.id.btnSetWallpaper).visibility = INVISIBLE
            tglFavorite = actionsButtons.findViewById(R.id.tglFavorite)
            btnShare = actionsButtons.findViewById(R.id.btnShare)
            btnMore = actionsButtons.findViewById(R.id.btnMore)
            btnDownload = actionsButtons.findViewById(R.id.btnDownload)
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N && Config.enableDownloadButton) {
            val actionsButtons = layoutInflater.inflate(R.layout.action_buttons_layout_no_lock, actionsButtonContainer, true)
            ivWallpaperSet = actionsButtons.findViewById(R.id.ivWallpaperSet)
            btnSetWallpaper = actionsButtons.findViewById(R.id.btnSetWallpaper)
            tglFavorite = actionsButtons.findViewById(R.id.tglFavorite)
            btnShare = actionsButtons.findViewById(R.id.btnShare)
            btnMore = actionsButtons.findViewById(R.id.btnMore)
            btnDownload = actionsButtons.findViewById(R.id.btnDownload)
        } else {
            val actionsButtons = layoutInflater.inflate(R.layout.action_buttons_layout_no_download_no_lock, actionsButtonContainer, true)
            ivWallpaperSet = actionsButtons.findViewById(R.id.ivWallpaperSet)
            btnSetWallpaper = actionsButtons.findViewById(R.id.btnSetWallpaper)
            tglFavorite = actionsButtons.findViewById(R.id.tglFavorite)
            btnShare = actionsButtons.findViewById(R.id.btnShare)
            btnMore = actionsButtons.findViewById(R.id.btnMore)
        }
        // Syncs the new toggle before its listener is attached below, so this initial state
        // triggers no favorite change.
        updateFavoriteToggle(viewPager.currentItem)
        // Drops views from the previous layout so toggleActions animates only the current buttons.
        actionButtonsList.clear()
        btnSetWallpaper?.let {
            actionButtonsList.add(it)
            it.setOnClickListener { view -> onSetInstantWallpaperClicked(view) }
        }
        ibSetLockScreen?.let {
            actionButtonsList.add(it)
            it.setOnClickListener { view -> onLockScreenClick(view) }
        }
        if (btnDownload != null) {
            actionButtonsList.add(btnDownload)
            btnDownload.setOnClickListener { onDownloadClick() }
        }
        // The order of insertion here is the order of the staggered show and hide animations.
        actionButtonsList.add(btnMore)
        btnMore.setOnClickListener { setWallpaperAs() }
        actionButtonsList.add(btnShare)
        btnShare.setOnClickListener { onShareClick() }
        actionButtonsList.add(tglFavorite)
        tglFavorite.setOnCheckedChangeListener { compoundButton, isChecked ->
            onFavoriteCheckChanged(compoundButton, isChecked)
        }
    }

    /**
     * Example: with a frequency of 3, ads show on the 3rd, 6th and 9th page selection. A frequency
     * of 0 turns them off and also avoids a modulo by zero.
     */
    private fun tryToShowFullScreenAdWhileSwappingPages() {
        if (Config.fullAdFrequency != 0 && previewCounter % Config.fullAdFrequency == 0) {
            showAd(true)
        }
    }

    /**
     * A zero-based index. Moving to a different item fires onPageSelected, which updates the
     * counter and the favorite toggle.
     */
    fun onIndexChanged(index: Int) {
        viewPager.currentItem = index
    }

    /**
     * Each back press does only the first matching step: collapse open actions, leave favorites
     * for NEW, offer the rate dialog, show the exit dialog, or finally close the activity.
     */
    override fun onBackPressed() {
        when {
            // The show-actions button is hidden exactly while the action buttons are open.
            ibShowActions.visibility != View.VISIBLE -> {
                toggleActions(false)
            }
            page == Page.FAVORITES -> {
                page = Page.NEW
                setupViewPager()
            }
            shouldShowRateDialog() -> {
                RateAppDialog().show(supportFragmentManager, "rateAppDialog")
                // Counting each display means shouldShowRateDialog turns false after three shows.
                Preferences.exitDialogCounter++
            }
            exitMessages != null -> {
                // Copying the property into a local lets Kotlin smart-cast it to non-null for the
                // calls below.
                val exitMessages = exitMessages
                if (exitMessages != null) {
                    if (exitDialog == null) {
                        exitDialog = ExitDialog()
                    }
                    exitDialog!!.setExitMessages(exitMessages)
                    exitDialog!!.show(supportFragmentManager, "exitDialog")
                    loadExitMessages()
                }
            }
            else -> super.onBackPressed()
        }
    }

    /**
     * Maps the menu position to a Page, rebuilds the pager and closes the menu.
     */
    private fun onToggleMenu(pageIndex: Int) {
        page = Page.getPageFromNumber(pageIndex)
        replaceFragment()
        toggleMenu.isChecked = false
    }

    /**
     * Does nothing when offline; otherwise opens the actions, closes the menu and may show a
     * full-screen ad.
     */
    private fun onShowActions(view: View) {
        if (hasNoInternetConnection()) {
            return
        }
        toggleActions(true)
        toggleMenu.isChecked = false
        if (Config.enableFullscreenAdOnSet) {
            showAd()
        }
    }

    /**
     * The actions container becomes GONE when hidden, while each button only fades to INVISIBLE.
     * The show-actions button always takes the opposite state.
     */
    fun toggleActions(showActions: Boolean) {
        if (showActions && Config.enableAdsOnTopOfActions) {
            adViewTop.visibility = VISIBLE
        } else {
            adViewTop.visibility = INVISIBLE
        }
        actionsButtonContainer.visibility = if (showActions) VISIBLE else GONE
        ibShowActions.visibility = if (showActions) INVISIBLE else VISIBLE

        var delay = 0L
        // Example: with six buttons, the delays are 0, 50, 100, 150, 200 and 250 ms.
        for (view in actionButtonsList) {
            animateViewVisibility(view, if (showActions) VISIBLE else INVISIBLE, delay)
            delay += 50
        }
    }


    // Keeps exactly one of the menu toggle buttons checked
    private val toggleListener = object : CompoundButton.OnCheckedChangeListener {
        // Setting isChecked inside the callback calls onCheckedChanged again, and this flag makes
        // those nested calls return at once.
        var avoidRecursions = false

        override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
            if (avoidRecursions) {
                return
            }
            avoidRecursions = true
            // Tapping the checked button would uncheck it, so it is re-checked and one page button
            // always stays selected.
            if (!isChecked) {
                buttonView.isChecked = true
                avoidRecursions = false
                return
            }

            // At most one other button can be checked, so the loop unchecks the first one it finds
            // and stops.
            for (button in toggleButtonList) {
                if (buttonView != button) {
                    if (button.isChecked) {
                        button.isChecked = false
                        toggleActions(false)
                        break
                    }
                }
            }
            avoidRecursions = false
        }
    }

    /**
     * On a permission grant, onRequestPermissionsResult calls this method again with the same
     * request code.
     */
    private fun setWallpaperAs() {
        if (hasNoInternetConnection()) {
            return
        }
        if (ActivityCompat.checkSelfPermission(
                this@MainActivity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                this@MainActivity,
                PERMISSIONS_STORAGE,
                REQUEST_SET_WALLPAPER
            )
        } else {
            // The ad decision is made once and is also passed into the task.
            val shouldShowAd = AdBlockerStack.consume()
            val task = SetWallpaperAsRunnable(this@MainActivity, shouldShowAd)
            // When an ad is due and "more" is configured for it, showAd receives the task instead
            // of the task running here.
            if (shouldShowAd && Config.fullAddAfterMore.contains(Constants.PRE)) {
                showAd(task)
            } else {
                task.run()
            }
        }
    }

    private fun onShareClick() {
        if (hasNoInternetConnection()) {
            return
        }
        if (ActivityCompat.checkSelfPermission(
                this@MainActivity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                this@MainActivity,
                PERMISSIONS_STORAGE,
                REQUEST_WRITE_FILE_TO_SHARE
            )
        } else {
            val shouldShowAd: Boolean = AdBlockerStack.consume()
            // The trailing .run { } is Kotlin's scope function with the Runnable as receiver, not
            // Runnable.run. Inside it, `this` is the Runnable, which is either passed to showAd or
            // executed directly.
            Runnable {
                // Read when the Runnable executes, so the id is taken from the pager position at
                // that moment.
                val id = adapter!!.getId(viewPager.currentItem)
                shareTask!!.share(this@MainActivity, id, progressBar)
            }.run {
                if (shouldShowAd && Config.fullAdAfterShare.contains(Constants.PRE)) {
                    showAd(this)
                } else {
                    this.run()
                }
            }
        }
    }

    private fun onDownloadClick() {
        if (hasNoInternetConnection()) {
            return
        }
        if (ActivityCompat.checkSelfPermission(
                this@MainActivity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                this@MainActivity,
                PERMISSIONS_STORAGE,
                REQUEST_SAVE_WALLPAPER
            )
        } else {
            val shouldShowAd = AdBlockerStack.consume()
            // When the ad path is taken, showAd receives the completion message, and the listener
            // below skips its own message so the toast appears only once.
            if (shouldShowAd && Config.fullAddAfterDownload.contains(Constants.PRE)) {
                showAd(Runnable { showMessage(R.string.message_on_download_complete) })
            }
            downloadTask = DownloadTask(
                circleProgressBar,
                getCurrentId(),
                object : TaskListener {
                    override fun onTaskFinished(success: Boolean, wallpaperId: String) {
                        responder!!.downloadComplete(success, wallpaperId)
                        if (!(shouldShowAd && Config.fullAddAfterDownload.contains(Constants.PRE))) {
                            showMessage(R.string.message_on_download_complete)
                        }
                    }
                })
            // The task is kept in a field so onDestroy can cancel it.
            downloadTask!!.execute()
        }
    }

    /**
     * Before API N, the lock-screen action falls back to the set-wallpaper-as flow.
     */
    private fun onLockScreenClick(view: View) {
        if (hasNoInternetConnection()) {
            return
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val shouldShowAd: Boolean = AdBlockerStack.consume()
            // Same scope-function pattern as in onShareClick: `this` is the task, which is handed
            // to showAd or run.
            LockScreenClickTask(this@MainActivity, shouldShowAd).run {
                if (shouldShowAd && Config.fullAdAfterSettingWallpaper.contains(Constants.PRE)) {
                    showAd(this)
                } else {
                    this.run()
                }
            }
        } else {
            setWallpaperAs()
        }
    }

    private fun onSetInstantWallpaperClicked(view: View) {
        if (hasNoInternetConnection()) {
            return
        }
        val shouldShowAd: Boolean = AdBlockerStack.consume()
        SetInstantWallpaperClickedTask(this@MainActivity, shouldShowAd).run {
            if (shouldShowAd && Config.fullAdAfterSettingWallpaper.contains(Constants.PRE)) {
                showAd(this)
            } else {
                this.run()
            }
        }
    }


    // Scales the bitmap to the full screen height, keeping its aspect ratio
    internal fun resizeImageForImageView(inputBitmap: Bitmap): Bitmap {
        // Example: on a 2340 px tall screen, a 1080x1920 bitmap gives a scale of 1920/2340 ≈
        // 0.8205, a width of about 1316, and a 1316x2340 result. Dividing by 1.0 makes the
        // arithmetic floating-point. The false argument turns off bilinear filtering.
        val metrics = DisplayMetrics()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            windowManager.defaultDisplay.getRealMetrics(metrics)
        } else {
            windowManager.defaultDisplay.getMetrics(metrics)
        }

        val heightWithBottomNavigationBar = metrics.heightPixels


        val originalWidth = inputBitmap.width
        val originalHeight = inputBitmap.height


        val scaledHeight = heightWithBottomNavigationBar / 1.0
        val scale = originalHeight / scaledHeight
        val scaledWidth = originalWidth / scale

        val resizedBitmap = Bitmap.createScaledBitmap(
            inputBitmap,
            scaledWidth.toInt(),
            heightWithBottomNavigationBar,
            false
        )

        return resizedBitmap
    }

    /**
     * The set button fades out after 300 ms over 1 s, then fades back in after 500 ms. Meanwhile
     * the overlay is made visible and fades in, and WallpaperSetFadeRunnable runs when it ends.
     */
    internal fun animateWallpaperSet() {
        btnSetWallpaper!!.animate()
            .alpha(0f)
            .setStartDelay(300)
            .setDuration(1000)
            .setInterpolator(DecelerateInterpolator())
            .withEndAction {
                btnSetWallpaper!!.animate()
                    .alpha(1f)
                    .setDuration(1000)
                    .setStartDelay(500)
                    .setInterpolator(AccelerateInterpolator()).start()
            }
            .start()

        ivWallpaperSet.animate()
            .alpha(1f)
            .setStartDelay(300)
            .setDuration(1000)
            .setInterpolator(DecelerateInterpolator())
            .withStartAction { ivWallpaperSet.show() }
            .withEndAction(WallpaperSetFadeRunnable(this))
            .start()
    }

    /**
     * Same timing as animateWallpaperSet, applied to the lock-screen button and its overlay,
     * ending with LockscreenSetFadeRunnable.
     */
    internal fun animateLockscreenSet() {
        ibSetLockScreen!!.animate()
            .alpha(0f)
            .setStartDelay(300)
            .setDuration(1000)
            .setInterpolator(DecelerateInterpolator())
            .withEndAction {
                ibSetLockScreen!!.animate()
                    .alpha(1f)
                    .setDuration(1000)
                    .setStartDelay(500)
                    .setInterpolator(AccelerateInterpolator()).start()
            }
            .start()

        ivLockscreenSet.animate()
            .alpha(1f)
            .setStartDelay(300)
            .setDuration(1000)
            .setInterpolator(DecelerateInterpolator())
            .withStartAction { ivLockscreenSet.show() }
            .withEndAction(LockscreenSetFadeRunnable(this))
            .start()
    }

    /**
     * Ignored while isReconfiguring is set. Otherwise the change is reported to the responder
     * before the favorite is stored or removed. On the favorites page the pager is rebuilt so a
     * removed item disappears, and it lands on item 0.
     */
    private fun onFavoriteCheckChanged(buttonView: CompoundButton, isChecked: Boolean) {
        if (isReconfiguring) {
            return
        }
        responder!!.onLikeClicked(getCurrentId(), isChecked)
        if (isChecked) {
            favoriteManager!!.add(getCurrentId())
        } else {
            favoriteManager!!.remove(getCurrentId())
        }
        if (page == Page.FAVORITES) {
            setupViewPager()
        }
    }

    /**
     * The actions are closed first, then the buttons fade in at 0, 100 and 200 ms.
     */
    private fun showMenu() {
        toggleActions(false)
        var animationDelay = 0
        for (button in toggleButtonList) {
            animateViewVisibility(button, VISIBLE, animationDelay.toLong())
            animationDelay += 100
        }
    }

    private fun hideMenu() {
        var animationDelay = 0
        for (button in toggleButtonList) {
            animateViewVisibility(button, INVISIBLE, animationDelay.toLong())
            animationDelay += 100
        }
    }

    /**
     * updateCounter runs again because setupViewPager returns early when offline, before its own
     * counter update.
     */
    private fun replaceFragment() {
        setupViewPager()
        updateCounter()
    }

    /**
     * Offline with an empty list, the label is blank. Online with an empty list, it reads "0/0".
     * Otherwise it is one-based: item 4 of 10 reads "5/10".
     */
    private fun updateCounter() {
        if (!internetConnectionLastState && adapter!!.count == 0) {
            tvPageCounter.text = ""
            return
        }
        val position = if (adapter!!.count == 0) 0 else viewPager.currentItem + 1
        tvPageCounter.text = String.format(Locale.getDefault(), "%d/%d", position, adapter!!.count)
    }


    private fun onPageCounterClick(view: View) {
        // Running pending transactions first lets findFragmentByTag see a dialog whose show is
        // still queued.
        supportFragmentManager.executePendingTransactions()
        val ft = supportFragmentManager.beginTransaction()
        val prev = supportFragmentManager.findFragmentByTag("index_change_dialog")
        if (prev != null) {
            ft.remove(prev)
        }
        // Adding to the back stack makes a back press reverse this transaction and close the
        // dialog.
        ft.addToBackStack(null)

        val position = viewPager.currentItem + 1
        LabelDialogFragment.newInstance(position, adapter!!.count)
            .show(ft, "index_change_dialog")
    }


    /**
     * Each request code reruns its original action when access is granted. An empty result array,
     * as when the request is interrupted, is treated as a denial and shows a toast.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            REQUEST_SAVE_WALLPAPER -> run {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onDownloadClick()
                } else {
                    Toast.makeText(
                        this@MainActivity,
                        "Can not download wallpaper without this permission",
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
            REQUEST_SET_WALLPAPER -> run {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setWallpaperAs()
                } else {
                    Toast.makeText(
                        this@MainActivity,
                        "Can not download wallpaper without this permission",
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
            REQUEST_WRITE_FILE_TO_SHARE -> run {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onShareClick()
                } else {
                    Toast.makeText(
                        this@MainActivity,
                        "Can not share wallpaper, without this permission",
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
        }

    }

    /**
     * The tasks stay null when never started, so the safe calls skip them.
     */
    override fun onDestroy() {
        super.onDestroy()
        downloadTask?.cancel(true)
        setWallpaperAsTask?.cancel(true)
    }

    override fun showMessage(s: String) {
        Toast.makeText(this, s, Toast.LENGTH_SHORT).show()

    }

    override fun showMessage(@StringRes message: Int) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()

    }

    /**
     * Saves the page number and the pager position that onRestoreInstanceState reads back.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt(PAGE_ID, page.page)
        outState.putInt(PAGE_INDEX, viewPager.currentItem)
        super.onSaveInstanceState(outState)
    }

    /**
     * Asks the media scanner to index <id>.jpg from the wallpapers directory so gallery apps can
     * list it.
     */
    fun addPicToGallery(wallpaperId: String) {
        val mediaScanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
        val file = File(Constants.SAVE_WALLPAPERS_DIRECTORY, "$wallpaperId.jpg")
        mediaScanIntent.data = Uri.fromFile(file)
        sendBroadcast(mediaScanIntent)
    }

    /**
     * Posts a notification that opens the downloaded <id>.jpg in an image viewer when tapped.
     */
    fun notifyWallpaperDownloaded(wallpaperId: String) {

        val photoFile = File(Constants.SAVE_WALLPAPERS_DIRECTORY, "$wallpaperId.jpg")

        val intent = Intent().apply {
            action = Intent.ACTION_VIEW
        }
        val photoURI: Uri
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            photoURI = FileProvider.getUriForFile(
                this@MainActivity,
                BuildConfig.APPLICATION_ID + ".provider",
                photoFile
            )
        } else {
            photoURI = Uri.fromFile(photoFile)
        }
        intent.setDataAndType(photoURI, "image/*")

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        // Grants URI access to every activity that can handle the view intent, so whichever app
        // the user picks can open the file.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val resInfoList = packageManager
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
            for (resolveInfo in resInfoList) {
                val packageName = resolveInfo.activityInfo.packageName
                grantUriPermission(packageName, photoURI, Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            }
        }

        val pendingIntent = PendingIntent.getActivity(this, NOTIFICATION_ID, intent, 0)


        val builder = NotificationCompat.Builder(
            this@MainActivity,
            Constants.WALLPAPER_DOWNLOADED_CHANNEL_ID
        )
            .setContentTitle(getString(R.string.app_name))
            .setContentText(getString(R.string.notification_image_downloaded_show_image))
            .setContentIntent(pendingIntent)
            .setSmallIcon(R.drawable.ic_download)

        val builderNotificationParams: NotificationCompat.Builder
        // Adds the launcher icon as the large icon from LOLLIPOP onward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builderNotificationParams =
                builder.setLargeIcon(
                        BitmapFactory.decodeResource(
                            resources,
                            R.mipmap.ic_launcher
                        )
                    )

        } else {
            builderNotificationParams = builder
        }
        val notification = builderNotificationParams.build()
        // Auto-cancel removes the notification once it is tapped.
        notification.flags = notification.flags or Notification.FLAG_AUTO_CANCEL

        val notificationManager = NotificationManagerCompat.from(applicationContext)
        // From API O, a notification needs its channel to exist before notify, and recreating an
        // existing channel does not change it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager::class.java).createNotificationChannel(NotificationChannel(
                Constants.WALLPAPER_DOWNLOADED_CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT))
        }
        // The pager position serves as the notification id, so a second download from the same
        // position replaces the earlier notification.
        notificationManager.notify(viewPager.currentItem, notification)
    }

    companion object {

        /**
         * Request codes route permission results back to the action that asked for them.
         */
        private const val REQUEST_SAVE_WALLPAPER = 200
        const val REQUEST_WRITE_FILE_TO_SHARE = 101
        const val REQUEST_SET_WALLPAPER = 300
        const val REQUEST_SHARE = 100
        const val REQUEST_DOWNLOAD_WALLPAPER = 200


        private const val NOTIFICATION_ID = 100


        /**
         * The only permission requested before saving, setting or sharing a file.
         */
        private val PERMISSIONS_STORAGE = arrayOf(
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        /**
         * Bundle keys for the saved page number and pager position.
         */
        const val PAGE_ID = "page_id"
        const val PAGE_INDEX = "page_index"

        /**
         * Cancels any running animation and clears the listener, because a ViewPropertyAnimator
         * keeps its listener across animations. Showing fades in over 500 ms after `delay`. Hiding
         * always starts at once, ignores `delay`, and lets HideViewAnimatorListener apply the
         * requested INVISIBLE or GONE.
         */
        fun animateViewVisibility(view: View, visibility: Int, delay: Long) {
            view.animate().cancel()
            view.animate().setListener(null)

            if (visibility == VISIBLE) {
                view.animate()
                    .setListener(ShowViewAnimatorListener(view))
                    .alpha(1f)
                    .setDuration(500)
                    .setStartDelay(delay)
                    .start()
            } else {
                view.animate().setStartDelay(0)

                    .alpha(0f)
                    .setDuration(500)
                    .setListener(HideViewAnimatorListener(view, visibility))
                    .start()
            }
        }
    }

    /**
     * True until exitDialogCounter reaches 3, so the rate dialog can appear on at most three back
     * presses.
     */
    private fun shouldShowRateDialog(): Boolean = Preferences.exitDialogCounter < 3
}
