/*
 * Thread subclass with no members of its own, so it behaves exactly like Thread.
 */
package com.video.master.media2;

public class MediaWorkerThread extends Thread{

}
