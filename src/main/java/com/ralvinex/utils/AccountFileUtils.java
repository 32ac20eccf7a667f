/*
 * Saves accounts as one encrypted file per account name in an ACMEPLAY directory on external
 * storage. saveAccountToFile turns an AccountBean into escaped key=value pairs joined by "&",
 * encrypts them with AESUtils and overwrites that account's file, while delAccounts removes it;
 * both get the path from buildFile. getAccounts reads every file on a pool thread, decrypts and
 * parses each, orders them newest first and passes the list to the callback on that worker thread.
 */
package com.ralvinex.utils;

import android.os.Environment;

import com.ralvinex.bean.AccountBean;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AccountFileUtils {

	private final static String PATH = "ACMEPLAY";
	private static final Executor LOADER = new ThreadPoolExecutorWrapper();

	/**
	 * A missing file is ignored, and the result of delete is not checked.
	 */
	public static void delAccounts(String userName) {
		File f = buildFile(userName);
		if (f.exists())
			f.delete();
	}

	/**
	 * Returns at once; the callback runs on a pool thread and gets an empty list when the
	 * directory is missing or cannot be listed.
	 */
	public static void getAccounts(AccountsCallback callback) {
		LOADER.execute(new AccountLoadTask(callback));
	}

	public static void saveAccountToFile(AccountBean bean) {
		File dir = new File(getPath());
		// A plain file at the directory path is deleted and replaced with a directory; mkdir
		// creates only the last path level.
		if (dir.exists()) {
			if (!dir.isDirectory()) {
				dir.delete();
				dir.mkdir();
			}
		} else {
			dir.mkdir();
		}
		String accountStr = beanToStr(bean);
		String name = bean.getAccount();
		// write skips empty content, so a failed encryption leaves any older file for this account
		// in place.
		write(AESUtils.encrypt(accountStr), buildFile(name));
	}

	private static final String getPath() {
		return getSdcardPath() + File.separator + PATH;
	}

	private static String getSdcardPath() {
		// Without mounted storage the fallback makes getPath return "/sdcard//ACMEPLAY".
		return hasSDCard() ? Environment.getExternalStorageDirectory()
				.getAbsolutePath() : ("/" + "sdcard" + "/");
	}

	public interface AccountsCallback {
		void callback(List<AccountBean> beans);
	}

	private static class AccountLoadTask implements Runnable {
		private final AccountsCallback callback;

		AccountLoadTask(AccountsCallback callback) {
			this.callback = callback;
		}

		@Override
		public void run() {
			File dir = new File(AccountFileUtils.getPath());
			List<AccountBean> accounts = new ArrayList<AccountBean>();

			// list returns null when the directory is missing or is not a directory.
			if (dir.list() != null) {
				String[] fileNames = dir.list();
				// newest files first
				Arrays.sort(fileNames, new Comparator<String>() {
					@Override
					public int compare(String s1, String s2) {
						File file1 = new File(AccountFileUtils.getPath(), s1);
						File file2 = new File(AccountFileUtils.getPath(), s2);
						return Long.compare(file2.lastModified(), file1.lastModified());
					}
				});
				for (String fileName : fileNames) {
					File f = new File(AccountFileUtils.getPath(), fileName);
					// A file that fails to decrypt or parse, or has no name, is skipped instead of
					// failing the whole load.
					try {
						String content = AESUtils.decrypt(AccountFileUtils
								.readFileContent(f));
						AccountBean bean = strToBean(content);
						if (bean != null) {
							accounts.add(bean);
						}
					} catch (Throwable e) {
					}
				}
			}
			callback.callback(accounts);
		}
	}

	private static class NamedThreadFactory implements ThreadFactory {
		private int threadCount = 0;

		@Override
		public Thread newThread(Runnable r) {
			// Threads are named android_0, android_1 and so on, in creation order.
			return new Thread(r, "android_" + threadCount++);
		}
	}

	public static class ThreadPoolExecutorWrapper implements Executor {
		private static final TimeUnit keepAliveUnit = TimeUnit.SECONDS;

		private final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>();
		private final ThreadFactory threadFactory = new NamedThreadFactory();
		/**
		 * Three core threads, up to five, 20 second keep-alive; with the unbounded queue, extra
		 * tasks wait in the queue rather than adding threads beyond the core three.
		 */
		private final ThreadPoolExecutor executor = new ThreadPoolExecutor(3,
				5, 20, keepAliveUnit, workQueue, threadFactory);

		@Override
		public void execute(Runnable command) {
			// A null task is rejected with IllegalArgumentException before it reaches the pool.
			if (command == null) {
				throw new IllegalArgumentException(
						"Runnable to execute cannot be null");
			}
			executor.execute(command);
		}
	}

	private static boolean hasSDCard() {
		String status = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.endsWith(status);
	}

	private static String beanToStr(AccountBean bean) {
		// For account "a&b" and password "50%", this gives "name=a%26b&pass=50%25&phone=..." with
		// the other values escaped the same way.
		return "name=" + escape(bean.getAccount()) + "&pass=" + escape(bean.getPassword()) + "&phone="
				+ escape(bean.getPhone()) + "&token=" + escape(bean.getToken()) + "&uid=" + escape(bean.getUid());
	}

	/** '%' and '&' in a value are written as %25 and %26, so no value ends its field early. */
	private static String escape(String value) {
		// String.valueOf turns a null value into the text "null", which is stored and read back as
		// that text.
		return String.valueOf(value).replace("%", "%25").replace("&", "%26");
	}

	private static String unescape(String value) {
		// Undone in reverse order so a literal "%26" survives: it is saved as "%2526", which holds
		// no "%26", and only the "%25" step turns it back into "%26".
		return value.replace("%26", "&").replace("%25", "%");
	}

	private static AccountBean strToBean(String str) {
		try {
			// Splitting on "&" is sound because escape encodes every "&" in a value; unknown
			// fields are ignored and missing ones stay empty.
			String[] split = str.split("&");
			boolean hasName = false;
			String name = "";
			String pass = "";
			String phone = "";
			String token = "";
			String uid = "";
			for (int i = 0; i < split.length; i++) {
				String field = split[i];
				if (field.startsWith("name=")) {
					name = unescape(field.substring(field.indexOf("=") + 1));
					if (name.length() > 0)
						hasName = true;
				} else if (field.startsWith("pass=")) {
					pass = unescape(field.substring(field.indexOf("=") + 1));
				} else if (field.startsWith("phone=")) {
					phone = unescape(field.substring(field.indexOf("=") + 1));
				} else if (field.startsWith("token=")) {
					token = unescape(field.substring(field.indexOf("=") + 1));
				} else if (field.startsWith("uid=")) {
					uid = unescape(field.substring(field.indexOf("=") + 1));
				}
			}
			// Null is returned unless a non-empty name was found, including for the empty string
			// from a failed read or decrypt.
			if (hasName) {
				return new AccountBean(uid, phone, pass, token, name);
			}
		} catch (Exception e) {
		}
		return null;
	}

	private static String readFileContent(File file) {
		StringBuilder sb = new StringBuilder();
		if (file.exists()) {
			try (BufferedReader br = new BufferedReader(new FileReader(file))) {
				String s;
				while ((s = br.readLine()) != null) {
					// Every line gets "\n", even the last; a 64-char hex line becomes 65 chars,
					// and toByte reads 65 / 2 = 32 bytes, dropping the newline.
					sb.append(s + "\n");
				}
			} catch (IOException e) {
				// A read error yields an empty string, which decrypts to "" and parses to null.
				sb.setLength(0);
			}
		}
		return sb.toString();
	}

	private static File buildFile(String userName) {
		// The account name passes through FileNameUtils.sanitize, so save and delete use the same
		// file for one name.
		return new File(getPath() + File.separator
				+ FileNameUtils.sanitize(userName));
	}

	private static void write(String content, File f) {
		if (content == null || content.isEmpty())
			return;
		// The old file is deleted before writing, and write errors are swallowed.
		if (f.exists())
			f.delete();
		try (FileWriter fw = new FileWriter(f)) {
			fw.write(content);
		} catch (IOException e) {
		}
	}
}
