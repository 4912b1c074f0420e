/*
 * Declares an interface with no members.
 */
package com.video.master.gpuimage.filter.older

interface OldFilterListener
