/*
 * Deprecated final subclass of legacyone.LegacyBaseOne that declares nothing of its own.
 */
package compat.legacy;

@Deprecated
public final class LegacyWrapperOne extends legacyone.LegacyBaseOne {
}
