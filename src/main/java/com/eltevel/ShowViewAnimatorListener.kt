/*
 * Makes a view visible as soon as an animation starts, so a fade-in shows from its first frame.
 */
package com.eltevel

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

class ShowViewAnimatorListener(private val view: View) : AnimatorListenerAdapter() {

    override fun onAnimationStart(animation: Animator) {
        super.onAnimationStart(animation)
        view.visibility = View.VISIBLE
    }
}
