/*
 * One drawable id used as both placeholder and error image when loading pictures.
 */
package unnamed;

import com.selratec.app.R;

/**
 * 图片加载的占位图和失败图
 */
public class ImageDefaults {
	public static final int defaultImage = R.drawable.img_default_product;
}
