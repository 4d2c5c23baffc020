/*
 * Tracks the namespace in effect while nested elements are entered and left. Call declare on
 * entering an element, with its namespace or null, and undeclare on leaving it, so the two calls
 * must pair. An element without a namespace only raises the depth of the current declaration, and
 * undeclare returns a namespace only when the element that declared it closes.
 */
package com.beldevel.bvr.compile;

import com.beldevel.bvr.util.BaseStack;

public class BaseNamespaceHandler {
    public static class BaseNamespaceDeclaration {
        public String namespace;

        /**
         * Counts the elements without their own namespace that are still open inside this
         * declaration's element.
         */
        public int depth = 0;

        public BaseNamespaceDeclaration( String value) {
            this.namespace = value;
        }
    }

    protected BaseStack<BaseNamespaceDeclaration> stack = new BaseStack<BaseNamespaceDeclaration>( );
    protected BaseNamespaceDeclaration currentDeclaration = null;

    public String current() {
        if (this.currentDeclaration != null) {
            return this.currentDeclaration.namespace;
        }

        return null;
    }

    public void declare(String namespace) {

        if (namespace != null) {
            this.currentDeclaration = new BaseNamespaceDeclaration(namespace);

            this.stack.push(this.currentDeclaration);
        } else if (this.currentDeclaration != null) {
            // Nested element without its own namespace
            ++this.currentDeclaration.depth;
        }
    }

    public String undeclare() {

        if (this.currentDeclaration == null) {
            return null;
        } else if (this.currentDeclaration.depth == 0) {
            String namespace = this.currentDeclaration.namespace;

            this.stack.pop( );
            this.currentDeclaration = this.stack.top( );

            return namespace;
        } else {
            --this.currentDeclaration.depth;

            return null;
        }
    }
}
