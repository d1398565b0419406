package com.melvitor.labs.markerDetect;

/**
 * 
 * Class to calulate all 3d geometry related computations
 * 
 */
public class Geometry3D {

  /**
   * 2d coordinates of the marker corners in the image:
   * 
   * <pre>
   * 0	1
   * 3	2
   * </pre>
   * 
   */
  private double[][] pointsCamera;

  /**
   * coors are assumed to be (X,Y,0), since they are planar points
   * 
   * <pre>
   * 0	1
   * 3	2
   * </pre>
   * 
   */
  private double[][] pointsWorld;

  /**
   * Index: Row, Col
   * 
   * <pre>
   * h11 h12 h13
   * h21 h22 h23
   * h31 h32 h33
   * </pre>
   */
  private double[][] homography;

  /**
   * Index: Row, Col
   * 
   * <pre>
   * h11 h12 h13
   * h21 h22 h23
   * h31 h32 h33
   * </pre>
   */
  private double[][] rotation;

  /**
   * Filled together with rotation by calcRT; null means not yet computed, and the getters compute
   * both on first use.
   */
  private double[] translation;

  private double[][] projectedWorld;

  private CameraParams camParams;

  /**
   * @param pointsWorld
   *          coords of marker in world coordinate system
   * @param pointsCamera
   *          coords of marker in image/camera coordinate system
   * @param camParams
   *          camera parameters
   */
  public Geometry3D(double[][] pointsWorld, double[][] pointsCamera,
      CameraParams camParams) {
    this.pointsCamera = pointsCamera;
    this.pointsWorld = pointsWorld;
    this.camParams = camParams;
  }

  public double[][] getHomography() {
    if (homography == null) {
      calcHomography();
    }
    return homography;
  }

  public double[] getTranslation() {
    if (translation == null) {
      calcRT();
    }
    return translation;
  }

  public double[][] getRotation() {
    if (rotation == null) {
      calcRT();
    }
    return rotation;
  }

  /**
   * Projection of markers / reverse proeojection
   */
  public double[][] getMarkerProjections() {
    int numPoints = pointsWorld.length;
    // Allocated once and refilled on every call, so a previously returned array is overwritten.
    if (projectedWorld == null) {
      projectedWorld = new double[numPoints][2];
    }
    /*
     * Project points in world coordinates to uv coordinates in image
     * 
     * worldcoordinates of marker are X,Y,0/
     */
    for (int i = 0; i < numPoints; i++) {
      double[] temp = new double[3];
      temp[2] = 0;
      for (int j = 0; j < 2; j++) {
        temp[j] = pointsWorld[i][j];
      }
      temp = ImageUtils.multiplyMatrix(getRotation(), temp);
      temp = ImageUtils.addVector(temp, getTranslation());
      temp = ImageUtils.multiplyMatrix(camParams.getIntrinsicParams(), temp);
      // Division by depth: a point on the camera plane gives an infinite or NaN coordinate.
      projectedWorld[i][0] = temp[0] / temp[2];
      projectedWorld[i][1] = temp[1] / temp[2];
    }
    return projectedWorld;
  }

