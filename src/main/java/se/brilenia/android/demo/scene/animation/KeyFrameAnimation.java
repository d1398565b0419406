package se.brilenia.android.demo.scene.animation;

/** An animation of a Spatial, as AnimationListener reports it. */
public class KeyFrameAnimation
{
}
