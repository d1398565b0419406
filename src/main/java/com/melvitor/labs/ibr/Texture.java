/*
 * Holds one face's image as a flat byte buffer, together with its width, height and face index;
 * the empty constructor allocates width·height·BytesPerPixel bytes.
 */
package com.melvitor.labs.ibr;

public class Texture{
	private int height,width,faceID;
	public static int BytesPerPixel = 3; // 3 for RGB => 256^3 possible color values per pixel
	private byte[] image;
	
	
	public Texture(byte[] src, int srcWidth, int srcHeight, int srcID){
		this.width = srcWidth; 
		this.height = srcHeight;
		image = src;
		faceID = srcID ;	
	}
	//create an empty Texture
	public Texture(int srcWidth, int srcHeight, int srcID){
		this.width = srcWidth; 
		this.height = srcHeight;
		faceID = srcID;
		image = new byte[srcWidth*srcHeight*BytesPerPixel];
	}
	
	public int getWidth(){ return width; }
	
	public int getHeight(){ return height; }
	
	public int getFaceID(){ return faceID; }
	
	public byte[] getImage(){ return image; }	
		
	/**
	 * Writes at or past the end are silently ignored, but a negative position still throws.
	 */
	public void setByte(byte newByte, int pos){
		if(pos<image.length){
			image[pos]=newByte;
		}
	}
	public byte getByte(int pos){
		return image[pos];
	}
}
