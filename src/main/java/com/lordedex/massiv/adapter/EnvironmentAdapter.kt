/*
 * Lists Environment entries in an ArrayAdapter menu, showing each one's displayName in a row.
 */
package com.lordedex.massiv.adapter

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.toyotaconnected.share.R
import app.environment.Environment

class EnvironmentAdapter(
    private val activity: Activity,
    private val environments: ArrayList<Environment>
) : ArrayAdapter<Environment>(activity, R.layout.switcher_menu_option_row, environments) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A fresh row is inflated without a parent on every call, and convertView is never reused.
        val rowView = activity.layoutInflater.inflate(R.layout.switcher_menu_option_row, null, true)
        val environmentField = rowView.findViewById<View>(R.id.tv_environment) as TextView
        environmentField.text = environments[position].displayName
        return rowView
    }
}
