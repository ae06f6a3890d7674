/*
 * Starts the app and sets up shared state before any screen runs. onCreate stores the instance,
 * initialises utilities, logging and language, opens the encrypted greenDAO database into
 * daoSession, and then picks the network node URL from cached settings. It also installs a global
 * RxJava error handler. Other code reaches this state through the companion: instance,
 * tempHlWallet and the database settings.
 */
package com.vallatia.supernest

import android.app.Application
import android.content.Context
import com.github.yuweiguocn.library.greendao.MigrationHelper
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.vallatia.supernest.bean.NodeBean
import com.vallatia.supernest.constant.Constants
import com.vallatia.supernest.greendao.gen.DaoMaster
import com.vallatia.supernest.greendao.gen.DaoSession
import com.vallatia.supernest.greendao.gen.MessageCenterBeanDao
import com.vallatia.supernest.manager.HLWallet
import com.vallatia.supernest.utils.ACache
import com.vallatia.supernest.utils.KLog
import com.vallatia.supernest.utils.Utils
import com.vallatia.supernest.utils.language.MultiLanguageUtil
import io.reactivex.plugins.RxJavaPlugins
import org.greenrobot.greendao.database.Database

class SuperApplication : Application() {
    companion object {
        //全局使用的临时钱包
        var tempHlWallet: HLWallet? = null
        //greendao 加密数据库名称
        var DB_NAME: String = "super_nest.db"
            /**
             * The setter is private, so only this class can change the name.
             */
            private set
        //greendao 数据库密码
        var DB_PASSWORD: String = "YOUR_DB_PASSWORD"
            /**
             * The setter is private; initDB passes this value to open the encrypted database.
             */
            private set
        lateinit var instance : SuperApplication
    }

    override fun onCreate() {
        super.onCreate()
        // Assigned before any init call, so code reached from those calls can read instance.
        instance = this
        //初始化Utils
        Utils.init(this)
        //初始化KLog日志
        KLog.init(true)
        //语言
        MultiLanguageUtil.init(this)
        //初始化数据库
        initDB()
        // Runs after the utilities are initialised, because it reads the cache through ACache.
        initNode()
        //rxjava错误统一处理
        RxJavaPlugins.setErrorHandler { throwable: Throwable? ->
            KLog.e("Rxjava统一处理错误")
        }

    }



    /**
     * Set only in initDB. Reading it before onCreate finishes throws
     * UninitializedPropertyAccessException.
     */
    lateinit var daoSession: DaoSession

    private fun initNode(){

        val nodeListJson = ACache.get(this).getAsString(Constants.NODE_LIST)
        // If no node list is cached, the default URL is used.
        if (nodeListJson == null){
            Constants.INFURA_NET_URL = Constants.DEFAULT_INFURA_NET_URL
        }else{
            val type = object : TypeToken<List<NodeBean>>() {}.type
            val nodes: List<NodeBean> = Gson().fromJson(nodeListJson, type)
            // The first node with select set wins. For example, for [A(false), B(true), C(true)]
            // the URL becomes B's. An empty list falls through to the default.
            for (bean in nodes) {
                if (bean.select){
                    KLog.e("===  : ${bean.url} ${bean.select}")
                    Constants.INFURA_NET_URL = bean.url
                    return
                }
            }
            //没有选中的节点时使用默认节点
            Constants.INFURA_NET_URL = Constants.DEFAULT_INFURA_NET_URL
        }

    }

    private  fun initDB() {
        val helper = MySQLiteOpenHelper(this, DB_NAME)
        // Opens the database with the password, so the file is stored encrypted.
        val db = helper.getEncryptedWritableDb(DB_PASSWORD)
        //得到了所有Dao的领导类：DaoSession
        daoSession = DaoMaster(db).newSession()
    }

    /**
     * 升级数据库
     */
    inner class MySQLiteOpenHelper(context: Context, name: String) :
            DaoMaster.OpenHelper(context, name) {
        override fun onUpgrade(db: Database?, oldVersion: Int, newVersion: Int) {
            // Only MessageCenterBeanDao is passed for migration. The listener lets the helper drop
            // and recreate every table that DaoMaster defines.
            MigrationHelper.migrate(db,object : MigrationHelper.ReCreateAllTableListener{
                override fun onDropAllTables(db: Database?, ifExists: Boolean) {
                    DaoMaster.dropAllTables(db, ifExists)
                }

                override fun onCreateAllTables(db: Database?, ifNotExists: Boolean) {
                    DaoMaster.createAllTables(db, ifNotExists)
                }

            }, MessageCenterBeanDao::class.java)
        }


    }
}
