/*
 * Declares ResolutionConstants as a class with no members.
 */
package com.video.master.function.edit.event

class ResolutionConstants
