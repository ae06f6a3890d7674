/*
 * Lists the saved wallets followed by one extra footer row for creating or importing a wallet. The
 * footer is the position equal to the wallet count. The current wallet's address is read from
 * HLWalletManager at construction and again by refreshData, and the row with the same address
 * shows the in-use marker. Taps are not handled here: they go to the listener as a tag constant
 * plus the adapter position.
 */
package com.vallatia.supernest.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vallatia.supernest.R
import com.vallatia.supernest.SuperApplication
import com.vallatia.supernest.manager.HLWallet
import com.vallatia.supernest.manager.HLWalletManager
import com.vallatia.supernest.utils.CommomUtil

/**
 * 钱包列表: 每个钱包一行(点行切换, 点"设置"进入钱包设置), 最后一行是创建/导入钱包
 */
class WalletListAdapter(private val wallets: List<HLWallet>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Tags passed to onItemClick. IMPORTORCREATE and SWITCHWALLET also serve as the two view
     * types; WALLETSETTING is only a click tag.
     */
    companion object {
        const val IMPORTORCREATE = 0
        const val WALLETSETTING = 1
        const val SWITCHWALLET = 2
    }

    interface OnItemClickListener {
        fun onItemClick(tag: Int, position: Int)
    }

    private var onItemClickListener: OnItemClickListener? = null
    /**
     * This is null when no current wallet is found, and then no row shows the in-use marker.
     */
    private var currentAddress = HLWalletManager.shared().getCurrentWallet(SuperApplication.instance)?.address

    fun setOnItemClickListener(l: OnItemClickListener) {
        onItemClickListener = l
    }

    /**
     * 切换钱包后重新读取当前钱包, 刷新"使用中"标记
     */
    fun refreshData() {
        currentAddress = HLWalletManager.shared().getCurrentWallet(SuperApplication.instance)?.address
        notifyDataSetChanged()
    }

    /**
     * The extra row is the footer, so an empty wallet list still shows one row.
     */
    override fun getItemCount() = wallets.size + 1

    /**
     * With 3 wallets, positions 0 to 2 are wallet rows and position 3 is the footer.
     */
    override fun getItemViewType(position: Int) = if (position == wallets.size) IMPORTORCREATE else SWITCHWALLET

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutId = if (viewType == IMPORTORCREATE) R.layout.item_wallet_footer else R.layout.item_wallet_list
        // A plain holder is used, so wallet rows look up their views on every bind.
        return object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(layoutId, parent, false)) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Same footer test as getItemViewType; the footer has no text to bind, only the click.
        if (position == wallets.size) {
            holder.itemView.setOnClickListener { onItemClickListener?.onItemClick(IMPORTORCREATE, position) }
            return
        }
        val wallet = wallets[position]
        holder.itemView.findViewById<TextView>(R.id.tv_wallet_name).text = wallet.walletName
        holder.itemView.findViewById<TextView>(R.id.tv_wallet_address).text = CommomUtil.splitWalletAddress(wallet.address)
        // In-use is decided by comparing the address text exactly with currentAddress.
        holder.itemView.findViewById<View>(R.id.tv_in_use).visibility =
                if (wallet.address == currentAddress) View.VISIBLE else View.GONE
        holder.itemView.findViewById<View>(R.id.tv_wallet_setting).setOnClickListener {
            onItemClickListener?.onItemClick(WALLETSETTING, position)
        }
        // The position is captured at bind time; the listener maps it back to wallets[position].
        holder.itemView.setOnClickListener { onItemClickListener?.onItemClick(SWITCHWALLET, position) }
    }
}
