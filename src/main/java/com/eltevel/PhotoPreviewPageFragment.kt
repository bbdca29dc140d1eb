/*
 * Shows one photo of the preview through Fresco and can render what the view currently shows into
 * a bitmap. A page is built with newInstance, which stores the photo key in the arguments.
 * onCreate reads the key back, and onCreateView inflates the layout and loads the image by putting
 * the key into a URL template. getBitmap needs the view from onCreateView and a nonzero size, so
 * it works only once the page has been measured or laid out.
 */
package com.eltevel

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.SimpleDraweeView

import timber.log.Timber

/**
 * Fragment class for each photo in the photo preview.
 */
class PhotoPreviewPageFragment : Fragment() {

    private var key: String? = null

    companion object {

        private var KEY = "key"

        /**
         * Build pages through this factory rather than the constructor: the system restores a
         * fragment's arguments when it re-creates it, but not its fields.
         */
        fun newInstance(key: String): PhotoPreviewPageFragment {
            val fragment = PhotoPreviewPageFragment()

            // Supply ARGs to fragment
            val args = Bundle()
            args.putString(KEY, key)
            fragment.arguments = args
            return fragment
        }
    }

    private var draweeView: SimpleDraweeView? = null
    private var imgUri: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A page created without newInstance fails here at once. getString can still return null
        // when the key is absent, and that only surfaces at key!! in setPreview.
        if (arguments == null) {
            throw IllegalArgumentException("Arguments can not be null")
        }

        key = arguments!!.getString(KEY)

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.wallpaper_page_fragment, container, false)
        // The cast assumes the layout's root element is the drawee view itself; any other root
        // throws ClassCastException.
        draweeView = view as SimpleDraweeView
        setPreview()
        return view
    }

    /**
     * Uses the laid-out size and falls back to the measured size, so a view measured at 1080x1920
     * but with width 0 still gives 1080x1920. If both sizes are 0, it throws
     * IllegalStateException. The bitmap holds whatever the view draws at the time of the call.
     */
    fun getBitmap(autoscale: Boolean): Bitmap {
        Timber.d("getBitmap: " + "\ndraweeView.width: " + draweeView!!.width + " " + "\ndraweeView.height: " + draweeView!!.height + " " + "\ndraweeView.measuredHeight " + draweeView!!.measuredHeight + "\ndraweeView.measuredWidth " + draweeView!!.measuredWidth)

        val width: Int =
            if (draweeView!!.width > 0) draweeView!!.width else if (draweeView!!.measuredWidth > 0) draweeView!!.measuredWidth else throw java.lang.IllegalStateException(
                "Could not create bitmap of size: width: " + draweeView!!.width + " (" + draweeView!!.measuredWidth + ") x height: " + draweeView!!.height + " (" + draweeView!!.measuredHeight + ") "
            )
        val height: Int =
            if (draweeView!!.height > 0) draweeView!!.height else if (draweeView!!.measuredHeight > 0) draweeView!!.measuredHeight else throw java.lang.IllegalStateException(
                "Could not create bitmap of size: height: " + draweeView!!.height + " (" + draweeView!!.measuredHeight + ") x height: " + draweeView!!.height + " (" + draweeView!!.measuredHeight + ") "
            )
        // ARGB_8888 uses 4 bytes per pixel, so a 1080x1920 bitmap allocates about 8.3 MB.
        val bitmap: Bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas: Canvas = Canvas(bitmap)
        draweeView!!.draw(canvas)
        return bitmap
    }

    private fun setPreview() {
        Config.server.imagesBig?.let {
            // Every [ID] in the template becomes the key; for example, ".../[ID].jpg" with key 42
            // gives ".../42.jpg". If imagesBig is null, nothing is loaded.
            imgUri = it.replace("[ID]", key!!)
            val controller = Fresco.newDraweeControllerBuilder()
                .setUri(imgUri)
                .setOldController(draweeView!!.controller)
                .build()

            draweeView!!.controller = controller
        }

    }

}
