// Stand-in for the maker's diagnostics library (app.sdk.diagnostics), which no registry serves and of which the project holds no source.
package app.sdk.diagnostics.core.shell;

/** Base of the results that shell commands parse from their output. */
public class CommandResult {
}
