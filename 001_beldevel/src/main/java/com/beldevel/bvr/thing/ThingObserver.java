package com.beldevel.bvr.thing;

import com.beldevel.bvr.BaseException;

/**
 * A listener on Thing instances. Any Thing created by a ThingFactory
 * will be passed through an object implementing this interface.
 *
 * A register method is provided to permit extending the notification
 * to multiple observers.
 */
public interface ThingObserver {
	
	/**
	 * Gets the existing Thing at the given identifier.
	 *
	 * @param identifier the identifier of the sought Thing
	 */
	public Thing get(int identifier);
	
	/**
	 * Gets the canonical Thing corresponding to the one presented.
	 *
	 * @param thing a Thing instance for which the canonical is sought
	 */
	public Thing get(Thing thing);
	
	/**
	 * Adds a new thing. If the given Thing matches an existing thing,
	 * then the existing one will be returned instead. Thus every
	 * operation performing identification assignment should do so
	 * through the return value's updated identifier.
	 *
	 * @param thing the Thing to initialize
	 */
	public <T extends Thing> T initialize(T thing) throws BaseException;
	
	/**
	 * Adds another ThingObserver in addition to any that are presently
	 * registered.
	 *
	 * @param observer a ThingObserver to be registered
	 */
	public void register(ThingObserver observer);
	
	} // ThingObserver.java
