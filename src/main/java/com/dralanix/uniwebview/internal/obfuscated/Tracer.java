package com.dralanix.uniwebview.internal.obfuscated;

/**
 * The tracer handed to ParamFormatter.join; the formatter only requires that one is given.
 */
public final class Tracer {
}
