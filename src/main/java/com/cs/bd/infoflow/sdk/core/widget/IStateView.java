/*
 * Contract for a view that reports and accepts one of three states; EMPTY always reports IDLE and
 * ignores setState.
 */
package com.cs.bd.infoflow.sdk.core.widget;

public interface IStateView {
    IStateView EMPTY = new IStateView() {
        @Override
        public State getState() {
            return State.IDLE;
        }

        @Override
        public void setState(State state) {

        }
    };

    State getState();

    void setState(State state);

    enum State {
        IDLE, TIP, ANIM
    }

}
