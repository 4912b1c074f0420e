/*
 * Empty class with no members or behavior.
 */
package com.video.master.policy.holder;

public class PolicyPlaceholder {
}
