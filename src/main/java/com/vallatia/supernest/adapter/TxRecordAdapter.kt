/*
 * Lists transaction records and marks each one as outgoing or incoming relative to the wallet that
 * is current when the adapter is created. setDatas replaces the rows, addDatas appends and
 * clearDatas empties; each one triggers a full rebind. A row click passes the record and its
 * direction label to the registered listener.
 */
package com.vallatia.supernest.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vallatia.supernest.R
import com.vallatia.supernest.bean.TxRecordBean
import com.vallatia.supernest.constant.Constants
import com.vallatia.supernest.manager.HLWallet
import com.vallatia.supernest.manager.HLWalletManager
import com.vallatia.supernest.utils.DateUtils
import java.math.BigDecimal
import org.web3j.utils.Convert

class TxRecordAdapter(var context: Context) :
    RecyclerView.Adapter<TxRecordAdapter.Holder>() {
    /**
     * Declared lateinit, so a row click before setOnItemClickListener throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var onItemClickListener: OnItemClickListener
    private val datas = ArrayList<TxRecordBean>()
    /**
     * Read once at construction. Switching wallets later does not change how rows are labelled
     * until a new adapter is built.
     */
    private var currentWallet: HLWallet = HLWalletManager.shared().getCurrentWallet(context)
    fun setDatas(datas: List<TxRecordBean>) {
        this.datas.clear()
        this.datas.addAll(datas)
        notifyDataSetChanged()
    }

    fun clearDatas() {
        datas.clear()
        notifyDataSetChanged()
    }

    fun addDatas(datas: List<TxRecordBean>) {
        this.datas.addAll(datas)
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): Holder {
        return Holder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_assets_detail, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return datas.size
    }

    override fun onBindViewHolder(
        holder: Holder,
        position: Int
    ) {
        val bean = datas[position]
        val timedate = DateUtils.timedate(bean.timeStamp)
        // Both branches below overwrite this with the localized direction label.
        var txType = "+"
        // For the NN_ADDRESS contract the value is shown as stored. Otherwise it is treated as
        // wei, converted to ether and cut, not rounded, to four decimals. For example,
        // 1234567890000000000 becomes 1.2345.
        val amount = if (Constants.NN_ADDRESS == bean.contractAddress) {
            bean.value
        } else {
            Convert.fromWei(bean.value, Convert.Unit.ETHER)
                .setScale(4, BigDecimal.ROUND_DOWN).toPlainString()
        }
        // The check ignores case, so hex addresses in different cases still match. Any record not
        // sent from the current wallet is shown as incoming.
        if (currentWallet.address.equals(bean.from,true)) {
            holder.transferType.text = context.getString(R.string.turn_out)
            holder.trasactionAmount.setTextColor(context.resources.getColor(R.color.c12))
            holder.trasactionAmount.text = "- $amount"
            txType = context.getString(R.string.turn_out)
        } else {
            holder.transferType.text = context.getString(R.string.switch_to)
            holder.trasactionAmount.setTextColor(context.resources.getColor(R.color.c10))
            holder.trasactionAmount.text = "+ $amount"
            txType = context.getString(R.string.switch_to)
        }
        holder.trasactionTime.text = timedate
        holder.trasactionAddress.text = bean.hash
        // The listener receives the record and the same label shown in transferType.
        holder.itemView.setOnClickListener { onItemClickListener.onItemClick(datas[position],txType) }
    }

    /**
     * Looks up the views once per holder, so binding a row does not search the layout again.
     */
    class Holder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        var transferType: TextView = itemView.findViewById(R.id.tv_trasaction_status)
            var trasactionTime : TextView
        var trasactionAmount: TextView
        var trasactionAddress: TextView

        init {
            trasactionTime = itemView.findViewById(R.id.tv_trasaction_time)
            trasactionAmount = itemView.findViewById(R.id.tv_trasaction_amount)
            trasactionAddress = itemView.findViewById(R.id.tv_trasaction_address)
        }
    }

    interface OnItemClickListener {
        fun onItemClick(txRecordBean: TxRecordBean,txType:String)
    }

}
