package com.vallatia.supernest.utils.update

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.widget.Button
import android.widget.TextView
import com.vallatia.supernest.R
import com.vallatia.supernest.bean.VersionBean
import com.vallatia.supernest.dialog.CenterDialog

/**
 * Shows the new version in a dialog (layout dlg_version_update): its button opens the download
 * link, its close button dismisses it. The fourth argument is only ever null at the one caller and
 * nothing reads it.
 */
class UpdateDialogUtil(dialog: CenterDialog, activity: Activity, version: VersionBean, listener: Any?) {
    init {
        val view = dialog.contentView
        view.findViewById<TextView>(R.id.tv_version_name).text =
                activity.getString(R.string.version_update_title, version.data.versionName)
        view.findViewById<TextView>(R.id.tv_update_content).text = version.data.content
        view.findViewById<Button>(R.id.btn_update).setOnClickListener {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(version.data.downloadUrl)))
        }
        view.findViewById<Button>(R.id.btn_close_update).setOnClickListener { dialog.dismiss() }
        dialog.show()
    }
}
