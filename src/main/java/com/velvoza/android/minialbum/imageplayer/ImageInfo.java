package com.velvoza.android.minialbum.imageplayer;

/*
 * Image Information
 */
public class ImageInfo
{
	/**
	 * Stored as given; may be null if the media row has no data path.
	 */
	private String mPath = null;
	
	public ImageInfo(String path)
	{
		mPath = path;
	}
	
	// Get Absolute Path of Image
	public String getPath()
	{
		return mPath;
	}
}
