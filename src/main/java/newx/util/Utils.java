/*
 * Shared helpers: blank-string checks, toasts, app version lookup, intent availability, and JSON
 * parsing through a single Gson whose String adapter accepts any JSON value. fromJson returns null
 * instead of throwing for blank input, a null type or a parse error.
 */
package newx.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;

public class Utils {

	/**
	 * 字符串字段收到对象或数组时保存其JSON原文，交由调用者再用其他实体类解析
	 */
	private static final Gson gson = new GsonBuilder().registerTypeAdapter(String.class, new TypeAdapter<String>() {
		@Override
		public void write(JsonWriter out, String value) throws IOException {
			out.value(value);
		}

		@Override
		public String read(JsonReader in) throws IOException {
			JsonToken token = in.peek();
			if (token == JsonToken.NULL) {
				in.nextNull();
				return null;
			}
			if (token == JsonToken.BEGIN_OBJECT || token == JsonToken.BEGIN_ARRAY) {
				// An object or array found in a String field is kept as compact JSON text; for
				// example {"a": 1} becomes the string {"a":1}.
				return JsonParser.parseReader(in).toString();
			}
			if (token == JsonToken.BOOLEAN) {
				// Booleans become "true" or "false"; numbers and strings both go through
				// nextString, which returns numbers as their text.
				return String.valueOf(in.nextBoolean());
			}
			return in.nextString();
		}
	}).create();

	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * @return 解析失败或内容为空时返回null
	 */
	public static <T> T fromJson(String json, Class<T> c) {
		return (T) fromJson(json, (Type) c);
	}

	public static Object fromJson(String json, Type type) {
		if (isEmpty(json) || type == null) {
			return null;
		}
		try {
			return gson.fromJson(json, type);
		} catch (Exception e) {
			return null;
		}
	}

	public static String getAppVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// An unknown package yields an empty version string instead of null.
			return "";
		}
	}

	public static boolean isIntentAvailable(Context context, Intent intent) {
		// True when at least one activity can handle the intent.
		return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
	}
}
