package com.beldevel.bvr.function;

// Marker interface for built-in functions that are not necessary.
public interface UnnecessaryFunction {
}
