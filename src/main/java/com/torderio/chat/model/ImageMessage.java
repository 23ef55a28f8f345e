/*
 * Holds an image message's attachment id, server url, local path and size. ImageItem loads the url
 * when it is non-null, else the local path.
 */
package com.torderio.chat.model;

public class ImageMessage extends Message {
	private String attachmentId;
	/**
	 * Null until the upload's address is set; until then rows show localPath.
	 */
	private String url;
	/** The picture on this device, before or after upload. */
	private String localPath;
	private int width;
	private int height;

	public String getAttachmentId() {
		return attachmentId;
	}

	public void setAttachmentId(String attachmentId) {
		this.attachmentId = attachmentId;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}
}
