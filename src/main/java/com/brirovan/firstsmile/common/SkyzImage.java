package com.brirovan.firstsmile.common;

public class SkyzImage {
	
	public final static String IMAGE_HANDLER_URL = System.getProperty("IMAGE_HANDLER_URL", "http://img.photos.example/");
	final static String VIDEO_HANDLER_URL = System.getProperty("VIDEO_HANDLER_URL", "http://video.photos.example/");

	/**
	 * Plain concatenation, with no size suffix and no encoding of imageName.
	 */
	public static String ImageTransformation(String imageName){
		
		return IMAGE_HANDLER_URL + imageName;
	}
	/**
	 * A width or height of -1 or less leaves that part out, while 0 is still added. Example: imageName
	 * "a/b.jpg", width 200, height -1 gives IMAGE_HANDLER_URL + "a/b_w200.jpg".
	 */
	public static String ImageTransformation(String imageName, int width, int height) {
		// Inserts "_w<width>" and/or "_h<height>" right before the file extension.
		String result = IMAGE_HANDLER_URL + imageName;
		String tem = "";
		Boolean needTransform = false;
		if (width > -1) {
			tem += "_w" + String.valueOf(width);
			needTransform = true;
		}
		
		if (height > -1) {
			tem += "_h" + String.valueOf(height);
			needTransform = true;
		}
		
		if (needTransform){
			int i = result.lastIndexOf(".");
			if (i < IMAGE_HANDLER_URL.length()) {
				i = result.length();
			}
			String prefile = result.substring(0, i);
			String postfile = result.substring(i, result.length());
			return prefile + tem + postfile;
		}else{
			return result;
		}
	}
	
	public static String VideoTransformation(String videoName){
		return VIDEO_HANDLER_URL+videoName;
	}
}
