/*
 * Plain holder of a role event's fields, all kept as strings.
 */
package com.xy.xypay.bean;

/**
 * 游戏角色事件数据
 */
public class GameEventData {
	public String data_type;
	public String role_id;
	public String server_id;
	public String server_name;
	public String level;
}
