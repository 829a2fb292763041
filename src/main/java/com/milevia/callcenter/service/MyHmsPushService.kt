/*
 * Receives Huawei push callbacks: each new HMS token is posted as JSON with the user name,
 * package, app version and manufacturer to the push-device endpoint, and saved locally only after
 * the server confirms it. Incoming messages just go to the base class.
 */
package com.milevia.callcenter.service

import android.os.Build
import android.os.Bundle
import com.huawei.hms.push.HmsMessageService
import com.huawei.hms.push.RemoteMessage
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.milevia.callcenter.App
import com.milevia.callcenter.config.UrlConfig
import com.milevia.callcenter.utils.DeviceUtil
import org.json.JSONObject

/**
 * 华为推送服务
 */
class MyHmsPushService : HmsMessageService() {
	override fun onNewToken(token: String?, bundle: Bundle?) {
		super.onNewToken(token, bundle)
		//上传华为token
		uploadPushToken(token)
	}

	override fun onMessageReceived(message: RemoteMessage?) {
		super.onMessageReceived(message)
	}

	private fun uploadPushToken(token: String?) {
		try {
			val jsonObject = JSONObject()
			jsonObject.put("userId", App.getApp().spUtil.userName)
			jsonObject.put("appPackageName", packageName)
			jsonObject.put("appVersion", DeviceUtil.getVersionName(this))
			jsonObject.put("deviceSerialNo", token)
			// Spaces are removed and letters upper-cased, so a manufacturer value of "ab c" is
			// sent as "ABC".
			jsonObject.put("deviceTerminal", Build.MANUFACTURER.replace(" ", "").toUpperCase())
			OkGo.post<String>(UrlConfig.UPLOAD_PUSH_DEVICE_TOKEN).upJson(jsonObject).execute(object : StringCallback() {
				override fun onSuccess(response: Response<String>?) {
					try {
						val resultObject = JSONObject(response!!.body())
						val message = resultObject.getJSONObject("message")
						// optInt gives 0 when code is missing, so the stored token stays unchanged
						// then, as it does on any parse error caught below.
						if (message.optInt("code") == 200) {
							App.getApp().spUtil.deviceToken = token
						}
					} catch (e: Exception) {
					}
				}

				override fun onError(response: Response<String>) {
					super.onError(response)
				}
			})
		} catch (e: Exception) {
			e.printStackTrace()
		}
	}
}
