/*
 * Checks three readers of the analytics SDK under Robolectric: remote config values with defaults,
 * click ids read from the app's APK, and an IPv6 address filter. The click-id test builds a
 * minimal APK with apkWithPayload, points the application's sourceDir at it, and reads it through
 * BaiduClickIDReader.
 */
package com.reyun.solar.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.util.Base64;

import com.reyun.solar.engine.identifier.clickId.baidu.BaiduClickIDReader;
import com.reyun.solar.engine.identifier.clickId.gdt.GDTClickIDReader;
import com.reyun.solar.engine.identifier.ipv6.V6Diff;
import com.reyun.solar.engine.remoteconfig.RemoteConfigManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SolarEngineReadersTest {

    @Test
    public void remoteConfigAndClickIdsComeFromTheSdkLayer() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        SolarEngineManager.getInstance().preInit(app, "key");
        RemoteConfigManager config = RemoteConfigManager.getInstance();
        // Before rcInitialize and any default config, a lookup of level gives null.
        assertNull(config.fastFetchRemoteConfig("level"));
        config.rcInitialize();
        config.setRemoteDefaultConfig(new JSONArray("[{\"name\":\"level\",\"value\":5}]"));
        assertEquals(Integer.valueOf(5), config.fastFetchRemoteConfig("level", 1));
        assertEquals(Integer.valueOf(7), config.fastFetchRemoteConfig("missing", 7));
        JSONObject[] all = new JSONObject[1];
        // The assertion right after needs the callback to have run by the time
        // asyncFetchRemoteConfig returns.
        config.asyncFetchRemoteConfig(data -> all[0] = data);
        assertEquals(5, all[0].getInt("level"));

        String vid = Base64.encodeToString("{\"bd_vid\":\"vid42\"}".getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        File apk = apkWithPayload(0x710987BD, "\"" + vid + "#\"");
        app.getApplicationInfo().sourceDir = apk.getPath();
        assertEquals("vid42", BaiduClickIDReader.get(app));
        apk.delete();
        // The file is gone, so this second read still giving vid42 shows the reader does not need
        // the file again.
        assertEquals("vid42", BaiduClickIDReader.get(app));
        // The APK holds no pair for this reader, which then gives the empty string.
        assertEquals("", GDTClickIDReader.get(app));
    }

    @Test
    public void onlyPublicIpv6AddressesCount() {
        // Link-local, loopback and site-local addresses are refused; only the last one is
        // accepted.
        assertEquals(false, V6Diff.isDeviceV6Available("FE80::1"));
        assertEquals(false, V6Diff.isDeviceV6Available("::1"));
        assertEquals(false, V6Diff.isDeviceV6Available("fec0::2"));
        assertEquals(true, V6Diff.isDeviceV6Available("2001:db8::1"));
    }

    /** A zip with no entries whose APK Signing Block holds one id-value pair. */
    private static File apkWithPayload(int id, String value) throws Exception {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        // The block size counts all that follows its own first 8-byte field: the pair's 8-byte
        // length, 4-byte id and value, then the repeated size and 16-byte magic; a 10-byte value
        // gives 12 + 10 + 24 = 46.
        long blockSize = 12 + bytes.length + 24;
        // Adds the leading 8-byte size field and the 22-byte end-of-central-directory record; a
        // block size of 46 gives 76 bytes.
        ByteBuffer apk = ByteBuffer.allocate((int) blockSize + 8 + 22).order(ByteOrder.LITTLE_ENDIAN);
        apk.putLong(blockSize).putLong(4 + bytes.length).putInt(id).put(bytes).putLong(blockSize)
                .put("APK Sig Block 42".getBytes(StandardCharsets.US_ASCII));
        // With an empty central directory, its offset is where the signing block ends, the place
        // readers look for the block.
        int centralDirectory = apk.position();
        // End-of-central-directory record: signature, eight zero bytes for disk numbers and entry
        // counts, zero directory size, the offset, and zero comment length.
        apk.putInt(0x06054b50).putLong(0).putInt(0).putInt(centralDirectory).putShort((short) 0);
        File file = File.createTempFile("app", ".apk");
        Files.write(file.toPath(), apk.array());
        return file;
    }
}
