/*
 * Persists the SDK's login, account, switch and device-identity values in Android
 * SharedPreferences through static setter and getter pairs, each keyed by a fixed string. Nearly
 * all values live in the "com.xylogin.token" file, so the direct accessors and the private string
 * and int helpers at the end read and write one shared key space; the float-window flag and the
 * beta-plugin flag each use a separate file. Each preference write ends in commit, a null context
 * turns a setter into a no-op, and a getter then returns its fallback. getIMEI builds a device-id
 * fallback chain on top of these stores and an external did file.
 */
package com.ralvinex.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.dalvolin.utils.MacAddressUtils;
import com.luy.event.util.DidFileUtils;

/**
 * Holds no fields, so the preference files are the only shared state: two callers writing the same
 * key overwrite each other and the last commit wins. A key must keep one value type, because
 * reading an int key such as "game" as a string makes SharedPreferences throw ClassCastException;
 * the getter's catch swallows it and returns the default instead.
 */
public class PreferenceUtils {

	public static boolean isFloatWindowShowing(Context context){
		// Starts at false so a null context or any exception gives the same answer as a missing
		// key.
		boolean is = false;
		try {
			if(context != null) {
				// Uses a file of its own rather than the token file, so this flag is stored apart
				// from the login values.
				SharedPreferences prefer = context.getSharedPreferences("com.xylogin.floatwindow.showing", Activity.MODE_PRIVATE);
				is = prefer.getBoolean("floatwindow_showing", false);
			}
		} catch (Exception e) {

	    }
		return is;
	}

	public static void setFloatWindowShowing(Context context, boolean showing){
		try {
			if(context != null) {
				SharedPreferences.Editor editor = context.getSharedPreferences("com.xylogin.floatwindow.showing", Activity.MODE_PRIVATE).edit();
		  		editor.putBoolean("floatwindow_showing", showing);
		  		// commit writes synchronously on the calling thread and its boolean result is
		  		// dropped, so a failed write is not reported to the caller.
		  		editor.commit();
			}
		} catch (Exception e) {

	    }
	}

	public static void setUseBetaPlugin(Context context, boolean use){
		try {
			if(context != null) {
				// The "settings" file holds only this one key among the methods here;
				// isUseBetaPlugin must open the same file name or it will read false.
				SharedPreferences.Editor editor = context.getSharedPreferences("settings", Activity.MODE_PRIVATE).edit();
		  		editor.putBoolean("useBetaPlugin", use);
		  		editor.commit();
			}
		} catch (Exception e) {

	    }
	}

	public static boolean isUseBetaPlugin(Context context){
		boolean is = false;
		try {
			if(context != null) {
				SharedPreferences prefer = context.getSharedPreferences("settings", Activity.MODE_PRIVATE);
				is = prefer.getBoolean("useBetaPlugin", false);
			}
		} catch (Exception e) {

	    }
		return is;
	}

	/**
	 * "sdk_activation" and "activation" are separate keys in the token file, so setting one leaves
	 * the other unchanged.
	 */
	public static void setSDKActivation(Context context, boolean value){
		try {
			if(context != null) {
				SharedPreferences.Editor editor = context.getSharedPreferences("com.xylogin.token", Activity.MODE_PRIVATE).edit();	
		  		editor.putBoolean("sdk_activation", value);
		  		editor.commit();
			}
		} catch (Exception e) {

	    }
	}
	
	public static boolean isSDKActivation(Context context){
		boolean value = false;
		try {
			if(context != null) {
				SharedPreferences prefer = context.getSharedPreferences("com.xylogin.token", Activity.MODE_PRIVATE);
				value = prefer.getBoolean("sdk_activation", false);
			}
		} catch (Exception e) {

	    }
		return value;
	}
	
	public static void setActivation(Context context, boolean value){
		try {
			if(context != null) {
				SharedPreferences.Editor editor = context.getSharedPreferences("com.xylogin.token", Activity.MODE_PRIVATE).edit();
		  		editor.putBoolean("activation", value);
		  		editor.commit();
			}
		} catch (Exception e) {

	    }
	}

	public static boolean isActivation(Context context){
		boolean value = false;
		try {
			if(context != null) {
				SharedPreferences prefer = context.getSharedPreferences("com.xylogin.token", Activity.MODE_PRIVATE);
				value = prefer.getBoolean("activation", false);
			}
		} catch (Exception e) {

	    }
		return value;
	}

	/**
	 * Stores the privacy-consent flag; until this is committed with true, isAgreePrivacy returns
	 * false.
	 */
	public static void setAgreePrivacy(Context context, boolean value){
		try {
			if(context != null) {
				SharedPreferences.Editor editor = context.getSharedPreferences("com.xylogin.token", Activity.MODE_PRIVATE).edit();
		  		editor.putBoolean("privacy", value);
		  		editor.commit();
			}
		} catch (Exception e) {

	    }
	}

