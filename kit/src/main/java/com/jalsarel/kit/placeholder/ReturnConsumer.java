/*
 * One-argument function returning a value, used by exact-match placeholder handlers.
 */
package com.jalsarel.kit.placeholder;

@FunctionalInterface
public interface ReturnConsumer <T, G> {
    G accept(T t);
}
