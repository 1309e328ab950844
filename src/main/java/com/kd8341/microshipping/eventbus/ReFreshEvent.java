/*
 * EventBus payload: subscribers branch on index, and read position and bili through getters. The
 * only constructor sets index alone.
 */
package com.kd8341.microshipping.eventbus;

/**
 * EventBus事件：index区分事件类型（如100定位成功、-1定位失败、666取消关注、6刷新），
 * position与bili（比例）为图片的位置和宽高比
 */
public class ReFreshEvent {
    private int index;
    private int position;
    private float bili;

    public ReFreshEvent(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public int getPosition() {
        return position;
    }

    public float getBili() {
        return bili;
    }
}