	public static boolean isAgreePrivacy(Context context){
		boolean value = false;
		try {
			if(context != null) {
				SharedPreferences prefer = context.getSharedPreferences("com.xylogin.token", Activity.MODE_PRIVATE);	
				value = prefer.getBoolean("privacy", false);
			}
		} catch (Exception e) {

	    }
		return value;
	}

	public static void setForbidFloatWinTipShow(Context context, boolean forbid){
		try {
			if(context != null) {
				SharedPreferences.Editor editor = context.getSharedPreferences("com.xylogin.token", Activity.MODE_PRIVATE).edit();
		  		editor.putBoolean("forbidfloatwintipshow", forbid);
		  		editor.commit();
			}
		} catch (Exception e) {

	    }
	}

	public static boolean isForbidFloatWinTipShow(Context context){
		boolean value = false;
		try {
			if(context != null) {
				SharedPreferences prefer = context.getSharedPreferences("com.xylogin.token", Activity.MODE_PRIVATE);
				value = prefer.getBoolean("forbidfloatwintipshow", false);
			}
		} catch (Exception e) {

	    }
		return value;
	}

	public static void setFirstStart(Context context, boolean set){
		try {
			if(context != null) {
				SharedPreferences.Editor editor = context.getSharedPreferences("com.xylogin.token", Activity.MODE_PRIVATE).edit();
		  		editor.putBoolean("firststart", set);
		  		editor.commit();
			}
		} catch (Exception e) {

	    }
	}
	
	public static boolean isFirstStart(Context context){
		// The local starts false but the stored default is true: with a valid context and no key
		// the result is true, while a null context or an exception gives false. After
		// setFirstStart(context, false) the result is false.
		boolean value = false;
		try {
			if(context != null) {
				SharedPreferences prefer = context.getSharedPreferences("com.xylogin.token", Activity.MODE_PRIVATE);
				value = prefer.getBoolean("firststart", true);
			}
		} catch (Exception e) {

	    }
		return value;
	}
	
	public static void setFloat(Context context, boolean set){
		try {
			if(context != null) {
				SharedPreferences.Editor editor = context.getSharedPreferences("com.xylogin.token", Activity.MODE_PRIVATE).edit();	
		  		editor.putBoolean("float", set);
		  		editor.commit();
			}
		} catch (Exception e) {

	    }
	}
	
	public static boolean isFloat(Context context){
		boolean value = false;
		try {
			if(context != null) {
				SharedPreferences prefer = context.getSharedPreferences("com.xylogin.token", Activity.MODE_PRIVATE);
				value = prefer.getBoolean("float", false);
			}
		} catch (Exception e) {

	    }
		return value;
	}
	
	/**
	 * Takes a boxed Boolean; a null argument fails when unboxed for putBoolean, the catch swallows
	 * it and the previously stored value stays.
	 */
	public static void setLoding(Context context, Boolean set){
		try {
			if(context != null) {
				SharedPreferences.Editor editor = context.getSharedPreferences("com.xylogin.token", Activity.MODE_PRIVATE).edit();
		  		editor.putBoolean("loding", set);
		  		editor.commit();
			}
		} catch (Exception e) {

	    }
	}	

	public static boolean getLoding(Context context){
		// Both the starting value and the stored default are true, so this returns false only
		// after false has been committed.
		boolean value = true;
		try {
			if(context != null) {
				SharedPreferences prefer = context.getSharedPreferences("com.xylogin.token", Activity.MODE_PRIVATE);
				value = prefer.getBoolean("loding", true);
			}
		} catch (Exception e) {

	    }
		return value;
	}


	/**
	 * 设置浮动窗口打开状态
	 */
	public static void setFloatOpen(Context context,int open) {
		try {
			if(context != null) {
				SharedPreferences.Editor editor = context.getSharedPreferences("com.xylogin.token", Activity.MODE_PRIVATE).edit();
		  		// Stores an int rather than a boolean, so callers can keep more than two states
		  		// under "float_open".
		  		editor.putInt("float_open", open);
		  		editor.commit();
			}
		} catch (Exception e) {

	    }
	}
	/**
	 * 获取浮动窗口打开状态,默认为0
	 */
	public static int isFloatOpen(Context context) {
		int isOpen = 0;
		try {
			if(context != null) {
				SharedPreferences prefer = context.getSharedPreferences("com.xylogin.token", Activity.MODE_PRIVATE);
				isOpen = prefer.getInt("float_open", 0);
			}
		} catch (Exception e) {

	    }		
		return isOpen;
	}
	
