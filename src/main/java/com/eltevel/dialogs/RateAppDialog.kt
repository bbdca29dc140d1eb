/*
 * Shows a rate-the-app prompt whose banner opens the app's store page, with buttons that finish
 * the host activity or dismiss the dialog. Before it opens the store, it sets the shared
 * Preferences.exitDialogCounter to 4. The back key finishes the activity. Below Lollipop the title
 * moves to the dialog window and the title inside the layout is hidden.
 */
package com.eltevel.dialogs

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.eltevel.Preferences
import com.eltevel.R

class RateAppDialog: DialogFragment() {

    companion object {
        private val TAG= "RateAppDialog"
    }

    private lateinit var tvTitle : TextView
    private lateinit var ivBanner : ImageView
    private lateinit var btnExit : Button
    private lateinit var btnBack : Button

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.rate_app_dialog, container, false)

        tvTitle = view.findViewById(R.id.title)
        ivBanner = view.findViewById(R.id.ivBanner)
        btnExit = view.findViewById(R.id.button2)
        btnBack = view.findViewById(R.id.button4)

        ivBanner.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Set before the store is opened, so the value is kept even if neither store link
                // can be opened.
                Preferences.exitDialogCounter = 4
                goToMarket("https://play.google.com/store/apps/details?id=com.example.app")
            }
        })

        btnExit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                activity?.finish()
            }
        })

        btnBack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                dismiss()
            }
        })


        // Below Lollipop the title goes on the dialog window and the TextView in the layout is
        // hidden, so the title appears only once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            dialog!!.setTitle(R.string.rate_the_app)
            tvTitle.visibility = View.GONE
        }
        return view
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The back key finishes the host activity, the same as the exit button, rather than just
        // dismissing the dialog.
        return object: Dialog(activity!!,theme){
            override fun onBackPressed() {
                activity?.finish()
            }
        }
    }

    private fun goToMarket(uri: String){
        val goToMarket = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
        // NO_HISTORY drops the store screen from the history stack once the user leaves it.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
        try {
            startActivity(goToMarket)
        } catch (e: ActivityNotFoundException) {
            // If no app handles the details link, a fixed developer page is tried instead; if that
            // fails too, the error is ignored.
            try {
                startActivity(Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/developer?id=Example+Studio")))
            } catch (e: ActivityNotFoundException) {
                // No app opens web links either; the dialog stays.
            }
        }
    }

}
