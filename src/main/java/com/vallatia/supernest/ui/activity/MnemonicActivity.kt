/*
 * Shows the mnemonic words of the wallet held in SuperApplication.tempHlWallet in a three-column
 * grid, after a dialog that warns against taking screenshots.
 */
package com.vallatia.supernest.ui.activity

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager

import com.vallatia.supernest.R
import com.vallatia.supernest.SuperApplication
import com.vallatia.supernest.adapter.MnemonicAdapter
import com.vallatia.supernest.base.BaseActivity
import com.vallatia.supernest.dialog.CenterDialog
import com.vallatia.supernest.dialog.KnowDialog

import kotlinx.android.synthetic.main.activity_mnemonic.*

class MnemonicActivity : BaseActivity(){

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mnemonic)

        initToolbar()

        initDialog()

        initRecyclerView()

    }

    private fun initToolbar(){
        toolbar.setNavigationOnClickListener { finish() }
    }





    private fun initDialog(){
        // The dialog object is not kept, and its acknowledge callback does nothing.
        KnowDialog(CenterDialog(R.layout.dlg_dont_screenshot, this), object : KnowDialog.BtnListener{
            override fun iKnow() {}
        },resources.getString(R.string.dont_screenshot),resources.getString(R.string.dont_screenshot_warn))
    }

    private fun initRecyclerView(){
        rv_mnemonic.layoutManager = GridLayoutManager(this, 3)
        // The words come from splitting the mnemonic on single spaces, and tempHlWallet must be
        // set before this activity starts.
        rv_mnemonic.adapter = MnemonicAdapter(SuperApplication.tempHlWallet!!.mnemonic.split(" "))
    }
}
