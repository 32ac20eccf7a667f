package com.luy.event;

/**
 * The events posted between the login screens: VIEW_* ask LoginFragment to show a screen, EVENT_*
 * report an action.
 */
public enum EventEnum {
	VIEW_LOGIN,
	VIEW_ONE_KEY_REGIN,
	VIEW_PHONE_REGIN,
	VIEW_PHONE_REGIN_SECURITY_CODE,
	VIEW_REGIN_SUCCESS,
	VIEW_FIND_PWD_GET_CODE,
	VIEW_FIND_PWD_RESET,
	EVENT_OTHER_WAY,
	EVENT_MG_LOGIN,
	EVENT_MG_REGISTER,
	EVENT_RESET_CONFIRM
}
