package com.beldevel.bvr.rete;

import com.beldevel.bvr.Token;
import com.beldevel.bvr.thing.Thing;
import com.beldevel.bvr.util.EntityName;
import com.beldevel.bvr.util.Visitor;

/**
 * Implements a leaf vertex on the abstract syntax tree which is a long structured name, based upon the ArrayTokenFeature facade
 */
public class LargeReteVar extends ReteVar {

    private String path = "";

    public LargeReteVar(String path) {
        // A null path is normalised to empty so that getPath and extend never see null.
        this.path = path == null ? "" : path;
    }

    @Override
    public ReteVar extend(String extension) {
        // The extension is appended with no separator, so the caller must supply any that the path
        // needs.
        return new LargeReteVar(path + extension);
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public Thing getValue(Token t) {
        return ArrayTokenFeature.find(t, path);
    }

    @Override
    public void queryEvalTraversal(Visitor<EntityName> subEntityNameVisitor) {
        // Left blank deliberately
    }
}
