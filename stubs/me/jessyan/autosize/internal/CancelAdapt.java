// Stand-in for AndroidAutoSize (me.jessyan:autosize, not served by the registry): the marker that
// an activity or fragment keeps the system density instead of the adapted one.
package me.jessyan.autosize.internal;

public interface CancelAdapt {
}
