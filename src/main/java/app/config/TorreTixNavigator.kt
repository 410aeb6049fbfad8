package app.config

import android.view.View
import com.lordedex.massiv.activity.BaseActivity
import com.lordedex.massiv.fragment.TorreTixFragment
import com.toyotaconnected.share.R

/** Opens the damage report screen, and the vehicle documents, over the home screen. */
object TorreTixNavigator {

    /** The damage report; [uploadCallback] runs once the report is sent or skipped. */
    @JvmStatic
    @JvmOverloads
    fun showTorreTix(activity: BaseActivity, uploadCallback: ((View) -> Void)? = null) {
        activity.replaceFragment(R.id.content_frame, TorreTixFragment.newInstance(uploadCallback), TorreTixFragment.TAG, true)
    }

    @JvmStatic
    fun openDocument(activity: BaseActivity, url: String) {
        activity.openDocument(url)
    }
}
