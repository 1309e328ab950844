/*
 * Region entry with id, parent id, name, sort order and area type, all kept as strings.
 */
package com.kd8341.microshipping.model;

public class Region {
    public String region_id;
    public String parent_id;
    public String region_name;
    public String sort_order;
    public String area_type;
}
