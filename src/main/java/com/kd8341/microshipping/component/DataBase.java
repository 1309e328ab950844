/*
 * Keeps the logged-in account and saved contacts in a local database built from the raw init
 * resource. It runs as one instance named "kduser" at version 1. Every method is synchronized and
 * opens the database before its work and closes it after, so calls on the instance never overlap.
 */
package com.kd8341.microshipping.component;

import android.content.ContentValues;
import android.database.Cursor;

import com.kd8341.microshipping.R;
import com.kd8341.microshipping.model.Contact;
import com.kd8341.microshipping.model.User;

import java.util.ArrayList;
import java.util.List;

import newx.component.db.DBAdaptor;
import newx.util.Utils;

public class DataBase extends DBAdaptor
{
	private DataBase(String name, int rawId, int version)
	{
		super(name, rawId, version);
	}

	public static DataBase getInstance()
	{
		return DataBaseFactory.instance;
	}

	private static class DataBaseFactory
	{
		public static DataBase instance = new DataBase("kduser", R.raw.init, 1);
	}

	public synchronized void saveAccount(User user)
	{
		if (user == null)
		{
			return;
		}

		open();
		// The table is cleared before inserting, so it holds at most one row: the last saved user.
		db.delete("account", null, null);

		ContentValues cv = new ContentValues();
		cv.put("_id", user.id);
		cv.put("username", user.username);
		cv.put("token", user.accessToken);
		cv.put("avatar", user.avatar);
		cv.put("gender", user.gender);
		cv.put("nickname", user.nickname);
		cv.put("realname", user.realName);
		cv.put("balance", user.balance);
		cv.put("order_num", user.ordersCount);
		db.insert("account", null, cv);
		close();
	}

	public synchronized void clearAccount()
	{
		open();
		db.delete("account", null, null);
		close();
	}

	/**
	 * Reads only the first row, which is the only one saveAccount leaves; returns null when the
	 * table is empty.
	 */
	public synchronized User getAccount()
	{
		User user = null;
		open();
		Cursor cursor = db.query("account", null, null, null, null, null, null);
		if (cursor.moveToNext())
		{
			user = new User();
			user.id = cursor.getString(cursor.getColumnIndex("_id"));
			user.username = cursor.getString(cursor.getColumnIndex("username"));
			user.accessToken = cursor.getString(cursor.getColumnIndex("token"));
			user.avatar = cursor.getString(cursor.getColumnIndex("avatar"));
			user.gender = cursor.getString(cursor.getColumnIndex("gender"));
			user.nickname = cursor.getString(cursor.getColumnIndex("nickname"));
			user.realName = cursor.getString(cursor.getColumnIndex("realname"));
			user.balance = cursor.getFloat(cursor.getColumnIndex("balance"));
			user.ordersCount = cursor.getInt(cursor.getColumnIndex("order_num"));
		}
		cursor.close();
		close();

		return user;
	}

	/**
	 * 保存联系人。
	 * 
	 * @param name		姓名
	 * @param phone		电话号码
	 */
	public synchronized void saveContact(String name, String phone)
	{
		// Empty name or phone is ignored and nothing is opened.
		if (Utils.isEmpty(name) || Utils.isEmpty(phone))
		{
			return;
		}
		open();
		// Skips only an exact name-and-phone duplicate; the same name with a new phone gets its
		// own row.
		Cursor cursor = db.query("contact", null, "name = ? and phone = ?", new String[] {
				name, phone }, null, null, null);
		// The cursor is closed on both branches before the database is closed.
		if (cursor.moveToNext())
		{
			cursor.close();
			close();
		}
		else
		{
			cursor.close();
			ContentValues cv = new ContentValues();
			cv.put("name", name); // 收货人姓名
			cv.put("phone", phone); // 手机
			db.insert("contact", null, cv);
			close();
		}
	}

	/**
	 * Returns every contact row in query order, or an empty list when there are none.
	 */
	public synchronized List<Contact> getContact()
	{
		open();
		List<Contact> list = new ArrayList<Contact>();
		Cursor cursor = db.query("contact", null, null, null, null, null, null);
		while (cursor.moveToNext())
		{
			Contact contact = new Contact();
			contact.id=cursor.getInt(cursor.getColumnIndex("_id"));
			contact.name = cursor.getString(cursor.getColumnIndex("name"));
			contact.phone = cursor.getString(cursor.getColumnIndex("phone"));
			list.add(contact);
		}
		cursor.close();
		close();

		return list;
	}
}
