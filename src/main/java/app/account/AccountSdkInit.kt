/*
 * Configures the account SDK once per process: init stores the application and params in lateinit
 * fields, registers each social platform named in params.supportAccountType, then passes the log
 * and test-server flags to AccountApi. The fields must be set before initSocialPlatforms reads
 * them, and reading either field before init throws UninitializedPropertyAccessException.
 */
package app.account

import android.app.Application
import app.account.log.AccountLog
import com.cs.account.AccountApi
import com.library.account.bean.AccountParams

object AccountSdkInit {

    lateinit var application: Application
    lateinit var params: AccountParams

    @JvmStatic
    fun init(application: Application,
             params: AccountParams,
             enableTestServer: Boolean, enableLog: Boolean) {
        AccountLog.log("初始化")
        this.application = application
        this.params = params
        AccountLog.enableLog(enableLog)
        // Must run after the two assignments above because it reads application and params;
        // AccountApi.init is called before any per-platform setup.
        initSocialPlatforms()
        setEnvironment(enableTestServer, enableLog)

    }

    private fun initSocialPlatforms() {
        AccountApi.init(application)
        // A type string other than the two handled ones matches no branch and has no effect, and a
        // duplicate entry runs that platform's setup again.
        params.supportAccountType.forEach {
            when (it) {
                "instagram" -> {
                    AccountApi.initInstagram(
                        params.userName, params.avatarUrl,
                        params.email
                    )
                    AccountLog.log(
                        "初始化支持instagram账号，instagramClientId:${params.userName}, " +
                                "instagramClientSecret:***, instagramRedirectUri:${params.email}"
                    )
                }
                "twitter" -> {
                    AccountApi.initTwitter(params.userId, params.userToken)
                    AccountLog.log(
                        "初始化支持twitter账号，twitterKey:${params.userId}，" +
                                "twitterSecret:***"
                    )
                }
            }
        }

    }

    private fun setEnvironment(enableTestServer: Boolean, enableLog: Boolean) {
        AccountLog.log("设置环境，enableLog:$enableLog, isTest:$enableTestServer")
        AccountApi.setEnableLog(enableLog)
        AccountApi.setTestServer(enableTestServer)
    }

    /**
     * Only logs and returns the same object so calls can be chained; it changes no state.
     */
    fun setGuestMode(): AccountSdkInit {
        AccountLog.log("设置游客模式")
        return this
    }
}
