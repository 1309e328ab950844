/*
 * Answers region lookups from two public static lists, regions and area, which this class only
 * reads. Regions link to parents through parent_id. sort_order "2" marks a city, and area_type "1"
 * marks a 区. For switching, every 区 of a city is merged into one "<city>市区" entry whose region_id
 * joins their ids with commas. getRegions can split such ids back into separate regions.
 */
package com.kd8341.microshipping.component;

import com.kd8341.microshipping.model.Region;

import java.util.ArrayList;
import java.util.List;

import newx.util.Utils;

public class RegionManager
{
	public static final String COUNTRY = "0";
	public static final String COUNTRY_ID = "1";
	public static final String PROVINCE = "1";	// 省
	public static final String CITY = "2";		// 市
	public static final String COUNTY = "3";	// 县区

	public static final String QU = "1";		// 区
	public static final String XIAN = "2";		// 县

	public static List<Region> regions = new ArrayList<Region>();
	public static List<Region> area = new ArrayList<Region>();
	
	public static final int REGION_SWITCH=1;
	public static final int REGION_ADDRESS=2;

	/**
	 * Linear scan of regions for direct children; regionId must be non-null since equals is called
	 * on it.
	 */
	public static List<Region> getSubRegions(String regionId)
	{
		List<Region> list = new ArrayList<Region>();

		if (regions != null)
		{
			for (Region r : regions)
			{
				if (regionId.equals(r.parent_id))
				{
					list.add(r);
				}
			}
		}

		return list;
	}

	/**
	 * Same scan as getSubRegions, but over area.
	 */
	public static List<Region> getChildRegion(String parentId)
	{
		List<Region> list = new ArrayList<Region>();

		if (area != null)
		{
			for (Region r : area)
			{
				if (parentId.equals(r.parent_id))
				{
					list.add(r);
				}
			}
		}

		return list;
	}

	/**
	 * Splits on commas and looks each id up. For example, "11,13" yields both regions, and ids
	 * that are not found are skipped.
	 */
	public static List<Region> getRegions(String regionIds)
	{
		List<Region> list = new ArrayList<Region>();

		if (!Utils.isEmpty(regionIds) && regions != null)
		{
			String[] ids = regionIds.split(",");
			for (String id : ids)
			{
				Region region = getRegion(id);
				if (region != null)
				{
					list.add(region);
				}
			}
		}

		return list;
	}

	/**
	 * REGION_ADDRESS returns plain children. Any other type merges the 区 children, and an id that
	 * is not a city gives an empty list.
	 */
	public static List<Region> getDistricts(String city, int type)
	{
		List<Region> list;
		if (type == REGION_ADDRESS)
		{
			list = getSubRegions(city);
		}
		else
		{
			list = new ArrayList<Region>();
			Region c = getRegion(city);
			if (c != null && CITY.equals(c.sort_order))
			{
				// 所有"区"合并为一个"市区"条目，region_id 以逗号拼接
				boolean isAdd = false;
				// The first 区 child supplies the merged entry's fields and its place in the list;
				// later ones only append ids. Example: children A(区,11), B(县,12), C(区,13) give
				// [city+"市区" with id "11,13", B].
				Region qu = new Region();
				for (Region r : regions)
				{
					if (city.equals(r.parent_id))
					{
						if (QU.equals(r.area_type))
						{
							if (!isAdd)
							{
								qu.area_type = r.area_type;
								qu.parent_id = r.parent_id;
								qu.region_id = r.region_id;
								qu.region_name = c.region_name + "市区";
								qu.sort_order = r.sort_order;
								list.add(qu);
								isAdd = true;
							}
							else
							{
								qu.region_id += "," + r.region_id;
							}
						}
						else
						{
							list.add(r);
						}
					}
				}

			}
		}

		return list;
	}

	public static Region getCity(String city)
	{
		if (!Utils.isEmpty(city) && regions != null)
		{
			for (int i = 0; i < regions.size(); i++)
			{
				Region r = regions.get(i);
				if (city.equals(r.region_name) && CITY.equals(r.sort_order))
				{
					return r;
				}
			}
		}

		return null;
	}

	public static Region getDistrict(String city, String district)
	{
		Region region = null;

		// "广州市" becomes "广州" before the exact name match in getCity.
		if (city.endsWith("市"))
		{
			city = city.substring(0, city.lastIndexOf("市"));
		}

		Region r = getCity(city);
		if (r != null)
		{
			List<Region> list = getSubRegions(r.region_id);
			for (Region sub : list)
			{
				// A matching 县 is returned as is. A matching 区 is replaced by the merged entry,
				// built the same way as in getDistricts. With no match, the result is null.
				if (sub.region_name.equals(district))
				{
					region = sub;
					if (QU.equals(region.area_type))
					{
						boolean isAdd = false;
						region = new Region();
						for (Region qu : list)
						{
							if (QU.equals(qu.area_type))
							{
								if (!isAdd)
								{
									region.area_type = qu.area_type;
									region.parent_id = qu.parent_id;
									region.region_id = qu.region_id;
									region.region_name = r.region_name + "市区";
									region.sort_order = qu.sort_order;
									isAdd = true;
								}
								else
								{
									region.region_id += "," + qu.region_id;
								}
							}
						}
					}
					break;
				}
			}
		}

		return region;
	}

	public static List<Region> getCitys(String city)
	{
		List<Region> list = new ArrayList<Region>();
		if (!Utils.isEmpty(city) && regions != null)
		{
			for (Region r : regions)
			{
				// Substring match, so one query can return several cities.
				if (r.region_name.contains(city) && CITY.equals(r.sort_order))
				{
					list.add(r);
				}
			}
		}

		return list;
	}

	/**
	 * Returns the first region whose id matches, or null.
	 */
	public static Region getRegion(String regionId)
	{
		if (!Utils.isEmpty(regionId) && regions != null)
		{
			for (Region r : regions)
			{
				if (regionId.equals(r.region_id))
				{
					return r;
				}
			}
		}

		return null;
	}

}
