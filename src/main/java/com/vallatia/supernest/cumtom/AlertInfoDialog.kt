/*
 * Wraps an AlertDialog builder around an inflated layout with title, content and formula text
 * views. Each setter fills its view and returns the same instance so calls can chain, and show()
 * then displays the dialog.
 */
package com.vallatia.supernest.cumtom

import android.app.AlertDialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.vallatia.supernest.R

class AlertInfoDialog(context: Context) {
  private val builder: AlertDialog.Builder
  private var tvTitle: TextView? = null
  private var tvContent: TextView? = null
  private var tvFormula: TextView? = null

  init {
    // Inflated without a parent because the builder attaches the view as the dialog body.
    val view = LayoutInflater.from(context).inflate(R.layout.dialog_alert_info, null)
    builder = AlertDialog.Builder(context, R.style.alert_dialog_nest).setView(view)
    initDialog(view)
  }

  private fun initDialog(view: View) {
    tvTitle = view.findViewById(R.id.tv_title)
    tvContent = view.findViewById(R.id.tv_content)
    tvFormula = view.findViewById(R.id.tv_formula)
  }

  /**
   * A null argument leaves the layout's existing text in place; content and formula follow the
   * same rule.
   */
  fun title(title: String?): AlertInfoDialog {
    if (title != null) tvTitle?.text = title
    return this
  }

  fun content(content: String?): AlertInfoDialog {
    if (content != null) tvContent?.text = content
    return this
  }

  fun formula(formula: String?): AlertInfoDialog {
    if (formula != null) tvFormula?.text = formula
    return this
  }

  /**
   * Each call asks the builder to create and show a new dialog.
   */
  fun show() {
    builder.show()
  }
}
