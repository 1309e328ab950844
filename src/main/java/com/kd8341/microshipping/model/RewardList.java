/*
 * A total kept as text, together with the list of Reward entries.
 */
package com.kd8341.microshipping.model;

import java.util.List;

public class RewardList {
    public String total;
    public List<Reward> data;
}
