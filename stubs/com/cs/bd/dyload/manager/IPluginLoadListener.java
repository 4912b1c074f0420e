// Stand-in for the maker's dynamic plugin loader (com.cs.bd.dyload core and manager), which no registry serves and of which the project holds no source.
package com.cs.bd.dyload.manager;

/** Told how loading the plugins goes. */
public interface IPluginLoadListener {
    void onAutoLoadPluginsStart();

    void onAutoLoadPluginsFinish();

    void onPluginLoadStart(String pkgName);

    void onPluginLoadSuccess(String pkgName);

    void onPluginLoadFailed(String pkgName, int errorCode, String inpath);

    void onSdcardPluginFileError(String pkgName, int errorCode, String inpath);
}
