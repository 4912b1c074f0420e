/*
 * Declares an empty class with no members, state or behaviour.
 */
package com.video.master.abtest.model

class EmptyHolder
