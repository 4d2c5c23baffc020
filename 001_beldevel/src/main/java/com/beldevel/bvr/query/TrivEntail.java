package com.beldevel.bvr.query;

import com.beldevel.bvr.BaseException;
import com.beldevel.bvr.Fact;
import com.beldevel.bvr.thing.Asset;
import com.beldevel.bvr.thing.Thing;
import com.beldevel.bvr.thing.ThingObserver;
import com.beldevel.bvr.util.FactSet;

import java.util.ArrayList;

/**
 * An object that manages the trivial entailments.
 * This accumulates all assets into an ABox of the form:
 * s rdf:type rdfs:Resource .
 * s owl:sameAs s .
 */
public class TrivEntail implements ThingObserver {
  
  /** <code>true</code> once the fact set and assets have been supplied */
  private boolean initialized = false;
  
  /** where the trivial entailments are stored */
  private FactSet factSet = null;
  
  /**
   * A list of things to write the trivial entialments for so they can
   * be written when initialization is complete.
   */
  private ArrayList<Asset> pending = null;
  
  /** the rdf:type asset */
  private Asset rdfType = null;
  
  /** The rdfs:Resource asset */
  private Asset rdfsResource = null;
  
  /** The owl:sameAs asset */
  private Asset owlSameAs = null;
  
  /** The observer that calls are passed on to */
  private ThingObserver observer = null;
  
  /**
   * Initialize the trivial entailments and write those that are pending.
   * @param factSet the trivial entailments
   * @param rdfType the rdf:type asset
   * @param rdfsResource the rdfs:Resource asset
   * @param owlSameAs the owl:sameAs asset
   */
  public void initialize(FactSet factSet, Asset rdfType, Asset rdfsResource, Asset owlSameAs) {
    // The fields are set before the pending list is drained, so queued assets get the same two
    // facts as later ones: "a rdf:type rdfs:Resource" and "a owl:sameAs a".
    this.factSet = factSet;
    this.rdfType = rdfType;
    this.rdfsResource = rdfsResource;
    this.owlSameAs = owlSameAs;
    // Set before draining, so later initialize(thing) calls write their facts straight away
    // instead of queueing.
    initialized = true;
    if (pending != null) {
      for (Asset a : pending) {
        factSet.add(new Fact(a, rdfType, rdfsResource));
        factSet.add(new Fact(a, owlSameAs, a));
      }
      // Dropping the list means each queued asset is written only once.
      pending = null;
    }
  }
  
  public FactSet getFactSet() {
    return factSet;
  }
 
  /** Clears the cached things */
  public void clear() {
    // Returns to the queueing state, so assets seen before the next initialize are held in
    // pending. The observer chain is kept.
    factSet = null; 
    rdfType = null;
    rdfsResource = null;
    owlSameAs = null;    
    initialized = false;
    pending = null;
  }
  
  @Override
  public Thing get(int index) {
    if (observer != null) {
      return observer.get(index);
    }
    return null;
  }

  @Override
  public Thing get(Thing things) {
    if (observer != null) {
      return observer.get(things);
    }
    return null;   
  }

  @Override
  public <T extends Thing> T initialize(T thing)throws BaseException {
    // A thing with no asset adds no facts, but it is still passed on to the observer.
    Asset a = thing.toAsset();
    if (a != null) {
      if (initialized) {
        factSet.add(new Fact(a, rdfType, rdfsResource));
        factSet.add(new Fact(a, owlSameAs, a));
      }
      else {
        // The list is created lazily, so null means nothing is queued.
        if (pending == null) {
          pending = new ArrayList<Asset>();
        }
        pending.add(a);
      }
    }
    if (observer != null) {
      // The observer's result is returned in place of the thing passed in.
      return observer.initialize(thing);
    }    
    return thing;
  }

  @Override
  public void register(ThingObserver observer) {
    // The first observer is held directly. Later ones are handed to it to register, which forms a
    // chain.
    if (observer == null) return;
    if (this.observer == null) {
      this.observer = observer;
    }
    else {
      this.observer.register(observer);
    }
  }

}
