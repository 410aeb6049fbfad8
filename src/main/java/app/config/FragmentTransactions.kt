package app.config

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

/** The fragment transactions the screens run: each commits at once and ignores a missing manager. */
object FragmentTransactions {

    /** Puts [fragment] in [containerId] in place of what it held. */
    @JvmStatic
    fun replace(fm: FragmentManager?, containerId: Int, fragment: Fragment, tag: String?, addToBackStack: Boolean) {
        fm ?: return
        val transaction = fm.beginTransaction().replace(containerId, fragment, tag)
        if (addToBackStack) transaction.addToBackStack(tag)
        transaction.commitAllowingStateLoss()
    }

    /** Adds [fragment] to [containerId] over what it holds. */
    @JvmStatic
    fun add(fm: FragmentManager?, containerId: Int, fragment: Fragment, tag: String?, addToBackStack: Boolean) {
        fm ?: return
        val transaction = fm.beginTransaction().add(containerId, fragment, tag)
        if (addToBackStack) transaction.addToBackStack(tag)
        transaction.commitAllowingStateLoss()
    }

    /** Adds a fragment without a container: a dialog or a bottom sheet shows itself. */
    @JvmStatic
    fun add(fm: FragmentManager?, fragment: Fragment, tag: String?, addToBackStack: Boolean) {
        fm ?: return
        val transaction = fm.beginTransaction().add(fragment, tag)
        if (addToBackStack) transaction.addToBackStack(tag)
        transaction.commitAllowingStateLoss()
    }

    /** Shows [fragment] in [containerId]: put in place of what the container holds when it isn't there yet, else made visible. */
    @JvmStatic
    fun show(fm: FragmentManager?, containerId: Int, fragment: Fragment, tag: String?, addToBackStack: Boolean) {
        fm ?: return
        if (!fragment.isAdded) {
            replace(fm, containerId, fragment, tag, addToBackStack)
        } else {
            fm.beginTransaction().show(fragment).commitAllowingStateLoss()
        }
    }

    /** Makes the fragment under [tag] visible. */
    @JvmStatic
    fun show(fm: FragmentManager?, tag: String?) {
        val fragment = findFragment(fm, tag) ?: return
        fm!!.beginTransaction().show(fragment).commitAllowingStateLoss()
    }

    @JvmStatic
    fun hide(fm: FragmentManager?, fragment: Fragment) {
        fm ?: return
        fm.beginTransaction().hide(fragment).commitAllowingStateLoss()
    }

    @JvmStatic
    fun remove(fm: FragmentManager?, fragment: Fragment) {
        fm ?: return
        fm.beginTransaction().remove(fragment).commitAllowingStateLoss()
    }

    @JvmStatic
    fun removeByTag(fm: FragmentManager?, tag: String?) {
        findFragment(fm, tag)?.let { remove(fm, it) }
    }

    @JvmStatic
    fun findFragment(fm: FragmentManager?, tag: String?): Fragment? = fm?.findFragmentByTag(tag)

    /** The fragment shown last: the newest one added that is visible. */
    @JvmStatic
    fun getCurrentFragment(fm: FragmentManager?): Fragment? = fm?.fragments?.lastOrNull { it.isVisible }

    /** True when a back-stack entry was made for [tag] and the manager holds [fragment]. */
    @JvmStatic
    fun isInBackStack(fm: FragmentManager?, fragment: Fragment, tag: String?): Boolean {
        fm ?: return false
        val entries = (0 until fm.backStackEntryCount).map { fm.getBackStackEntryAt(it).name }
        return tag in entries && fm.fragments.contains(fragment)
    }

    /** Runs the manager's pending transactions now, so [fragment] is in place on return. */
    @JvmStatic
    fun commitNow(fm: FragmentManager?, fragment: Fragment) {
        if (fm != null && !fm.isStateSaved) fm.executePendingTransactions()
    }

    /** Shows [dialog] under [tag], unless one is already shown under it. */
    @JvmStatic
    fun showDialog(fm: FragmentManager?, dialog: DialogFragment, tag: String?, cancelable: Boolean) {
        fm ?: return
        if (fm.findFragmentByTag(tag) != null) return
        dialog.isCancelable = cancelable
        fm.beginTransaction().add(dialog, tag).commitAllowingStateLoss()
    }

    @JvmStatic
    fun dismissDialog(fm: FragmentManager?, tag: String?) {
        (findFragment(fm, tag) as? DialogFragment)?.dismissAllowingStateLoss()
    }
}
