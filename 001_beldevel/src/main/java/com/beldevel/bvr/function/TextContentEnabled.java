package com.beldevel.bvr.function;

// Marker interface for functions that accept text content.
public interface TextContentEnabled {
}
