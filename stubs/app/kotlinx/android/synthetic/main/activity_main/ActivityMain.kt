// Stand-in for the view accessors that the Kotlin Android Extensions plugin generated from
// activity_main.xml; current Kotlin refuses that plugin: see stubs/README.md.
package kotlinx.android.synthetic.main.activity_main

import android.app.Activity
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.ToggleButton
import androidx.viewpager.widget.ViewPager
import com.eltevel.R
import com.google.android.gms.ads.AdView

/**
 * Each access calls findViewById again, where the plugin's accessors kept found views in a
 * per-activity cache.
 */
val Activity.root: RelativeLayout get() = findViewById(R.id.root)
val Activity.viewPager: ViewPager get() = findViewById(R.id.viewPager)
val Activity.middleContainer: RelativeLayout get() = findViewById(R.id.middleContainer)
val Activity.toggleMenu: ToggleButton get() = findViewById(R.id.toggleMenu)
val Activity.tvPageCounter: TextView get() = findViewById(R.id.tvPageCounter)
val Activity.ivFavoritePrompter: ImageView get() = findViewById(R.id.ivFavoritePrompter)
val Activity.btnNews: ToggleButton get() = findViewById(R.id.btnNews)
val Activity.btnTop: ToggleButton get() = findViewById(R.id.btnTop)
val Activity.btnFavor: ToggleButton get() = findViewById(R.id.btnFavor)
val Activity.layoutNoFavorites: TextView get() = findViewById(R.id.layoutNoFavorites)
val Activity.ivHourglass: ImageView get() = findViewById(R.id.ivHourglass)
val Activity.progressBar: ProgressBar get() = findViewById(R.id.progressBar)
val Activity.circleProgressBar: ProgressBar get() = findViewById(R.id.circleProgressBar)
val Activity.actionContainer: LinearLayout get() = findViewById(R.id.actionContainer)
val Activity.adViewTop: AdView get() = findViewById(R.id.adViewTop)
val Activity.actionsButtonContainer: FrameLayout get() = findViewById(R.id.actionsButtonContainer)
val Activity.ibShowActions: Button get() = findViewById(R.id.ibShowActions)
val Activity.adViewHolderBottom: FrameLayout get() = findViewById(R.id.adViewHolderBottom)
val Activity.adViewBottom: AdView get() = findViewById(R.id.adViewBottom)
