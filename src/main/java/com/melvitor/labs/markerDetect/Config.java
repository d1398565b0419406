package com.melvitor.labs.markerDetect;

/**
 * Configuration Class to manage various parameters
 * 
 */
public class Config {

  /**
   * Minimum size for unconnected holes
   */
  public static int MIN_HOLE_SIZE = 10;

  /**
   * Maximum Variance of gray values for undecided areas in marker
   */
  public static double MAX_HOLE_VARIANCE = 0.01;

  /**
   * Frame Information for cropping Markers
   */
  public static boolean MARKER_TRACKING_ENABLED = true;

  /**
   * Additional Border for image cropping oldCorner = newCorner +- this border
   */
  public static double CROPPING_OFFSET = 0.25;

  /**
   * Corner Filtering
   */
  public static boolean CORNER_FILTERING_ENABLED = false;

  /**
   * Weight of old corner positions
   */
  public static double OLDCORNER_WEIGHT = 0.85;

  /**
   * Absolute threshold for filtering
   */
  public static double FILTERING_MOTION_THRESHOLD = 0.015;

  /**
   * Camera stabilization
   */
  public static boolean CAMERA_STABILIZATION_ENABLED = true;

  /**
   * threshold for change of camera position, relative to the length of the
   * previous translation
   */
  public static double CAMERA_STABILIZATION_THRESHOLD_T = 0.05;

  /**
   * threshold for change of camera angles in radians
   */
  public static double CAMERA_STABILIZATION_THRESHOLD_ANGLES = Math.PI / 100;

  /**
   * weight for old camera position
   */
  public static double CAMERA_STABILIZATION_WEIGHT_OLD_T = 0.8;

  /**
   * weight for prior angles
   */
  public static double CAMERA_STABILIZATION_WEIGHT_OLD_ANGLES = 0.8;

  /**
   * Default threshold
   */
  public static int DEFAULT_THRESHOLD = 120;

  /**
   * Window size for the user threshold
   */
  public static int USER_THRESHOLD_WINDOW_SIZE = 51;

  /**
   * Adaptive threshold detection
   */
  public static boolean ADAPTIVE_THRESHOLD_ENABLED = false;

  /**
   * Adaptive threshold offset
   */
  public static double ADAPTIVE_THRESHOLD_OFFSET = 0.2;
}
