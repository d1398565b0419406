/*
 * Stand-in for the CMA-ES optimizer under its commons-math 2.x name, which commons-math 2.2 does
 * not have. It hands the work on to commons-math3's CMAESOptimizer.
 */
package org.apache.commons.math.optimization.direct;

import org.apache.commons.math.FunctionEvaluationException;
import org.apache.commons.math.analysis.MultivariateRealFunction;
import org.apache.commons.math.optimization.GoalType;
import org.apache.commons.math.optimization.RealPointValuePair;
import org.apache.commons.math3.analysis.MultivariateFunction;
import org.apache.commons.math3.optimization.PointValuePair;

public class CMAESOptimizer {

	@SuppressWarnings("deprecation")
	public RealPointValuePair optimize(int maxEval, final MultivariateRealFunction f, GoalType goal, double[] start) {
		MultivariateFunction function = new MultivariateFunction() {
			@Override
			public double value(double[] point) {
				try {
					return f.value(point);
				} catch (FunctionEvaluationException e) {
					// Evaluation failures reach the caller wrapped in IllegalArgumentException
					// rather than as FunctionEvaluationException.
					throw new IllegalArgumentException(e);
				}
			}
		};
		// The math3 optimizer runs with its default settings; no bounds, step sizes or population
		// size can be passed.
		PointValuePair optimum = new org.apache.commons.math3.optimization.direct.CMAESOptimizer().optimize(maxEval,
				function, org.apache.commons.math3.optimization.GoalType.valueOf(goal.name()), start);
		return new RealPointValuePair(optimum.getPoint(), optimum.getValue());
	}
}
