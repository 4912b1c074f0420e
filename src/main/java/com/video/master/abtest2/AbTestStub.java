/*
 * Declares an empty public class with no fields or methods.
 */
package com.video.master.abtest2;

public class AbTestStub {
}
