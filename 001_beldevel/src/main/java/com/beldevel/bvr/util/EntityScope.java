package com.beldevel.bvr.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * A scope of named entities, possibly nested in a parent scope and
 * containing subscopes.
 *
 * @param <T> The type of the entities in this scope.
 */
public class EntityScope<T extends Entity> implements Iterable<T> {
    /** The entities declared in this scope. */
    private List<T> entities = new ArrayList<T>();
    
    /** If this scope has a nonempty set of entities then a map guaranteed to have entities
     * under all the names found by searching from the entities of this scope upward, through its
     * parent scope.
     */
    protected Map<EntityName, T> map = null;
    
    /** The scope that contains this one. */
    protected EntityScope<T> parent = null;
    
    /** The subscopes of this one. */
    private List<EntityScope<T>> children = null;
    
    /** If this scope has been indexed, then this flag is set. */
    private boolean areEntitiesIndexed = false;
    
    
    /**
     * Construct empty topmost scope.
     */
    public EntityScope() { }
    
    /**
     * Construct scope embedded in another
     * @param parent the containing scope
     * @throws ConcurrentModificationException When attempting to create a scope after the parent
     *  scope has been used (and indexed) to find entities of that scope.
     */
    public EntityScope(EntityScope<T> parent) throws ConcurrentModificationException {
        // Indexing covers the whole tree at once, so a subscope added afterwards would never be
        // indexed.
        this.parent = parent;
        if (parent != null) {
            if (parent.areEntitiesIndexed)
                throw new ConcurrentModificationException("Attempt to modify a scope after calling find");
            if (parent.children == null) parent.children = new ArrayList<EntityScope<T>>();
            parent.children.add(this);
        }
    }
    
    /**
     * Add an entity to this scope. 
     * 
     * @param entity to be added
     * @throws ConcurrentModificationException When attempting to add an element after the scope has
     *   been used (and indexed) to find entities.
     */
    public void add(T entity) throws ConcurrentModificationException {
        // Maps are built once, by the first find, and an entity added later would never reach
        // them.
        if (areEntitiesIndexed)
            throw new ConcurrentModificationException("Attempt to modify a scope after calling find");
        entities.add(entity);
    }
    
    /**
     * Replace a declaration in this scope with a new one.
     * Unlike add, this updates the maps directly, so it may be used
     * after the scope has been indexed.
     * 
     * @param oldEntity the entity to be redefined
     * @param newEntity the new entitiy to replace it
     */
    public void redefine(T oldEntity, T newEntity) {
        EntityName oldName = oldEntity.getEntityName();
        EntityName newName = newEntity.getEntityName();
        
        // The old name is also removed from every subscope's map, including a subscope's own
        // declaration of it. Find from any subscope then walks up to the new entity here.
        removeFromMaps(oldName);
        entities.add(0, newEntity);
        if (map == null) map = new HashMap<EntityName, T>();
        map.put(newName, newEntity);
    }

    /**
     * Remove the entry in the scope structure's maps by name
     * 
     * @param name the entity name to be removed.
     */
    private void removeFromMaps(EntityName name) {
        if (name == null) return;
        
        if (map != null) map.remove(name);
        
        if (children != null)
        for (EntityScope<T> subScope: children)
            subScope.removeFromMaps(name);
    }
   
    /**
     * Locate the entity associated with a name.
     * @param name of entity to find
     * @return entity in scope or null
     */
    public T find(EntityName name) {
        if (name == null) return null;
        // The first find indexes the entire tree from the topmost scope. After that, add and new
        // subscopes are refused.
        if (!areEntitiesIndexed) makeIndex();
        // The walk goes outward from this scope, and the nearest map holding the name wins.
        for (EntityScope<T> scp = this; scp != null; scp = scp.parent)
            if (scp.map != null) {
                Entity entity = scp.map.get(name);
                if (entity != null) return (T)entity;
            }
        return null;
    }
    
