/*
 * Plain holder for a list of advertisement entries, each with an id, name, image and link.
 */
package com.velvoza.android.advertisement.api;

import java.util.ArrayList;
import java.util.List;

public class AdvertisementData {
	
	public List<AdData> mAdDataList = new ArrayList<AdData>();
	
	public static class AdData {
		public int	id		= -1;
		public String name	= null;
		public String image	= null;
		public String link	= null;
	}
}
