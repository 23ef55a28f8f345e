package com.torderio.chat.model;

/**
 * Events the chat screens post to each other on the default EventBus.
 */
public class Event {

	/**
	 * type is "user", "alias", "clan" or "topic"; id is the id of that kind.
	 */
	public static class TopicClickEvent {
		public final String id;
		public final String type;

		public TopicClickEvent(String id, String type) {
			this.id = id;
			this.type = type;
		}
	}

	/**
	 * position indexes ColorPickerWindow's colour list.
	 */
	public static class TextColorSelectEvent {
		public final int position;

		public TextColorSelectEvent(int position) {
			this.position = position;
		}
	}

	/**
	 * id is the picked image's MediaStore id.
	 */
	public static class SelectPhotoEvent {
		public final long id;

		public SelectPhotoEvent(long id) {
			this.id = id;
		}
	}

	public static class EmoticonClickEvent {
		public final String emoticon;

		public EmoticonClickEvent(String emoticon) {
			this.emoticon = emoticon;
		}
	}

	/**
	 * stickerId is the picked sticker's id.
	 */
	public static class StickerClickEvent {
		public final String stickerId;

		public StickerClickEvent(String stickerId) {
			this.stickerId = stickerId;
		}
	}

	/**
	 * A cached topic's last message changed (ConversationManager.updateTopicLastMessage).
	 */
	public static class TopicUpdateEvent {
	}
}
