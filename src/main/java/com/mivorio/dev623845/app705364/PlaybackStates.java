/*
 * Holds an enum naming the four states playback can be in.
 */
package com.mivorio.dev623845.app705364;

public final class PlaybackStates {

	enum PlaybackState {
		Stopped,
		Preparing,
		Playing,
		Paused
	}
}
