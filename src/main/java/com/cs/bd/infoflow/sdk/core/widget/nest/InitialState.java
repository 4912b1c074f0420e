package com.cs.bd.infoflow.sdk.core.widget.nest;

/** The state a NestedRecyclerView starts in: every event goes to the view's own handling. */
class InitialState extends NestedRecyclerView.ViewState {
    InitialState() {
        super("InitialState");
    }
}