  /**
   * 
   * Calc Homography matrix using the linear method
   * 
   */
  private void calcHomography() {
    // Two rows per correspondence, so four corners give an 8x9 system whose null vector is H up to
    // scale. The rows express world (u,v) from image (x,y), so H maps image to world, which is why
    // calcRT inverts it.
    double[][] coeffMatrix = new double[pointsCamera.length * 2][9];
    /*
     * extracting coordinates x,y from image points (uv-coordinate-system) and
     * X,Y from world coordinate system
     */
    int rowPos = 0;
    for (int c = 0; c < pointsCamera.length; c++) {
      double[] cCam = pointsCamera[c];
      double[] cWorld = pointsWorld[c];
      // extract two constraints for every marker
      coeffMatrix[rowPos++] = getFirstPointRowForCoeffMatrix(cCam[0], cCam[1],
          cWorld[0], cWorld[1]);
      coeffMatrix[rowPos++] = getSecondPointRowForCoeffMatrix(cCam[0], cCam[1],
          cWorld[0], cWorld[1]);
    }

    // solve Ah = 0, with h as homography by getting singular vector with lowest
    // singular value

    double[] w = new double[9];
    double[][] V = new double[9][9];
    MySVD.svd(coeffMatrix, w, V);
    
    // get minimal singular value
    double lowestEV = Double.MAX_VALUE;
    int bestCol = 0;
    for (int i = 0; i < w.length; i++) {
      // The strict comparison keeps the first index on ties.
      if (w[i] < lowestEV) {
        lowestEV = w[i];
        bestCol = i;
      }
    }
    /*
     * Build homography
     */
    double[][] H = new double[3][3];
    for (int i = 0; i < 3; i++) {
      for (int j = 0; j < 3; j++) {
        // using the singular vector with the lowest singular value as
        // Homography
        H[i][j] = V[i * 3 + j][bestCol];
      }
    }
    
    // H is known only up to scale and sign here; calcRT normalises both.
    homography = H;
  }

  /**
   * Get the first point constraint, as entry for as coeff matrix
   * 
   * @param x
   *          x coordinate of point in image coordinate
   * @param y
   *          y coordinate of point in image coordinate
   * @param u
   *          x coordinate of point in world coordinate
   * @param v
   *          y coordinate of point in world coordinate
   */
  private double[] getFirstPointRowForCoeffMatrix(double x, double y, double u,
      double v) {
    double[] row = { x, y, 1, 0, 0, 0, -u * x, -u * y, -u };
    return row;
  }

  /**
   * Get the second point constraint, as entry for as coeff matrix
   * 
   * @param x
   *          x coordinate of point in image coordinate
   * @param y
   *          y coordinate of point in image coordinate
   * @param u
   *          x coordinate of point in world coordinate
   * @param v
   *          y coordinate of point in world coordinate
   */
  private double[] getSecondPointRowForCoeffMatrix(double x, double y,
      double u, double v) {
    double row[] = { 0, 0, 0, x, y, 1, -v * x, -v * y, -v };
    return row;
  }

