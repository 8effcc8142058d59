package com.gmail.gmaniliapp.utils

import android.view.View
import androidx.viewpager2.widget.ViewPager2

/**
 * Pages within one width of centre shrink and fade; pages further off are hidden with alpha 0.
 */
class ScaleFadePageTransformer : ViewPager2.PageTransformer {
    override fun transformPage(view: View, position: Float) {
        val pageWidth: Int = view.width
        val pageHeight: Int = view.height
        if (position < -1) { // [-Infinity,-1)
            // This page is way off-screen to the left.
            view.alpha = 0f
        } else if (position <= 1) { // [-1,1]
            // Modify the default slide transition to shrink the page as well
            val scaleFactor: Float = 0.9f.coerceAtLeast(1 - Math.abs(position))
            // At scale 0.9 on a 1000x2000 page this gives vertMargin 100 and horzMargin 50.
            val vertMargin: Float = pageHeight * (1 - scaleFactor) / 2
            val horzMargin: Float = pageWidth * (1 - scaleFactor) / 2
            // The shift points back toward the centre, so its sign flips with the side the page is
            // on.
            if (position < 0) {
                view.translationX = horzMargin - vertMargin / 2
            } else {
                view.translationX = (-horzMargin + vertMargin / 2)
            }
            // Scale the page down (between 0.9 and 1)
            view.scaleX = scaleFactor
            view.scaleY = scaleFactor
            // Fade the page relative to its size.
            view.alpha = 0.5f + (scaleFactor - 0.9f) / (1 - 0.9f) * (1 - 0.5f)
        } else { // (1,+Infinity]
            // This page is way off-screen to the right.
            view.alpha = 0f
        }
    }

}
