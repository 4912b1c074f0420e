// Stand-in for the maker's dynamic plugin loader (com.cs.bd.dyload core and manager), of which the first commit holds no file.
package com.cs.bd.dyload.manager;

/** Told before a plugin is loaded again (after an update). */
public interface IPluginReloadListener {
    void beforeReloadPlugin(String pkgName);
}