	public static void setRedPointOpen(Context context,int open) {
		try {
			if(context != null) {
				SharedPreferences.Editor editor = context.getSharedPreferences("com.xylogin.token", Activity.MODE_PRIVATE).edit();
		  		// Int flag under "red_point"; any value may be stored, and readers compare the
		  		// numbers themselves.
		  		editor.putInt("red_point", open);
		  		editor.commit();
			}
		} catch (Exception e) {

	    }
	}
	/**
	 * 获取是否打开红点显示接口，默认为0
	 */
	public static int isRedPointOpen(Context context) {
		int isOpen = 0;
		try {
			if(context != null) {
				SharedPreferences prefer = context.getSharedPreferences("com.xylogin.token", Activity.MODE_PRIVATE);
				isOpen = prefer.getInt("red_point", 0);
			}
		} catch (Exception e) {

	    }
		return isOpen;
	}
	
	public static void setEncry(Context context,boolean open) {
		try {
			if(context != null) {
				SharedPreferences.Editor editor = context.getSharedPreferences("com.xylogin.token", Activity.MODE_PRIVATE).edit();
		  		editor.putBoolean("encry", open);
		  		editor.commit();
			}
		} catch (Exception e) {

	    }
	}
	
	public static boolean isEncry(Context context) {
		// Same split as isFirstStart: the stored default is true, so a missing key reads true, but
		// a null context or an exception returns false.
		boolean isEncry = false;
		try {
			if(context != null) {
				SharedPreferences prefer = context.getSharedPreferences("com.xylogin.token", Activity.MODE_PRIVATE);
				isEncry = prefer.getBoolean("encry", true);
			}
		} catch (Exception e) {

	    }
		return isEncry;
	}
	
	public static void setForum(Context context,int open) {
		try {
			if(context != null) {
				SharedPreferences.Editor editor = context.getSharedPreferences("com.xylogin.token", Activity.MODE_PRIVATE).edit();
		  		editor.putInt("forum", open);
		  		editor.commit();
			}
		} catch (Exception e) {

	    }
	}
	
	public static int isForum(Context context) {
		int open = 0;
		try {
			if(context != null) {
				SharedPreferences prefer = context.getSharedPreferences("com.xylogin.token", Activity.MODE_PRIVATE);
				open = prefer.getInt("forum", 0);
			}
		} catch (Exception e) {

	    }
		return open;
	}
	
	public static void setRealNameOpen(Context context,int open) {
		try {
			if(context != null) {
				SharedPreferences.Editor editor = context.getSharedPreferences("com.xylogin.token", Activity.MODE_PRIVATE).edit();
		  		editor.putInt("real_name", open);
		  		editor.commit();
			}
		} catch (Exception e) {

	    }
	}
	
	public static int isRealNameOpen(Context context) {
		// Defaults to 1 on every path, unlike most int flags here, which default to 0.
		int open = 1;
		try {
			if(context != null) {
				SharedPreferences prefer = context.getSharedPreferences("com.xylogin.token", Activity.MODE_PRIVATE);
				open = prefer.getInt("real_name", 1);
			}
		} catch (Exception e) {

	    }
		return open;
	}
	
	public static void setRealNameLoginOpen(Context context,int open) {
		try {
			if(context != null) {
				SharedPreferences.Editor editor = context.getSharedPreferences("com.xylogin.token", Activity.MODE_PRIVATE).edit();
		  		editor.putInt("real_name_login", open);
		  		editor.commit();
			}
		} catch (Exception e) {

	    }
	}
	
	public static int isRealNameLoginOpen(Context context) {
		// Defaults to 2 on every path; the quick-login and pay variants below use the same default
		// of 2 under their own keys.
		int open = 2;
		try {
			if(context != null) {
				SharedPreferences prefer = context.getSharedPreferences("com.xylogin.token", Activity.MODE_PRIVATE);
				open = prefer.getInt("real_name_login", 2);
			}
		} catch (Exception e) {

	    }
		return open;
	}
	
	public static void setRealNameQuickLoginOpen(Context context,int open) {
		try {
			if(context != null) {
				SharedPreferences.Editor editor = context.getSharedPreferences("com.xylogin.token", Activity.MODE_PRIVATE).edit();
		  		editor.putInt("real_name_quick_login", open);
		  		editor.commit();
			}
		} catch (Exception e) {

	    }
	}
	
	public static int isRealNameQuickLoginOpen(Context context) {
		int open = 2;
		try {
			if(context != null) {
				SharedPreferences prefer = context.getSharedPreferences("com.xylogin.token", Activity.MODE_PRIVATE);
				open = prefer.getInt("real_name_quick_login", 2);
			}
		} catch (Exception e) {

	    }
		return open;
	}
	
