/*
 * Saves one account through AccountFileUtils and reads the list back through its asynchronous
 * callback, checking that each field returns to the field it was given as. A latch hands the
 * callback's list from its thread to the test thread.
 */
package com.ralvinex.utils;

import static org.junit.Assert.assertEquals;

import android.os.Environment;

import com.ralvinex.bean.AccountBean;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The saved-account list of the login screen: each account goes to its own AES-encrypted file and is read back,
 * a password holding the field separator '&' comes back whole.
 */
@RunWith(RobolectricTestRunner.class)
public class SavedAccountFilesTest {

    @Test
    public void savedAccountIsListedBackWithItsPassword() throws Exception {
        // Set before saving, so external storage reads as available to the file code.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // By the assertions below the constructor order is uid, phone, password, token, account;
        // the password holds '&' and the account holds '/' and ':'.
        AccountFileUtils.saveAccountToFile(new AccountBean("10001", "13800001111", "pwd*1&23", "tok", "mg/player:1"));

        final AtomicReference<List<AccountBean>> loaded = new AtomicReference<List<AccountBean>>();
        final CountDownLatch done = new CountDownLatch(1);
        AccountFileUtils.getAccounts(new AccountFileUtils.AccountsCallback() {
            @Override
            public void callback(List<AccountBean> beans) {
                loaded.set(beans);
                done.countDown();
            }
        });
        // Waits at most ten seconds for the callback before the list is read.
        done.await(10, TimeUnit.SECONDS);

        assertEquals(1, loaded.get().size());
        AccountBean bean = loaded.get().get(0);
        assertEquals("mg/player:1", bean.getAccount());
        assertEquals("pwd*1&23", bean.getPassword());
        assertEquals("10001", bean.getUid());
        assertEquals("13800001111", bean.getPhone());
        assertEquals("tok", bean.getToken());
    }
}
