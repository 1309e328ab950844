/*
 * Shared base listener for HTTP results: finished results are ignored here, and subclasses
 * override what they need. On a failed response, 401 opens the login screen, and any other code
 * shows a retry toast and passes the request tag to the onNoResponse(String) hook.
 */
package com.kd8341.microshipping.component;

import android.content.Intent;

import com.kd8341.microshipping.activity.LoginActivity;
import com.kd8341.microshipping.util.Global;
import com.kd8341.microshipping.util.LogUtils;

import newx.app.Config;
import newx.component.net.OnHttpRequestListener;
import newx.component.net.Result;
import newx.util.Utils;

public class HttpHandle implements OnHttpRequestListener
{

	@Override
	public void onRequestFinish(Result result)
	{

	}

	@Override
	public void onNoResponse(Result result)
	{
		LogUtils.e("响应码：" + result.responseCode);

		if (result.responseCode == 401)
		{
			long time = System.currentTimeMillis();
			// Throttle kept in Global.time. 401s arriving at t and t+300 ms open the login screen
			// only once.
			if (time - Global.time > 1000)
			{
				Global.time = time;
				Intent intent = new Intent(Config.getAppContext(), LoginActivity.class);
				// Required because the activity is started from the application context, not from
				// an activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Config.getAppContext().startActivity(intent);
			}
		}
		else
		{
			Utils.showToast(Config.getAppContext(), "请求失败，请重试！");
			onNoResponse(result.tag);
		}
	}

	public void onNoResponse(String tag)
	{

	}
}
