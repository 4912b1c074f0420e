package com.cs.bd.infoflow.sdk.core.provider;

/** Tells where a class was packed. */
public class ClassInspector {
    private final Class<?> cls;

    private ClassInspector(Class<?> cls) {
        this.cls = cls;
    }

    public static ClassInspector get(Class<?> cls) {
        return new ClassInspector(cls);
    }

    /** True when the class sits in the maker's own packages (com.cs.*). */
    public boolean isCsPackage() {
        return cls.getName().startsWith("com.cs.");
    }
}
