// Stand-in for the maker's dynamic plugin loader (com.cs.bd.dyload core and manager), which no registry serves and of which the project holds no source.
package com.cs.bd.dyload.manager;

/** Told before a plugin is loaded again (after an update). */
public interface IPluginReloadListener {
    void beforeReloadPlugin(String pkgName);
}
