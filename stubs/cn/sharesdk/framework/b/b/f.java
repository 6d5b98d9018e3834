/*
 * Stand-in for the share framework (the plug-ins' host, not served): the record of a finished
 * share that the framework keeps.
 */
package cn.sharesdk.framework.b.b;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.HashMap;

public class f {
	public static class a {
		/** the id of the posted item */
		public String a;
		/** the text */
		public String b;
		/** link URLs */
		public ArrayList<String> c = new ArrayList<String>();
		/** image URLs */
		public ArrayList<String> d = new ArrayList<String>();
		/** local image paths */
		public ArrayList<String> e = new ArrayList<String>();
		/** in-memory images */
		public ArrayList<Bitmap> f = new ArrayList<Bitmap>();
		/** the raw reply or extra fields */
		public HashMap<String, Object> g;
	}
}
