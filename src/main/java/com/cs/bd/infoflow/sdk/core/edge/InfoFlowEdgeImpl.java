package com.cs.bd.infoflow.sdk.core.edge;

/** The edge that belongs to the info flow itself; it keeps the base behaviour under its own tag. */
class InfoFlowEdgeImpl extends Edge.EdgeImpl {
    InfoFlowEdgeImpl() {
        super("InfoFlowEdge");
    }
}
