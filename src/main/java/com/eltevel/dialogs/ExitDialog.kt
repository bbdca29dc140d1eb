/*
 * Shows a cancelable exit prompt with buttons that finish the host activity or dismiss the dialog,
 * plus a row of images built from the exit messages. setExitMessages must be called before
 * onCreateView, because the image row is built only there and only when the array is non-empty.
 * Tapping an image opens the address stored in its tag, with a web store page as the fallback. The
 * back key closes the activity, not just the dialog.
 */
package com.eltevel.dialogs

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.DialogFragment
import com.bumptech.glide.Glide
import com.eltevel.R
import com.eltevel.models.ExitMessage

class ExitDialog : DialogFragment(), View.OnClickListener {

    companion object {
        private var TAG = "ExitDialog"
    }

    private lateinit var exitContainer: LinearLayout
    private var exitPromptResponse: Array<ExitMessage>? = null

    /**
     * False for both a null array and an empty one.
     */
    private val isReady: Boolean
        get() = exitPromptResponse?.isNotEmpty() == true


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val dialogView = inflater.inflate(R.layout.exit_dialog, container, false)
        isCancelable = true
        dialogView.findViewById<Button>(R.id.btnExit).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                activity?.finish()
            }

        })
        dialogView.findViewById<Button>(R.id.btnBack).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                dismiss()
            }
        })
        exitContainer = dialogView.findViewById(R.id.exitContainer)
        if (isReady) {
            createExitLayout()
        }
        return dialogView
    }

    private fun createExitLayout() {
        exitPromptResponse?.let { messages ->
            for (i in messages){
                Log.i(TAG, "createExitLayout: ${i.address}")
                val iv = ImageView(activity!!)
                iv.adjustViewBounds = true
                iv.setPadding(10, 0, 10, 0)
                iv.setOnClickListener(this)
                // Stores the address keyed by the view's own id; onClick reads it back with the
                // same key.
                iv.setTag(iv.id, i.address)
                exitContainer.addView(iv)
            }
            // Pairs child i with message i and stops at whichever count is smaller.
            for (i in 0 until exitContainer.childCount){
                if (i >= messages.size) break
                val iv = exitContainer.getChildAt(i) as ImageView
                val imgAddress = messages[i].img
                // Delayed so the container has been measured before its width is used
                iv.postDelayed({
                    // Skips loading if the fragment has been detached during the 100 ms delay.
                    activity?.let {
                        // The width is a quarter of the container's, so an 800 px container gives
                        // each image 200 px.
                        Glide.with(it)
                                .load(imgAddress)
                                .crossFade()
                                .override(exitContainer.width / 4, Int.MIN_VALUE)
                                .into(iv)
                    }
                },100)
            }

        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // A custom Dialog, so the back key finishes the host activity instead of only closing the
        // dialog.
        return object: Dialog(activity!!,theme){
            override fun onBackPressed() {
                activity?.finish()
            }
        }
    }

    private fun goToMarket(uri: String){
        val goToMarket = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
        // NO_HISTORY keeps the opened activity out of the history stack once the user leaves it.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
        try {
            startActivity(goToMarket)
        } catch (e: ActivityNotFoundException) {
            // Fallback to a fixed developer page on the store's web site when nothing handles the
            // given address.
            try {
                startActivity(Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/developer?id=Example+Studio")))
            } catch (e: ActivityNotFoundException) {
                // No app opens web links either; the dialog stays.
            }
        }
    }

    override fun onClick(v: View) {
        // Only the image views from createExitLayout use this listener, so the tag is the
        // message's address.
        val tag = v.getTag(v.id) as String
        goToMarket(tag)
    }

    /**
     * Calls made after the view is created don't change the layout that is already built.
     */
    fun setExitMessages(exitMessages: Array<ExitMessage>) {
        exitPromptResponse = exitMessages
    }


}
