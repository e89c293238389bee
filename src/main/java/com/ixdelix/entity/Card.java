/*
 * Holds a user card with uid, avatar, nickname and signature. Two overloaded getInfo methods
 * convert it from JSON and to JSON with fastjson.
 */
package com.ixdelix.entity;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

public class Card implements Serializable{

	private static final long serialVersionUID = 1L;

	public String uid;// 用户主键id
	 public String headsmall;// 头像
	 public String nickname;// 用户昵称
	 public String sign;// 签名
	 
	 public Card(String uid, String headsmall, String nickname, String sign) {
		super();
		this.uid = uid;
		this.headsmall = headsmall;
		this.nickname = nickname;
		this.sign = sign;
	}
	 
	 public Card() {
		 
	 }
	 
	 
	
	 /**
		 * 转实体
		 */
		public static Card getInfo(String json) {
			
			 Card card = null;
			try {
				// Binds matching JSON keys onto the public fields. Any exception during parsing
				// ends in null instead of being thrown.
				card = JSONObject.parseObject(json, Card.class);
				
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			return card;
		}
		/**
		 * 转json
		 */
		public static String getInfo(Card card) {
			
			// Turns the public fields into a JSON string, then logs it at error level under the
			// tag "json" before returning it.
			String json = JSONObject.toJSON(card).toString();
			Log.e("json", json);
			return json;
		}

}
