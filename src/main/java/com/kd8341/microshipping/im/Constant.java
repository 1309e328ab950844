/*
 * Chat string keys and integer codes added on top of those EaseConstant provides; because Constant
 * extends it, callers reach both through Constant.
 */
package com.kd8341.microshipping.im;

import com.hyphenate.easeui.EaseConstant;

public class Constant extends EaseConstant{
	public static final String ACCOUNT_REMOVED = "account_removed";
	public static final String ACCOUNT_CONFLICT = "conflict";
	public static final String ACTION_GROUP_CHANAGED = "action_group_changed";
	public static final String ACTION_CONTACT_CHANAGED = "action_contact_changed";
	public static final int REFRESH_CODE = 111;//刷新会话列表码
	public static final int HAS_CLICK_CODE = 112;//点击对象码
	public static final String READ_CODE = "read_code";
	public static final int NO_READ =1;//未读
	public static final int HAS_READ =2;//已读
	public static final String MESSAGE_TAG = "has_read";
	/**
	 * The item_ strings below are fixed identifiers that are matched by their exact text.
	 */
	public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
	public static final String GROUP_USERNAME = "item_groups";
	public static final String CHAT_ROOM = "item_chatroom";
	public static final String CHAT_ROBOT = "item_robots";
}
