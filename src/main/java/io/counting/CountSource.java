/*
 * Anything that reports an integer total through count().
 */
package io.counting;

public interface CountSource {
    int count();
}
