package com.solmera.gundam.mg;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.solmera.sdk.SdkManager;
import com.solmera.stub.server.SdkServer;
import com.xy.xypay.utils.XYPaySDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

/**
 * The start command: starts MainActivity, then plays Unity's side from the file named by
 * -Dunity.script (one SdkManager static method a line, then as many arguments as it takes, split at spaces, the
 * last one keeping the rest of the line), calling each method by
 * reflection as Unity does. The Unity stand-in prints every message the game receives; the stand-in SDK server
 * (started first) prints each request it answers.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityStart {

    @Test
    public void play() throws Exception {
        XYPaySDK.isHttps = false;
        SdkServer.start();
        Robolectric.buildActivity(MainActivity.class).setup();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("unity.script", "src/test/resources/unity-start.txt")))) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            String name = line.trim().split(" ", 2)[0];
            System.out.println("Unity -> " + line.trim());
            Method method = Arrays.stream(SdkManager.class.getDeclaredMethods())
                    .filter(m -> m.getName().equals(name))
                    .findFirst().orElseThrow(() -> new NoSuchMethodException(name));
            String[] call = line.trim().split(" ", method.getParameterCount() + 1);
            method.setAccessible(true);
            Object result = method.invoke(null, (Object[]) Arrays.copyOfRange(call, 1, call.length));
            shadowOf(Looper.getMainLooper()).idle();
            if (result != null) {
                System.out.println("Unity <- returned " + result);
            }
        }
    }
}