	public static void setRealNamePayOpen(Context context,int open) {
		try {
			if(context != null) {
				SharedPreferences.Editor editor = context.getSharedPreferences("com.xylogin.token", Activity.MODE_PRIVATE).edit();
		  		editor.putInt("real_name_pay", open);
		  		editor.commit();
			}
		} catch (Exception e) {

	    }
	}
	
	public static int isRealNamePayOpen(Context context) {
		int open = 2;
		try {
			if(context != null) {
				SharedPreferences prefer = context.getSharedPreferences("com.xylogin.token", Activity.MODE_PRIVATE);
				open = prefer.getInt("real_name_pay", 2);
			}
		} catch (Exception e) {

	    }
		return open;
	}
	
	public static void setRealNameScope(Context context,int open) {
		try {
			if(context != null) {
				SharedPreferences.Editor editor = context.getSharedPreferences("com.xylogin.token", Activity.MODE_PRIVATE).edit();
		  		editor.putInt("real_name_scope", open);
		  		editor.commit();
			}
		} catch (Exception e) {

	    }
	}
	
	/**
	 * Int scope value with default 0 on every path; nothing here limits the stored range.
	 */
	public static int getRealNameScope(Context context) {
		int open = 0;
		try {
			if(context != null) {
				SharedPreferences prefer = context.getSharedPreferences("com.xylogin.token", Activity.MODE_PRIVATE);
				open = prefer.getInt("real_name_scope", 0);
			}
		} catch (Exception e) {

	    }
		return open;
	}

	public static void setQuickLoginOpen(Context context,int open) {
		try {
			if(context != null) {
				SharedPreferences.Editor editor = context.getSharedPreferences("com.xylogin.token", Activity.MODE_PRIVATE).edit();
				editor.putInt("quick_login", open);
				editor.commit();
			}
		} catch (Exception e) {

		}
	}

	public static int isQuickLoginOpen(Context context) {
		int open = 0;
		try {
			if(context != null) {
				SharedPreferences prefer = context.getSharedPreferences("com.xylogin.token", Activity.MODE_PRIVATE);
				open = prefer.getInt("quick_login", 0);
			}
		} catch (Exception e) {

		}
		return open;
	}

	public static void setIMEI(Context context,String imei) {
		// Writes the "imei" key that getIMEI reads first, so a value set here bypasses the whole
		// fallback chain.
		setStringSharePrefence(context,"imei",imei);
	}
	
	public static void setIdCard(Context context,int id) {
		// Stored as an int under "is_id_card" through the shared int helper, default 0 when read.
		setIntSharePrefence(context,"is_id_card",id);
	}
	
	public static int getIdCard(Context context) {
		return getIntSharPrefence(context,"is_id_card",0);
	}
	
	public static void setAdult(Context context,String adult) {
		setStringSharePrefence(context, "is_adult", adult);
	}
	
	public static String getAdult(Context context) {
		return getStrngSharPrefence(context, "is_adult", "");
	}
	
	public static void setAccountRegOpen(Context context,int open) {
		// The setter and getAccountOpen use the same "account_reg" key despite the different
		// method names.
		setIntSharePrefence(context, "account_reg", open);
	}
	
	public static int getAccountOpen(Context context) {
		return getIntSharPrefence(context,"account_reg",0);
	}
	
	public static void setPhone(Context context, String phone) {
		setStringSharePrefence(context, "phone", phone);
	}
	
	public static String getPhone(Context context) {
		return getStrngSharPrefence(context, "phone", "");
	}

	public static void setDownloadApp(Context context, String apk){
		setStringSharePrefence(context,"download_mgbox",apk);
	}

	public static String getDownloadApp(Context context){
		return getStrngSharPrefence(context,"download_mgbox","");
	}

	public static void setDownloadUrl(Context context, String url){
		setStringSharePrefence(context,"download_mgbox_url",url);
	}

	public static String getDownloadUrl(Context context){
		return getStrngSharPrefence(context,"download_mgbox_url","");
	}

	public static void setNotifyDate(Context context, String date){
		setStringSharePrefence(context,"notify_mgbox",date);
	}

	public static String getNotifyDate(Context context){
		return  getStrngSharPrefence(context,"notify_mgbox","");
	}
	
	public static void setHasChangeAccount(Context context,String change) {
		setStringSharePrefence(context, "change_account", change);
	}
	
	public static String getHasChangeAccount(Context context) {
		return getStrngSharPrefence(context, "change_account", "");
	}
	
