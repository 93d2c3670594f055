/*
 * These fragment helpers check permissions, find argument bundles, resolve listener callbacks,
 * route back presses, replace fragments and show or hide the action bar. The object holds no
 * state, so the methods are independent of one another. getListener builds on getOptionalListener
 * and turns a missing listener into an exception. findExtraInBundle and handleBackPress walk the
 * fragment hierarchy: the first walks up toward the activity, and the second walks down into child
 * fragment managers.
 */
package com.selrodor.live.utils

import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.annotation.Keep
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.selrodor.live.fragments.BackPressHandler
import java.util.ArrayList

@Keep
object SupportFragmentUtils {
    @Keep
    @JvmStatic
    fun checkPermissions(context: Context, permissions: Array<String>): Array<String>? {
        // The list is sized to the input so it never grows; with ["A","B"] and only B denied, the
        // result is ["B"].
        val deniedPermissions = ArrayList<String>(permissions.size)
        for (permission in permissions) {
            if (context.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.add(permission)
            }
        }
        // Returning null rather than an empty array is the signal that every permission is
        // granted.
        if (deniedPermissions.isEmpty()) {
            return null
        }
        return deniedPermissions.toTypedArray()
    }

    @Keep
    @JvmStatic
    fun findExtraInBundle(fragment: Fragment, name: String): Bundle? {
        var bundle: Bundle? = fragment.arguments
        // A fragment's own arguments take priority, so the nearest holder of the key wins.
        if (bundle != null && bundle.containsKey(name)) {
            return bundle
        }
        if (fragment.parentFragment != null) {
            // The recursive call ends with its own activity-extras check, so a non-null result
            // here may already come from the intent.
            bundle = findExtraInBundle(fragment.parentFragment!!, name)
            if (bundle != null) {
                return bundle
            }
        }
        bundle = fragment.activity?.intent?.extras
        return if (bundle != null && bundle.containsKey(name)) {
            bundle
        } else {
            null
        }
    }

    @Keep
    @JvmStatic
    fun <T> getListener(fragment: Fragment, clazz: Class<T>): T {
        return getOptionalListener(fragment, clazz)
            ?: throw RuntimeException("Activity must implement the interface")
    }

    @Keep
    @JvmStatic
    fun <T> getOptionalListener(fragment: Fragment, clazz: Class<T>): T? {
        // The direct parent fragment is tried before the activity, and grandparents are never
        // checked; requireActivity throws if the fragment is not attached.
        if (fragment.parentFragment != null && clazz.isInstance(fragment.parentFragment)) {
            return fragment.parentFragment as T
        } else if (clazz.isInstance(fragment.requireActivity())) {
            return fragment.requireActivity() as T
        } else {
            return null
        }
    }

    @Keep
    @JvmStatic
    fun handleBackPress(fm: FragmentManager): Boolean {
        // Fragments are visited in manager order, and the first visible one that consumes the
        // press ends the loop.
        for (fragment in fm.fragments) {
            if (!fragment.isVisible) continue
            val childFm = fragment.childFragmentManager
            val childSize = childFm.fragments.size
            if (childSize > 0) {
                // The last entry in the child list is treated as the topmost child.
                val topFragment = childFm.fragments[childSize - 1]
                if (topFragment is BackPressHandler && topFragment.onBackPressed()) {
                    return true
                }
            }
            val entriesCount = childFm.backStackEntryCount
            // If the top child did not consume the press, one child back stack entry is popped
            // synchronously instead.
            if (entriesCount > 0) {
                childFm.popBackStackImmediate()
                return true
            }
        }

        // False means no visible fragment's child stack consumed the press.
        return false
    }

    @Keep
    @JvmStatic
    fun replaceFragment(fm: FragmentManager, containerViewId: Int, fragment: Fragment, tag: String?, addToBackStack: Boolean) {
        val transaction = fm.beginTransaction()
        transaction.replace(containerViewId, fragment, tag)
        if (addToBackStack) {
            // The back stack entry reuses the tag as its name, so the same string can later pop
            // it.
            transaction.addToBackStack(tag)
        }
        transaction.commit()
    }

    @Keep
    fun setActionBarVisible(fragment: Fragment, visible: Boolean) {
        if (!fragment.isAdded) {
            return
        }
        // The nullable cast still throws ClassCastException if the host activity is not an
        // AppCompatActivity.
        val activity = fragment.activity as AppCompatActivity?
        if (activity != null) {
            val actionBar = activity.supportActionBar
            if (actionBar != null) {
                if (visible) {
                    actionBar.show()
                } else {
                    actionBar.hide()
                }
            }
        }
    }
}
