/*
 * Lists message rows in a RecyclerView. Each row is a HorizontalScrollView whose content is
 * stretched to the screen width, so a delete button waits off-screen to the right and snaps open
 * when swiped past half its width. Three pieces of adapter state are shared by the touch handler,
 * the binding and the public methods: the batch-delete flag, the map of checked rows keyed by id,
 * and the single row whose menu is open. The activity drives batch deletion through
 * setBatchDelete, getDeleteMap and batchDelete. Pending rows are re-read from the database after
 * three seconds, using a per-position flag list that the activity owns.
 */
package com.vallatia.supernest.adapter

import android.content.Intent
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.HorizontalScrollView
import android.widget.TextView
import com.vallatia.supernest.R
import com.vallatia.supernest.constant.ContractStatus
import com.vallatia.supernest.ui.activity.MessageCenterActivity
import com.vallatia.supernest.ui.activity.TxRecordDetailActivity
import com.vallatia.supernest.utils.DateUtils
import db.table.MessageCenterBean
import db.util.DBUtil

/**
 * 消息中心列表：左滑出删除菜单，批量删除时每行可勾选，点击进入交易详情
 */
class SlideMessageAdapter(private val data: MutableList<MessageCenterBean>, private val activity: MessageCenterActivity) :
    RecyclerView.Adapter<SlideMessageAdapter.ViewHolder>() {

    /**
     * When true, every row shows its checkbox, swiping is swallowed, and tapping a row toggles its
     * selection instead of opening the detail screen.
     */
    private var batchDelete = false

    //批量删除时勾选的行，键为 id
    private val deleteMap: MutableMap<Long, MessageCenterBean> = LinkedHashMap()

    //左滑打开了菜单的行
    private var openMenu: HorizontalScrollView? = null

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val hsvItem: HorizontalScrollView = view.findViewById(R.id.hsv_item)
        val llContent: View = view.findViewById(R.id.ll_content)
        val cbSelect: CheckBox = view.findViewById(R.id.cb_select)
        val tvTitle: TextView = view.findViewById(R.id.tv_message_title)
        val tvTime: TextView = view.findViewById(R.id.tv_message_time)
        val tvState: TextView = view.findViewById(R.id.tv_message_state)
        val tvMenuDelete: TextView = view.findViewById(R.id.tv_menu_delete)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val holder = ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_message_center, parent, false))
        // 内容占满一屏，菜单在右侧屏外
        holder.llContent.layoutParams.width = parent.resources.displayMetrics.widthPixels
        // On down or move, any other open row is closed, so at most one menu is open at a time. On
        // up or cancel, the snap decision is posted, so it runs after the scroll view has handled
        // the event itself.
        holder.hsvItem.setOnTouchListener { v, event ->
            val hsv = v as HorizontalScrollView
            when (event.action) {
                MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> if (openMenu != null && openMenu != hsv) closeMenu()
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> hsv.post {
                    val menuWidth = holder.tvMenuDelete.width
                    // For example, with a 200 px menu, a release at scrollX 120 (more than 100)
                    // snaps to 200 and records the row as open, while 80 snaps back to 0. In batch
                    // mode a row always snaps closed.
                    if (!batchDelete && hsv.scrollX > menuWidth / 2) {
                        hsv.smoothScrollTo(menuWidth, 0)
                        openMenu = hsv
                    } else {
                        hsv.smoothScrollTo(0, 0)
                        if (openMenu == hsv) openMenu = null
                    }
                }
            }
            // 批量删除时不能左滑
            batchDelete
        }
        return holder
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bean = data[position]
        // Holders are recycled, so a view left scrolled open for another row is reset here, and it
        // stops being the open menu.
        holder.hsvItem.scrollTo(0, 0)
        if (openMenu == holder.hsvItem) openMenu = null
        holder.tvTitle.setText(ContractStatus.MESSAGE_STATUS[bean.txStatus])
        // The stored time is in milliseconds and is passed on as whole seconds in text: 12345678
        // becomes "12345".
        holder.tvTime.text = DateUtils.timedate((bean.time / 1000).toString())
        // Any state other than success or failure is shown as pending and scheduled for a re-read.
        when (bean.state) {
            MessageCenterBean.STATE_SUCCESS -> {
                holder.tvState.setText(R.string.tx_state_success)
                holder.tvState.setTextColor(ContextCompat.getColor(activity, R.color.message_state_success))
            }
            MessageCenterBean.STATE_FAILURE -> {
                holder.tvState.setText(R.string.tx_state_failure)
                holder.tvState.setTextColor(ContextCompat.getColor(activity, R.color.message_state_failure))
            }
            else -> {
                holder.tvState.setText(R.string.tx_state_pending)
                holder.tvState.setTextColor(ContextCompat.getColor(activity, R.color.message_state_pending))
                pollRow(holder, bean, position)
            }
        }
        holder.cbSelect.visibility = if (batchDelete) View.VISIBLE else View.GONE
        // The checkbox state is rebuilt from deleteMap because the holder may have shown a
        // different row before.
        holder.cbSelect.isChecked = deleteMap.containsKey(bean.id)
        holder.llContent.setOnClickListener {
            // Order matters: a tap first closes an open menu, then toggles selection in batch
            // mode, and only otherwise opens the detail screen.
            when {
                openMenu != null -> closeMenu()
                batchDelete -> {
                    // remove returns null when the id was absent, so one tap adds an unchecked row
                    // and removes a checked one.
                    if (deleteMap.remove(bean.id) == null) deleteMap[bean.id] = bean
                    holder.cbSelect.isChecked = deleteMap.containsKey(bean.id)
                }
                else -> activity.startActivity(Intent(activity, TxRecordDetailActivity::class.java)
                    .putExtra("txHash", bean.hash)
                    .putExtra("navigateType", 1)
                    .putExtra("assetChangeListJson", bean.assetChangeListJson)
                    .putExtra("contractAddress", bean.contractAddress)
                    .putExtra("msgStatus", bean.txStatus)
                    .putExtra("txState", bean.state)
                    .putExtra("txTime", holder.tvTime.text.toString()))
            }
        }
        // Deletes just this row from the database and the list (matched by equality), then redraws
        // everything, since positions after it shift.
        holder.tvMenuDelete.setOnClickListener {
            DBUtil.deleteMessages(listOf(bean))
            openMenu = null
            data.remove(bean)
            notifyDataSetChanged()
        }
    }

    /**
     * 待确认的行：PollingService 写入结果后，3 秒后重新读取这一行
     */
    private fun pollRow(holder: ViewHolder, bean: MessageCenterBean, position: Int) {
        @Suppress("UNCHECKED_CAST")
        val pollingList = activity.getPollingBooleanList() as MutableList<Boolean>
        // A true flag means a re-read is already scheduled for this position, so repeated binds do
        // not stack timers. Positions past the list's size are never polled.
        if (position >= pollingList.size || pollingList[position]) return
        pollingList[position] = true
        // The row's index is looked up again when the timer fires because rows may have been
        // deleted meanwhile. If the row is gone or the activity is finishing, nothing happens.
        // Otherwise the bean is refreshed from the database and the row is rebound, which
        // schedules another poll if it is still pending.
        holder.itemView.postDelayed({
            val index = data.indexOf(bean)
            if (index >= 0 && !activity.isFinishing) {
                DBUtil.refresh(bean)
                if (index < pollingList.size) pollingList[index] = false
                notifyItemChanged(index)
            }
        }, 3000)
    }

    override fun getItemCount(): Int = data.size

    /**
     * The selection is cleared both when entering and when leaving batch mode.
     */
    fun setBatchDelete(on: Boolean) {
        batchDelete = on
        deleteMap.clear()
        notifyDataSetChanged()
    }

    /**
     * Returns the live map itself, so the caller sees later toggles.
     */
    fun getDeleteMap(): Map<Long, MessageCenterBean> = deleteMap

    /**
     * 删除勾选的行（数据库和列表），并退出批量删除
     */
    fun batchDelete() {
        // The selected beans are read before setBatchDelete(false) clears the map; reversing these
        // steps would delete nothing.
        DBUtil.deleteMessages(deleteMap.values)
        data.removeAll(deleteMap.values)
        setBatchDelete(false)
    }

    fun menuIsOpen(): Boolean = openMenu != null

    fun closeMenu() {
        openMenu?.smoothScrollTo(0, 0)
        openMenu = null
    }
}
