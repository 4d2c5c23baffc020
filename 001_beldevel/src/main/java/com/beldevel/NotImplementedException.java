package com.beldevel;

/**
 * Indicates that the method being called has not been implemented.
 */
public class NotImplementedException extends RuntimeException{
}
