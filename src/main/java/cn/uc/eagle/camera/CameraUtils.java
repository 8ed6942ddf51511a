/*
 * Picks a camera size for a requested image size, comparing portrait and landscape sizes by their
 * short-to-long side ratio. An exact match wins; otherwise a same-ratio size, then one within 0.1
 * of the ratio, is used if its width is within a third of the short side, else the first listed
 * size.
 */
package cn.uc.eagle.camera;

import android.hardware.Camera;

import java.util.List;

public final class CameraUtils {
	/**
	 * Returns null only for a null or empty list.
	 */
	public static Camera.Size getLargeSize(List<Camera.Size> sizes, int imageWidth, int imageHeight) {
		if (sizes == null || sizes.size() == 0) {
			return null;
		}
		
		//w为短边，h为长边
		int w = imageHeight;
		int h = imageWidth;
		if (imageWidth <= imageHeight) {
			w = imageWidth;
			h = imageHeight;
		}
		
		// Example: 1280x720 gives w=720, h=1280, wh=0.5625.
		float wh = w*1.0f/h*1.0f;
		
		Camera.Size retSize = null;
		//同比例中最接近w的尺寸
		Camera.Size testRatioSize = null;
		//比例适合而且最接近w的
		Camera.Size fitRatioSize = null;
		for(Camera.Size size : sizes) {
			// Square sizes keep a ratio of 1 and can never be an exact match, since neither branch
			// below runs for them.
			float s = size.width * 1.0f / size.height * 1.0f;
			if (size.width < size.height) {
				s = size.width * 1.0f / size.height * 1.0f;
				if (size.width == w && size.height == h) {
					retSize = size;
					break;
				}
			}
			else if (size.width > size.height) {
				s = size.height * 1.0f / size.width * 1.0f;
				if (size.height == w && size.width == h){
					retSize = size;
					break;
				}
			}
			
			//同比例中找到比较接近的尺寸
			if (s == wh) {
				//第一次进来
				if (testRatioSize == null) {
					testRatioSize = size;
				}
				else {
					if (Math.abs(testRatioSize.width - w) > Math.abs(size.width - w)) {
						testRatioSize = size;
					}
				}
			}
				
			//比例适合
			if (Math.abs(s - wh) < 0.1) {
				if (fitRatioSize == null ) {
					fitRatioSize = size;	
				}
				else {
					if (Math.abs(fitRatioSize.width - w) > Math.abs(size.width-w)) {
						fitRatioSize = size;
					}
				}
			}
					
		}
		
		//没有完全匹配的情况
		if (retSize == null) {
			//先兼容同比例接近的
			if (testRatioSize != null) {
				//与w相接近的
				if (Math.abs(testRatioSize.width - w) < w*1.0f / 3.0f) {
					retSize = testRatioSize;
				}
				else {
					//在尝试兼容比例适合接近的
					if (fitRatioSize != null) {
						//与w相接近的
						if (Math.abs(fitRatioSize.width - w) < w*1.0f / 3.0f) {
							retSize = fitRatioSize;
						}
						else {
							retSize = sizes.get(0);
						}	
					}
					//列表的第一个
					else {
						retSize = sizes.get(0);
					}
				}
			}
			//兼容比例适合接近的
			else if (fitRatioSize != null) {
				//与w相接近的
				if (Math.abs(fitRatioSize.width - w) < w*1.0f / 3.0f) {
					retSize = fitRatioSize;
				}
				else {
					retSize = sizes.get(0);
				}
			}
			//列表的第一个
			else {
				retSize = sizes.get(0);
			}
		}
		
		return retSize;
	}
}
