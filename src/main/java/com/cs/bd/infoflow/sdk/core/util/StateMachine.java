package com.cs.bd.infoflow.sdk.core.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds one current state out of a set of state classes. Each class is made once (no-argument
 * constructor) and handed to the creation callback; moving to a state leaves the current one.
 */
public class StateMachine<S extends StateMachine.BaseState> {
    private final Map<Class<?>, S> states = new HashMap<>();
    private final Callback2<S> onCreate;
    private S current;

    public StateMachine(Class<? extends S> initial, Callback2<S> onCreate) {
        this.onCreate = onCreate;
        get(initial, null);
    }

    public S getCurrent() {
        return current;
    }

    /** Moves to the state of that class, handing it extra, and returns it. */
    public <T extends S> S get(Class<T> cls, Object extra) {
        S state = states.get(cls);
        if (state == null) {
            try {
                java.lang.reflect.Constructor<T> constructor = cls.getDeclaredConstructor();
                constructor.setAccessible(true);
                state = constructor.newInstance();
            } catch (Exception e) {
                throw new IllegalStateException("Cannot make state " + cls.getName(), e);
            }
            ListenerUtil.invoke(onCreate, state);
            states.put(cls, state);
        }
        if (current != null && current != state) {
            current.onExit();
        }
        current = state;
        state.onEnter(extra);
        return state;
    }

    /** A state: told when it is entered (with the mover's extra) and left. */
    public abstract static class BaseState {
        public void onEnter(Object extra) {
        }

        public void onExit() {
        }
    }
}