	public static boolean checkClickNewBtnVis(Context context) {
		// Returns true unless a visible private version has been stored and equals the stored
		// private version. Example: vis unset gives -1, so true; vis 3 and private 3 gives false;
		// vis 2 and private 3 gives true; vis 0 with private never set also gives false, because
		// getPrivateVersion's missing-key default is 0.
		boolean clicked = true;
		int privVersion = getPrivateVersionVis(context);
		if(privVersion != -1) {
			int lastVersion = getPrivateVersion(context);
			if(privVersion == lastVersion) {
				clicked = false;
			}
		}
		return clicked;
	}
	
	public static void setPrivateVersionVis(Context context,int privateVersion) {
		if(context != null) {
	        SharedPreferences.Editor editor;
			try {
				// Writes "private_version_vis", which checkClickNewBtnVis compares against
				// "private_version".
				editor = context.getSharedPreferences("com.xylogin.token", Activity.MODE_PRIVATE).edit();
				editor.putInt("private_version_vis", privateVersion);
				editor.commit();
			} catch (Exception e) {

			}
		 }
	}
	
	public static int getPrivateVersionVis(Context context) {
		// -1 is returned both for a missing key and for a null context, and checkClickNewBtnVis
		// treats -1 as never stored.
		int privateVersionVis = -1;
		if(context != null) {
	        SharedPreferences prefer;
			try {
				prefer = context.getSharedPreferences("com.xylogin.token", Activity.MODE_PRIVATE);
				privateVersionVis = prefer.getInt("private_version_vis", -1);
			} catch (Exception e) {

			}
		 }
		return privateVersionVis;
	}
	
	public static String getHasSendPhoneMg(Context context) {
		return getStrngSharPrefence(context, "send_phone_msg", "");
	}
	
	public static void setHasSendPhoneMg(Context context) {
		// Always stores the fixed string "yes"; getHasSendPhoneMg returns "" until this has run.
		setStringSharePrefence(context, "send_phone_msg", "yes");
	}
	
	public static void setKefuSwitch(Context context,String kefu) {
		setStringSharePrefence(context, "kefu_switch", kefu);
	}
	
	public static String getKefuSwitch(Context context) {
		return getStrngSharPrefence(context, "kefu_switch", "");
	}
	
	public static String getIMEI(Context context) {
		
		// A null context returns "" at once, before any fallback source is tried.
		if(context == null) {
			return "";
		}
		try {
			// The stored "imei" value has priority; each later source is tried only if every
			// earlier one gave an empty string.
			String imei = getStrngSharPrefence(context, "imei", "");
			if(StringUtils.isEmpty(imei)){
				// Second source is the did file; when it has a value that value is only copied
				// into preferences below, not written back to the file.
				imei = DidFileUtils.readDidFromFile();
				if(StringUtils.isEmpty(imei)) {
					// Third source is MacAddressUtils.getDeviceId2, used only when both the
					// preference and the file are empty.
					imei = MacAddressUtils.getDeviceId2(context);
					if(StringUtils.isEmpty(imei)){
						// Fourth source is getMacAddr, which itself checks the "macaddr"
						// preference before asking MacAddressUtils.
						imei = getMacAddr(context);
						// An empty address or that fixed address string both count as no usable
						// id, so a generated one replaces it.
						if(StringUtils.isEmpty(imei) || TextUtils.equals(imei,"02:00:00:00:00:00")){
							// Generated ids are "A" plus the current milliseconds, e.g. 123456
							// gives "A123456", and only this generated value is saved to the did
							// file so later calls can find it there.
							imei = "A"+System.currentTimeMillis();
							DidFileUtils.saveDidToFile(imei);
						}
					}
				}
			}
			// Whatever source won is written to "imei", so the next call returns it from the first
			// lookup without touching the other sources.
			setIMEI(context, imei);
			return imei;
		} catch (Exception e) {
		}
		// Reached only when a step inside the try threw; the exception is dropped and the caller
		// gets an empty string.
		return "";	
	}
	/**
	 * 强制生成新的imei并保存
	 */
	public static String getImeiIfEmpty(Context context) {
		// Unlike getIMEI, this always makes a new id regardless of what is stored, overwriting
		// both the did file and the "imei" key, so later getIMEI calls return the new value.
		if(context == null) {
			return "";
		}
		// Same "A" plus milliseconds format as getIMEI's generated id, e.g. 123456 gives
		// "A123456".
		String imei = "A"+System.currentTimeMillis();
		DidFileUtils.saveDidToFile(imei);
		setIMEI(context, imei);
		return imei;
	}

	public static void setSid(Context context,String sid) {
		setStringSharePrefence(context, "sid", sid);
	}
	
	public static String getSid(Context context) {
		return getStrngSharPrefence(context, "sid","");
	}
	
