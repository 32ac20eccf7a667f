/*
 * Declares no methods, so implementing it adds only the Marker type.
 */
package com.dralanix.uniwebview.internal.obfuscated;

public interface Marker {
}