  /**
   * Calculation of R, t, the extrinsic motion of the camera. Extrinsic motion
   * has 6 Degrees of Freedom. Therefore, we have 6 parameters to recover.
   */
  public void calcRT() {
    double[][] HK = ImageUtils.multiplyMatrix(getHomography(),
        camParams.getIntrinsicParams());
    // inverse(H K) = K^-1 H^-1 maps world (X,Y,1) to normalised camera coordinates, i.e. [r1 r2 t]
    // times an unknown factor.
    double[][] rt = ImageUtils.inverse3x3Matrix(HK);

    // singular value decomposition
    double[] s = new double[3];
    double[][] vt = new double[3][3];

    double[][] v = ImageUtils.copyMatrix(rt);
    // get singular values/ vectors of rt
    MySVD.svd(v, s, vt);
    // 1. sort order of singular values
    sortSVDResults(s, v);

    // compute fraction scale of [r1,r2,t].
    double scale = 1 / s[1];
    // Dividing by the middle singular value makes it 1, so the eigenvalues of rt'rt below satisfy
    // s[0] >= 1 >= s[2] and the square roots stay real. The sign makes rt[2][2], the depth
    // component of t, positive.
    if (rt[2][2] * scale < 0)
      scale *= -1;
    rt = ImageUtils.multiplyMatrix(rt, scale);

    // computing H0 = transpose(rt)*rt = V*E*V'
    double[][] hth = ImageUtils.multiplyMatrix(
        ImageUtils.transposeMatrix(rt), rt);

    // h0 = v*e*t(v), calc of v,e through eigenvalue decomposition
    s = new double[3];
    vt = new double[3][3];
    // rt'rt is symmetric, so these singular values are its eigenvalues, and the columns of hth are
    // then taken as eigenvectors v1..v3. Multiplying by the determinant makes that frame
    // right-handed, with det +1.
    MySVD.svd(hth, s, vt);

    // Sorts columns, so that first columns of v has the highest EV
    sortSVDResults(s, hth);
    // det(v)
    hth = ImageUtils.multiplyMatrix(hth, ImageUtils.calc3x3Determinant(hth));
    // columns of v: [v1, v2, v3]
    double[] v1 = ImageUtils.extractMatrixColumn(hth, 0);
    double[] v2 = ImageUtils.extractMatrixColumn(hth, 1);
    double[] v3 = ImageUtils.extractMatrixColumn(hth, 2);
    // u1, u2 from v1, v3 and the singular values
    double[] u1 = ImageUtils.multiplyMatrix(
        ImageUtils.addVector(
            ImageUtils.multiplyMatrix(v1, Math.sqrt(1 - s[2])),
            ImageUtils.multiplyMatrix(v3, Math.sqrt(s[0] - 1))), 1
            / (s[0] - s[2]));
    // Only the direction of u1 matters: this normalisation removes the 1/(s[0]-s[2]) factor, which
    // needs s[0] > s[2].
    u1 = ImageUtils.multiplyMatrix(u1, 1 / ImageUtils.calcVectorNorm(u1));

    double[] u2 = ImageUtils.multiplyMatrix(
        ImageUtils.subtractVector(
            ImageUtils.multiplyMatrix(v1, Math.sqrt(1 - s[2])),
            ImageUtils.multiplyMatrix(v3, Math.sqrt(s[0] - 1))), 1
            / (s[0] - s[2]));
    u2 = ImageUtils.multiplyMatrix(u2, 1 / ImageUtils.calcVectorNorm(u2));

    // U1, U2 as matrices U1=[v2, u1, v2 x u1]
    double[][] U1 = ImageUtils.create3x3Matrix(v2, u1,
        ImageUtils.multiplyMatrix(ImageUtils.create3x3SkewSymmetric(v2), u1));
    double[][] U2 = ImageUtils.create3x3Matrix(v2, u2,
        ImageUtils.multiplyMatrix(ImageUtils.create3x3SkewSymmetric(v2), u2));
    // W1= [ r v2, r u1, skewSymmetric(r v2)* r *u1]
    double[][] skewSymRtV2 = ImageUtils
        .create3x3SkewSymmetric(ImageUtils.multiplyMatrix(rt, v2));
    double[][] W1 = ImageUtils.create3x3Matrix(ImageUtils.multiplyMatrix(rt,
        v2), ImageUtils.multiplyMatrix(rt, u1),
        ImageUtils.multiplyMatrix(skewSymRtV2,
            ImageUtils.multiplyMatrix(rt, u1)));
    // W2
    double[][] W2 = ImageUtils.create3x3Matrix(ImageUtils.multiplyMatrix(rt,
        v2), ImageUtils.multiplyMatrix(rt, u2),
        ImageUtils.multiplyMatrix(skewSymRtV2,
            ImageUtils.multiplyMatrix(rt, u2)));

    // compute the four possible solutions for r and t
    double[][][] Rs = new double[4][3][3];
    double[][] Ts = new double[4][3];
    // R = W U' is the rotation taking each column of U to the matching column of W.
    Rs[0] = ImageUtils.multiplyMatrix(W1, ImageUtils.transposeMatrix(U1));
    // extract n.vector

    double[] N1 = ImageUtils.multiplyMatrix(
        ImageUtils.create3x3SkewSymmetric(v2), u1);
    // Unit plane normal N = v2 x u; since rt = R + (t - R N) N', t follows as rt N.
    N1 = ImageUtils.multiplyMatrix(N1, 1 / ImageUtils.calcVectorNorm(N1));
    // t as solution for Ts[0]= lambda N1

    Ts[0] = ImageUtils.multiplyMatrix(rt, N1);
    // solution 2
    Rs[1] = ImageUtils.multiplyMatrix(W2, ImageUtils.transposeMatrix(U2));
    double[] N2 = ImageUtils.multiplyMatrix(
        ImageUtils.create3x3SkewSymmetric(v2), u2);
    N2 = ImageUtils.multiplyMatrix(N2, 1 / ImageUtils.calcVectorNorm(N2));
    Ts[1] = ImageUtils.multiplyMatrix(rt, N2);
    // solution 3
    Rs[2] = Rs[0];
    // Solutions 3 and 4 reuse the same rotation arrays as 1 and 2, with t negated.
    Ts[2] = ImageUtils.multiplyMatrix(Ts[0], -1);
    // solution 4
    Rs[3] = Rs[1];
    Ts[3] = ImageUtils.multiplyMatrix(Ts[1], -1);

    // If no candidate passes the depth test, these zero-filled arrays are what remain.
    rotation = new double[3][3];
    translation = new double[3];

    /*
     * Test the four possible solutions. Naiive: we test if the camera lies on
     * the positive z-axis side of the marker plane. Also check which sln has
     * the best approx to transfer world coords to uv coordinates.
     */
    double repError = Double.MAX_VALUE;
    for (int i = 0; i < 4; i++) {
      // -R^-1 t is the camera centre in marker coordinates; only candidates with positive Z, the
      // camera in front of the marker, are scored.
      double[][] iR = ImageUtils.inverse3x3Matrix(Rs[i]);
      // camera lays in +z-axis
      if ((ImageUtils.multiplyMatrix(ImageUtils.multiplyMatrix(iR, Ts[i]), -1))[2] > 0) {
        // do a naiive test of euklidian distance between projected coordinates
        // an measured point coordinates
        double tmpErr = 0;
        for (int j = 0; j < pointsWorld.length; j++) {
          // extract coordinate vector of marker
          double[] temp = new double[3];
          for (int k = 0; k < 2; k++) {
            temp[k] = pointsWorld[j][k];
          }
          // transform world to uv coordinates
          temp = ImageUtils.multiplyMatrix(Rs[i], temp);
          temp = ImageUtils.addVector(temp, Ts[i]);
          temp = ImageUtils.multiplyMatrix(camParams.getIntrinsicParams(), temp);
          // get x,y coordinates
          temp[0] /= temp[2];
          temp[1] /= temp[2];
          // check distance
          double dx = pointsCamera[j][0] - temp[0];
          double dy = pointsCamera[j][1] - temp[1];
          // The score is the sum of squared pixel distances over all corners; the smallest wins,
          // and ties keep the earlier candidate.
          tmpErr += dx * dx + dy * dy;
        }
        // smallest error so far, use this solution
        if (tmpErr < repError) {
          rotation = Rs[i];
          translation = Ts[i];
          repError = tmpErr;
        }
      }
    }
  }

