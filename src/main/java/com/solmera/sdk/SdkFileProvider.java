/*
 * An empty subclass of the AndroidX FileProvider that adds no behavior.
 */
package com.solmera.sdk;

import androidx.core.content.FileProvider;

public class SdkFileProvider extends FileProvider {
}
