/*
 * Holds the image size and intrinsic matrix K, and derives the vertical field of view from them.
 */
package com.melvitor.labs.markerDetect;

public class CameraParams {

  int width;
  int height;

  /**
   * Intrinsic camera parameters
   */
  private double[][] K;

  public CameraParams(int width, int height, double[][] K) {
    this.width = width;
    this.height = height;
    this.K = K;
  }

  public void setIntrinsicParams(double[][] K) {
    this.K = K;
  }

  public double[][] getIntrinsicParams() {
    return K;
  }

  /**
   * Vertical field of view in degrees.
   */
  public double getVerticalFOV() {
    // Uses K[0][0] as the focal length in pixels: height 480 with K[0][0] 240 gives 2·atan(1) =
    // π/2, which the next line turns into 90 degrees.
    double fov = 2 * Math.atan(height / (2 * K[0][0]));
    return 180 * (fov) / Math.PI;
  }

}
