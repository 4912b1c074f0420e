// Stand-in for the maker's diagnostics library (app.sdk.diagnostics), of which the first commit holds no file.
package app.sdk.diagnostics.core.shell;

/** Base of the results that shell commands parse from their output. */
public class CommandResult {
}
