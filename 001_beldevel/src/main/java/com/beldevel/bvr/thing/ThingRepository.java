package com.beldevel.bvr.thing;

import com.beldevel.bvr.BaseException;
import com.beldevel.bvr.util.ThingSet;

/**
 * A local resolution map from a Thing's integer identifier, or from an
 * equal Thing, to the specific instance of the Thing already constructed.
 */
public class ThingRepository implements ThingObserver {
	
	/** The set of Thing instances already managed by this repository. */
	private ThingSet things;
	
	/** A parental repository whose Things should be consulted. */
	private ThingObserver observer;
	
	public ThingRepository() {
		things = new ThingSet();
		observer = null;
	}
	
	public Thing get(int identifier) {
		Thing local = things.get(identifier);
		if (local != null) return local;
		if (observer != null) return observer.get(identifier);
		else return null;
	}
	
	public Thing get(Thing thing) {
		if (thing == null) return null;
		Thing local = things.get(thing);
		if (local != null) return local;
		if (observer != null) return observer.get(thing);
		else return null;
	}
	
	/**
	 * An equal local thing takes precedence: the given instance receives its identifier, and the
	 * existing one is used. A thing is added locally only if neither this repository nor the
	 * parent has it. The parent is always notified, and its result is returned.
	 */
	public <T extends Thing> T initialize(T thing) throws BaseException {
		Thing exists = things.get(thing);
		if (exists != null) {
			thing.setIdentifier(exists.identifier);
			thing = (T) exists;
		} else if (observer == null || observer.get(thing) == null) {
			things.add(thing);
		}
		/*
		 * Notify any parental repository.
		 */
		if (observer != null) return observer.initialize(thing);
		else return thing;
		}
	
	/**
	 * The first registration becomes the parent, and later ones are chained onto it.
	 */
	public void register(ThingObserver observer) {
		if (observer == null) return;
		if (this.observer == null) this.observer = observer;
		else this.observer.register(observer);
	}
	
	} // ThingRepository.java