	public static void setMacAddr(Context context,String macaddr) {
		setStringSharePrefence(context, "macaddr", macaddr);
	}
	
	public static String getMacAddr(Context context) {
		// Only an exactly empty stored value triggers the MacAddressUtils lookup, and that result
		// is returned without being saved to "macaddr".
		String macadr = getStrngSharPrefence(context, "macaddr", "");
		if("".equals(macadr)) {
			return MacAddressUtils.getMacAddress(context);	
		}
		return macadr;
		
	}

	public static void setToken(Context context,String token) {
		setStringSharePrefence(context, "token", token);
	}
	
	public static String getToken(Context context) {
		return getStrngSharPrefence(context, "token", "");
	}

	public static void setUserName(Context context,String userName) {
		setStringSharePrefence(context, "userName", userName);
	}
	
	public static String getUserName(Context context) {
		return getStrngSharPrefence(context, "userName", "");
	}

	public static void setNick(Context context,String nick) {
		setStringSharePrefence(context, "nick", nick);
	}
	
	public static String getNick(Context context) {
		return getStrngSharPrefence(context, "nick", "");
	}

	public static int isGame(Context context) {
		// Int flag under "game", 0 when unset, when the context is null, or when reading fails.
		int isGame = 0;
		try {
			if(context != null) {
				SharedPreferences prefer = context.getSharedPreferences("com.xylogin.token", Activity.MODE_PRIVATE);
				isGame = prefer.getInt("game", 0);
			}
		} catch (Exception e) {

	    }
		return isGame;
	}
	
	public static void setGame(Context context,int isGame) {
		try {
			if(context != null) {
				SharedPreferences.Editor editor = context.getSharedPreferences("com.xylogin.token", Activity.MODE_PRIVATE).edit();
		  		editor.putInt("game", isGame);
		  		editor.commit();
			}
		} catch (Exception e) {

	    }
	}

	public static int isWelfare(Context context) {
		// Int flag under "welfare" with the same 0 fallback on every failing path as isGame.
		int isWelfare = 0;
		try {
			if(context != null) {
				SharedPreferences prefer = context.getSharedPreferences("com.xylogin.token", Activity.MODE_PRIVATE);
				isWelfare = prefer.getInt("welfare", 0);
			}
		} catch (Exception e) {

	    }
		return isWelfare;
	}
	
	public static void setWelfare(Context context,int isWelfare) {
		try {
			if(context != null) {
				SharedPreferences.Editor editor = context.getSharedPreferences("com.xylogin.token", Activity.MODE_PRIVATE).edit();
		  		editor.putInt("welfare", isWelfare);
		  		editor.commit();
			}
		} catch (Exception e) {

	    }
	}
	
	public static void setPluginVersionCode(Context context,int code) {
		setIntSharePrefence(context, "pluginVersionCode", code);
	}
	
	public static int getPluginVersionCode(Context context) {
		// Falls back to 14 when the key is unset, the context is null or the read fails, so
		// callers never see 0 for an unset version code.
		return getIntSharPrefence(context, "pluginVersionCode", 14);
	}
	
	public static void setOaid(Context context,String oaid) {
		setStringSharePrefence(context, "oaid", oaid);
	}
	
	public static String getOaid(Context context) {
		return getStrngSharPrefence(context,"oaid","");
	}
	
	public static String getAds(Context context) {
		// A null context returns "" before AppVersionUtils is called.
		if(context == null) {
			return "";
		}
		try {
			// Only NameNotFoundException is caught and printed; any other exception from
			// AppVersionUtils.getAds reaches the caller.
			return AppVersionUtils.getAds(context);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		} 
	}
	
	public static String getAppid(Context context) {
		try {
			if(context == null) {
				AppVersionUtils.getAppId(context);
			}
			// A non-empty stored "appid" takes priority over the value AppVersionUtils reports.
			String appid = getStrngSharPrefence(context, "appid", "");
			if("".equals(appid)) {
				// An empty stored value falls back to AppVersionUtils.getAppId, whose result is
				// returned but not stored.
				return AppVersionUtils.getAppId(context);
			}else {
				return appid;
			}
		} catch (Exception e) {

	    }
		// Reached only when an exception was thrown in the try; it returns "" as a failure value.
		return "";
	}
	
	public static void setAppid(Context context,String appid) {
		try {
			if(context != null) {
				SharedPreferences.Editor editor = context.getSharedPreferences("com.xylogin.token", Activity.MODE_PRIVATE).edit();
		  		// Writes directly rather than through the string helper, but to the same file and
		  		// key that getAppid reads back.
		  		editor.putString("appid", appid);
		  		editor.commit();
			}
		} catch (Exception e) {

	    }
	}
	
