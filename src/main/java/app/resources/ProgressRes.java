/*
 * Holds the single compile-time int constant gamesdk_progress.
 */
package app.resources;

public final class ProgressRes {
  public static final int gamesdk_progress=2131231791;
}
