/*
 * Two-argument function returning a value, used by prefix-mode placeholder handlers.
 */
package com.jalsarel.kit.placeholder;

@FunctionalInterface
public interface ReturnBiConsumer <T, G, C> {
    C accept(T t, G g);
}
