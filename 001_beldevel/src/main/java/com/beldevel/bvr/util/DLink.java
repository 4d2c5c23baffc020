package com.beldevel.bvr.util;

/**
 * A link in a circular doubly-linked list.
 */
public class DLink<T> {
    /** The link to the next Link in the doubly-linked list. */
    protected DLink<T> next;

    /** The link to the previous Link in the doubly-linked list. */
    protected DLink<T> previous;

    /** The object value for this Link in the doubly-linked list. */
    protected T object;

    /**
     * Construct a link specifying its neighbours in the list.
     * A null neighbour is replaced by this link itself.
     * 
     * @param next
     *        the next link in the list.
     * @param previous
     *        the previous link in the list.
     * @param object
     *        the object stored in this link.
     */
    public DLink(DLink<T> next, DLink<T> previous, T object) {
        // A null neighbour becomes this link, so with both null the link forms a one-element
        // circular list. The neighbours' own links are not updated here.
        this.next = next != null ? next : this;
        this.previous = previous != null ? previous : this;
        this.object = object;
    }

    /**
     * Construct linked with a specified link, inserted before it.
     * 
     * @param link
     *        the list of which this will be a part, or null for a new list.
     * @param object
     *        the object stored in this link.
     */
    public DLink(DLink<T> link, T object) {
        if (link == null) {
            this.next = this;
            this.previous = this;
        } else {
            this.next = link;
            // previous must be read from link before the two splices below overwrite
            // link.previous.
            this.previous = link.previous;
            previous.next = this;
            next.previous = this;
        }
        this.object = object;
    }

    /**
     * @return the object associated with this Link.
     */
    public T get() {
        return object;
    }

    /**
     * @return the next Link in the Link list.
     */
    public DLink<T> getNext() {
        return next;
    }

    /**
     * @return the previous Link in the Link list.
     */
    public DLink<T> getPrevious() {
        return previous;
    }

    /**
     * Remove this link from the list.
     * 
     * @return the link that is removed.
     */
    public DLink<T> remove() {
        previous.next = next;
        next.previous = previous;
        // The removed link is left as a one-element list, so removing or moving it again is
        // harmless.
        previous = this;
        next = this;
        return this;
    }

    /**
     * Remove the next link from the list.
     * 
     * @return the link that is removed.
     */
    public DLink<T> removeNext() {
        // On a one-element list the removed link is this link itself, and it stays self-linked.
        DLink<T> removed = next;
        next = next.next;
        next.previous = this;
        removed.previous = removed;
        removed.next = removed;
        return removed;
    }

    /**
     * Move this link out of its list and insert it before the specified link.
     * 
     * @param newNext
     *        the link that will become the next object
     */
    public void move(DLink<T> newNext) {
        // Unlinking comes first, so newNext.previous is read only after this link is out of the
        // list.
        previous.next = this.next;
        this.next.previous = previous;
        this.next = newNext;
        previous = newNext.previous;
        previous.next = this;
        this.next.previous = this;
    }

    /**
     * @return an indication of what this list includes.
     */
    public String toString() {
        StringBuilder name = new StringBuilder("Doubly-linked list: " + object);
        int length = 0;
        for (DLink<T> e = this.next; e != this; e = e.next) {
            name.append("\n-> " + e.object);
            // Output is capped at 32 following links, and a trailing "..." marks that more remain.
            if (++length < 32)
                continue;
            if (e.next != this)
                name.append("\n->...");
            break;
        }

        return name.toString();
    }

}
