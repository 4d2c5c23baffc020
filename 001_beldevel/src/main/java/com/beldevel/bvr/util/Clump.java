package com.beldevel.bvr.util;

import java.util.Iterator;

/**
 * The interface indicates that what implements it is fit to be the sort of
 * data structure that can just be "well we got a clump of..." -- a group of
 * elements compared and keyed through a Feature.
 * 
 */
public interface Clump<E extends Clump<E,K>,K>
	extends
		Iterable<E>
{
	/**
	 * Return the number of elements included in the clump.
	 * 
	 * @return Clump size.
	 * 
	 */
	public int size();
	
	
	/**
	 * Return true iff <code>key</code> is a key to a feature in the clump,
	 * using the the feature definition <code>setterFeature</code>.
	 * 
	 */
	public boolean	sameKey(
		Feature<E,K>	setterFeature,
						K key
	);
	
	
	/**
	 * Return true iff <code>element</code> is a feature in the clump,
	 * using the the feature definition <code>setterFeature</code>.
	 * 
	 */
	public boolean	sameFeature(
		Feature<E,K>	setterFeature,
						E element
	);
	
	
	/**
	 * Returns the code setterFeature gives for this clump. ClumpList takes it from its first
	 * element.
	 */
	public int	featureCode( Feature<E,K> setterFeature );
	
	
	/**
	 * Try to add <code>element</code> to the clump.  Return null
	 * if <code>element</code> is already an element of the clump;
	 * otherwise return the updated clump, which may be "this" or a new
	 * clump with a different internal structure.
	 * 
	 * @param element  The element added to the clump.
	 * 
	 * @return The updated clump, or null if <code>element</code> is already
	 * in the clump.
	 * 
	 */
	public Clump<E,K> attach( E element );
	
	
	/**
	 * Try to remove <code>element</code> from the clump.  Return
	 * null if <code>element</code> is not in the clump;
	 * otherwise return the updated clump, which may be "this" or a
	 * different clump for the remaining elements.
	 * 
	 * @param element  The element to remove.
	 * 
	 * @return The updated clump, or null if <code>element</code> is not
	 * in the clump.
	 * 
	 */
	public Clump<E,K> detach( E element );

	/**
	 * Make <code>element</code> a feature of the clump, updating a feature
	 * for the element if it already exists, or adding the element as a new
	 * feature if it does not.
	 * 
	 * @param element  The element to add or update in the clump.
	 * 
	 * @return Null if a clump element was updated, or the new clump from
	 * attaching <code>element</code> to the clump.
	 * 
	 */
	public Clump<E,K> update( E element );
	
	
	/**
	 * Return the iterator for the clump.
	 * 
	 */
	public Iterator<E> iterator();
	
	
	/**
	 * Append a printable representation of the Clump to "StringBuilder", with
	 * each new line indented by "indent".
	 * 
	 * @param builder The StringBuilder containing the clump display.
	 * @param indent The string specifying the indent prefixing each new line.
	 */
	public void display( StringBuilder builder, String indent );
}
