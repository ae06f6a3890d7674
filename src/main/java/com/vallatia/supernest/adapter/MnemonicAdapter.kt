/*
 * Shows mnemonic words in a RecyclerView, one word per row.
 */
package com.vallatia.supernest.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vallatia.supernest.R

class MnemonicAdapter(words: List<String>) : RecyclerView.Adapter<MnemonicAdapter.MyViewHolder>() {

    /**
     * Copies the words, so later changes to the caller's list do not reach the adapter.
     */
    private val datas = ArrayList<String>(words)


    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ) = MyViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_mnemonic,parent,false))

    override fun getItemCount() = datas.size

    /**
     * The root of item_mnemonic must be a TextView, or this cast throws ClassCastException.
     */
    override fun onBindViewHolder(
        holder: MyViewHolder,
        position: Int
    ) {
        (holder.itemView as TextView).text = datas[position]
    }

    class MyViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {

    }
}
