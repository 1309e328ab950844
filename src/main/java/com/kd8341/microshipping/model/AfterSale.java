/*
 * After-sale record that extends Obj, so it also carries code, msg and data, plus a price, a
 * status name and its log entries.
 */
package com.kd8341.microshipping.model;

import java.util.List;

public class AfterSale extends Obj {
    public String price;
    public String statusName;
    public List<AfterSaleLog> logs;
}