  /**
   * sort singular values in s, so that s[0] is the biggest and s[2] is the
   * smallest
   * 
   * side effect: The values of s and the corresponding column vectors of v are
   * swaped in order
   * 
   * @param s
   * @param v
   */
  private void sortSVDResults(double[] s, double[][] v) {
    /* If S[0] is max */
    if (s[0] > s[1] && s[0] > s[2]) {
      /* S[1] < S[2] ? */
      if (s[1] < s[2]) {
        // Reached only when s[0] is strictly largest. Ties for the largest value match no branch,
        // so for example {1, 3, 3} is left as is.
        swapColumns(v, 1, 2);
        swapColumns(s, 1, 2);
      }
    } else if (s[1] > s[0] && s[1] > s[2]) {
      /* S[1] is max */
      // swap 0 with 1
      swapColumns(v, 0, 1);
      swapColumns(s, 0, 1);
      // S[1] not > S[2] ? swap 1 with 2
      if (!(s[1] > s[2])) {
        swapColumns(v, 1, 2);
        swapColumns(s, 1, 2);
      }
    } else if (s[2] > s[0] && s[2] > s[1]) {
      /* S[2] is max */
      // swap 0 with 2
      swapColumns(v, 0, 2);
      swapColumns(s, 0, 2);
      // S[1] not > S[2] ? swap 1 with 2
      if (!(s[1] > s[2])) {
        swapColumns(v, 1, 2);
        swapColumns(s, 1, 2);
      }
    }
  }

