/*
 * Lets the user choose the node URL the app uses: either a built-in default or one entry from a
 * user-managed list. The list is stored as JSON in ACache under Constants.NODE_LIST. onCreate
 * loads it once into nodeList, which the adapter renders and which add, swipe-delete and save all
 * change in place. Every change is followed by notifyDataSetChanged, and adds and deletes also
 * rewrite the cache at once. selectedPosition holds the pending choice, with -1 for the default.
 * That choice reaches Constants.INFURA_NET_URL and the nodes' select flags only on Save, except
 * that deleting the saved or pending node falls back to the default immediately.
 */
package com.vallatia.supernest.ui.activity

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.support.v7.widget.helper.ItemTouchHelper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.vallatia.supernest.R
import com.vallatia.supernest.base.BaseActivity
import com.vallatia.supernest.bean.NodeBean
import com.vallatia.supernest.constant.Constants
import com.vallatia.supernest.custom.QuickAdapter
import com.vallatia.supernest.dialog.CenterDialog
import com.vallatia.supernest.utils.ACache
import com.vallatia.supernest.utils.ToastUtils
import com.vallatia.supernest.utils.TransferUtil

class NodeSettingActivity : BaseActivity() {

    /**
     * Must be assigned before initRecyclerView runs, because that method hands this list to the
     * adapter; afterwards it is only mutated.
     */
    private lateinit var nodeList: MutableList<NodeBean>
    private lateinit var adapter: QuickAdapter<NodeBean>
    /**
     * Index into nodeList of the row highlighted on screen, or -1 when the default URL is chosen;
     * onCreate sets it from the stored select flags.
     */
    var selectedPosition = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_node_setting)

        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }

        findViewById<TextView>(R.id.tv_default_node).text = Constants.DEFAULT_INFURA_NET_URL

        // A missing cache entry and a stored empty list both show the empty-state view instead of
        // the RecyclerView. When the entry is missing, an empty list is created so later adds have
        // something to append to.
        val nodeListStr = ACache.get(this).getAsString(Constants.NODE_LIST)
        if (nodeListStr == null) {
            findViewById<TextView>(R.id.tv_empty).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.rv_node_list).visibility = View.GONE
            nodeList = mutableListOf()
        } else {
            nodeList = Gson().fromJson(nodeListStr, object : TypeToken<MutableList<NodeBean>>() {}.type)
            if (nodeList.isEmpty()) {
                findViewById<TextView>(R.id.tv_empty).visibility = View.VISIBLE
                findViewById<RecyclerView>(R.id.rv_node_list).visibility = View.GONE
            } else {
                // If several stored nodes have select set, the last one wins here; Save later
                // leaves only one flagged.
                for ((index, node) in nodeList.withIndex()) {
                    if (node.select) {
                        selectedPosition = index
                    }
                }
                findViewById<TextView>(R.id.tv_empty).visibility = View.GONE
                findViewById<RecyclerView>(R.id.rv_node_list).visibility = View.VISIBLE
            }
        }

        initRecyclerView()

        findViewById<RelativeLayout>(R.id.rl_add).setOnClickListener {
            initDialog()
        }
        // Tapping the default row only changes the pending choice; nothing is stored until Save.
        findViewById<RelativeLayout>(R.id.rl_default_node).setOnClickListener {
            selectedPosition = -1
            adapter.notifyDataSetChanged()
        }
        findViewById<TextView>(R.id.tv_saved).setOnClickListener {
            // With -1, every node is unflagged and the default URL is applied; otherwise exactly
            // one node is flagged. Example: selectedPosition 1 over three nodes gives flags false,
            // true, false and that node's URL.
            if (selectedPosition == -1) {
                for (node: NodeBean in nodeList) {
                    if (node.select) {
                        node.select = false
                    }
                }
                Constants.INFURA_NET_URL = Constants.DEFAULT_INFURA_NET_URL
                val nodeListStr = Gson().toJson(nodeList)
                ACache.get(this).put(Constants.NODE_LIST, nodeListStr)
            } else {
                for ((index, node: NodeBean) in nodeList.withIndex()) {
                    node.select = index == selectedPosition
                }
                Constants.INFURA_NET_URL = nodeList[selectedPosition].url
                val nodeListStr = Gson().toJson(nodeList)
                ACache.get(this).put(Constants.NODE_LIST, nodeListStr)
            }
            TransferUtil.setWeb3Null()
            ToastUtils.showShort("节点切换成功！")
            finish()
        }
    }

    private fun initRecyclerView() {
        findViewById<RecyclerView>(R.id.rv_node_list).layoutManager = LinearLayoutManager(this)
        adapter = object : QuickAdapter<NodeBean>(nodeList) {
            override fun getLayoutId(viewType: Int) = R.layout.item_node_list

            // Besides the item itself, each bind repaints the default row outside the list, so its
            // highlight follows selectedPosition whenever any item is rebound.
            override fun convert(holder: VH, data: NodeBean, position: Int) {
                val tvUrl = holder.getView(R.id.tv_url) as TextView
                val tvSelected = holder.getView(R.id.tv_selected) as TextView
                tvUrl.text = data.url
                // The listener captures the bound position; notifyDataSetChanged rebinds every
                // item, so the captured positions are renewed after adds and deletes.
                holder.itemView.setOnClickListener {
                    selectedPosition = position
                    adapter.notifyDataSetChanged()
                }
                if (selectedPosition == position) {
                    tvUrl.setTextColor(resources.getColor(R.color.c10))
                    tvSelected.visibility = View.VISIBLE
                } else {
                    tvUrl.setTextColor(resources.getColor(R.color.c7))
                    tvSelected.visibility = View.GONE
                }
                if (selectedPosition == -1) {
                    findViewById<TextView>(R.id.tv_default_node).setTextColor(resources.getColor(R.color.c10))
                    findViewById<TextView>(R.id.tv_default_selected).visibility = View.VISIBLE
                } else {
                    findViewById<TextView>(R.id.tv_default_node).setTextColor(resources.getColor(R.color.c7))
                    findViewById<TextView>(R.id.tv_default_selected).visibility = View.GONE
                }
            }
        }
        // onMove returns false, so rows cannot be dragged, and getMovementFlags enables only a
        // left swipe. A swipe deletes the node and stores the list at once, without waiting for
        // Save.
        val callback = object : ItemTouchHelper.Callback() {
            override fun onMove(p0: RecyclerView, p1: RecyclerView.ViewHolder, p2: RecyclerView.ViewHolder): Boolean {
                return false
            }

            override fun onSwiped(holder: RecyclerView.ViewHolder, direction: Int) {
                // Deleting the node saved as selected, or the one currently pending, switches the
                // URL to the default right away. Example for the shift branch: with
                // selectedPosition 3, deleting row 1 leaves it at 2.
                if (nodeList[holder.adapterPosition].select || selectedPosition == holder.adapterPosition) {
                    Constants.INFURA_NET_URL = Constants.DEFAULT_INFURA_NET_URL
                    TransferUtil.setWeb3Null()
                    selectedPosition = -1
                } else if (holder.adapterPosition < selectedPosition) {
                    // keep the selection on the same node after the list shifts
                    selectedPosition--
                }
                // Removal comes after the checks above, because they read the item at
                // holder.adapterPosition before it is gone.
                nodeList.removeAt(holder.adapterPosition)
                val nodeListStr = Gson().toJson(nodeList)
                ACache.get(this@NodeSettingActivity).put(Constants.NODE_LIST, nodeListStr)
                // Deleting the last node swaps the RecyclerView back for the empty-state view.
                if (nodeList.isEmpty()) {
                    findViewById<TextView>(R.id.tv_empty).visibility = View.VISIBLE
                    findViewById<RecyclerView>(R.id.rv_node_list).visibility = View.GONE
                }
                adapter.notifyDataSetChanged()
                ToastUtils.showShort("删除成功！")
            }

            override fun getMovementFlags(p0: RecyclerView, p1: RecyclerView.ViewHolder): Int {
                return makeMovementFlags(0, ItemTouchHelper.LEFT)
            }
        }
        val itemTouchHelper = ItemTouchHelper(callback)
        itemTouchHelper.attachToRecyclerView(findViewById<RecyclerView>(R.id.rv_node_list))
        findViewById<RecyclerView>(R.id.rv_node_list).adapter = adapter
    }

    private fun initDialog() {
        val centerDialog = CenterDialog(R.layout.dialog_add_node, this)
        centerDialog.show()
        val ivCancel = centerDialog.contentView.findViewById<ImageView>(R.id.iv_cancel)
        val etUrl = centerDialog.contentView.findViewById<EditText>(R.id.et_url)
        val btnSure = centerDialog.contentView.findViewById<Button>(R.id.btn_sure)
        ivCancel.setOnClickListener {
            centerDialog.dismiss()
        }
        btnSure.setOnClickListener {
            // Leading and trailing whitespace is dropped, so input of only spaces counts as empty.
            val url = etUrl.text.trim().toString()
            if (url.isEmpty()) {
                ToastUtils.showShort("节点地址不能为空！")
                return@setOnClickListener
            }
            // Compares against stored URLs exactly, so a different letter case or a trailing slash
            // counts as a new node.
            if (nodeList.filter { it.url == url }.isNotEmpty()) {
                ToastUtils.showShort("该节点已存在，请勿重复添加！")
                return@setOnClickListener
            }

            // The new node is only appended and stored; selectedPosition is untouched, so using it
            // still takes a tap and Save.
            val node = NodeBean(url = url)
            nodeList.add(node)
            val nodeListStr = Gson().toJson(nodeList)
            ACache.get(this).put(Constants.NODE_LIST, nodeListStr)

            ToastUtils.showShort("添加成功！")
            // The list may have been empty before this add, so the RecyclerView is shown again in
            // place of the empty-state view.
            findViewById<TextView>(R.id.tv_empty).visibility = View.GONE
            findViewById<RecyclerView>(R.id.rv_node_list).visibility = View.VISIBLE
            adapter.notifyDataSetChanged()
            centerDialog.dismiss()
        }
    }

}
