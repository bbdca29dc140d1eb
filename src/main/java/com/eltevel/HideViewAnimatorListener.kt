/*
 * When an animation ends, gives a view the visibility chosen at construction, for example hiding
 * it after a fade.
 */
package com.eltevel

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

class HideViewAnimatorListener(private val view: View, private val visibility: Int) : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator) {
        view.visibility = visibility
    }
}
