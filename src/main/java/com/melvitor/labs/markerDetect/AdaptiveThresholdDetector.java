/*
 * Computes a grey threshold for one marker by averaging source luminance over the pixels in its
 * bounding box that carry its label, then scaling that mean down by the configured offset.
 */
package com.melvitor.labs.markerDetect;

public class AdaptiveThresholdDetector {
  private byte[] srcImg;
  private int[][] labeledImg;
  private Marker marker;

  public AdaptiveThresholdDetector(byte[] srcImg, int[][] labeledImg,
      Marker marker) {
    this.srcImg = srcImg;
    this.labeledImg = labeledImg;
    this.marker = marker;
  }

  /**
   * Mean luminance of the marker's pixels, lowered by the adaptive threshold
   * offset.
   */
  public int detectThreshold() {
    int countLum = 0;
    int markerId = marker.id;
    int imgWidth = labeledImg[0].length;
    for (int y = marker.props[1]; y <= marker.props[3]; y++) {
      for (int x = marker.props[0]; x <= marker.props[2]; x++) {
        if (labeledImg[y][x] == markerId) {
          // The & 0xff mask reads the signed byte as 0..255; the flat image is indexed row by row
          // using the label grid's width.
          int lum = srcImg[y * imgWidth + x] & 0xff;
          countLum += lum;
        }
      }
    }
    // Integer division by props[4]: a sum of 12000 with props[4] of 100 gives 120, and an offset
    // of 0.2 turns that into 96.
    countLum = countLum / marker.props[4];
    return (int) ((1 - Config.ADAPTIVE_THRESHOLD_OFFSET) * countLum);
  }

}
