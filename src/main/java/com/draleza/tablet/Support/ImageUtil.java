/*
 * Picks one image out of a list by type and gives its URL. When no image of the type exists it
 * falls back to the list's first image, and a null or empty list gives null, or "" for the URL.
 */
package com.draleza.tablet.Support;

import com.draleza.tablet.DataExtra.Image;

import java.util.List;

import org.jetbrains.annotations.Contract;

public class ImageUtil {
	public static String getImageUrl(List<Image> images, Image.ImageType imageType) {
		Image result = getImage(images, imageType);
		return result != null ? result.getUrl() : "";
	}

	/**
	 * Example: types [A, B] asked for B gives the second image; asked for C gives the first. The
	 * fallback is set before the loop, so a match overrides it.
	 */
	public static Image getImage(List<Image> images, Image.ImageType imageType) {
		Image result = null;
		if (images != null && !images.isEmpty()) {
			result = defaultBehaviour(images);
			for (Image image : images) {
				if (image.getImageType() == imageType) {
					result = image;
					break;
				}
			}
		}

		return result;
	}

	public static boolean hasImage(List<Image> images) {
		return images != null && !images.isEmpty();
	}

	// Falls back to the first image when no image of the requested type exists
	@Contract("null -> fail")
	private static Image defaultBehaviour(List<Image> images) {
		return images.get(0);
	}
}
