package newx.util;

import android.content.Context;

public class HttpUtils_2 {

	public static boolean checkConnection(Context context) {
		return HttpUtils.checkConnection(context);
	}
}
