/*
 * Picks a gray threshold from a square window around a chosen point: the window is copied into
 * ints, Sobel gradients are taken over its interior, and the result is the mean interior intensity
 * weighted by squared gradient magnitude, so edge pixels dominate. ConvolveImageX must run before
 * the weighting loop, since it fills d_finalImage.
 */
package com.melvitor.labs.markerDetect;

public class UserThresholdDetector {

	int[] d_image;
	int[] d_finalImage;
	int d_size;
	
	public UserThresholdDetector(byte[] img, int rows, int cols, int x, int y, int size) {
				
		d_size = size;
		d_image = new int[d_size * d_size];
		d_finalImage = new int[(d_size - 2) * (d_size - 2)];
		
		// clamp the window center so the window stays inside the image
		int centerX = Math.min(Math.max(x, d_size/2), cols - 1 - d_size/2);
		int centerY = Math.min(Math.max(y, d_size/2), rows - 1 - d_size/2);
		
		int idx = 0;
		for (int i = 0; i < d_size; i++)
			for (int j = 0; j < d_size; j++, idx ++)
				d_image[idx] = 
						( img[(centerY - d_size/2 + i) * cols + (centerX - d_size/2 + j)] & 0xff);			
	}

	private int[] ConvolveImageX(int[] kernel) {
		
		int[] convImg = new int[(d_size  - 2) * (d_size - 2)];
		
		int index = 0;
		for (int i = 1; i < d_size - 1; i++) {
			for (int j = 1; j < d_size - 1; j++) {
				
				// Row above minus row below, each weighted 1, 2, 1.
				int startIdx = (i - 1) * d_size + j - 1;
				convImg[index] = d_image[startIdx] * kernel[0] + d_image[startIdx + 1] * kernel[1] + d_image[startIdx + 2] * kernel[2];
				
				startIdx = (i + 1) * d_size + j - 1;
				convImg[index] -= d_image[startIdx] * kernel[0] + d_image[startIdx + 1] * kernel[1] + d_image[startIdx + 2] * kernel[2];
				
				// Keeps the centre pixel at the same index as its gradient values.
				d_finalImage[index] = d_image[d_size * i + j];
				
				index++;
			}
		}
			
		return convImg;
	}
	
	private int[] ConvolveImageY(int[] kernel) {
		
		int[] convImg = new int[(d_size  - 2) * (d_size - 2)];
		
		int index = 0;
		for (int i = 1; i < d_size - 1; i++) {
			for (int j = 1; j < d_size - 1; j++) {
				
				int startIdx = (i - 1) * d_size + j - 1;
				convImg[index] -= d_image[startIdx] * kernel[0] + d_image[d_size + startIdx] * kernel[1] + d_image[2 * d_size + startIdx] * kernel[2];
				
				// Right column minus left column.
				startIdx = (i - 1) * d_size + j + 1;
				convImg[index] += d_image[startIdx] * kernel[0] + d_image[d_size + startIdx] * kernel[1] + d_image[2 * d_size + startIdx] * kernel[2];
				
				index++;
			}
		}
		
		return convImg;
	}
	
	public int DetectThreshold() {
		
		int[] krnl = {1, 2, 1};
		int[] igx = ConvolveImageX(krnl);
		int[] igy = ConvolveImageY(krnl);
		
		double sumIwt = 0, sumWt = 0;
		for (int i = 0; i < igx.length; i++) {
			double wt =  igx[i] * igx[i] + igy[i] * igy[i];
			sumWt += wt;
			sumIwt += (d_finalImage[i] * wt);
		}
		// A window with no gradient gives 0/0, NaN, which the cast turns into 0.
		return (int)(sumIwt / sumWt);
	}
}