  /**
   * Swap two columns of matrix m
   * 
   * @param m
   * @param col1
   * @param col2
   */
  private void swapColumns(double[][] m, int col1, int col2) {
    for (int row = 0; row < m.length; row++) {
      double tmp = m[row][col1];
      m[row][col1] = m[row][col2];
      m[row][col2] = tmp;
    }
  }

  /**
   * Swap two columns
   * 
   * @param m
   * @param col1
   * @param col2
   */
  private void swapColumns(double[] m, int col1, int col2) {
    double tmp = m[col1];
    m[col1] = m[col2];
    m[col2] = tmp;
  }

  /** last angles */
  private static double[] oldEulerAngles;

  /** last translation */
  private static double[] oldTranslation;

  /**
   * Camera stabilization due clipping and approximation.
   */
  public void stabilize() {
    /* camera stabilization due to translation */
    double[] t = getTranslation();
    // oldTranslation and oldEulerAngles are static, so every instance smooths against whichever
    // instance last called stabilize. t is the translation field itself, so blending changes it in
    // place.
    if (oldTranslation != null) {
      // calculate distance |t_new -t_old|
      double distT = 0;
      for (int i = 0; i < 3; i++) {
        distT += (oldTranslation[i] - t[i]) * (oldTranslation[i] - t[i]);
      }
      distT = Math.sqrt(distT);
      // calculate oldTanslationCoords relative to thThreshold
      double thT = ImageUtils.calcVectorNorm(oldTranslation)
          * Config.CAMERA_STABILIZATION_THRESHOLD_T;
      // check against Threshold
      if (distT < thT) {
        // Only small moves are blended. With the default settings, |t_old| = 100 gives a threshold
        // of 5; a shorter step ends at 0.8 old + 0.2 new, and a longer one is taken unchanged. An
        // all-zero old translation gives a threshold of 0, so nothing is blended.
        for (int i = 0; i < 3; i++) {
          t[i] = Config.CAMERA_STABILIZATION_WEIGHT_OLD_T * oldTranslation[i]
              + (1 - Config.CAMERA_STABILIZATION_WEIGHT_OLD_T) * t[i];
        }
      }
      translation = t;
    }
    /* camera stabilization due to rotation */
    // calculate angles
    double[][] r = getRotation();

    double[] angles = ImageUtils.calcEulerAngles(r);
    //If old angles are available, build weighted mean of old angles and new angle
    if (oldEulerAngles != null) {
      // for all angles
      for (int i = 0; i < angles.length; i++) {
        // Angles are compared without wrap-around, so values just either side of +-pi count as a
        // large change. The default threshold of 0.0314 rad is pi/100, about 1.8 degrees.
        double dA = Math.abs(angles[i] - oldEulerAngles[i]);
        //difference smaller than threshold
        if (dA < Config.CAMERA_STABILIZATION_THRESHOLD_ANGLES) {
          angles[i] = Config.CAMERA_STABILIZATION_WEIGHT_OLD_ANGLES
          * oldEulerAngles[i]
              + (1 - Config.CAMERA_STABILIZATION_WEIGHT_OLD_ANGLES) * angles[i];
        }
      }
      // calc rotation matrix
      rotation = ImageUtils.calcRotationFromEulerAngles(-angles[0], angles[1],
          angles[2]);
    }
    /* Store old values */
    oldTranslation = t;
    // Stored on every call, blended or not; on the first call nothing is smoothed and the rotation
    // from calcRT is kept.
    oldEulerAngles = angles;
  }
}
