package com.melvitor.labs.fivePointsMethod;

import java.lang.reflect.Array;

import org.apache.commons.math.analysis.MultivariateRealFunction;
import org.apache.commons.math.optimization.GoalType;
import org.apache.commons.math.optimization.RealPointValuePair;
import org.apache.commons.math.optimization.direct.CMAESOptimizer;

/**
 * Refines six box parameters (sx, sy, sz, tx, ty, rotation about z) with CMA-ES, using value() as
 * the objective.
 */
public class OptimizeM implements MultivariateRealFunction {
	/**
	 * At most 10000 objective evaluations per optimization. CMA-ES samples about nine points per
	 * generation and needs a few thousand evaluations to converge on the six parameters.
	 */
	private static final int MAX_NUM_EVALUATIONS = 10000;
	private double[][] optimizedM;
	private double[][] pprojectionMatrix;
	private double[][] pimagePoints;
	private double[][] pboxPoints;
	private boolean markerPosition;
	private double[] valuesM;

	/**
	 * boxPoints must be the unshifted Q, since setOptimalM adds the z offset. imageCorners needs
	 * at least 8 rows, each holding flag, x and y.
	 */
	public OptimizeM(final double[][] M, final double[][] projectionMatrix, final double[][] boxPoints, final double[][] imageCorners, final boolean markerPos ) {
		int[] dims = { 4, 4 };
		this.optimizedM = (double[][]) Array.newInstance(double.class, dims);
		this.pprojectionMatrix = projectionMatrix;
		this.markerPosition = markerPos;

		int savedPoints = 0;
		for( int i=0; i < FPMUtils.NUMBER_OF_VERTICES ; i++){
			if( imageCorners[i][0] == 1 ){
				savedPoints++;
			}
		}
		int[] dims_imagePoints = { savedPoints, 2 };
		this.pimagePoints = (double[][]) Array.newInstance(double.class, dims_imagePoints);
		
		int[] dims_boxPoints = { savedPoints, 4 };
		this.pboxPoints = (double[][]) Array.newInstance(double.class, dims_boxPoints);
		
		int j = 0;
		//imageCorners have the selection flag of the point in position (i, 0)
		for( int i=0; i < FPMUtils.NUMBER_OF_VERTICES; i++){
			//assign selected points
			if( imageCorners[i][0] == 1 ){
				pimagePoints[j][0] = imageCorners[i][1];
				pimagePoints[j][1] = imageCorners[i][2];
				// Shares the row instead of copying it; it is only read here.
				pboxPoints[j] = boxPoints[i];
				j++;
			}
		}
		//valuesM in order to have:	// valuesM[0] = ||S_x|| = Math.sqrt(M[0][0]^2 + M[1][0]^2)
					// valuesM[1] = ||S_y|| = Math.sqrt(M[0][1]^2 + M[1][1]^2)
					// valuesM[2] = S_z = M[2][2]
					// valuesM[3] = t_x = M[0][3]
					// valuesM[4] = t_y = M[1][3]
					// valuesM[5] = rot_z = ( atan2(M[1][0]/M[0][0]) - atan2(M[0][1]/M[1][1]) )/2
		this.valuesM = new double[6];
		// Scales are the column lengths of the 2×2 block, and the rotation averages the two column
		// angles. For M[0..1][0..1] = [[0,-2],[3,0]], Sx = 3, Sy = 2, and the angle is (π/2 -
		// (-π/2))/2 = π/2.
		this.valuesM[0] = Math.sqrt(M[0][0] * M[0][0] + M[1][0] * M[1][0]);
		this.valuesM[1] = Math.sqrt(M[0][1] * M[0][1] + M[1][1] * M[1][1]);
		this.valuesM[2] = M[2][2]; 
		this.valuesM[3] = M[0][3];
		this.valuesM[4] = M[1][3];
		this.valuesM[5] = (Math.atan2(M[1][0],M[0][0]) - Math.atan2(M[0][1],M[1][1]))/2.0;
	}

