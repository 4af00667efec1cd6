package com.PecosCore.Math;

import java.util.Random;

/**
 * Complex matrix tools: a conjugate-gradient solver for Hermitian positive-definite systems, and its
 * self-test. A complex matrix or vector is held as its real and imaginary parts.
 */
public class ComplexMatrix_Tools
{
	/**
	 * Solves a small random Hermitian positive-definite system whose solution is known, and prints the
	 * iterations used and the largest error of the solution.
	 */
	public static void testConjugateGradientSolution()
	{
		int n = 8;
		Random random = new Random(1);
		double[][] bRe = new double[n][n], bIm = new double[n][n];
		for (int i = 0; i < n; i++)
		{
			for (int j = 0; j < n; j++)
			{
				bRe[i][j] = random.nextGaussian();
				bIm[i][j] = random.nextGaussian();
			}
		}
		// A = B^H B + n I
		double[][] aRe = new double[n][n], aIm = new double[n][n];
		for (int i = 0; i < n; i++)
		{
			for (int j = 0; j < n; j++)
			{
				for (int k = 0; k < n; k++)
				{
					aRe[i][j] += bRe[k][i] * bRe[k][j] + bIm[k][i] * bIm[k][j];
					aIm[i][j] += bRe[k][i] * bIm[k][j] - bIm[k][i] * bRe[k][j];
				}
			}
			aRe[i][i] += n;
		}
		double[] xRe = new double[n], xIm = new double[n];
		for (int i = 0; i < n; i++)
		{
			xRe[i] = random.nextGaussian();
			xIm[i] = random.nextGaussian();
		}
		double[][] rhs = multiply(aRe, aIm, xRe, xIm);
		double[][] solution = new double[2][n];
		int iterations = solveConjugateGradient(aRe, aIm, rhs[0], rhs[1], solution[0], solution[1], 10 * n, 1.0e-12);
		double error = 0.0;
		for (int i = 0; i < n; i++)
			error = Math.max(error, Math.hypot(solution[0][i] - xRe[i], solution[1][i] - xIm[i]));
		System.out.println("Conjugate gradient test: " + n + " unknowns, " + iterations + " iterations, largest error " + error);
	}

	/**
	 * Solves A x = b for a Hermitian positive-definite A by conjugate gradients, starting from the x given,
	 * until the residual norm falls below tolerance times the norm of b. Returns the iterations used.
	 */
	protected static int solveConjugateGradient(double[][] aRe, double[][] aIm, double[] bRe, double[] bIm, double[] xRe, double[] xIm, int maxIterations, double tolerance)
	{
		int n = bRe.length;
		double[][] ax = multiply(aRe, aIm, xRe, xIm);
		double[] rRe = new double[n], rIm = new double[n];
		for (int i = 0; i < n; i++)
		{
			rRe[i] = bRe[i] - ax[0][i];
			rIm[i] = bIm[i] - ax[1][i];
		}
		double[] pRe = rRe.clone(), pIm = rIm.clone();
		double rr = norm2(rRe, rIm);
		double limit = tolerance * tolerance * norm2(bRe, bIm);
		int iteration = 0;
		while (iteration < maxIterations && rr > limit)
		{
			double[][] ap = multiply(aRe, aIm, pRe, pIm);
			// p^H A p is real for a Hermitian A
			double pAp = 0.0;
			for (int i = 0; i < n; i++)
				pAp += pRe[i] * ap[0][i] + pIm[i] * ap[1][i];
			double alpha = rr / pAp;
			for (int i = 0; i < n; i++)
			{
				xRe[i] += alpha * pRe[i];
				xIm[i] += alpha * pIm[i];
				rRe[i] -= alpha * ap[0][i];
				rIm[i] -= alpha * ap[1][i];
			}
			double rrNew = norm2(rRe, rIm);
			for (int i = 0; i < n; i++)
			{
				pRe[i] = rRe[i] + (rrNew / rr) * pRe[i];
				pIm[i] = rIm[i] + (rrNew / rr) * pIm[i];
			}
			rr = rrNew;
			iteration++;
		}
		return iteration;
	}

	protected static double[][] multiply(double[][] aRe, double[][] aIm, double[] xRe, double[] xIm)
	{
		int n = xRe.length;
		double[][] result = new double[2][aRe.length];
		for (int i = 0; i < aRe.length; i++)
		{
			for (int j = 0; j < n; j++)
			{
				result[0][i] += aRe[i][j] * xRe[j] - aIm[i][j] * xIm[j];
				result[1][i] += aRe[i][j] * xIm[j] + aIm[i][j] * xRe[j];
			}
		}
		return result;
	}

	protected static double norm2(double[] re, double[] im)
	{
		double sum = 0.0;
		for (int i = 0; i < re.length; i++)
			sum += re[i] * re[i] + im[i] * im[i];
		return sum;
	}
}
