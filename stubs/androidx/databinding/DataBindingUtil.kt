// Stand-in for data binding (not served): sets the layout, returns its <Layout>Binding.bind(root).
package androidx.databinding

import android.app.Activity
import android.view.View
import android.view.ViewGroup

object DataBindingUtil {
    fun <T> setContentView(activity: Activity, layoutId: Int): T {
        activity.setContentView(layoutId)
        // The binding is found by reflection, not through the library's generated mapper.
        val name = activity.resources.getResourceEntryName(layoutId).split('_').joinToString("") { it.replaceFirstChar(Char::uppercaseChar) }
        return Class.forName("${activity.packageName}.databinding.${name}Binding").getMethod("bind", View::class.java)
            .invoke(null, activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0)) as T
    }
}
