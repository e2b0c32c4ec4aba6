/*
 * Deprecated final subclass of legacytwo.LegacyBaseTwo that declares nothing of its own.
 */
package compat.legacy;

@Deprecated
public final class LegacyWrapperTwo extends legacytwo.LegacyBaseTwo {
}