    /**
     * Index the whole scope tree, starting from the topmost scope.
     */
    private void makeIndex() {
        if (areEntitiesIndexed) return;
        EntityScope<T> top = this;
        while (top.parent != null) top = top.parent;
        // Indexing starts at the top so that enclosing maps are complete before subscopes check
        // them for hidden names.
        top.index();
    }
    
    /**
     * Add this one's entities and all subscopes' entities to my scope's map
     */
    private void index() {
        // A name already mapped here or in any enclosing scope is not mapped again. The first
        // declaration in a scope, and any declaration in an enclosing scope, thus take precedence
        // over later or nested ones of the same name.
        for (T e: entities) {
            EntityName name = e.getEntityName();
            boolean hides = false;
            for (EntityScope<T> scp = this; scp != null; scp = scp.parent)
                if (scp.map != null && scp.map.get(name) != null) { hides = true; break; }
            if (!hides) {
                if (map == null) {
                    map = new HashMap<com.beldevel.bvr.util.EntityName, T>();
                }
                map.put(name, e);
            }
        }

        if (children != null)
        for (EntityScope<T> scp: children) 
            scp.index();
        // Each scope sets its own flag as it is indexed, so every scope in the tree is marked
        // after the top-level call.
        areEntitiesIndexed = true;
    }

    /**
     * @return the names of all entities available in this scope
     */
    public Collection<EntityName> getNames() {
        // After indexing this is a live view of this scope's own map, without names found only in
        // enclosing scopes. Before indexing it is a fresh set of the declared names.
        if (areEntitiesIndexed) {
            if (map != null) return map.keySet();
            return Collections.emptySet();
        } 
        
        Set<EntityName> names = new HashSet<EntityName>();
        for (Entity e: entities)
            names.add(e.getEntityName());
        return names;
    }
    
    /**
     * @return the named entities available in this scope, sorted by their natural ordering.
     *  
     *  @see java.util.SortedSet
     */
    public Collection<T> getSortedEntities() {
        // A TreeSet needs T to be Comparable, and entities that compare equal collapse into one.
        Set<T> result = new TreeSet<T>();
        if (areEntitiesIndexed) {
            if (map != null)
            for (EntityName nm : map.keySet())
                result.add(map.get(nm));
            return result;
        } 
        
        for (T e: entities) result.add(e);
        return result;
    }
    
    /**
     * @return the elements directly declared in this scope, and not in any enclosed subscope.
     */
    public Collection<T> getEntities() {
        List<T> es = new ArrayList<T>();
        Iterator<T> it = entities.iterator();
        while (it.hasNext()) {
            T e = it.next();
            es.add(e);
        }
        
        return entities;
    }

    /**
     * @return the number of entities declared here, not counting subscopes.
     */
    public int size() {
        return entities.size();
    }
    
    /**
     * Invoke this visitor on all entities in this scope and its subscopes, starting
     * at this scope itself, traversing to the subscopes in arbitrary order.
     * 
     * @param visitor the visitor invoked on each entity
     * @return true if the traversal completed normally, false if it was interrupted.
     */
    public boolean traverse(ScopeVisitor<T> visitor) {
        // Traversal is preorder and depth first, and the first visit returning false stops the
        // whole traversal.
        for (T entity: entities) 
            if (!visitor.visit(entity, this))
                return false;
        
        if (children != null) {
            for (EntityScope<T> sub: children)
                if (!sub.traverse(visitor))
                    return false;
        }    
        
        return true;
    }
    
    /**
     * Traverse over all declared entities in all nested scopes
     */
    public Iterator<T> iterator() {
        final List<T> allEntities = new ArrayList<T>();
        
        this.traverse(new ScopeVisitor<T>() {
            public boolean visit(T entity, EntityScope<T> scope) {
                allEntities.add(entity);
                return true;
            }
        });
        
        return allEntities.iterator();
    }

    
    /**
     * @return the groups of entities indexed under the same name in more than one scope
     */
    public List<List<T>> getParallelEntities() {
        // Given the hiding rule in index, a name appears in more than one map only when declared
        // in scopes that do not enclose one another.
        Map<EntityName, List<T>> scopeMap = new HashMap<EntityName, List<T>>();
        mapAllEntities(scopeMap);
        
        List<List<T>> result = new ArrayList<List<T>>();
        for (List<T> entities : scopeMap.values()) {
            if (entities.size() > 1) result.add(entities);
        }
        
        return result;
    }
    
