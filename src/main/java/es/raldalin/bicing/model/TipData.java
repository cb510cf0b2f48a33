/*
 * Holds one tip page as two string keys, looked up later in the current language, and an image
 * resource id. It is Serializable, so pages can travel in an Intent or a Bundle.
 */
package es.raldalin.bicing.model;

import java.io.Serializable;

/**
 * One page of a tips overlay: the string keys of its title and description, and its image.
 */
public class TipData implements Serializable {
	private final String titleKey;
	private final String descriptionKey;
	private final int imageId;

	public TipData(String titleKey, String descriptionKey, int imageId) {
		this.titleKey = titleKey;
		this.descriptionKey = descriptionKey;
		this.imageId = imageId;
	}

	public String getTitleKey() { return titleKey; }
	public String getDescriptionKey() { return descriptionKey; }
	public int getImageId() { return imageId; }
}
