/*
 * Reads and writes message-center rows through the greenDAO DAO. Inserts stamp each row with the
 * current time and default a missing state to pending. Queries either page through rows newest-id
 * first or list the pending ones. Updates, refreshes and deletes act on beans already loaded,
 * matched by their id.
 */
package db.util

import com.vallatia.supernest.SuperApplication
import com.vallatia.supernest.greendao.gen.MessageCenterBeanDao
import db.table.MessageCenterBean

/**
 * 消息中心数据库操作
 */
object DBUtil {

    /**
     * Fetched from the application's dao session on each access, so SuperApplication.instance must
     * be set up before any call.
     */
    private val dao: MessageCenterBeanDao
        get() = SuperApplication.instance.daoSession.messageCenterBeanDao

    @JvmStatic
    fun insertMessageToDB(contractId: Long?, hash: String?, txType: Int, txStatusValue: Int, contractType: Int,
                          contractAddress: String?, assetChangeListJson: String?) {
        // Short form: state null becomes pending, tokenType, optionAddress and optionAmount are
        // null, and isPublish is false.
        insertMessageToDB(contractId, hash, txType, txStatusValue, null, null, assetChangeListJson, false,
            contractAddress, null, null, contractType)
    }

    /**
     * state 为空时记为待确认
     */
    @JvmStatic
    fun insertMessageToDB(contractId: Long?, hash: String?, txType: Int, txStatusValue: Int, state: Int?,
                          tokenType: String?, assetChangeListJson: String?, isPublish: Boolean, contractAddress: String?,
                          optionAddress: String?, optionAmount: String?, contractType: Int) {
        // A null id leaves key assignment to greenDAO.
        dao.insert(MessageCenterBean(null, contractId, hash, txType, txStatusValue, contractType, contractAddress,
            assetChangeListJson, tokenType, isPublish, optionAddress, optionAmount,
            state ?: MessageCenterBean.STATE_PENDING, System.currentTimeMillis()))
    }

    /**
     * 分页查询，每页20条，最新的在前
     */
    @JvmStatic
    fun queryByOffset(page: Int): List<MessageCenterBean> {
        // Pages start at zero: page 2 skips 40 rows and returns rows 41–60 by descending id, or
        // fewer on the last page.
        return dao.queryBuilder().orderDesc(MessageCenterBeanDao.Properties.Id)
            .offset(page * 20).limit(20).list()
    }

    //待确认的交易
    @JvmStatic
    fun queryPending(): List<MessageCenterBean> {
        return dao.queryBuilder().where(MessageCenterBeanDao.Properties.State.eq(MessageCenterBean.STATE_PENDING)).list()
    }

    @JvmStatic
    fun updateState(bean: MessageCenterBean, state: Int) {
        // Sets the field on the given bean, then writes the row whose id matches that bean.
        bean.state = state
        dao.update(bean)
    }

    //重新读取这一行
    @JvmStatic
    fun refresh(bean: MessageCenterBean) {
        dao.refresh(bean)
    }

    @JvmStatic
    fun deleteMessages(beans: Collection<MessageCenterBean>) {
        // Deletes all given rows in one transaction.
        dao.deleteInTx(beans)
    }
}