	public static String getAd(Context context) {
		try {
			if(context != null) {
				SharedPreferences prefer = context.getSharedPreferences("com.xylogin.token", Activity.MODE_PRIVATE);
				// The default "-1" is a string, and the same "-1" is returned on failure, so
				// callers cannot tell an unset value from a failed read.
				return prefer.getString("x_ad", "-1");
			}
		} catch (Exception e) {

	    }
		return "-1";
	}
	
	public static void setAd(Context context,String ad) {
		try {
			if(context != null) {
				SharedPreferences.Editor editor = context.getSharedPreferences("com.xylogin.token", Activity.MODE_PRIVATE).edit();
		  		editor.putString("x_ad", ad);
		  		editor.commit();
			}
		} catch (Exception e) {

	    }
	}
	
	public static String getResourceId(Context context) {
		try {
			if(context != null) {
				SharedPreferences prefer = context.getSharedPreferences("com.xylogin.token", Activity.MODE_PRIVATE);
				// Same "-1" string fallback as getAd, used both for a missing key and for a
				// failure.
				return prefer.getString("resource_id", "-1");
			}
		} catch (Exception e) {

	    }
		return "-1";
	}
	
	public static void setResourceId(Context context,String resourceId) {
		try {
			if(context != null) {
				SharedPreferences.Editor editor = context.getSharedPreferences("com.xylogin.token", Activity.MODE_PRIVATE).edit();
		  		editor.putString("resource_id", resourceId);
		  		editor.commit();
			}
		} catch (Exception e) {

	    }
	}
	
	public static String getUserList(Context context) {
		// The user list is one opaque string; any list format is chosen by the callers, not by
		// this method.
		return getStrngSharPrefence(context, "userlist", "");
	}
	
	public static void setUserList(Context context,String userlist) {
		setStringSharePrefence(context, "userlist", userlist);
	}
	
	public static void setUserAge(Context context,String user_age) {
		setStringSharePrefence(context, "user_age", user_age);
	}
	
	public static String getUserAge(Context context) {
		return getStrngSharPrefence(context, "user_age", "");
	}
	
	public static void setAccountName(Context context,String accountName) {
		setStringSharePrefence(context, "accountName", accountName);
	}
	
	public static String getAccountName(Context context) {
		return getStrngSharPrefence(context, "accountName", "");
	}
	
	public static void setLastUserLogin(Context context,String lastUserLogin) {
		setStringSharePrefence(context, "lastUserlogin", lastUserLogin);
	}
	
	public static String getLastUserLogin(Context context) {
		return getStrngSharPrefence(context, "lastUserlogin", "");
	}
	
	public static void setLastPhoneLogin(Context context,String lastPhoneLogin) {
		setStringSharePrefence(context, "lastPhoneLogin", lastPhoneLogin);
	}
	
	public static String getLastPhoneLogin(Context context) {
		return getStrngSharPrefence(context, "lastPhoneLogin", "");
	}
	
	public static void setPhoneUserList(Context context,String phoneUserlist) {
		// Kept under its own "phoneuserlist" key, separate from "userlist", so the two lists never
		// overwrite each other.
		setStringSharePrefence(context, "phoneuserlist", phoneUserlist);
	}
	
	public static String getPhoneUserList(Context context) {
		return getStrngSharPrefence(context, "phoneuserlist", "");
	}
	
	public static void setUid(Context context,String uid) {
		setStringSharePrefence(context, "uid", uid);
	}
	
	public static String getUid(Context context) {
		return getStrngSharPrefence(context, "uid", "");
	}

	public static void setRole_id(Context context,String role_id) {
		setStringSharePrefence(context, "role_id", role_id);
	}
	
	public static String getRole_id(Context context) {
		return getStrngSharPrefence(context, "role_id", "");
	}

	public static void setRoleName(Context context,String roleName) {
		setStringSharePrefence(context, "role_name", roleName);
	}
	
	public static String getRoleName(Context context) {
		return getStrngSharPrefence(context, "role_name", "");
	}

	public static void setServerName(Context context,String serverName) {
		setStringSharePrefence(context, "server_name", serverName);
	}
	
	public static String getServerName(Context context) {
		return getStrngSharPrefence(context, "server_name", "");
	}

	public static int getGravity(Context context) {
		try {
			if(context != null) {
				SharedPreferences prefer = context.getSharedPreferences("com.xylogin.token", Activity.MODE_PRIVATE);	
				// Int value under "gravity", 0 when unset or on failure; the meaning of the number
				// is left to callers.
				return prefer.getInt("gravity", 0);
			}
		} catch (Exception e) {

	    }
		return 0;
	}
	
