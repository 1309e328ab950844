/*
 * Wraps Baidu location, geocoding and suggestion search behind one app-wide instance built from
 * the app context. init must run before any request. Each kind of request stores its listener in
 * one field, and the matching inner result listener reads that field when the result arrives. A
 * newer request of the same kind therefore replaces the callback of one still pending. Location
 * fixes are cached with a timestamp. When reverse is set, a fix goes through reverseGeoCode before
 * reaching the location listener.
 */
package com.kd8341.microshipping.component;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.kd8341.microshipping.model.Position;

import java.util.List;

import newx.app.Config;

/**
 * 使用百度地图的一些功能。
 */
public class BMap
{
	private LocationClient locClient;
	private GeoCoder mSearch;

	/**
	 * Set by each requestLocation call and read by BLocationListenner when the next fix arrives.
	 */
	private boolean reverse;	// 是否需要反向地址解析

	private OnLocationListener locListener;
	private OnGeoListener geoListener;
	private SuggestionSearch mSuggestionSearch;
	private OnSuggestionListener suggestionListener;
	/**
	 * 5 * 60 * 1000 = 300000 ms; requestLocation() compares the cached fix's age against this.
	 */
	private final int INTERVAL = 5 * 60 * 1000;// 定位结果超过5分钟则重新定位

	private Context context;

	/**
	 * Last non-null fix, stamped with its arrival time; only lat, lon, city and time are filled.
	 */
	private Position currentPosition;

	private BMap()
	{
		context = Config.getAppContext();
	}

	/**
	 * Holder class: instance is created the first time getInstance touches it, guarded by JVM
	 * class-initialization locking.
	 */
	private static class BMapFactory
	{
		private static BMap instance = new BMap();
	}

	public static BMap getInstance()
	{
		return BMapFactory.instance;
	}

	public void init()
	{
		SDKInitializer.initialize(context);
		
		locClient = new LocationClient(context);
		locClient.registerLocationListener(new BLocationListenner());
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		// Fixes come back in the bd09ll coordinate type, which is what reverseGeoCode is later
		// given.
		option.setCoorType("bd09ll");
		locClient.setLocOption(option);
		locClient.start();

		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(new BGeoResultListener());

		mSuggestionSearch = SuggestionSearch.newInstance();
		mSuggestionSearch.setOnGetSuggestionResultListener(new BSuggestionListener());
	}
	
	/**
	 * 向服务端请求位置信息
	 * @param reverse  是否反向地址解析
	 * @param listener 返回当前位置的监听
	 */
	public void requestLocation(boolean reverse,OnLocationListener listener)
	{
		this.reverse=reverse;
		locListener=listener;
		locClient.requestLocation();
	}

	/**
	 * 请求解析当前时间的位置。
	 * 
	 */
	public Position requestLocation()
	{
		// Returns the cached fix at once, possibly null or up to five minutes old. If there is
		// none or it is older than INTERVAL, it also asks for a new fix with no listener and
		// reverse off, and a later call picks up the new fix. Example: cached at t, called at t+6
		// min, it returns the old fix and triggers a refresh. Clearing locListener here drops any
		// callback still waiting from requestLocation(boolean, listener).
		Position position = null;

		if (currentPosition == null
				|| System.currentTimeMillis() - currentPosition.time > INTERVAL)
		{
			reverse = false;
			locListener = null;
			locClient.requestLocation();
		}
		position = currentPosition;

		return position;
	}

	/**
	 * 地址解析，
	 * 
	 * @param city		所在城市，如:广州市
	 * @param street	街道地址，如:中山三路
	 * @param listener	解析完成后的结果返回
	 * 
	 */
	public void geoCode(String city, String street, OnGeoListener listener)
	{
		// geoListener is shared with reverseGeoCode and the reverse step of location fixes, so
		// whichever call came last receives the result.
		geoListener = listener;
		mSearch.geocode(new GeoCodeOption().city(city).address(street));
	}

	/**
	 * 反向解析，根据经纬度解析成地理位置。
	 * 
	 * @param lat		纬度
	 * @param lon		经度
	 * @param listener	解析完成后的结果返回
	 */
	public void reverseGeoCode(double lat, double lon, OnGeoListener listener)
	{
		geoListener = listener;
		mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(new LatLng(lat, lon)));
	}
	
	public void suggestion(String city,String key,OnSuggestionListener l)
	{
		suggestionListener=l;
		mSuggestionSearch.requestSuggestion(new SuggestionSearchOption().keyword(key).city(city));
	}

	public interface OnLocationListener
	{
		public void onLocationFinish(Position position);
	}

	public interface OnGeoListener
	{
		public void onGeoFinish(Position position);
	}
	
	public interface OnSuggestionListener
	{
		public void onSuggestion(List<SuggestionResult.SuggestionInfo> list);
	}

	class BSuggestionListener implements OnGetSuggestionResultListener
	{

		@Override
		public void onGetSuggestionResult(SuggestionResult res)
		{
			if(suggestionListener!=null)
			{
				// A null response is passed on as a null list.
				suggestionListener.onSuggestion(res==null?null:res.getAllSuggestions());
			}
		}
		
	}

	class BGeoResultListener implements OnGetGeoCoderResultListener
	{

		@Override
		public void onGetGeoCodeResult(GeoCodeResult result)
		{
			Position position = null;
			// A null or failed result leaves position null, and the listener is still called with
			// null.
			if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR)
			{
				position = new Position();
				position.lat = result.getLocation().latitude;
				position.lon = result.getLocation().longitude;
				position.address = result.getAddress(); // 详细地址
			}

			if (geoListener != null)
			{
				geoListener.onGeoFinish(position);
			}
		}

		@Override
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result)
		{
			Position position = null;
			if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR)
			{
				position = new Position();
				position.lat = result.getLocation().latitude;
				position.lon = result.getLocation().longitude;
				// Only reverse results fill the province, district and street fields.
				ReverseGeoCodeResult.AddressComponent address = result.getAddressDetail();
				position.address = result.getAddress(); // 详细地址
				position.city = address.city; // 市
				position.province = address.province; // 省
				position.district = address.district; // 县区
				position.street = address.street; // 街道
				position.streetNumber = address.streetNumber; // 门牌号
			}

			if (geoListener != null)
			{
				geoListener.onGeoFinish(position);
			}
		}

	}

	class BLocationListenner implements BDLocationListener
	{

		@Override
		public void onReceiveLocation(BDLocation location)
		{
			// A null fix is reported as null and leaves currentPosition untouched.
			if (location == null)
			{
				if (locListener != null)
				{
					locListener.onLocationFinish(null);
				}
			}
			else
			{
				Position position = new Position();
				position.lat = location.getLatitude();
				position.lon = location.getLongitude();
				position.city = location.getCity();
				position.time = System.currentTimeMillis();

				// Cached before any reverse lookup, so requestLocation() sees the raw coordinates
				// even if the lookup fails.
				currentPosition = position;

				if (reverse)
				{
					// The listener gets the reverse-geocoded position rather than the raw fix, or
					// null if the lookup fails. This call also replaces any pending geoCode
					// listener.
					reverseGeoCode(position.lat, position.lon, new OnGeoListener()
					{

						@Override
						public void onGeoFinish(Position position)
						{
							if (locListener != null)
							{
								locListener.onLocationFinish(position);
							}
						}
					});
				}
				else
				{
					if (locListener != null)
					{
						locListener.onLocationFinish(position);
					}
				}
			}
		}

	}
}
