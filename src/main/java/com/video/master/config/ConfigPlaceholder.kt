/*
 * Declares an empty class with no members, state or behaviour.
 */
package com.video.master.config

class ConfigPlaceholder