    /**
     * Add all map names and corresponding entities in this scope to a collection that comes in.
     */
    public void mapAllEntities(Map<EntityName, List<T>> map) {
        if (map == null) return;

        // Only index maps are read and nothing triggers indexing, so before the first find this
        // adds nothing.
        if (this.map != null) {
            for (EntityName nm : this.map.keySet()) {
                T e = this.map.get(nm);
                List<T> entities = map.get(nm);
                if (entities == null) {
                    entities = new ArrayList<T>();
                    map.put(nm, entities);
                }
                entities.add(e);
            }
        }
        
        if (children != null) {
            for (EntityScope<T> sub : children) {
                sub.mapAllEntities(map);
            }
        }
    }
    
    /**
     * @param inputMap each key is a name whose value is an entity consumed by this scope.
     * @param outputMap each key is a name whose value is an entity defined by this scope.
     * @param internalMap each key is a name whose value is an entity defined by this scope but
     *   not an output.
     */
    public void mapInputsAndOutputs(final Map<EntityName, T> inputMap, final Map<EntityName, T> outputMap, final Map<EntityName, T> internalMap) {
        if (!areEntitiesIndexed) makeIndex();
        
        class InputsAndOutputs implements ScopeVisitor<T> {
            public boolean visit(T entity, EntityScope<T> parent) {
                EntityName name = entity.getEntityName();
                boolean resolved = false;
                // Walking outward from the declaring scope, resolved turns true on reaching this
                // scope. A name mapped before that is internal, in this scope's own map it is an
                // output, and beyond it an input. Each result map keeps only the first entity
                // recorded per name.
                for (EntityScope<T> scp = parent; scp != null; scp = scp.parent) {
                    if (scp == EntityScope.this) resolved = true;
                    if (scp.map != null) {
                        T e = scp.map.get(name);
                        if (e != null) {
                            if (resolved) {
                                if (scp == EntityScope.this) {   // then output
                                    if (outputMap != null && !outputMap.containsKey(name)) {
                                        outputMap.put(name, e);
                                        return true;
                                    }
                                 } else {    // they are input for this scope.
                                    if (inputMap != null && !inputMap.containsKey(name)) {
                                        inputMap.put(name, e);
                                        return true;
                                    }
                                 }
                            } else {           // it is internal to this scope
                                if (internalMap != null && !internalMap.containsKey(name)) {
                                    internalMap.put(name, e);
                                    return true;
                                }
                            }
                        }
                    }
                }

                return true;
            }  
        }
        
        this.traverse(new InputsAndOutputs());   // do traversal
    }
    
    /**
     * For display purposes
     */
    public String toString() {
        StringBuilder sb = new StringBuilder("Scope");
        String prefix = "  ";
        display(sb, prefix);
        int len = sb.length();
        // Drops the trailing newline left by display.
        if (sb.charAt(len-1) == '\n') sb.delete(len-1, len);
        return sb.toString();
    }

    /**
     * Display in this format:
     * names in entities ...
     * {mapKey -> mapValue\n}
     * for subscopes:
     * <code> [prefix]Subscope
     *        [string of spaces]{children's displays}
     * @param sb the builder to append to
     * @param prefix the indentation for this scope's lines
     */
    public void display(StringBuilder sb, String prefix) {
        for (Entity e : entities) sb.append(' ').append(e.getEntityName());
        sb.append('\n');
        if (map != null)
            for (EntityName key : map.keySet()) {
                Entity e = map.get(key);
                sb.append(prefix).append(key).append(" -> ").append(e).append('\n');
            }
        
        if (children != null) {
            String subPrefix = prefix + "  ";
            for (EntityScope<T> scp : children) {
                sb.append(prefix).append("Subscope");
                scp.display(sb, subPrefix);
            }
        }
        
    }
}
