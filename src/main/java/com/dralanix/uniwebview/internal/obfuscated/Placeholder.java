/*
 * Declares no fields or methods; it has only the implicit constructor.
 */
package com.dralanix.uniwebview.internal.obfuscated;

public final class Placeholder {
}
