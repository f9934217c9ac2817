/*
 * Shows the paywall page: it plays a bundled video on loop, passes subscribe taps to the host
 * employee activity's billingLaunch, and receives its price text from outside through
 * updateInside.
 */
package pla.yyer.shrinkm21.splash_extra

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.VideoView
import androidx.fragment.app.Fragment
import pla.yyer.shrinkm21.R
import pla.yyer.shrinkm21.employee

class FraerFragment : Fragment(R.layout.fraer_page) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<VideoView>(R.id.fraer_video).run {
            setVideoURI(Uri.parse("android.resource://${context.packageName}/${R.raw.fraer_video}"))
            setOnPreparedListener { it.isLooping = true }
            start()
        }
        view.findViewById<View>(R.id.fraer_subscribe).setOnClickListener { (activity as employee).billingLaunch() }
    }

    fun updateInside(sum: String) {
        // requireView throws if this is called before onViewCreated or after the view is
        // destroyed.
        requireView().findViewById<TextView>(R.id.fraer_price).text = sum
    }
}
