package se.brilenia.android.demo.scene.animation;

import se.brilenia.android.demo.scene.Spatial;

/**
 * Receives the finished animation together with the Spatial it ran on.
 */
public interface AnimationListener
{
	/**
	 * Called when an animation ends.
	 */
	public void onAnimationEnd(KeyFrameAnimation animation, Spatial source);
}
