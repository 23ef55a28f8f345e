/*
 * Turns the chat server's replies into model lists for players, clans, messages and sticker packs.
 * Each parser gets the whole reply, reads the array under "data", and returns items in array
 * order. A missing "data" object or array throws JSONException, while a missing optional string
 * becomes null and a missing number 0. Some keys are required: a message's "type", a pack's
 * "stickerPackId" and "stickers", and each sticker's "stickerId"; any of these missing throws and
 * drops the whole list. ConversationFragment caches the messages and sticker packs built here.
 */
package com.torderio.chat.commons;

import com.torderio.android.utility.JSONUtil;
import com.torderio.chat.model.Clan;
import com.torderio.chat.model.ImageMessage;
import com.torderio.chat.model.Message;
import com.torderio.chat.model.People;
import com.torderio.chat.model.Sticker;
import com.torderio.chat.model.StickerMessage;
import com.torderio.chat.model.StickerPack;
import com.torderio.chat.model.TextMessage;
import com.torderio.chat.model.VoiceMessage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the chat's server replies; each takes the whole reply and reads its "data".
 */
public class JsonUtil {

	/**
	 * Each player's "fullname" becomes its name; absent strings are null and absent levels 0.
	 */
	public static List<People> parseGamePlayers(JSONObject response) throws JSONException {
		JSONArray players = response.getJSONObject("data").getJSONArray("players");
		List<People> list = new ArrayList<>();
		for (int i = 0; i < players.length(); i++) {
			JSONObject player = players.getJSONObject(i);
			People people = new People();
			people.setUserId(JSONUtil.getString(player, "userId", null));
			people.setAliasId(JSONUtil.getString(player, "aliasId", null));
			people.setName(JSONUtil.getString(player, "fullname", null));
			people.setAvatar(JSONUtil.getString(player, "avatar", null));
			people.setLevel(player.optInt("level"));
			people.setVip(player.optInt("vipLevel"));
			list.add(people);
		}
		return list;
	}

	/**
	 * Absent clan fields are null, and an absent member count is 0.
	 */
	public static List<Clan> parseGameClansList(JSONObject response) throws JSONException {
		JSONArray clans = response.getJSONObject("data").getJSONArray("clans");
		List<Clan> list = new ArrayList<>();
		for (int i = 0; i < clans.length(); i++) {
			JSONObject json = clans.getJSONObject(i);
			Clan clan = new Clan();
			clan.setClanId(JSONUtil.getString(json, "clanId", null));
			clan.setName(JSONUtil.getString(json, "name", null));
			clan.setImage(JSONUtil.getString(json, "image", null));
			clan.setTotalMember(json.optInt("totalMember"));
			clan.setMemberStatus(JSONUtil.getString(json, "memberStatus", null));
			list.add(clan);
		}
		return list;
	}

	/**
	 * Chat history, oldest first. A message of an unknown type is left out.
	 */
	public static List<Message> parseMessages(JSONObject response) throws JSONException {
		JSONArray messages = response.getJSONObject("data").getJSONArray("messages");
		List<Message> list = new ArrayList<>();
		for (int i = 0; i < messages.length(); i++) {
			JSONObject json = messages.getJSONObject(i);
			String type = json.getString("type");
			Message message;
			// Member joins and kicks are read as text messages; setType later keeps their own
			// type, so the rows can tell them apart.
			if (type.equals("text") || type.equals("add_user") || type.equals("kick_user")) {
				TextMessage text = new TextMessage();
				text.setText(JSONUtil.getString(json, "text", null));
				text.setTextColor(JSONUtil.getString(json, "textColor", null));
				message = text;
			} else if (type.equals("image")) {
				ImageMessage image = new ImageMessage();
				image.setUrl(JSONUtil.getString(json, "url", null));
				image.setWidth(json.optInt("width"));
				image.setHeight(json.optInt("height"));
				message = image;
			} else if (type.equals("sticky")) {
				StickerMessage sticker = new StickerMessage();
				sticker.setStickerId(JSONUtil.getString(json, "stickerId", null));
				message = sticker;
			} else if (type.equals("voice")) {
				VoiceMessage voice = new VoiceMessage();
				voice.setUrl(JSONUtil.getString(json, "url", null));
				voice.setLength(json.optInt("length"));
				message = voice;
			} else {
				// Skipped before the sender and id are read, so an unknown type cannot drop the
				// whole list.
				continue;
			}
			JSONObject from = JSONUtil.getJSONObject(json, "from");
			message.setFromUserId(JSONUtil.getString(from, "userId", null));
			message.setFromAliasId(JSONUtil.getString(from, "aliasId", null));
			message.setFromUserName(JSONUtil.getString(from, "fullname", null));
			message.setMessageId(JSONUtil.getString(json, "messageId", null));
			message.setTimestamp(JSONUtil.getString(json, "timestamp", null));
			// The raw type is stored, so "add_user" stays "add_user" even though the object is a
			// TextMessage.
			message.setType(type);
			list.add(message);
		}
		return list;
	}

	/**
	 * The sticker packs, each with its stickers; nothing is stored yet, so the local keys are null.
	 */
	public static List<StickerPack> parseStickerPacks(JSONObject response) throws JSONException {
		JSONArray packs = response.getJSONObject("data").getJSONArray("packs");
		List<StickerPack> list = new ArrayList<>();
		for (int i = 0; i < packs.length(); i++) {
			JSONObject json = packs.getJSONObject(i);
			// The pack id is required; name and icon may be null.
			StickerPack pack = new StickerPack(null, json.getString("stickerPackId"), JSONUtil.getString(json, "name", null),
					JSONUtil.getString(json, "icon", null));
			List<Sticker> stickers = new ArrayList<>();
			JSONArray array = json.getJSONArray("stickers");
			for (int j = 0; j < array.length(); j++)
				stickers.add(new Sticker(null, array.getJSONObject(j).getString("stickerId"), 0, JSONUtil.getString(array.getJSONObject(j), "url", null)));
			pack.setStickers(stickers);
			list.add(pack);
		}
		return list;
	}
}
