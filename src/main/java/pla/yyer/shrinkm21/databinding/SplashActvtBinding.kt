/*
 * Holds the splash layout's frame, progress bar and text view found by id under root; @JvmStatic
 * lets bind be invoked reflectively without an instance.
 */
package pla.yyer.shrinkm21.databinding

import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import pla.yyer.shrinkm21.R

class SplashActvtBinding(val root: View, val billFraye: FrameLayout, val frhnht: ProgressBar, val procent: TextView) {
    companion object {
        @JvmStatic
        fun bind(root: View) = SplashActvtBinding(root, root.findViewById(R.id.bill_fraye), root.findViewById(R.id.frhnht), root.findViewById(R.id.procent))
    }
}
