/*
 * A chat user whose username is lower-cased before it goes to EaseUser; a null username throws.
 */
package com.kd8341.microshipping.im.domain;

import com.hyphenate.easeui.domain.EaseUser;

public class RobotUser extends EaseUser{

	public RobotUser(String username){
		super(username.toLowerCase());
	}

}