	/**
	 * Reruns the whole optimization on every call.
	 */
	public double[][] getOptimizedM() {
		doMoptimization();
return optimizedM;
	}

	public double[] getValuesM() {

return valuesM;
	}

	public double doMoptimization() {
		CMAESOptimizer optim = new CMAESOptimizer();
		// Starts from the linear estimate in valuesM.
		RealPointValuePair optimum = optim.optimize(MAX_NUM_EVALUATIONS, this, GoalType.MINIMIZE, this.valuesM);
		double[] estimate = optimum.getPoint();
		setOptimalM( estimate );
		return optimum.getValue();
	}

	/**
	 * starting from the estimate (6 values) the M matrix is computed and stored in optimizedM position
	 * @param estimate is the array of the 6 M values the matrix is built from
	 */
	private void setOptimalM(final double[] estimate){
		
		// valuesM[0] = ||S_x|| = Math.sqrt(M[0][0]^2 + M[1][0]^2)
		// valuesM[1] = ||S_y|| = Math.sqrt(M[0][1]^2 + M[1][1]^2)
		// valuesM[2] = S_z = M[2][2]
		// valuesM[3] = t_x = M[0][3]
		// valuesM[4] = t_y = M[1][3]
		// valuesM[5] = rot_z = ( atan2(M[1][0]/M[0][0]) - atan2(M[0][1]/M[1][1]) )/2
		//REMEMBER: markerPosition are the same used in createBoxToWorld
		int zSign = 1;
		if (markerPosition == FPMUtils.MARKER_ON_TOP) {
			zSign = -1;
		}
		// valuesM aliases each evaluated point. Because the last call here uses the optimum,
		// getValuesM returns the optimized parameters after doMoptimization.
		this.valuesM = estimate;
		this.optimizedM[0][0] = estimate[0] * Math.cos(estimate[5]);
		this.optimizedM[0][1] = -1.0*estimate[1] * Math.sin(estimate[5]);
		this.optimizedM[1][0] = estimate[0] * Math.sin(estimate[5]);
		this.optimizedM[1][1] = estimate[1] * Math.cos(estimate[5]);
		
		this.optimizedM[0][2] = 0.0;
		this.optimizedM[1][2] = 0.0;
		this.optimizedM[0][3] = estimate[3];
		this.optimizedM[1][3] = estimate[4];
		this.optimizedM[2][0] = 0.0;
		this.optimizedM[2][1] = 0.0;
		this.optimizedM[3][0] = 0.0;
		this.optimizedM[3][1] = 0.0;
		this.optimizedM[2][2] = estimate[2];
		this.optimizedM[3][2] = 0.0;
		// Same z offset as createBoxToWorld, so the centred Q can be used.
		this.optimizedM[2][3] = zSign*(1./2.)*estimate[2];
		this.optimizedM[3][3] = 1.0;
	}
	
	/**
	 * Sum of the squared distances between the re-projected box points and the selected image points.
	 */
	@Override
	public double value(double[] point) {
		double error = 0;
		// get optimizedM according to point values
		setOptimalM( point );
		// multiply the projection*M ==> PM
		double[][] PM = FPMMath.multiplyMatrix(this.pprojectionMatrix, this.optimizedM);
		for( int i=0; i < pimagePoints.length; i++ ){
			//calculate the q points in image coordinate system, by the re-projection [q] = P*M*[Q]
			//pboxPoints[i] are Q points
			double[] q= FPMMath.multiplyMatrix(PM, pboxPoints[i]);
			// split x and y values from q 
			double dx = (q[0]/q[2]) - pimagePoints[i][0];
			double dy = (q[1]/q[2]) - pimagePoints[i][1];
			error += (dx*dx + dy*dy);
		}

		System.out.println("calibration... minimizing error: " + error);	
		return error;
	}

}
