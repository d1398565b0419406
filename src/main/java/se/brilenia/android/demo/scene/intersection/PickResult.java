/*
 * Keeps only the nearest Spatial offered during picking, swapping it whenever a later hit has a
 * strictly smaller distance.
 */
package se.brilenia.android.demo.scene.intersection;

import se.brilenia.android.demo.scene.Spatial;

public class PickResult
{
	float dist; // distance to closest Spatial
	Spatial spat; // closest Spatial
	
	public void add(Spatial spat_, float dist_)
	{
		// The first hit always sets both fields; on equal distances the earlier Spatial stays.
		if (spat == null || dist_ < dist)
		{
			dist = dist_;
			spat = spat_;
		}
	}
	
	public Spatial getClosest()
	{
		return spat;
	}
	
	public boolean hasResult()
	{
		return spat != null;
	}
	
	public String toString()
	{
		if (spat != null)
			return "s: " + spat.toString() + ", d: " + dist;
		else
			return "empty";
	}
}