	public static void setGravity(Context context,int gravity) {
		try {
			if(context != null) {
				SharedPreferences.Editor editor = context.getSharedPreferences("com.xylogin.token", Activity.MODE_PRIVATE).edit();
		  		editor.putInt("gravity", gravity);
		  		editor.commit();
			}
		} catch (Exception e) {

	    }
	}

	public static void setPrivateVersion(Context context,int privateVersion) {
		if(context != null) {
	        SharedPreferences.Editor editor;
			try {
				editor = context.getSharedPreferences("com.xylogin.token", Activity.MODE_PRIVATE).edit();	
				// Writes "private_version", the value checkClickNewBtnVis compares with the
				// visible version.
				editor.putInt("private_version", privateVersion);
				editor.commit();
			} catch (Exception e) {

			}
		 }
	}
	
	public static int getPrivateVersion(Context context) {
		// -1 only when the context is null or reading throws; a missing key yields 0, so the two
		// cases give different results.
		int privateVersion = -1;
		if(context != null) {
	        SharedPreferences prefer;
			try {
				prefer = context.getSharedPreferences("com.xylogin.token", Activity.MODE_PRIVATE);
				privateVersion = prefer.getInt("private_version", 0);
			} catch (Exception e) {

			}
		 }
		return privateVersion;
	}
	
	public static void setBeatSwitch(Context context,String beatSwitch) {
		// Switch stored as a string under "beat"; callers interpret the text, and "" means unset.
		setStringSharePrefence(context, "beat", beatSwitch);
	}
	
	public static String getBeatSwitch(Context context) {
		return getStrngSharPrefence(context, "beat", "");
	}
	
	public static void setBeatAdult(Context context,String beatAdult) {
		setStringSharePrefence(context, "beat_adult", beatAdult);
	}
	
	public static String getBeatAdult(Context context) {
		return getStrngSharPrefence(context, "beat_adult", "");
	}
	
	public static void setBeatInterval(Context context,String beatInterval) {
		setStringSharePrefence(context, "beat_interval", beatInterval);
	}
	
	public static String getBeatInterval(Context context) {
		return getStrngSharPrefence(context, "beat_interval", "");
	}
	
	public static void setDid(Context context,String did) {
		// Stored under "random_did", a separate key from "imei"; getIMEI does not read this value.
		setStringSharePrefence(context, "random_did", did);
	}
	
	public static String getDid(Context context) {
		return getStrngSharPrefence(context,"random_did","");
	}

	
	
	
	
	
	
	/**通用的set方法，为了工具类的复用性，未限定 context 对象值不能为空，故在工具类内判断
	 * 
	 */
	private static void setStringSharePrefence(Context context,String keyName,String value) {
		// With a null context the write is skipped silently and the caller gets no signal.
		if(context != null) {
	        SharedPreferences.Editor editor;
			try {
				// Always targets the token file, so every helper-based accessor shares keys with
				// the direct accessors above.
				editor = context.getSharedPreferences("com.xylogin.token", Activity.MODE_PRIVATE).edit();	
				editor.putString(keyName, value);
				editor.commit();
			} catch (Exception e) {

			}
		 }
	}
	
	private static void setIntSharePrefence(Context context,String keyName,int value) {
		if(context != null) {
	        SharedPreferences.Editor editor;
			try {
				editor = context.getSharedPreferences("com.xylogin.token", Activity.MODE_PRIVATE).edit();	
				editor.putInt(keyName, value);
				editor.commit();
			} catch (Exception e) {

			}
		 }
	}
	
	
	
	/**通用的get方法，为了工具类的复用性，未限定 context 对象值不能为空，故在工具类内判断
	 * 
	 */
	private static String getStrngSharPrefence(Context context,String keyName,String DefaultValue) {
		// Starting from the default means a null context or a failing read returns the caller's
		// default unchanged.
		String value = DefaultValue;
		if(context != null) {
	        SharedPreferences prefer;
			try {
				prefer = context.getSharedPreferences("com.xylogin.token", Activity.MODE_PRIVATE);
				value = prefer.getString(keyName, DefaultValue);
				
			} catch (Exception e) {

			}
		}
		 
		return value;
	}
	
	private static int getIntSharPrefence(Context context,String keyName,int DefaultValue) {
		// Mirrors the string getter: the default comes back for a null context, a missing key, or
		// an exception such as a type mismatch on the key.
		int value = DefaultValue;
		if(context != null) {
	        SharedPreferences prefer;
			try {
				prefer = context.getSharedPreferences("com.xylogin.token", Activity.MODE_PRIVATE);
				value = prefer.getInt(keyName, DefaultValue);
				
			} catch (Exception e) {

			}
		}
		 
		return value;
	}
}
